/*
 * Keeps a ConcurrentLinkedQueue of complete frames that any thread may fill and only _RunThread
 * empties. Each frame passes a magic check and is held back until the first key frame. It is then
 * checked for sequence gaps and given to ShowImgBuffer. SwitchToAlarmStream and
 * SwithcToRealtimeStream only change the stream-type fields. The decoder thread notices that
 * change and posts MSG_VIDEO_TYPE_ALARM or MSG_VIDEO_TYPE_REALTIME to the Handler set by
 * SetMsgWnd. Exit stops the thread and then discards the frames left in the queue.
 */
package com.sydetia.coolwatcher;

import android.os.Handler;
import android.os.Message;

import com.Talvatro.GF;
import com.lanbevik.lanbevik;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Drains frames queued by PushBack on its own thread and feeds them to lanbevik, tracking key
 * frames, sequence gaps and alarm/realtime switches.
 */
public class CDecoder extends CThreadTemplate
{

	final int WM_USER						=	0x0400;
	final int MSG_REEIVE_CALL				=	WM_USER + 1001;
	final int MSG_UPDATE_UI					=	WM_USER + 1012;
	final int MSG_ALARM						=	WM_USER + 1101;
	final int ALARM_TYPE_CALL				=	WM_USER + 1102;
	final int ALARM_TYPE_SMS				=	WM_USER + 1103;
	final int MSG_P2P_FAILED_RECONNECT		      =	       WM_USER + 1110;
	final int MSG_VIDEO_DISCONNECT				              =	    WM_USER + 1120;
	final int MSG_VIDEO_CONNECTED				              =	    WM_USER + 1121;
	final int MSG_VIDEO_SWITCH						          =	    WM_USER + 1130;
	final int MSG_VIDEO_TYPE_ALARM				     =	    WM_USER + 1131;
	final int MSG_VIDEO_TYPE_REALTIME			     =	    WM_USER + 1132;
	protected Handler  m_hMsgWnd;
	public static final int FHS = 100;
	/**
	 * Header size, 24 bytes; GetFrameSize adds it to the audio and video lengths, and the length
	 * checks here use the same 24.
	 */
	protected int      m_dwFrameHeadSize;
	/**
	 * Sequence number of the last frame taken from the queue past the gates; 0 means none yet,
	 * which skips the gap check.
	 */
	protected int		m_dwOldFramNum;
	protected int		m_dwCurFramNum;
	protected boolean	m_bFirstFrame;
	protected int 		m_nFramRate;
	protected int 		m_nTimeSleep;

	protected boolean	m_bLostFrameProc;
	/**
	 * Set when a sequence gap is seen and cleared by the next key frame; while it is set,
	 * ShowImgBuffer drops frames outside the alarm stream.
	 */
	protected volatile boolean	m_bIgnoreCommonFrame;
	
	protected volatile boolean		m_bExit;
	protected Queue<byte[]> m_FrameQueue;
	
	// stream types: 1 = realtime stream, 0 = alarm stream
	protected int       m_curStreamType;
	protected int		m_oldStreamType;
	protected int		m_nAlarmStartFrameNo;
	protected int		m_nAlarmEndFrameNo;

	public void TRACE_DEBUG(String aMessage)
	{
		System.out.println(aMessage );
	}
	public CDecoder(boolean bSuspend)
	{
		// The base constructor already starts the thread, so the fields below are assigned while
		// it may be running; passing true keeps it waiting in isSuspendAndWait until resume().
		super(bSuspend);

		m_dwFrameHeadSize	=	24;

		m_bFirstFrame		=	true;
		
		m_nFramRate			=	15;
		m_nTimeSleep		=	1000/m_nFramRate;

		m_bLostFrameProc	=	true;

		m_curStreamType		=	1;
		m_oldStreamType		=	m_curStreamType;
		m_nAlarmStartFrameNo=	-1;
		m_nAlarmEndFrameNo	=	-1;

        m_FrameQueue = new ConcurrentLinkedQueue<byte[]>();
	}
	
	public void dtor()
	{
		System.out.println("############CDecoder.dtor()#############");
		Exit();
	}
	public void Exit()
	{
		// resume() lets a thread still parked in isSuspendAndWait reach the m_bExit test; without
		// it join would wait forever.
		m_bExit = true;
		resume();
        System.out.printf("CDecoder::Exit() remained %d frame\n",m_FrameQueue.size());
		try {
			m_hThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		while(Pop());
	}
	public boolean Pop() {
		boolean bPop = false;
		byte[] tmpBuff = m_FrameQueue.poll();
		if(tmpBuff != null){
			bPop = true;
		}
		return bPop;
	}
	/**
	 * Accepts a buffer that starts with a header passing FrameCheck and whose declared size fits
	 * inside it, then queues a copy of exactly that many bytes. For example, a 2000-byte buffer
	 * declaring 1024 queues 1024 bytes, and one declaring 3000 is rejected.
	 */
	public boolean PushBack(byte[] aByteBuff) {
		boolean bPushed = false;
		if((aByteBuff.length != 0) && (aByteBuff.length >= 24)) {
			FRAMEHEAD fh = new FRAMEHEAD(aByteBuff);
			if(FrameCheck(fh) == true) {
				int dwSize = GetFrameSize(fh);
				if(dwSize > 0 && dwSize <= aByteBuff.length) {
					System.out.println("");
					byte[] tmpFrameBuff = new byte[dwSize];
					System.arraycopy(aByteBuff,0,tmpFrameBuff,0,dwSize);
					m_FrameQueue.offer(tmpFrameBuff);
					bPushed = true;
				}
			}
		}
		return bPushed;
	}

	/**
	 * The alarm range runs from aFistrFrame to aFistrFrame+aTotalFrame-1, so 100 and 50 give 100
	 * to 149. m_oldStreamType keeps the previous type so the decoder thread sees a change.
	 */
	public void SwitchToAlarmStream(int aFistrFrame,int aTotalFrame) {
		m_oldStreamType		=	m_curStreamType;
		m_curStreamType		=	0;
		m_nAlarmStartFrameNo=	aFistrFrame;
		m_nAlarmEndFrameNo	=	aFistrFrame+aTotalFrame-1;
	}
	public void SwithcToRealtimeStream(){	
		m_oldStreamType		=	m_curStreamType;
		m_curStreamType		=	1;
		m_nAlarmStartFrameNo=	-1;
		m_nAlarmEndFrameNo	=	-1;
	}
	
	
	@Override
	public void _RunThread() throws Exception  {
		while(!m_bExit)
		{
			if(m_FrameQueue.size() == 0){
				try {Thread.sleep(m_nTimeSleep);} catch (InterruptedException e) {}
				continue;
			}
			byte[] tmpFrameBuff = m_FrameQueue.poll();
			if (tmpFrameBuff.length < 24) {
				System.out.println("Frame length is too short!");
				continue;
			}
			FRAMEHEAD fh = new FRAMEHEAD(tmpFrameBuff);
			if (FrameCheck(fh) == false){
				Continue();
				continue;
			}

			// IsFirstAlarmFrame runs before the handler test, so the alarm switch is recorded even
			// without a handler; frames before the start number are still decoded.
			if( m_curStreamType != m_oldStreamType ) {
				if( m_curStreamType == 0 ) {
					if (IsFirstAlarmFrame(fh) && (m_hMsgWnd != null)){
						TRACE_DEBUG("post message MSG_VIDEO_SWITCH,MSG_VIDEO_TYPE_ALARM");
						Message m1 = new Message();
						m1.what = MSG_VIDEO_TYPE_ALARM;
						m_hMsgWnd.sendMessage(m1);
					}
				}
				else {
					m_curStreamType = 1;
					m_oldStreamType = m_curStreamType;
					if (m_hMsgWnd != null){
						Message m1 = new Message();
						m1.what = MSG_VIDEO_TYPE_REALTIME;
						m_hMsgWnd.sendMessage(m1);
					}
				}
			}
			// Every frame is dropped until a key frame arrives; after that this gate never applies
			// again.
			if( m_bFirstFrame)
			{
				if( IsKeyFrame( fh ) ==false)
				{
					System.out.println("###########non key frame");
					Continue();
					continue;
				}
				else
				{
					System.out.println("############key frame");
					m_bFirstFrame = false;
				}
			}

			///////////////////////////////////////////////////////////////
			//序号修正
			m_dwCurFramNum		=		GF.intRevert(fh.video_seq);
			// A jump of more than one in either direction, such as 10 to 13 or 13 to 10, starts
			// dropping. The check below clears the flag at once if this frame is itself a key
			// frame.
			if(( m_dwOldFramNum != 0 ) )
			{
				int nDiffer	=	Math.abs((int)(m_dwCurFramNum-m_dwOldFramNum));
				if( ( 1 < nDiffer )	&& ( m_bLostFrameProc==true ) )
				{
					m_bIgnoreCommonFrame	=			true;
				}
			}	
			if(m_bLostFrameProc&&m_bIgnoreCommonFrame&& IsKeyFrame(fh) )
			{
				m_bIgnoreCommonFrame	=		false;
			}

			///////////////////////////////////////////////////////////////
			int iFrameRate =(fh.frame_type&0xfc)>>2;
			if( (iFrameRate != m_nFramRate)	&& iFrameRate>0 && iFrameRate <=25)
			{
				m_nFramRate=iFrameRate;
				m_nTimeSleep	=	1000/ m_nFramRate;
			}

			ShowImgBuffer(tmpFrameBuff, GetFrameSize(fh));
			// Updated even when ShowImgBuffer dropped the frame, so the next gap check compares
			// against this frame.
			m_dwOldFramNum	=	GF.intRevert(fh.video_seq);

			//如果是实时流，则不处理，继续
			if( m_curStreamType == 0 ) {
				// When the alarm range's end number is decoded, the decoder reports the return to
				// realtime and resets both types to 1 itself.
				if(IsLastAlarmFrame(fh)){
					if (m_hMsgWnd != null){
						TRACE_DEBUG("post message MSG_VIDEO_SWITCH,MSG_VIDEO_TYPE_REALTIME \n ");
						Message m1 = new Message();
						m1.what = MSG_VIDEO_TYPE_REALTIME;
						m_hMsgWnd.sendMessage(m1);
					}
					m_curStreamType	=	1;
					m_oldStreamType	=	m_curStreamType;
				}
				if(m_bExit) break;
			}
		}
	}
	
	protected boolean IsKeyFrame( FRAMEHEAD aFH) {
		return ((aFH != null) && (1==(aFH.frame_type&0x3)));
	}
	
	public  void SetMsgWnd(Handler hWnd) {
		m_hMsgWnd = hWnd;
	}
	
	/**
	 * Matches only in alarm mode with a start number set; a match sets m_oldStreamType to 0, which
	 * ends the switch branch in _RunThread for later frames.
	 */
	protected boolean IsFirstAlarmFrame( FRAMEHEAD aFH) {
		boolean bFirstAlarm = false;
		if( m_curStreamType == 0  ) {
			if(aFH != null && m_nAlarmStartFrameNo >=0 ) {
				if(GF.intRevert(aFH.video_seq)==m_nAlarmStartFrameNo) {	
					m_curStreamType	=	0;
					m_oldStreamType	=	0;
					bFirstAlarm = true;
				}
			}
		}
		return bFirstAlarm;
	}
	protected boolean IsLastAlarmFrame( FRAMEHEAD aFH) {
		return ( m_curStreamType == 0) && (aFH != null) && (m_nAlarmStartFrameNo >=0)
				&& ( GF.intRevert(aFH.video_seq) == m_nAlarmEndFrameNo);
	}
	
	protected boolean Continue(){
		boolean bContinued = false;
		byte[] aTmpBuff = m_FrameQueue.peek();
		if(aTmpBuff != null && aTmpBuff.length >= 24) {
			FRAMEHEAD fh = new FRAMEHEAD(aTmpBuff);
			if(FrameCheck(fh)){
				bContinued = true;
			}
		}
		return bContinued;
	}
	protected boolean FrameCheck(FRAMEHEAD aFH){
		boolean bValid = false;
		// Every frame header must carry FRAMEHEAD.MAGIC here after GF.intRevert.
		if(aFH != null && GF.intRevert(aFH.magic) == FRAMEHEAD.MAGIC ){
			bValid = true;
		}else{
	 		System.out.println("FrameCheck Failed!");
		}
		return bValid;
	}

	protected boolean ShowImgBuffer(byte[] aByteBuff,int aBuffSize)
	{
		boolean bShown = false;
		//下面三个条件同时满足时，将实时流/历史流的非关键帧丢弃
		if( m_bLostFrameProc==true && m_bIgnoreCommonFrame==true && m_curStreamType!=0 )
		{
			System.out.printf("m_bIgnoreCommonFrame seq=%d, size=%d###################\n",m_dwCurFramNum,aBuffSize);
		}
		else
		{
			if(aByteBuff.length >= 24 && aByteBuff != null && aBuffSize >0 && aBuffSize <= aByteBuff.length )
			{
				// Passes the first aBuffSize bytes to lanbevik's Play264_InputData and returns its
				// result; dropped frames return false.
				bShown = lanbevik.get().Play264_InputData( 0, aByteBuff, aBuffSize );
			}
		}
		return bShown;
	}
	
	protected void EnableLostFrameProc(boolean aProcess) {
		m_bLostFrameProc = aProcess;
	}
	
	/**
	 * For example, audio_len 0 and video_len 1000, after GF.intRevert, give 1024 bytes; a null
	 * header gives 0.
	 */
	protected int GetFrameSize( FRAMEHEAD aFH) {
		return (aFH!=null)?(m_dwFrameHeadSize+GF.intRevert(aFH.audio_len)+ GF.intRevert(aFH.video_len)):0;
	}
}
