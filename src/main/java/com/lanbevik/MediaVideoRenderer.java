/*
 * Acts as the renderer stage without drawing anything itself: it keeps a reference to a
 * caller-supplied pixel array and attaches that array to each frame passed to Draw. InitDDraw or
 * GetPixel supply the array, and InitDDraw fills it with 0xf0 bytes. Stop clears flag, after which
 * GetPixel fills the caller's array with 0xf0 instead of adopting it, until the next successful
 * Draw sets flag again. Init records the window handle and size, and SetColor stores four color
 * values.
 */
package com.lanbevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.nio.ByteBuffer;

public class MediaVideoRenderer extends MediaItemVideoRenderer {
    private int                            hwndClipper;
    /**
     * True after construction and after each successful Draw, false after Stop; it decides which
     * branch GetPixel takes.
     */
    public boolean                         flag = true;
    Bitmap                                 mBitQQ        = null;
    Paint                                  mPaint        = null;
    Bitmap                                 mSCBitmap     = null;
    Canvas                                 canvas        = null;

    private int                            width         = 0;
    private int                            height        = 0;


    media_video_mode_t  videoMode     = media_video_mode_t.VIDEO_MODE_NONE;

    public int                             Brightness    = 64;
    public int                             Contrast      = 64;
    public int                             Saturation    = 64;
    public int                             Hue           = 64;
    Bitmap VideoBit;
    /**
     * Held by reference, not copied; GetCapPicData and Draw hand out this same array.
     */
    byte []mPixel_rgb;
    ByteBuffer buffer_byte;
    public MediaVideoRenderer() {

    }

    public media_type_t GetType() {
        return media_type_t.MEDIA_TYPE_VIDEO_RENDERER;
    }

    public String GetName() {
        return "Offscreen Video Renderer";
    }

    public boolean Connect(MediaItem from) {
        return true;
    }

    public boolean ReleaseConnections() {
        return true;
    }

    public int GetCaps() {
        return 0;
    }

    public int InitVideoRender() {
        return 0;
    }

    public void ReleaseVideoRender() {
    }
    
    public int InitDDraw(byte [] mPixel) {
        // The caller's array is kept by reference, so the fill below is visible to the caller too.
        mPixel_rgb = mPixel;
        for( int i = 0; i< mPixel_rgb.length; i++)
        	mPixel_rgb[i] = (byte)0xf0;
        
        return 1;
    }
    
    public int GetPixel(byte []mPixel) {
        if (flag == true) {
            mPixel_rgb = mPixel;
        } else {
        	for( int i = 0; i< mPixel.length; i++)
        		mPixel[i] = (byte)0xf0;
        }
        
        return 1;
    }

    public byte [] GetCapPicData() {
    	return mPixel_rgb;
    }


    public boolean Init(int wnd, int width, int height) {
        boolean retval = false;

        // Zero or negative sizes leave width, height and the handle unchanged and return false.
        if ((width > 0) && (height > 0)) {
            this.width = width;
            this.height = height;
            this.hwndClipper = wnd;

            retval = true;
        }

        return retval;
    }

    public boolean Stop() {
        flag = false;
        return true;
    }

    public media_video_mode_t GetVideoMode() {
        return videoMode;
    }
    void yv12_scale(byte [] buf_src,int wth_src,int hth_src,byte [] buf_dst)
    {
    }
    public boolean Draw(MediaBuffer buffer, int width, int height) {
        boolean retval = false;
        boolean test = false;
        if (!test) {
            if ((buffer != null) && (buffer.width > 0) && (buffer.height > 0)) {
                // Size is taken from the frame, not from the width and height arguments; a changed
                // size re-runs Init with the stored handle.
                if ((buffer.width != this.width) || (buffer.height != this.height))
	                Init(this.hwndClipper, buffer.width, buffer.height);
                
                flag = true;
                // The frame gets the renderer's array itself, so every drawn buffer shares one
                // pixel store.
                buffer.data_bmp = mPixel_rgb;
                
                retval = true;
            }
        }

        return retval;
    }

    public boolean Close() {
        // SafeRelease has no body, so Close only returns false.
        SafeRelease();
        return false;
    }

    public void SafeRelease() {
    }

    public boolean SetColor(int _Brightness, int _Contrast, int _Saturation, int _Hue) {
        // Values are stored as given, with no range check; each starts at 64.
        Brightness = _Brightness;
        Contrast = _Contrast;
        Saturation = _Saturation;
        Hue = _Hue;
        return true;
    }

}
