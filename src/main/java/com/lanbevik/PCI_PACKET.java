/*
 * Holds one packet's header fields together with a byte array for its data.
 */
package com.lanbevik;

public class PCI_PACKET {
   int   magic;
   byte   frame_type;
   byte   video_format;
   int   video_len;
   int    audio_len;
   short  video_cksum;
   byte []data = new byte[video_len];
}
