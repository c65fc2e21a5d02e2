/*
 * Abstract audio-decoder item that adds a ring-buffer getter, byte-array decompression and buffer
 * emptying.
 */
package com.lanbevik;

public abstract class MediaItemAudioDecoder extends MediaItem
{
    public MediaItemAudioDecoder()
	{
	}

	public abstract int GetRingBuf();
    public abstract int Decompress(byte[] pIn, int dwLen);
    public abstract boolean EmptyAudioBuffer();

}
