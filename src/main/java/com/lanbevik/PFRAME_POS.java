/*
 * Plain record of one frame's file offset, frame number and frame time, with package-visible
 * fields.
 */
package com.lanbevik;

public class PFRAME_POS {
	int nFilePos;
	int nFrameNum;
	int nFrameTime;
}
