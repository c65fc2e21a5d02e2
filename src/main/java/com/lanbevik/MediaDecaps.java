package com.lanbevik;

/**
 * Demuxer of the live stream that MediaInputStream.Read hands out: each packet is a 16-byte head
 * from the magic on (magic, frame type, video format, checksum, then audio and video lengths
 * little-endian), the audio bytes and the H.264 video (Annex B). A live stream has no index, so
 * the file playback members answer as such a stream has them: no total, no seeking.
 */
public class MediaDecaps extends MediaItemDecaps
{
	final int DECORE_INPUT_SIZE = 128000;
	final int PACKET_HEAD_SIZE = 16;

	public String fileName;
	public int nPort;
	public int nFileRefUser;
	public boolean bFileRefDone = false;

	private MediaItemInput input = null;
	private byte[] packet = new byte[DECORE_INPUT_SIZE];
	private int nVideoFormat = VM_CIF;	// asked for before any data has come; the renderer refuses 0
	private double dFrameRate = 25.0;
	private int nCurrentFrame = 0;
	private boolean bKeyFrame = false;

	public String GetName() { return "Stream Decaps"; }
	public media_type_t GetType() { return media_type_t.MEDIA_TYPE_DECAPS; }
	public int GetCaps() { return 0; }

	public boolean Connect(MediaItem pItem)
	{
		if (!(pItem instanceof MediaItemInput))
			return false;
		input = (MediaItemInput) pItem;
		nCurrentFrame = 0;
		return true;
	}

	public boolean ReleaseConnections()
	{
		input = null;
		return true;
	}

	public media_type_t GetInputType() { return input != null ? input.GetType() : media_type_t.MEDIA_TYPE_INPUT; }
	public boolean UpdateForSize() { return false; }
	public boolean ClipMovie(String szFileName, int dwStart, int dwEnd) { return false; }
	public int GetNumberOfVideoStreams() { return 1; }
	public int GetNumberOfAudioStreams() { return 0; }
	public boolean isKeyframe(int frame) { return frame == nCurrentFrame && bKeyFrame; }
	public double GetVideoFrameRate() { return dFrameRate; }
	public int GetVideoFormat() { return nVideoFormat; }
	public void SetVideoFormat(int dwFormat) { nVideoFormat = dwFormat; }

	public double SetVideoFrameRate(double dRate)
	{
		if (dRate > 0)
			dFrameRate = dRate;
		return dFrameRate;
	}

	public int GetCurrentVideoFrame(int stream) { return nCurrentFrame; }
	public int GetCurrentAudioFrame(int stream) { return 0; }
	public int GetTotalVideoTime(int stream) { return 0; }
	public int GetTotalVideoFrames(int stream) { return 0; }
	public boolean SeekPreviousKeyFrame(int stream) { return false; }
	public boolean SeekNextKeyFrame(int stream) { return false; }
	public boolean SeekAudio(int stream, int dwPos) { return false; }
	public boolean SeekVideo(int stream, int dwPos) { return false; }
	public boolean Seek(int stream, int dwPos, int dwFlags) { return false; }
	public boolean Rewind(int stream, int dwPos) { return false; }
	public int GetAudioFrequency(int stream) { return 0; }
	public int GetAudioBits(int stream) { return 0; }
	public int GetAudioChannels(int stream) { return 0; }
	public int ReadAudioData(int stream, byte[] pBuffer, int dwWantToRead) { return 0; }
	public int GetFrameFilePos(int dwFrameNumber) { return 0; }

	/**
	 * Takes the next whole packet from the input and puts its video bytes into the buffer's data.
	 * Returns the video length, or 0 while no whole packet has come.
	 */
	public int ReadVideoFrame(int stream, MediaBuffer pMediaBuffer)
	{
		if (input == null)
			return 0;
		int len = input.Read(packet, DECORE_INPUT_SIZE);
		if (len < PACKET_HEAD_SIZE)
			return 0;
		int frameType = packet[4] & 0xff;
		int audioLen = MediaInputStream.lBytesToInt(new byte[] { packet[8], packet[9], packet[10], packet[11] });
		int videoLen = MediaInputStream.lBytesToInt(new byte[] { packet[12], packet[13], packet[14], packet[15] });
		if (videoLen <= 0 || PACKET_HEAD_SIZE + audioLen + videoLen > len)
			return 0;
		if (packet[5] != 0)
			nVideoFormat = packet[5];
		if ((frameType >> 2) > 0)
			dFrameRate = frameType >> 2;
		bKeyFrame = (frameType & 3) == 1;
		nCurrentFrame++;
		if (pMediaBuffer.data == null || pMediaBuffer.data.length < videoLen)
			pMediaBuffer.Alloc(videoLen);
		System.arraycopy(packet, PACKET_HEAD_SIZE + audioLen, pMediaBuffer.data, 0, videoLen);
		pMediaBuffer.size = videoLen;
		return videoLen;
	}
}
