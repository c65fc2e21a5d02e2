package com.sydetia.coolwatcher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 媒体流帧头
 */
public class FRAMEHEAD
{
    public final static int MAGIC = 0x12345678; // magic
    public final static int SIZE  = 24;         // size of FRAMEHEAD

    /**
     * Reads the first SIZE bytes of aBuff as big-endian fields in wire order: 4+4+4+1+1+2+4+4 = 24
     * bytes. If aBuff is shorter, the read stops with an EOFException, which is caught and
     * printed. The fields not yet read then stay 0.
     */
    public FRAMEHEAD(final byte []aBuff)
    {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(aBuff, 0, FRAMEHEAD.SIZE));
        try
        {
            pts = dis.readInt();          /* time-stamp                */
            video_seq = dis.readInt();    /* video seq                 */
            // Stored as read. This constructor does not compare it with MAGIC.
            magic = dis.readInt();        /* magic = 0x12345678        */
            frame_type = dis.readByte();  /* frame type                */
            video_format = dis.readByte();/* video format mask         */
            video_chksum = dis.readShort();/* video checksum            */
            audio_len = dis.readInt();    /* audio data length         */
            video_len = dis.readInt();    /* video data length         */
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                dis.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    public int   pts;                    /* time-stamp                */
    public int   video_seq;              /* video sequence            */
    public int   magic;                  /* magic = 0x12345678        */
    public byte  frame_type;             /* frame type                */
    public byte  video_format;           /* video format mask         */
    public short video_chksum;           /* video checksum            */
    public int   audio_len;              /* audio data length         */
    public int   video_len;              /* video data length         */
};
