/*
 * Exposes one shared instance whose Play264_ methods forward to a single MediaPlayback object.
 * Each Play264_ method first rejects a negative first argument, returning 0, false or null, and
 * otherwise ignores it except in OpenFile and OpenStream, which pass it on. InitSDK creates the
 * playback, so it must run before any method that uses it. bStreamMode records whether a file (0)
 * or a stream (1) was opened, and seeking is allowed only in file mode.
 */
package com.lanbevik;

public class lanbevik{

	public MediaPlayback playback;

	private static lanbevik m_lanbevik;

	private lanbevik() {

	}

	private static synchronized void lanbevik_init() {
		m_lanbevik = new lanbevik();
	}

	public static lanbevik get() {
		// Created on the first call; later calls return the same instance.
		if (m_lanbevik == null) {
			lanbevik_init();
		}
		return m_lanbevik;
	}
	/**
	 * Set to 0 by InitSDK, OpenFile and CloseStream, and to 1 by OpenStream.
	 */
	public int bStreamMode;

	public int InitSDK() {
		playback = new MediaPlayback();
		this.bStreamMode = 0;
		return 0;
	}

	public int DeinitSDK() {
		return 0;
	}

    public int Play264_InitDDraw(int nPort, byte[] mPixel)
    {
        if(nPort<0)
            return 0;

        return playback.InitDDraw(mPixel); 
    }
   public int Play264_GetPixel(int nPort, byte[] mPixel)
   {
        if(nPort<0)
              return 0;
        return playback.GetPixel(mPixel);
   }

   public boolean Play264_OpenFile(int  nPort,String sFileName)
   {
   	if(nPort<0)
   		return false;
   	
   	this.bStreamMode = 0;
   	return playback.OpenFileForPlaying(nPort, sFileName);
   }

   public boolean Play264_CloseFile(int  nPort)
   {
   	if(nPort<0)
        return false;
      playback.Close();
      return true;
   }

   public boolean Play264_Play(int nPort, int hWnd)
   {
   	
   	if(nPort<0)
   		  return false;
      return playback.Play(hWnd);
   }
   
   public boolean Play264_Stop(int  nPort)
   {
   	
   	if(nPort<0)
   		  return false;
      playback.Stop(0);
      return true;
     
   }

   public boolean Play264_Pause(int  nPort, int  nPause)
   {
   	   if(nPort<0)
   		   return false;
       // nPause is not read: every call goes to Pause.
       playback.Pause();
       return true;
   }

   public boolean Play264_OpenStream(int  nPort, byte[] pFileHeadBuf, int nSize, int nBufPoolSize)
   {

   	if(nPort<0)
   		   return false;
   	this.bStreamMode = 1;
      return playback.OpenFileForPlaying(nPort, "stream://");

   }

   public boolean Play264_InputData(int ld, byte[] pBuf, int nSize)
   {

   
   	 if(ld<0)
   		return false;
   	 return playback.InputStreamData(pBuf, nSize);
   }

   public boolean Play264_CloseStream(int  nPort)
   {
   	if(nPort<0)
   		   return false;

        this.bStreamMode = 0;
       playback.Close();
       return true;
   }

   public int Play264_GetFileTime(int  nPort)
   { 
   	if(nPort<0)
      {
		  return 0;
	  }
      return playback.GetTotalTime();
   }

   public int Play264_GetPlayedTime(int nPort)
   {
	if(nPort<0)
      {
	   return 0;
	}
	return playback.GetActualTime();
   } 

   public int Play264_GetPlayedFrames(int  nPort)
   {
          
   	if(nPort<0)
   		return 0;
   	     // Frames are estimated as played time times frame rate, truncated to int: 12 at 25 fps
   	     // gives 300.
   	     return (int) (playback.GetActualTime() * playback.GetCurrentFps());
   }

   public int Play264_GetFileTotalFrames(int  nPort)
   {
	   if(nPort<0)
       {
	 	  return 0;
	   }
	     
	     // Reports 0 until decaps has set bFileRefDone.
	     return (playback  == null) || !playback.decaps.bFileRefDone ? 0: playback.decaps.GetTotalVideoFrames(0);
   }

   public int Play264_GetCurrentFrameRate(int  nPort)
   {
	   if(nPort<0)
       {
	 	   return 0;
	   }
	    
       return (playback  == null) ? 0: (int) playback.GetCurrentFps();

   }

   public int Play264_GetPlayedTimeEx(int  nPort)
   {

   	if(nPort<0)
   	{
   		  return 0;
   	}
	    
         // Scales GetActualTime by 1000, so 7 becomes 7000, the unit SetPlayedTimeEx takes.
         return playback.GetActualTime() * 1000;

   }

   public boolean Play264_SetPlayedTimeEx(int  nPort, int nTime)
   {

      if(nPort<0)
   	  {
   		   return false;
   	  }
	    
	       // Seeking is refused in stream mode and when playback is null.
	       if (bStreamMode != 1) {
	    	   if(playback!=null){
	            // nTime uses the same unit as GetPlayedTimeEx. With 3000 frames, total time 120
	            // and nTime 60000, the target is 3000*60000/120000 = 1500. The product is computed
	            // in long; with no total time yet there is nothing to seek in.
	            if (playback.GetTotalTime() == 0) return false;
	            playback.Seek((int) ((long) playback.decaps.GetTotalVideoFrames(0) * nTime / (playback.GetTotalTime() * 1000L)));
	            return true;
	       }
	   }
	    
	       return false;
   }

   public int Play264_GetCurrentFrameNum(int  nPort)
   {


   	if(nPort<0)
   		return 0;

       // Frames decoded but still queued in videoBuffer are taken off: decoder at frame 50 with 3
       // buffered gives 50 - 3 + 1 = 48.
       return (playback  == null) ? 0: playback.decaps.GetCurrentVideoFrame(0) - playback.videoBuffer.bufferedFrames + 1;

   }

   public int Play264_GetSourceBufferRemain(int  nPort)
   {


   	if(nPort<0)
	 return 0;
       // Returns 0 when no input is set.
       return (playback.input == null) ? 0: playback.input.GetSourceBufferRemain();

   }

   public boolean Play264_ResetSourceBuffer(int  nPort)
   {

   	if(nPort<0)
      	  return false;
       return (playback.input == null) ? false: playback.input.ResetSourceBuffer();

   }

   public int Play264_SetCurrentFrameRate(int  nPort, int framerate)
   {
   if(nPort<0)
	  {
		  return 0;
	}

      	   // Passes the new rate on and returns what SetCurrentFps gives back, truncated to int.
      	   return (playback  == null) ? 0: (int) playback.SetCurrentFps(framerate);

   }

   public byte []Play264_GetCapPicData(int  nPort)
   {
	   if(nPort<0 || (playback  == null))
      {
		  return null;
	  }

	  return playback.GetCapPicData();
   }

   public int Play264_GetVideoformat(int  nPort)
   {

   	  if (nPort < 0)
   	  {
   		 return 0;
   	  }
	  
       return playback.decaps.GetVideoFormat();
   }

}
