/*
 * Declares the abstract base shared by every media item: integer size codes with matching width
 * and height constants, the enums used by the subclasses' method signatures, and capability bit
 * flags. It also declares five abstract methods that each concrete item must supply. Each subclass
 * adds abstract methods for one kind of item. Items are linked to one another through Connect and
 * unlinked through ReleaseConnections.
 */
package com.lanbevik;

public abstract class MediaItem
{
	final int VM_D1 = 0;
	final int VM_CIF = 1;
	final int VM_QCIF = 2;
	final int VM_SQCIF = 3;
	final int VM_HD1 = 4;
	final int VM_VGA1 = 5;
	final int VM_VGA = 6;
	final int VM_HVGA1 = 7;
	final int VM_HVGA = 8;
	final int VM_CIF2 = 9;

	/**
	 * Each code here is its counterpart above plus 16. For example, VM_NCIF = 17 = VM_CIF (1) +
	 * 16, so bit 0x10 tells the two groups apart.
	 */
	final int VM_ND1 = 16;
	final int VM_NCIF = 17;
	final int VM_NQCIF = 18;
	final int VM_NSQCIF = 19;
	final int VM_NHD1 = 20;

	/**
	 * These are instance fields, not static ones, so they are read through an item reference. Some
	 * pairs keep the width and halve the height, e.g. D1 at 704x576 and HD1 at 704x288.
	 */
	final short VM_D1_WIDTH = 704;
	final short VM_D1_HEIGHT = 576;
	final short VM_HD1_WIDTH = 704;
	final short VM_HD1_HEIGHT = 288;
	final short VM_CIF_WIDTH = 352;
	final short VM_CIF_HEIGHT = 288;
	final short VM_QCIF_WIDTH = 176;
	final short VM_QCIF_HEIGHT = 144;
	final short VM_VGA1_WIDTH = 704;
	final short VM_VGA1_HEIGHT = 480;
	final short VM_VGA_WIDTH = 640;
	final short VM_VGA_HEIGHT = 480;
	final short VM_HVGA1_WIDTH = 704;
	final short VM_HVGA1_HEIGHT = 240;
	final short VM_HVGA_WIDTH = 640;
	final short VM_HVGA_HEIGHT = 240;
	final short VM_CIF2_WIDTH = 576;
	final short VM_CIF2_HEIGHT = 288;

	final short VM_ND1_WIDTH = 704;
	final short VM_ND1_HEIGHT = 480;
	final short VM_NCIF_WIDTH = 352;
	final short VM_NCIF_HEIGHT = 240;
	final short VM_NQCIF_WIDTH = 176;
	final short VM_NQCIF_HEIGHT = 112;

	public static enum media_type_t
	{
		MEDIA_TYPE_INPUT,
		MEDIA_TYPE_INPUT_FILE,
		MEDIA_TYPE_INPUT_INTERNET,
		MEDIA_TYPE_INPUT_STREAM,

		MEDIA_TYPE_DECAPS,
		MEDIA_TYPE_VIDEO_DECODER,
		MEDIA_TYPE_AUDIO_DECODER,
		MEDIA_TYPE_VIDEO_BUFFER,
		MEDIA_TYPE_VIDEO_RENDERER,
		MEDIA_TYPE_AUDIO_RENDERER
	}

	public static enum media_input_mode_t
	{
		INPUT_OPEN_ASCII,
		INPUT_OPEN_BINARY
	}

	public static enum media_input_seek_t
	{
		INPUT_SEEK_SET,
		INPUT_SEEK_CUR,
		INPUT_SEEK_END
	}

	public static enum media_video_mode_t
	{
		VIDEO_MODE_NONE,
		VIDEO_MODE_RGB8,
		VIDEO_MODE_RGB16,
		VIDEO_MODE_RGB24,
		VIDEO_MODE_RGB32,
		VIDEO_MODE_YUV9,
		VIDEO_MODE_YUV12,
		VIDEO_MODE_YUY2,
		VIDEO_MODE_UYVY
	}

	/**
	 * The flags are distinct bits, so GetCaps can return them ORed together and callers can test
	 * each one with a bitwise AND.
	 */
	final int MEDIA_CAPS_CAN_CONFIGURE = 0x0001;
	final int MEDIA_CAPS_BUFFERIZE = 0x0002;

	public MediaItem()
	{
	}

	public abstract String GetName();
	public abstract media_type_t GetType();
	public abstract int GetCaps();   // get item capabilities
	public abstract boolean Connect(MediaItem pItem);
	public abstract boolean ReleaseConnections();

}
