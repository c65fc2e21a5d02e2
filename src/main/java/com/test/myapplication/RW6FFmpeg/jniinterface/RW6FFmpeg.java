/*
 * Bridges Java to a native library loaded when the class initializes, declaring native entry
 * points to prepare an encoder, encode frames into caller-supplied ByteBuffers as H.264 video or
 * AAC audio, end a recording and release resources. A command string is split into tokens before
 * it goes to the native runner. notifyState passes a state flag to every registered listener.
 * Static mutable fields hold frame lengths, positions, counts and audio buffers shared by all
 * callers.
 */
package com.test.myapplication.RW6FFmpeg.jniinterface;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class RW6FFmpeg {

    public static final int ROTATE_0_CROP_LF = 0;
    public static final int ROTATE_90_CROP_LT = 1;
    public static final int ROTATE_180 = 2;
    public static final int ROTATE_270_CROP_LT_MIRROR_LR = 3;

//    视频，音频最长数据帧大小
    public static int nVideoFrmLen = 0;
    public static int nCurrentVideoFrmPos = 0;
    public static int nCurrentAudioFrmPos = 0;
    public static int nCurrentVideoFrmNum = 0;
    public static int nCurrentAudioFrmNum = 0;
    /**
     * Holds 82 * 100 = 8200 bytes, while the one-frame buffer below holds 82 * 2 = 164.
     */
    public static byte[] audioBuff = new byte[82 * 100];
    public static byte[] audioBuff1Frm = new byte[82 * 2];
    static {
        // Runs in the static initializer, so the library is present before any native method here
        // can be called.
        System.loadLibrary("native-lib");
    }

    public static native void initRW6FFmpeg(boolean flag, String logPath);
    private static native int rw6CMDRun(String[] cmds);
    public static native String getFFmpegConfig();

    public static native int prepareRW6FFmpegEncoder(String szOutputFilePath, String szOggAudioDir, int nTargetVideoW, int nTargetVideoH, int fps, int nSrcVideoH, int nSrcAudioRate, int nSrcAudioChannel, long mVideoTotalRecordTime);
    public static native int encodeFrame2H264(byte[] pSrcData, ByteBuffer outputBuffer, int flag);
    public static native int encodeFrame2AAC(byte[] pSrcData, ByteBuffer outputBuffer);
    public static native int recordEnd();
    public static native void nativeRelease();
    public static final int ALL_RECORD_END = 1;

    public static int rw6FFmpegCMDRun(String cmd) {
        // One or more spaces or tabs make one separator, so "-i  a.mp4" becomes ["-i", "a.mp4"].
        // Leading whitespace yields an empty first token.
        String regulation = "[ \\t]+";
        String[] commands = cmd.split(regulation);
        return rw6CMDRun(commands);
    }

    private static ArrayList<FFmpegStateListener> listeners = new ArrayList<>();

    public interface FFmpegStateListener{
        void allRecordEnd();
    }

    /**
     * Only ALL_RECORD_END (1) triggers a callback, and null entries are skipped.
     */
    public static void notifyState(int flag, float percent) {
        synchronized (RW6FFmpeg.class) {
            for (FFmpegStateListener listener : listeners) {
                if (listener != null) {
                    if (flag == ALL_RECORD_END)
                        listener.allRecordEnd();
                }
            }
        }
    }

    public static void registFFmpegStateListener(FFmpegStateListener listener) {
        // Uses equals, so the same listener is kept at most once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unRegistFFmpegStateListener(FFmpegStateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

}
