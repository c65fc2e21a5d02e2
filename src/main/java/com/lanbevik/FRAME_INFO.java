package com.lanbevik;

/**
 * The fields are package-private, so only code in com.lanbevik can read or set them.
 */
public class FRAME_INFO {
	 int				nWidth;
	 int				nHeight;
	 int				nStamp;
	 int				nType;
	 int				nFrameRate;
}
