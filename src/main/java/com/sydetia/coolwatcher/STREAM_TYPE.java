/*
 * Integer codes for media stream kinds: alarm recording and real-time video.
 */
package com.sydetia.coolwatcher;

/**
 * 媒体流类型
 */
public class STREAM_TYPE
{
    private STREAM_TYPE()
    {
    }

    public static final int TYPE_ALAMR    = 0;   // 报警录像
    public static final int TYPE_REALTIME = 1;   // 实时视频
}
