/*
 * Abstract item that reports stream counts, frame rates, positions and audio format, seeks and
 * rewinds, and reads audio bytes into a caller array or a video frame into a MediaBuffer. Most of
 * its methods take a stream index as their first argument, while the frame-rate, format, key-frame
 * and file-position methods take none. It can also clip a range into a named file.
 */
package com.lanbevik;

public abstract class MediaItemDecaps extends MediaItem
{
    public MediaItemDecaps()
	{
	}

	public abstract media_type_t GetInputType();
	public abstract boolean UpdateForSize();

	public abstract boolean ClipMovie(String szFileName, int dwStart, int dwEnd);

	public abstract int GetNumberOfVideoStreams();
	public abstract int GetNumberOfAudioStreams();

	public abstract boolean isKeyframe(int frame);
	public abstract double GetVideoFrameRate();
	public abstract int GetVideoFormat();
	public abstract void SetVideoFormat(int dwFormat);
	public abstract double SetVideoFrameRate(double dRate);

	public abstract int GetCurrentVideoFrame(int stream);	// in frames
	public abstract int GetCurrentAudioFrame(int stream);	// in frames
	public abstract int GetTotalVideoTime(int stream);
	public abstract int GetTotalVideoFrames(int stream);// in frames

	public abstract boolean SeekPreviousKeyFrame(int stream);
	public abstract boolean SeekNextKeyFrame(int stream);
	public abstract boolean SeekAudio(int stream, int dwPos);
	public abstract boolean SeekVideo(int stream, int dwPos);
	/**
	 * Unlike SeekAudio and SeekVideo, which take only a stream and a position, Seek also takes a
	 * flags value.
	 */
	public abstract boolean Seek(int stream, int dwPos, int dwFlags);
	public abstract boolean Rewind(int stream, int dwPos);
	public abstract int GetAudioFrequency(int stream);
	public abstract int GetAudioBits(int stream);
	public abstract int GetAudioChannels(int stream);
	public abstract int ReadAudioData(int stream, byte[] pBuffer, int dwWantToRead);
	public abstract int ReadVideoFrame(int stream, MediaBuffer pMediaBuffer);
	public abstract int GetFrameFilePos(int dwFrameNumber);
}
