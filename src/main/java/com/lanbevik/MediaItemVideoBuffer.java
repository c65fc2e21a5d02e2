/*
 * Abstract video-buffer item whose buffering is started and stopped explicitly and which returns
 * frames as MediaBuffer objects.
 */
package com.lanbevik;

public abstract class MediaItemVideoBuffer extends MediaItem
{
    public MediaItemVideoBuffer()
	{
	}

	public abstract boolean StartBuffering();
	public abstract MediaBuffer GetOneFrame();
	public abstract MediaBuffer GetLastFrame();

	public abstract boolean StopBuffering();
}
