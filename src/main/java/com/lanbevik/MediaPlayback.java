/*
 * Drives a video playback pipeline: an input source feeds a demultiplexer (decaps), which feeds a
 * decoder, a frame buffer and a renderer. OpenFileForPlaying creates the components through
 * PrepareForPlaying and opens the source; OpenMediaFromSource connects the demultiplexer and
 * decoder and picks the frame size from the reported format code. Play sets up the renderer once
 * per run, flagged by g_bFirstRun, skips to the first keyframe and starts a background thread.
 * That thread paces frames by comparing frame-count time with wall-clock time since baseTime.
 * Pause, Stop, Seek and the stepping methods share the playing and paused flags with that thread.
 */
package com.lanbevik;

public class MediaPlayback {
	final int MEDIA_CAPS_CAN_CONFIGURE = 0x01;
	/**
	 * Bit tested against input.GetCaps() when the buffer runs dry. When set, the playback thread
	 * restarts its clock instead of sleeping.
	 */
	final int MEDIA_CAPS_BUFFERIZE     = 0x02;

	public int exitEvent;
	public boolean bSendMessage;
	public int playbackMutex;
	public int synMutex;
	public Thread id;
	public int videoThreadId;
	public int baseTime;
	public int stopTime;
	final int T_AUDIO16 = 101;
	final int T_UYVY = 1;
	final int T_YV12 = 3;
	final int T_RGB32 = 7;
	/**
	 * Selectors for the nType argument of FindNextKeyFrame and FindPrevKeyFrame. BY_FRAMENUM takes
	 * nValue as a frame index and BY_FRAMETIME as milliseconds; any other value starts the search
	 * at frame 0.
	 */
	final int BY_FRAMENUM  = 1;
	final int BY_FRAMETIME = 2;
	/**
	 * Codes compared with decaps.GetVideoFormat() in OpenMediaFromSource. VM_SQCIF and VM_NHD1
	 * have no case there, so their frame size is left unchanged.
	 */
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
	final int VM_ND1 = 16;
	final int VM_NCIF = 17;
	final int VM_NQCIF = 18;
	final int VM_NSQCIF = 19;
	final int VM_NHD1 =  20;

	/**
	 * Width and height pairs copied into m_sFrameInfo for the matching VM_ code, then passed to
	 * videoRenderer.Init on the first Play.
	 */
	final short VM_D1_WIDTH  = 704;
	final short VM_D1_HEIGHT = 576;
	final short VM_HD1_WIDTH  = 704;
	final short VM_HD1_HEIGHT = 288;
	final short VM_CIF_WIDTH  = 352;
	final short VM_CIF_HEIGHT = 288;
	final short VM_QCIF_WIDTH  = 176;
	final short VM_QCIF_HEIGHT = 144;
	final short VM_VGA1_WIDTH = 704;		
	final short VM_VGA1_HEIGHT = 480;		
	final short VM_VGA_WIDTH  = 640;  
	final short VM_VGA_HEIGHT = 480;
	final short VM_HVGA1_WIDTH = 704;		
	final short VM_HVGA1_HEIGHT = 240;		
	final short VM_HVGA_WIDTH  = 640;
	final short VM_HVGA_HEIGHT = 240;
	final short VM_CIF2_WIDTH = 576;
	final short VM_CIF2_HEIGHT = 288;
	final short VM_ND1_WIDTH   = 704;
	final short VM_ND1_HEIGHT  = 480;
	final short VM_NCIF_WIDTH  = 352;
	final short VM_NCIF_HEIGHT = 240;
	final short VM_NQCIF_WIDTH  = 176;
	final short VM_NQCIF_HEIGHT = 112;

	public String filename;
	public int nPort = 0;
	public int g_bFirstRun = 0;
	
	public int hWndMsg;
	public int nEndMsg;
	public byte[] test = new byte[320*240*2];
	public boolean btest = true; 
	/**
	 * Pipeline stages, built lazily by PrepareForPlaying and set back to null by Close. Most
	 * methods test only input for null before using the other four.
	 */
	public MediaInput	input = null;
	public MediaDecaps	decaps = null;
	public MediaVideoDecoder	videoDecoder = null;
	public MediaVideoBuffer	videoBuffer = null;
	public MediaVideoRenderer	videoRenderer = null;

	public int m_nFileRefUser;
	
	public boolean hasVideo = false;
	public boolean hasAudio = false;
	public int videoFrames = 0;
	public boolean playing = false;
	public boolean paused = false;
	public int volume = 100;
	public int rleft;			
	public int rtop;
	public int rright;
	public int rbottom;
	/**
	 * Delegates to the demultiplexer and returns false until both input and decaps exist.
	 */
	public boolean ClipMovie(String fileName,int startFrame,int endFrame)
	{
			
			if(input != null && decaps != null)
			{				
				return decaps.ClipMovie(fileName,startFrame,endFrame);
			}
			return false;
	}
	public int SetQuality(int iHighQuality)
	{
		if(input != null && videoDecoder != null)
		{				
			return videoDecoder.SetQuality(iHighQuality);		
		}
		return 0;
	}
	public boolean OpenFileForPlaying(int nport, String filename) 
	{
		boolean ret = false;
		nPort = nport;
		bSendMessage = false;
		// Runs first because an earlier failed open or Close leaves the components null, and every
		// open step below requires them.
		PrepareForPlaying();
		if (filename != null) {
			if (filename.contains("stream://") || filename.contains("STREAM://"))
			{
				if (OpenMediaSource(filename) == true) {
					ret = true;
				}
			} 
			else
			{			
				if (OpenMedia(filename) == true) {
					ret = true;
				}
			}
		}
		return ret;
	}
			
	/**
	 * Frame size handed to the renderer's Init. The playback thread overwrites it with each drawn
	 * frame's dimensions.
	 */
	public FRAME_INFO m_sFrameInfo;
	public int videoThread = 0;
	
	public MediaPlayback() {
		// -1 marks no port until OpenFileForPlaying stores one. The components are not created
		// here; PrepareForPlaying does that.
		nPort = -1;
		hwndPlayback = 0;
		lastPosition = 0;
		speed = 1.0f;
		videoThread = 0;
		m_sFrameInfo = new FRAME_INFO();
	}

	/**
	 * Creates only the components that are missing, so calling it again keeps existing objects and
	 * their state.
	 */
	public void PrepareForPlaying() {
		if (input == null) {
			
			input = new  MediaInput();
		}

		if (decaps == null) {
			
			decaps = new MediaDecaps();
		}

		if (videoDecoder == null) {
			
			videoDecoder = new MediaVideoDecoder();
		}

		if (videoBuffer == null) {
			
			videoBuffer = new MediaVideoBuffer();
		}

		if (videoRenderer == null) {
			videoRenderer = new MediaVideoRenderer();
		}
	}

	/**
	 * Performs the full open, source plus demultiplexer. On any failure Close() nulls every
	 * component, so PrepareForPlaying must run again before another open.
	 */
	public boolean OpenMedia(String lpFilename) {
		boolean result = true;
		
		g_bFirstRun = 1;
		
		if (lpFilename == null) {
			Close();
			result = false;
		} else {
			if (OpenMediaSource(lpFilename) == false
					|| OpenMediaFromSource() == false) {
				Close();

				result = false;
			}
		}
		return result;
	}

	/**
	 * Only opens the input and records the filename. It returns false when input is null, as it is
	 * after Close without PrepareForPlaying.
	 */
	public boolean OpenMediaSource(String lpFilename) {
		boolean result = false;

		/* Reset playback variables. */
		playing = false;
		paused = false;
		hasVideo = false;
		hasAudio = false;

		if(lpFilename == null)
		{
			result = false;
		}
		else
		{
			if(input == null)
			{
				result = false;
			}
			else
			{
				if (input.Open(lpFilename, MediaItem.media_input_mode_t.INPUT_OPEN_BINARY) == true) {
					filename = lpFilename;
					result = true;
				}
			}
		}
		return result;
	}

	public String GetFilename()
	{
		// Returns null until OpenMediaFromSource has found a video stream, even when the source
		// itself opened.
		return HasVideo()?filename:null;		
	}
	

	public boolean OpenMediaFromSource() {
		boolean result = true;
		
		g_bFirstRun = 1;

		if (input == null) {
			result = false;
		} else {
			// The port and ref-user values reach decaps only for file inputs; stream inputs leave
			// whatever decaps already holds.
			decaps.fileName = filename;

			if (input.GetType() == MediaItem.media_type_t.MEDIA_TYPE_INPUT_FILE) {
				decaps.nPort = nPort;
				decaps.nFileRefUser = m_nFileRefUser;
				
			}
			if (decaps.Connect(input) == false) {
				result = false;
			} else {
				// hasVideo becomes true whenever a video stream exists, even if
				// videoDecoder.Connect fails and Configure is skipped.
				if (decaps.GetNumberOfVideoStreams() > 0) {
					if (videoDecoder.Connect(decaps))
						videoDecoder.Configure(nPort, 0);

					hasVideo = true;
				}
				// Unknown format codes fall to default and keep the previous m_sFrameInfo size.
				switch (decaps.GetVideoFormat()) {
				case VM_D1:
					
					m_sFrameInfo.nWidth = VM_D1_WIDTH;
					m_sFrameInfo.nHeight = VM_D1_HEIGHT;
					break;

				case VM_CIF:
					
					m_sFrameInfo.nWidth = VM_CIF_WIDTH;
					m_sFrameInfo.nHeight = VM_CIF_HEIGHT;
					break;

				case VM_QCIF:
					m_sFrameInfo.nWidth = VM_QCIF_WIDTH;
					m_sFrameInfo.nHeight = VM_QCIF_HEIGHT;
					break;

				case VM_HD1:
					
					m_sFrameInfo.nWidth = VM_HD1_WIDTH;
					m_sFrameInfo.nHeight = VM_HD1_HEIGHT;
					break;
					
				case VM_VGA1:
					
					m_sFrameInfo.nWidth = VM_VGA1_WIDTH;
					m_sFrameInfo.nHeight = VM_VGA1_HEIGHT;

					break;
				case VM_VGA:
					
					m_sFrameInfo.nWidth = VM_VGA_WIDTH;
					m_sFrameInfo.nHeight = VM_VGA_HEIGHT;

					break;
					
				case VM_HVGA1:
					
					m_sFrameInfo.nWidth = VM_HVGA1_WIDTH;
					m_sFrameInfo.nHeight = VM_HVGA1_HEIGHT;

					break;
					
				case VM_HVGA:
					
					m_sFrameInfo.nWidth = VM_HVGA_WIDTH;
					m_sFrameInfo.nHeight = VM_HVGA_HEIGHT;

					break;
				case VM_CIF2:
					
					m_sFrameInfo.nWidth = VM_CIF2_WIDTH;
					m_sFrameInfo.nHeight = VM_CIF2_HEIGHT;

					break;
				case VM_ND1:					
					m_sFrameInfo.nWidth = VM_ND1_WIDTH;
					m_sFrameInfo.nHeight = VM_ND1_HEIGHT;
					break;
					
				case VM_NCIF:					
					m_sFrameInfo.nWidth = VM_NCIF_WIDTH;
					m_sFrameInfo.nHeight = VM_NCIF_HEIGHT;
					break;
				case VM_NQCIF:					
					m_sFrameInfo.nWidth = VM_NQCIF_WIDTH;
					m_sFrameInfo.nHeight = VM_NQCIF_HEIGHT;
					break;	
				default:
					break;

				}
				// A source with no video stream counts as a failed open, since HasAudio always
				// returns false and nothing can play.
				if (hasVideo == false) {
					result = false;
				}
			}
		}
		return result;
	}

	public boolean HasVideo() {
		return hasVideo;
	}

	public boolean HasAudio() {
		return false;
	}

	/**
	 * Position on the playback timeline in milliseconds. Example: 50 frames at 25 fps and speed
	 * 1.0 gives 50*1000*1.0/25 = 2000. A speed of 0.5 gives 1000, which makes the thread draw
	 * frames twice as fast.
	 */
	public int GetVideoTime() {
		return decaps != null ? (int) (videoFrames * 1000.0 * speed / decaps
				.GetVideoFrameRate()) : 0;
	}

	public int GetAudioTime() {
		// Wall-clock milliseconds since baseTime, shifted by Pause so that paused time is
		// excluded.
		return timeGetTime() - baseTime;
	}

	public double GetPlaybackProgress() {

		// Percent of the displayed frame, which is the demultiplexer position minus the frames
		// still buffered. Example: position 40 with 5 buffered out of 700 frames gives 35*100/700
		// = 5.0.
		return input == null || HasVideo() == false ? 0 : ((decaps
				.GetCurrentVideoFrame(0) - videoBuffer.bufferedFrames)
				* 100.0D / decaps.GetTotalVideoFrames(0));
	}

	public int GetActualTime() {

		// Whole seconds of the displayed frame; the cast drops the fraction.
		return input == null
				|| HasVideo() == false
				|| decaps == null
				|| videoBuffer == null ? 0
				: (int) ((decaps.GetCurrentVideoFrame(0) - videoBuffer.bufferedFrames) / decaps
						.GetVideoFrameRate());
	}

	public int GetTotalTime() {
		return input == null || HasVideo() == false || decaps == null ? 0
				: (int) (decaps.GetTotalVideoFrames(0) / decaps
						.GetVideoFrameRate());
	}

	public double GetCurrentFps() {
		return input == null || decaps == null ? 0 : decaps.GetVideoFrameRate();
	}

	public double SetCurrentFps(double framerate) {
		return input == null || decaps == null ? 0 : decaps
				.SetVideoFrameRate(framerate);
	}

	public boolean IsPaused() {
		return paused;
	}

	public boolean IsPlaying() {
		return playing;
	}

	public boolean IsOverlay() {
		return input == null || videoRenderer == null ? false : videoRenderer
				.GetName().contains("Overlay");
	}

	/**
	 * Truncates the 64-bit clock to int. The code only ever subtracts two readings, and int
	 * subtraction wraps consistently.
	 */
	public int timeGetTime() {
		return (int) System.currentTimeMillis();
	}

	public int hwndPlayback = 0;
	public int lastPosition = 0;
	/**
	 * Divisor on the timeline: smaller values play faster. FastForward halves it down to 0.0625
	 * and Slow doubles it up to 16.
	 */
	public float speed = 1.0f;

	public int GetPixel(byte[] mPixel)
	{
			return videoRenderer.GetPixel(mPixel);		
	}
	public int InitDDraw(byte[] mPixel)
	{
		return videoRenderer.InitDDraw(mPixel);
	}
	public byte[] GetCapPicData()
	{
		return videoRenderer.GetCapPicData();		
	}
	
	public boolean Play(int ihwndPlayback) {
		boolean result = false;

		if (input == null) {
			result = false;
		} else {
			hwndPlayback = ihwndPlayback;
			speed = 1.0f;
			// A Play during playback restarts from the current demultiplexer frame and resets
			// speed to 1.0.
			if (playing) {
				Seek(decaps.GetCurrentVideoFrame(0));
				result = true;
			} else {				
				if (HasVideo() == true || OpenMediaFromSource() == true) {
					// Renderer Init and the buffer-decoder connection happen only on the first
					// Play after an open or Stop. Init uses m_sFrameInfo as set by
					// OpenMediaFromSource.
					if (g_bFirstRun == 1) {
						if (videoRenderer == null
								|| videoRenderer.Init(hwndPlayback,
										m_sFrameInfo.nWidth,
										m_sFrameInfo.nHeight) == false) {
							result = false;
							return result;
						} else {
							videoBuffer.Connect(videoDecoder);
							videoDecoder.SetVideoMode(videoRenderer.GetVideoMode());
							g_bFirstRun = 0;
						}
					}

					if (HasVideo() == true) {
						if (paused == true) {
							// Resuming from pause restarts buffering and a new thread at the
							// current frame through PlayFrameNum; the paused flag is not toggled
							// through Pause.
							PlayFrameNum(decaps.GetCurrentVideoFrame(0));
							result = true;
						} else {
							if (playing == false) {
								playing = true;
								paused = false;
								videoFrames = 0;

								int frameNum = 0;
								int j;
								decaps.Rewind(0, 0);
								// Skipped leading frames are counted in videoFrames so the clock
								// starts after them. Example: if the first keyframe is frame 3,
								// videoFrames becomes 3 and decaps seeks to frame 3.
								while (decaps.isKeyframe(frameNum) == false
										&& frameNum < decaps
												.GetTotalVideoFrames(0)) {
									frameNum++;
									videoFrames++;
								}
								decaps.Seek(0, 0, frameNum);
								/* Start buffering. */
								if (HasVideo() == true) {
									videoBuffer.StartBuffering();

									boolean test = true;
									if (test == false) {
										for (j = 0; videoFrames < 2000; j++) {
											MediaBuffer frame = videoBuffer.GetOneFrame();
											videoFrames++;
											videoRenderer.Draw(frame, decaps.GetCurrentVideoFrame(0)
													- videoBuffer.bufferedFrames, videoDecoder.GetInvertFlag());
										}
																			
									} else {
										// The constructor starts the thread itself; no reference
										// is kept. It runs until playing becomes false.
										new PlaybackThreadFunc(this);
									}
									result = true;
								}

							}
						}
					}
				}
			}
		}
		return result;
	}

	public boolean Pause() {
		boolean result = false;

		if (input == null || playing == false) {
			result = false;
		} else {
			if (paused) {
				paused = false;
				// Moves baseTime forward by the paused interval so video time and wall time stay
				// aligned. Example: paused at 10000 and resumed at 13000, baseTime grows by 3000.
				baseTime += timeGetTime() - stopTime;
			} else {
				paused = true;
				stopTime = timeGetTime();
			}
			result = true;
		}
		return result;
	}

	public boolean NextFrame() {
		boolean result = false;
		if (input == null || playing == false) {
			result = false;
		} else {
			// The first call during running playback only pauses. Later calls pull and draw one
			// buffered frame each.
			if (paused == false) {
				Pause();
			} else {
				MediaBuffer frame = videoBuffer.GetOneFrame();
				videoFrames++;
				videoRenderer.Draw(frame, decaps.GetCurrentVideoFrame(0)
						- videoBuffer.bufferedFrames, videoDecoder.GetInvertFlag());
			}
			result = true;
		}

		return result;
	}

	public boolean BackFrame() {
		boolean result = false;
		if (playing) {
			int number = 0;
			// number is the frame just before the one displayed. Example: position 40 with 5
			// buffered shows 35, so number is 34. It stays 0 when the position is at most one
			// beyond the buffered count.
			if (decaps.GetCurrentVideoFrame(0) > videoBuffer.bufferedFrames + 1) {
				number = decaps.GetCurrentVideoFrame(0)
						- videoBuffer.bufferedFrames - 1;
			}
			if (IsPaused() == false) {
				Pause();
			}
			if (number == 0) {
				if (videoBuffer.bufferedFrames > 0) {
					// With no earlier frame to reach, this drops one buffered frame without
					// drawing it.
					videoBuffer.GetOneFrame();
				}
			} else {
				if (HasVideo() == true) {
					if (decaps.GetCurrentVideoFrame(0) < number
							|| (decaps.GetCurrentVideoFrame(0) - videoBuffer.bufferedFrames) >= number) {
						// Repositions to number, then back to the preceding keyframe, so the
						// buffer can decode forward from there. The emptied buffer refills from
						// the new position.
						decaps.SeekVideo(0, number);
						decaps.SeekPreviousKeyFrame(0);
						videoBuffer.EmptyBuffer();
					}
					MediaBuffer frame = videoBuffer.GetOneFrame();
					// Pulls frames until the displayed position reaches number, then draws only
					// that frame.
					while (frame != null
							&& (decaps.GetCurrentVideoFrame(0) - videoBuffer.bufferedFrames) < number) {
						frame = videoBuffer.GetOneFrame();
					}
					if (frame != null) {
						videoRenderer.Draw(frame, decaps.GetCurrentVideoFrame(0)
								- videoBuffer.bufferedFrames, videoDecoder.GetInvertFlag());
					}
					result = true;
				}
			}
		}

		return result;
	}

	public boolean Stop(int redrawWindow) {
		boolean result = false;
		if (input == null) {
			result = false;
		} else {
			// Forces the renderer to be set up again on the next Play. PlayFrameNum clears this
			// flag again after calling Stop.
			g_bFirstRun = 1;
			lastPosition = 0;
			if (paused == true)
			{
				// Unpausing through Pause first folds the paused interval into baseTime before the
				// flags are cleared.
				Pause();
			}
			if (playing == true && HasVideo() == true && videoBuffer != null) {
				videoBuffer.StopBuffering();
			}

			// Clearing playing ends both loops of the playback thread.
			playing = false;
			paused = false;
			videoFrames = 0;
			if (decaps != null) {
				decaps.Rewind(0, 0);
			}
			if (videoRenderer != null) {
				videoRenderer.Stop();
			}
			result = true;
		}
		return result;
	}

	public boolean Close() {
		boolean result = false;
		if (input == null) {
			result = false;
		} else {
			// Stops playback first so the thread exits before the components are released and
			// nulled.
			if (IsPlaying() == true) {
				Stop(0);
			}
			if (HasVideo() == true) {
				if (videoRenderer != null) {
					videoRenderer.Close();
				}

				if (videoBuffer != null)
					videoBuffer.ReleaseConnections();

				if (videoDecoder != null)
					videoDecoder.ReleaseConnections();

				if (decaps != null)
					decaps.ReleaseConnections();
			}
			if (input != null) {
				input.Close();
			}

			// After this, every method guarded by input == null returns false until
			// PrepareForPlaying and a new open.
			if (input != null)
				input = null;

			if (decaps != null)
				decaps = null;

			if (videoDecoder != null)
				videoDecoder = null;

			if (videoBuffer != null)
				videoBuffer = null;

			if (videoRenderer != null)
				videoRenderer = null;

			result = true;
		}
		return result;
	}

	public boolean FastForward() {
		boolean result = false;
		if (input == null) {
			result = false;
		} else {
			speed = (float) (speed / 2.0);
			if (speed < 0.0625)
				speed = 0.0625f;
			// Restarts at the current frame so the new speed takes effect with a fresh clock.
			Seek(decaps.GetCurrentVideoFrame(0));
			result = true;
		}
		return result;
	}

	public boolean Slow() {
		boolean result = false;
		if (input == null) {
			result = false;
		} else {
			speed *= 2.0;
			if (speed > 16.0)
				speed = 16.0f;
			// Only file inputs restart at the current frame; a stream keeps playing and the new
			// speed applies through GetVideoTime.
			if (input.GetType() == MediaItem.media_type_t.MEDIA_TYPE_INPUT_FILE)
				Seek(decaps.GetCurrentVideoFrame(0));
			result = true;
		}
		return result;
	}

	public boolean Seek(int frame) {
		boolean result = false;
		if (input == null) {
			result = false;
		} else {
			PlayFrameNum(frame);
			result = true;
		}
		return result;
	}

	/* Redraws the last buffered frame. */
	public boolean MaintainImage() {
		boolean result = false;
		if (input == null) {
			result = false;
		} else {
			// Passes 0 as the position and reads the last frame without consuming it from the
			// buffer.
			if (HasVideo() == true)
				videoRenderer.Draw(videoBuffer.GetLastFrame(), 0, videoDecoder.GetInvertFlag());
			result = true;
		}
		return result;
	}

	public boolean SetFullscreen(int active, int hwnd) {
		return false;
	}

	public boolean SetVolume(int ivolume) {
		boolean result = false;
		if (input == null) {
			result = false;
		} else {
			volume = ivolume;
			// The volume is stored for any input but is forwarded to the decoder only for stream
			// inputs.
			if (input != null
					&& input.GetType() == MediaItem.media_type_t.MEDIA_TYPE_INPUT_STREAM) {
				if (videoDecoder != null)
					videoDecoder.SetVolume(volume);
			}
			result = true;
		}
		return result;
	}

	public boolean InputStreamData(byte[] pBuf, int nSize) {
		boolean result = false;
		if (input == null) {
			result = false;
		} else {
			// Feeds pushed stream bytes into the input; the result is whatever the input reports.
			result = input.InputStreamData(pBuf, nSize);
		}

		return result;
	}

	public boolean FindNextKeyFrame(int nValue, int nType, PFRAME_POS pFramePos) {
		boolean result = false;
		int frameNum;
		if (input == null) {
			result = false;
		} else {
			switch (nType) {
			case BY_FRAMENUM:
				frameNum = nValue;
				break;
			case BY_FRAMETIME:
				// Converts milliseconds to a frame index using whole-second total time. Example:
				// 4000 frames at 25 fps is 160 s, so nValue 80000 maps to 80000/160000*4000 =
				// 2000.
				frameNum = (int) ((float) nValue / (GetTotalTime() * 1000.0F) * decaps
						.GetTotalVideoFrames(0));
				break;
			default:
				frameNum = 0;
				break;

			}

			// Scans forward to the first keyframe at or after frameNum, stopping at the total
			// frame count.
			while (decaps.isKeyframe(frameNum) == false
					&& frameNum < decaps.GetTotalVideoFrames(0)) {
				frameNum++;
			}

			pFramePos.nFilePos = decaps.GetFrameFilePos(frameNum);
			pFramePos.nFrameNum = frameNum;

			// Maps the frame back to milliseconds by the inverse ratio. Example: frame 2000 of
			// 4000 over 160 s gives 80000.
			pFramePos.nFrameTime = (int) ((((float) frameNum / decaps
					.GetTotalVideoFrames(0)) * GetTotalTime()) * 1000.0F);
			result = true;
		}

		return result;
	}

	public boolean FindPrevKeyFrame(int nValue, int nType, PFRAME_POS pFramePos) {
		boolean result = false;
		int frameNum;
		if (input == null) {
			result = false;
		} else {
			switch (nType) {
			case BY_FRAMENUM:
				frameNum = nValue;
				break;
			case BY_FRAMETIME:
				frameNum = (int) ((float) nValue / (GetTotalTime() * 1000.0F) * decaps
						.GetTotalVideoFrames(0));
				break;
			default:
				frameNum = 0;
				break;

			}
			// Scans backward to the nearest keyframe at or before frameNum and stops at frame 0.
			while (decaps.isKeyframe(frameNum) == false && frameNum > 0) {
				frameNum--;
			}
			pFramePos.nFilePos = decaps.GetFrameFilePos(frameNum);
			pFramePos.nFrameNum = frameNum;

			pFramePos.nFrameTime = (int) ((((float) frameNum / decaps
					.GetTotalVideoFrames(0)) * GetTotalTime()) * 1000.0F);
			result = true;
		}

		return result;
	}

	public boolean PlayFrameNum(int frame) {
		boolean result = false;

		// This refuses until Play has set up the renderer and cleared g_bFirstRun.
		if (input == null || g_bFirstRun==1 || (HasAudio() == false && HasVideo() == false)) {
			result = false;
		} else {
			/* Stop playback if necessary. */
			if (playing) {
				// Stop rewinds the demuxer, and the Seek below then repositions it. The renderer
				// stays set up, so the flag Stop raises is cleared again.
				Stop(0);
				g_bFirstRun = 0;
			}

			/* Locate and start buffering. */
			decaps.Seek(0, 0, frame);
			videoBuffer.EmptyBuffer();
			videoBuffer.StartBuffering();

			/* Reset playback variables. */
			videoFrames = 0;
			playing = true;
			paused = false;
			// Discards frames until the displayed position reaches frame - 1. It stops early if
			// the buffer yields null.
			while ((decaps.GetCurrentVideoFrame(0) - videoBuffer.bufferedFrames + 1) < frame) {
				MediaBuffer mb = videoBuffer.GetOneFrame();
				if (mb == null)
					break;				
			}

			// A new thread is started because Stop above, or no earlier playback, left no running
			// thread.
			new PlaybackThreadFunc(this);

			result = true;
		}

		return result;
	}

	public boolean SetDisplayWindows(int nLeft, int nRight, int nTop,
			int nBottom) {
		
		// Ignores the rectangle and only reports whether a source is open.
		return input != null;

	}

	public boolean SetColor(int nBrightness, int nContrast, int nSaturation,
			int nHue) {
		boolean result = false;
		if (input == null) {
			result = false;
		} else {
			videoRenderer.SetColor(nBrightness, nContrast, nSaturation, nHue);
			result = true;
		}
		return result;
	}

	/**
	 * Output values are written to element 0 of each array, so each must have at least one
	 * element.
	 */
	public boolean GetColor(int[] pBrightness, int[] pContrast, int[] pSaturation,
			int[] pHue) {
		boolean result = false;
		if (input == null) {
			result = false;
		} else {
			pBrightness[0] = videoRenderer.Brightness;
			pContrast[0] = videoRenderer.Contrast;
			pSaturation[0] = videoRenderer.Saturation;
			pHue[0] = videoRenderer.Hue;
			result = true;
		}
		return result;
	}

	static int num = 0;

	/* Synchronous playback. */
	private class PlaybackThreadFunc implements Runnable {
		/**
		 * Runs the playback loop on its own thread and reads and writes the outer object's fields
		 * without locking them.
		 */
		private MediaPlayback playback;
		public int timeDiff;
		MediaBuffer frame = null;

		public PlaybackThreadFunc(MediaPlayback playback) {
			this.playback = playback;
			Thread p = new Thread(this);
			p.start();
		}
	
		@Override
		public void run() {
			while (playing) {
				// The thread holds this object's monitor for the whole playback loop. Any other
				// code synchronizing on this MediaPlayback blocks while it runs. It ends once Stop
				// clears playing; the next Play starts a new one.
				synchronized (playback) {
					if (playback == null)
						break;
					
					// Sets the clock origin that GetAudioTime measures from.
					playback.baseTime = timeGetTime();
					input.ResetSourceBuffer();
					while (playing) {
						frame = null;
						/*
						 * Draw frames until reach the right time for the next
						 * frame to be drawn.
						 */

						if (paused == false) {
							// Positive when video is ahead of wall time. Example: 50 frames at 25
							// fps gives 2000 ms; if 1900 ms have elapsed, timeDiff is 100 and the
							// thread sleeps 50 ms.
							timeDiff = GetVideoTime() - GetAudioTime();

							if (timeDiff > 16) {
								try {
									Thread.sleep(timeDiff /2 );
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// Lagging more than 150 ms discards one frame without drawing, and
							// more than 230 ms discards a second, so the drawn frame catches up.
							if (timeDiff < -150) {
								frame = videoBuffer.GetOneFrame();
								if (frame != null) {
									videoFrames++;
								}
							}
							if (timeDiff < -230) {
								frame = videoBuffer.GetOneFrame();
								if (frame != null) {
									videoFrames++;
								}
							}

							/* Get next frame from buffer. */
							frame = videoBuffer.GetOneFrame();

							/* Check if a frame could be retrieved. */
							if (frame == null) {
								int caps = input.GetCaps();
								// A buffering-capable input restarts the clock, with videoFrames
								// at 1, and loops again immediately without sleeping.
								if ((caps & MEDIA_CAPS_BUFFERIZE) != 0) {
									baseTime = timeGetTime();
									videoFrames = 1;
									continue;

								}
								if (bSendMessage == false) {
									bSendMessage = true;
								}
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// A dry non-buffering input waits 10 ms and retries. The clock
								// keeps running, so later frames arrive behind it and trigger the
								// frame drops above.
								lastPosition = 0;
								continue;
							}							
							videoFrames++;
							
							if(paused==false)
							{
								// Records the size of the frame being drawn; a later first Play
								// uses it for renderer Init.
								m_sFrameInfo.nWidth  = frame.width;
								m_sFrameInfo.nHeight = frame.height;
								videoRenderer.Draw(frame, decaps.GetCurrentVideoFrame(0) - videoBuffer.bufferedFrames, videoDecoder.GetInvertFlag());
							}
						}
					}
				}
			}
			
		}
	}

}
