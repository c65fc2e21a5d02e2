/*
 * Abstract video-renderer item that takes display dimensions and flags in Init, draws a
 * MediaBuffer at a given output size, reports a media_video_mode_t, and can be stopped and closed.
 */
package com.lanbevik;

public abstract class MediaItemVideoRenderer extends MediaItem
{
    public MediaItemVideoRenderer()
	{
	}

	public abstract boolean Init(int dwDisplayWidth, int dwDisplayHeight, int dwFlags);
	public abstract media_video_mode_t GetVideoMode();
	public abstract boolean Draw(MediaBuffer pMediaBuffer, int dwOutWidth, int dwOutHeight);
	public abstract boolean Stop();
	public abstract boolean Close();
}
