/*
 * Abstract input item that opens a name in ASCII or binary mode, tests for end of file, seeks from
 * a chosen origin, reads into a caller array and closes.
 */
package com.lanbevik;

public abstract class MediaItemInput extends MediaItem
{
    public MediaItemInput()
	{
	}

	public abstract boolean Open(String szName, media_input_mode_t nMode);
	public abstract boolean Close();
	public abstract boolean EndOfFile();
	public abstract int Seek(int nOffset, media_input_seek_t nFrom);

	public abstract int Read(byte[] pBuffer, int dwWantToRead);
	public abstract int GetBufferingSize();
}
