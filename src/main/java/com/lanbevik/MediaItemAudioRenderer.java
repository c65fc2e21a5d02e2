/*
 * Abstract audio-renderer item that adds start, pause and stop controls, a volume setter, an
 * integer time query and closing.
 */
package com.lanbevik;

public abstract class MediaItemAudioRenderer extends MediaItem
{
    public MediaItemAudioRenderer()
	{
	}

	public abstract boolean Start();
	public abstract boolean Pause();
	public abstract boolean Stop();
	public abstract boolean SetVolume(int volume);//设置音量
	public abstract int GetAudioTime();
	public abstract boolean Close();
}
