/*
 * Shows decoded video frames on a view: the constructor sets up a 352x288 RGB565 pixel array,
 * opens a lanbevik stream bound to that array, and starts a thread on this view. While config_file
 * reports play status 1, the thread calls Play264_GetPixel with the shared array, checks
 * Play264_GetVideoformat to choose a 352x288 or 176x144 bitmap, and posts a redraw. onDraw copies
 * the shared array through its ByteBuffer into the bitmap and draws it scaled to the display
 * rectangle.
 */
package com.sydetia.coolwatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lanbevik.lanbevik;

import java.nio.ByteBuffer;

public class H264VideoView extends View implements Runnable
{
    public ByteBuffer buffer;
    public byte[] mPixel;
    public Bitmap VideoBit;

    public int video_w = 0;
    public int video_h = 0;

    public int display_x = 0;
    public int display_y = 0;

    public int display_w = 0;
    public int display_h = 0;
    
    public H264VideoView(Context context)
    {
        super(context);
    }

    public H264VideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFocusable(true);
        // RGB565 frame buffer for 352x288
        mPixel = new byte[352*288*2];
        // The buffer wraps mPixel without copying, so bytes written into mPixel are what onDraw
        // hands to the bitmap.
        buffer = ByteBuffer.wrap(mPixel); 
        PlayInit(0, 0, 10, 10, 450, 370);
        lanbevik.get().InitSDK();
        lanbevik.get().Play264_OpenStream(0, null, 0, 64*1024);
        lanbevik.get().Play264_InitDDraw(0, mPixel);
        new Thread(this).start();
    }

    public void PlayInit(int VideoType,int VioReso, int x, int y, int w, int h)
    {
        display_x = x;
        display_y = y;
        display_w = w;
        display_h = h;

        VideoBit = Bitmap.createBitmap(352, 288, Bitmap.Config.RGB_565);
    }

    public void PlayVideo()
    {
    }

    public void PauseVideo(int type)
    {
    }

    public void PlayStop()
    {
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Rewind is needed because copyPixelsFromBuffer advances the buffer position; without it
        // the next frame would start reading at the end of the data.
        buffer.rewind();
        VideoBit.copyPixelsFromBuffer(buffer);
        Bitmap VideoBit_s;
        if(config_file.get().getVideo_bigpic())
        {
            VideoBit_s = Bitmap.createScaledBitmap(VideoBit, display_w, display_h, false);
            canvas.drawBitmap(VideoBit_s, display_x, display_y, null);
        }
        else
        {
            // In small-picture mode, the default 450x370 rectangle at (10,10) gives a frame drawn
            // 300x250 at (90,60).
            VideoBit_s = Bitmap.createScaledBitmap(VideoBit, display_w-150, display_h-120, false);
            canvas.drawBitmap(VideoBit_s, display_x+80, display_y+50, null);
        }

    }
    
    @Override
    public void run() 
    {
      // Starting at 3 means a first reported format of 1 or 2 counts as a change and sets the
      // bitmap size.
      int Video_Format = 3;
      int  v_format = 0;
      
      while (!Thread.currentThread().isInterrupted())
      {
          while (config_file.get().getPlay_Status() ==1)
          {
              lanbevik.get().Play264_GetPixel(0, mPixel);
              v_format = lanbevik.get().Play264_GetVideoformat(0);
              if( Video_Format != v_format)
              {
                  Log.e("H264VideoView", "run chan="+config_file.get().getChan()+"Video_Format="+Video_Format+ "v_format"+v_format);
                  Video_Format = v_format;
                  if (Video_Format == 1)
                  {
                      VideoBit = Bitmap.createBitmap(352, 288, Bitmap.Config.RGB_565);
                  }
                  else if (Video_Format == 2)
                  {
                      VideoBit = Bitmap.createBitmap(176, 144, Bitmap.Config.RGB_565);
                  }
              }
              postInvalidate();
              try 
              {
                  Thread.sleep(1);
              } catch (InterruptedException e)
              {
                  e.printStackTrace();
              }
          }      
      }
    
   }
}
