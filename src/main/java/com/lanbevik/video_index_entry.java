package com.lanbevik;

/**
 * One frame packet in the index: file offset, length and flags.
 */
public class video_index_entry {
	public int    pos; //帧所在文件偏移 中间内容为P或I,音频等
	public int    len; //中间包的长度
	public int    flags;
}
