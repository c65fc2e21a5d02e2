/*
 * Abstract video-decoder item whose pixel format is set and read as a media_video_mode_t. It adds
 * integer quality and invert-flag queries and decodes one MediaBuffer per Decompress call.
 */
package com.lanbevik;

public abstract class MediaItemVideoDecoder extends MediaItem
{
    public MediaItemVideoDecoder()
	{
	}

	public abstract boolean SetVideoMode(media_video_mode_t nMode);
	public abstract media_video_mode_t GetVideoMode();
	public abstract int GetInvertFlag();
	public abstract int SetQuality(int dwQuality);
	public abstract int GetQuality();
	public abstract boolean Decompress(MediaBuffer pMediaBuffer);
}
