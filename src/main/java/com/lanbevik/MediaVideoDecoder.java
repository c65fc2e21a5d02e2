/*
 * Pulls one H.264 frame at a time from the connected decaps and decodes it with JCodec into
 * preallocated YUV planes. It then converts the picture to little-endian RGB_565 in the buffer's
 * data_bmp and sets the buffer's width and height. Connect must come before Decompress, which
 * returns false until then and whenever no frame or no picture comes. Volume, quality and port are
 * only stored.
 */
package com.lanbevik;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

/**
 * Decodes the H.264 frames of the connected decaps with JCodec and writes each picture as
 * RGB_565 (little-endian, as Bitmap.copyPixelsFromBuffer reads it) into the buffer's data_bmp.
 */
public class MediaVideoDecoder extends MediaItemVideoDecoder
{
	private MediaItemDecaps decaps = null;
	private H264Decoder decoder;	// a fresh one on each Connect
	/**
	 * Planes sized from the D1 constants, which decodeFrame fills in place, so no plane buffers
	 * are made per frame.
	 */
	private byte[][] yuv = Picture.create(VM_D1_WIDTH, VM_D1_HEIGHT, ColorSpace.YUV420J).getData();
	private media_video_mode_t videoMode = media_video_mode_t.VIDEO_MODE_RGB16;
	private int quality = 0;
	private int volume = 100;
	private int nPort = 0;

	public String GetName() { return "H264 Video Decoder"; }
	public media_type_t GetType() { return media_type_t.MEDIA_TYPE_VIDEO_DECODER; }
	public int GetCaps() { return MEDIA_CAPS_CAN_CONFIGURE; }

	public boolean Connect(MediaItem pItem)
	{
		if (pItem == null || pItem.GetType() != media_type_t.MEDIA_TYPE_DECAPS)
			return false;
		decaps = (MediaItemDecaps) pItem;
		decoder = new H264Decoder();
		return true;
	}

	public boolean ReleaseConnections()
	{
		decaps = null;
		return true;
	}

	public boolean Configure(int nPort, int nFlags)
	{
		this.nPort = nPort;
		return true;
	}

	public boolean SetVolume(int nVolume)
	{
		volume = nVolume;
		return true;
	}

	public boolean SetVideoMode(media_video_mode_t nMode)
	{
		if (nMode != media_video_mode_t.VIDEO_MODE_NONE)
			videoMode = nMode;
		return true;
	}

	public media_video_mode_t GetVideoMode() { return videoMode; }
	public int GetInvertFlag() { return 0; }

	public int SetQuality(int dwQuality)
	{
		quality = dwQuality;
		return quality;
	}

	public int GetQuality() { return quality; }

	/**
	 * False while no frame has come or a frame does not decode (a P frame before the first key
	 * frame, say).
	 */
	public boolean Decompress(MediaBuffer pMediaBuffer)
	{
		if (decaps == null || decaps.ReadVideoFrame(0, pMediaBuffer) <= 0)
			return false;
		Picture pic;
		try {
			pic = decoder.decodeFrame(ByteBuffer.wrap(pMediaBuffer.data, 0, pMediaBuffer.size), yuv);
		} catch (RuntimeException e) {
			return false;
		}
		if (pic == null)
			return false;
		int w = pic.getWidth();
		int h = pic.getHeight();
		byte[] y = pic.getPlaneData(0);
		byte[] u = pic.getPlaneData(1);
		byte[] v = pic.getPlaneData(2);
		int cw = pic.getPlaneWidth(1);
		byte[] out = pMediaBuffer.data_bmp;
		// Rows are capped at what data_bmp holds at two bytes a pixel: for 352 by 288, a buffer of
		// 202752 bytes gives 202752 / 2 / 352 = 288 rows.
		int n = Math.min(h, out.length / 2 / w);
		for (int row = 0; row < n; row++) {
			for (int col = 0; col < w; col++) {
				// JCodec keeps samples as signed bytes shifted down by 128, so adding 128 gives
				// luma 0 to 255 while chroma stays centred on zero, as the terms below need.
				int yy = y[row * w + col] + 128;
				// In 4:2:0 each chroma sample covers a 2 by 2 block of luma, hence the halved row
				// and column.
				int c = (row >> 1) * cw + (col >> 1);
				int uu = u[c];
				int vv = v[c];
				// Fixed-point factors over 65536: 91881 is about 1.402, 22554 about 0.344, 46802
				// about 0.714 and 116130 about 1.772.
				int r = clip(yy + ((91881 * vv) >> 16));
				int g = clip(yy - ((22554 * uu + 46802 * vv) >> 16));
				int b = clip(yy + ((116130 * uu) >> 16));
				// Pure red (255, 0, 0) packs to 31 << 11 = 0xF800 and is stored low byte first, as
				// 0x00 then 0xF8.
				int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int o = (row * w + col) * 2;
				out[o] = (byte) px;
				out[o + 1] = (byte) (px >> 8);
			}
		}
		pMediaBuffer.width = (short) w;
		pMediaBuffer.height = (short) h;
		return true;
	}

	private static int clip(int x)
	{
		return x < 0 ? 0 : (x > 255 ? 255 : x);
	}
}
