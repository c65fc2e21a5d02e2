/*
 * Plain holder of four int fields that make up one audio index entry.
 */
package com.lanbevik;

public class audio_index_entry {
	public int nvi;
	public int len;
	public int tot;
	public int pos;
}
