/*
 * Receives a video stream from a monitor over RTP, on UDP or TCP, rebuilds whole frames and hands
 * them to a CDecoder. The caller sets the channels, peer address, magic, session id and mode
 * through the setters, and then the thread runs _RunThread. _RunThread picks the UDP or TCP loop
 * from m_nSockMode and always ends in Exit, which closes the channels and disposes of the decoder.
 * In UDP mode, MakeUdpHole first swaps heartbeats with the peer until an echo arrives. The loop
 * then keeps heartbeats going and joins sliced datagrams into frames. In TCP mode, each frame is
 * read as a 24-byte header followed by a payload whose length the header gives. m_bExit and
 * m_bCancelMakeHole are shared with the thread that calls Exit or dtor.
 */
package com.sydetia.coolwatcher;

import android.os.Handler;
import android.os.Message;

import com.Talvatro.CGlobalFun;
import com.Talvatro.GF;
import com.Talvatro.Monitersdk;
import com.Talvatro.Select;
import com.Talvatro.SkMap;
import com.sydetia.p2pdef.struct_p2p_heartbeat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;

public class CRtpStreamManager extends CThreadTemplate
{
   /**
    * Message codes posted to m_hMsgWnd; the receive loops post MSG_VIDEO_CONNECTED once streaming
    * starts.
    */
   final int WM_USER=0x0400;
   final int MSG_REEIVE_CALL = WM_USER+1001;
   final int MSG_UPDATE_UI = WM_USER+1012;
   final int MSG_ALARM = WM_USER+1101;
   final int ALARM_TYPE_CALL= WM_USER+1102;
   final int ALARM_TYPE_SMS= WM_USER+1103;
   final int MSG_P2P_FAILED_RECONNECT = WM_USER+1110;
   final int MSG_VIDEO_DISCONNECT= WM_USER+1120;
   final int MSG_VIDEO_CONNECTED= WM_USER+1121;
   final int MSG_VIDEO_SWITCH = WM_USER+1130;
   final int MSG_VIDEO_TYPE_ALARM = WM_USER+1131;
   final int MSG_VIDEO_TYPE_REALTIME = WM_USER+1132;
   
   /**
    * Size of one UDP receive buffer, so a datagram larger than 1500 bytes cannot be held whole.
    */
   final int   MAX_BUF_SIZE = 1500;
   /**
    * Caps a TCP frame, header included, and also caps the UDP slice count at 128*1024/1024 = 128
    * slices per frame.
    */
   final int   MAX_FRAME_SIZE = 128*1024;
   /**
    * The UDP reassembly buffer starts at DEFAULT_SLICE_NUM*MAX_SLICE_MEM_SIZE = 10240 bytes and
    * grows when a frame announces more slices.
    */
   final int   DEFAULT_SLICE_NUM = 10;
   /**
    * Slice n of a UDP frame is stored at byte offset n*MAX_SLICE_MEM_SIZE in the reassembly
    * buffer.
    */
   final int   MAX_SLICE_MEM_SIZE =1024;

   final int   HEART_BEAT_TIMER_EVENT_RTP = 1124;

   /**
    * Values for m_nSockMode, matched in _RunThread and LoadConfig.
    */
   final int UDP_MODE = 0;
   final int TCP_MODE = 1;

   final String STREAM_TYPE_REALTIME = "realtime";//实时视频
   final String STREAM_TYPE_ALARM = "alarm";		//报警视频

   /**
    * Compared with m_strConnectType in _RunInTcpMode: the direct and transit types make this side
    * connect out, while the monitor-client type uses the given channel as it is.
    */
   final String CLIENT_MONITOR_DIRECT                =   "client-monitor-direct";         /* 协商方式：TCP直连 */
   final String MONITOR_CLIENT_DIRECT                =   "monitor-client-direct";         /* 协商方式：讯道主动式TCP(P2P) */ 
   final String UDP_HOLE                                                =  "client-monitor-p2p";                            /* 协商方式：UDP */
   final String CLIENT_MONITOR_TRANSIT        =            "client-monitor-middle-transfer";  /* 协商方式：中转*/
	
   protected String m_strMyPublicIp;
   protected   int   m_nMyPublicRtpPort;
   protected   int   m_uRtpMagic;
   protected   int   m_uRtpSessionID;
   protected   String      m_strMonitorPublicIp;
   protected   int       m_nMonitorRtpPort;
   protected   int       m_nMonitorRtcpPort;

   protected    CDecoder      m_pDecoder;                                        //解码器
   protected    DatagramChannel  m_udpRtpSocketChl;                // rtp udp 套接字
   protected    DatagramChannel  m_udpRtcpSocketChl;             //rtcp udp 套接字

   protected    SocketChannel m_tcpRtpSocketChl;
   protected    SocketChannel m_tcpRtcpSocketChl;

   protected    int     m_nSockMode;                                              //套接字模式
   protected    int     m_nPortDrift;                                              //端口漂移量，即NAT映射到外部的端口与原本是内部端口的差值
   protected    boolean m_bCancelMakeHole;
   protected    String  m_strMyTelNo;
   protected    String   m_strProtocol;                                              //传输协议，udp/tcp
   /**
    * Read by _RunInUdpMode as the try count passed to MakeUdpHole; the default is 30.
    */
   protected    int    m_nMakeHoleMaxTry;                   //尝试打洞的最大次数
   /**
    * Divided by 1000 before it is passed as the wait to each hole-punch receive, so the default
    * 1000 gives 1.
    */
   protected    int    m_nMakeHoleInterval;                 //打洞间隔时间
   /**
    * Volatile because Exit and dtor set it from another thread while the receive loops poll it.
    */
   protected    volatile boolean  m_bExit;                  //线程退出标志
   /**
    * Holds one complete TCP frame with its 24-byte header at offset 0; it is allocated once at
    * MAX_FRAME_SIZE and reused for each frame.
    */
   protected    byte[]   m_pTcpFramBuf;          
   protected    String   m_strCurStreamType;                                           
   protected    CRtspManger      m_pRtspManger;

   /**
    * Longest allowed gap, in GetTickCountLong units, since the last heartbeat echo before the UDP
    * loop gives up.
    */
   protected    int            m_nRtpHbTimeout;          //rtphbtimeout
   protected    String         m_strConnectType;         //连接模式
   /**
    * Gap, in the same tick units, between heartbeats the UDP loop sends on its own.
    */
   protected    int            m_nHBInterval;            //心跳间隔时间

   /**
    * May be null; messages are posted only when set, and it is passed on to the decoder.
    */
   protected     Handler          m_hMsgWnd;

   public Monitersdk  m_pMonitersdk;

   /**
    * Pairs the UDP RTP channel with its Select type for the CGlobalFun receive helpers;
    * MakeUdpHole creates it and the streaming loop reuses it.
    */
   private  SkMap m_udpRtpMap;
   /**
    * Created on first use in _RunInTcpMode around m_tcpRtpSocketChl; dtor closes its channel.
    */
   private  SkMap m_tcpRtpMap;
   
   /**
    * Sets the defaults: UDP protocol, 30 hole tries 1000 apart, a 20000 heartbeat timeout, a 3000
    * heartbeat interval and the realtime stream type; m_nSockMode stays 0, which is UDP_MODE,
    * until SetMode is called.
    */
   public CRtpStreamManager(boolean bSuspend, Monitersdk aMonitersdk)
   {
	   super(bSuspend);
	 
	   System.out.println( System.currentTimeMillis()+",New RtpStreamManager.............");
	   m_strProtocol      =               "UDP";
	   m_nMakeHoleMaxTry     =             30;
	   m_nMakeHoleInterval   =             1000;
	   m_nRtpHbTimeout         =            20000;
       m_nHBInterval            =             3000;
	   m_strCurStreamType   =              STREAM_TYPE_REALTIME;
	   
	   m_pMonitersdk = aMonitersdk;
   }
   
	public void TRACE_DEBUG(String msg)
	{
		   System.out.println(msg);
	}

	/**
	 * Needs at least one RTP channel set, and returns at once without calling Exit when none is.
	 * Otherwise it runs the loop for the mode, then calls Exit however the loop ended: error,
	 * timeout, or m_bExit.
	 */
	@Override
	public void _RunThread()
	{
		TRACE_DEBUG(System.currentTimeMillis()+",Enter RtpStream thread...");
     if (m_udpRtpSocketChl == null  && m_tcpRtpSocketChl==null)
     {
    	 TRACE_DEBUG("RTP socket is INVALID !");
    	 return;
     }
     
     switch (m_nSockMode)
     {
     case UDP_MODE:
     	 _RunInUdpMode();
     	   break;
     case TCP_MODE:
    	 _RunInTcpMode();
    	   break;
     default: 
    	TRACE_DEBUG("CRtpStreamManager UNKNOW  MODE....");
     	   break;
     }
  
     Exit();
     TRACE_DEBUG("#############RtpStream thread Exit#########");
     return;
	}

	/**
	 * Used by Exit so that a suspended thread wakes up and sees the exit flags.
	 */
	public void 
		ResumeThread()
		{
		
			resume();
		}
		
		public void SuspendThread()
		{
			suspend();
			
		}
		
  /**
   * A null channel leaves the current one in place and returns false.
   */
  public boolean SetMyRtpSocket(DatagramChannel nRtpSocket)
  {
	if (nRtpSocket != null)
     {
          m_udpRtpSocketChl = nRtpSocket;
          TRACE_DEBUG("CRtpStreamManager setRtpUdpChl!");
          return true;
     }
     else
     {
    	 return false;
     }
  }
  /**
   * Same as SetMyRtpSocket but for TCP; _RunInTcpMode calls methods on this channel without a null
   * check, so it must be set before TCP mode runs.
   */
  public boolean SetMyRtpSocket_tcp(SocketChannel nRtpSocket)
	 {
	 	if (nRtpSocket != null)
	  {
	       m_tcpRtpSocketChl = nRtpSocket;
	       TRACE_DEBUG("CRtpStreamManager setRtpTcpChl!");
	       return true;
	  }
	  else
	  {
	 	 return false;
	  }
	 }
  
  /**
   * Checks every argument before assigning any, so a rejected call leaves all four fields as they
   * were. Null addresses and negative ports are refused, while port 0 is accepted.
   */
  public boolean SetParam(String strMyPublicIP, int     nMyPublicRtpPort,String strMonitorIP,        int     nMonitorRtpPort)
  {
  
		          

		          if(strMonitorIP == null)
		          {
		        	  TRACE_DEBUG("SetParam Failed ,MonitorIP = null\n");
		        	  return false;
		          }
		          
		          if(nMyPublicRtpPort <0)
		          {
		        	  TRACE_DEBUG("SetParam Failed ,MyPublicRtpPort:"+nMyPublicRtpPort+"\n");
		        	  return false;
		          }
		          
		          if(strMyPublicIP == null)
		          {
		        	  TRACE_DEBUG("SetParam Failed MyPublicIP = null \n");
		        	  return false;
		          }
		          
		          if(nMonitorRtpPort<0)
		          {
		        	  TRACE_DEBUG("SetParam Failed ,MonitorRtpPort:"+nMonitorRtpPort+" \n");
		        	  return false;
		          }
		        
		          m_strMyPublicIp = strMyPublicIP;
		          m_nMyPublicRtpPort = nMyPublicRtpPort;
		          m_strMonitorPublicIp = strMonitorIP;
		          m_nMonitorRtpPort = nMonitorRtpPort;

		          return true;
  }

  /**
   * Every UDP video packet whose header magic differs from this value is dropped.
   */
  public void  SetRtpMagic(int ulMagic) 
  {
	  m_uRtpMagic = ulMagic;
  }
  
  /**
   * Passed to every heartbeat send and check, so heartbeats from another session are not taken as
   * valid.
   */
  public void SetRtpSessionId(int ulSessionId)
  {
	  m_uRtpSessionID = ulSessionId;
  }

   /**
    * Passes a port drift of 0.
    */
   public boolean MakeUdpHole(int aMaxTry, int aInterval)
   {
	   return MakeUdpHole( aMaxTry,  aInterval,0);
   }
   
   /**
    * Each try sends one heartbeat and waits for one datagram. An echo for this session returns
    * true; a heartbeat from the peer is answered with an echo and uses up that try. The method
    * returns false on cancel, on a send or receive error, or after aMaxTry tries; with 30 tries,
    * at most 30 heartbeats go out.
    */
   public boolean MakeUdpHole(int aMaxTry, int aInterval, int aPortDrift)
   {
	   int     nInTry           = 0;
	   byte[]	cBuf = new byte[MAX_BUF_SIZE];
	   int  dwRecv=0;
	   InetSocketAddress[] sockAddr = new InetSocketAddress[1];
	   
	   if (m_udpRtpSocketChl == null)
	   {
		   TRACE_DEBUG("RTP socket is INVALID !");
	  	    return false;
	   }
	   
	   TRACE_DEBUG("start RTP MakeUdpHole,SOCKET="+m_udpRtpSocketChl+
	  		       ",Target IP="+m_strMonitorPublicIp+
	  		       ",Port="+m_nMonitorRtpPort+
	  		       ",Session="+m_uRtpSessionID);
	   
	  // The map is created only once, and _RunInUdpMode reads it without creating it, so this
	  // method must run before the UDP streaming loop.
	  if(m_udpRtpMap == null)
	  {
		  m_udpRtpMap=new SkMap(Select.udpRtp, null, m_udpRtpSocketChl);
	  }
	  
	   while (nInTry < aMaxTry)
	   {
		   nInTry++;
	       if (m_bCancelMakeHole)
	       {
	    	 return false;
	       }
	       
	       //发送心跳
	       TRACE_DEBUG("wait for Rtp HeartBeat back for Init Rtp stream...");
	       // A failed send ends hole punching at once rather than retrying.
	       if (!m_pMonitersdk.SendHeartBeat_RTP(m_udpRtpSocketChl, 
	       		                  m_strMonitorPublicIp,
	    		                   m_nMonitorRtpPort, 
	    		                   m_uRtpSessionID))
	       {
	           return false;
	       }
	       
	 	     dwRecv = CGlobalFun.udpSelectRecvFrom(m_udpRtpMap,cBuf, 
	      		                                      MAX_BUF_SIZE, 
	      		                                      sockAddr,
			                                      m_nMakeHoleInterval/1000);
	      // Only a negative result is fatal; a result of 0 differs from the heartbeat size and
	      // simply moves on to the next try.
	      if(dwRecv<0)
	       {
	           return false;
	       }
	       
	      // Only datagrams exactly the heartbeat size are looked at; video or other data that
	      // arrives while the hole is being punched is thrown away.
	      if (struct_p2p_heartbeat.SIZE == dwRecv )
	       {    
	    	   if (m_pMonitersdk.IsHeartBeat_RTP(m_udpRtpSocketChl,
	    	           		                         cBuf,
	    	        		                         dwRecv, 
	    	        		                         m_uRtpSessionID)) 
		       {  
		           //Rcv RTP HeartBeat
		           TRACE_DEBUG("Rcv RTP HeartBeat, echo HeartBeat to "+m_strMonitorPublicIp+":"+m_nMonitorRtpPort+"\n");
		           // If the echo fails, this is only logged, and the loop goes on with its next
		           // try.
		           if (!m_pMonitersdk.SendHeartBeatBack_RTP(m_udpRtpSocketChl,
		                                           m_strMonitorPublicIp,
		        		                           m_nMonitorRtpPort, 
		        		                           m_uRtpSessionID)) 
		           {
		        	   TRACE_DEBUG("SendHeartBeatBack_RTP Failed\n");
		           }
		           continue;
		       }
	    	    else if(  m_pMonitersdk.IsHeartBeatBack_RTP( m_udpRtpSocketChl,
	    	    		                              cBuf,
	    	    		                              dwRecv, 
	    	    		                              m_uRtpSessionID))
	    	    {
	    	        return true;
	    	    }
	    	    else
	    	    {
	    	    	System.out.println("Rtp: illegal heartbeat packet!");
	    	    }
	       }
	      
	      // Checked again after the wait, so a cancel made during the receive stops the loop
	      // without sending another heartbeat.
	      if (m_bCancelMakeHole )
	      {
		       return false;
		  }
	              	    	
	   }
	   return false;
   }

   
   /**
    * Sets both flags so that hole punching and the receive loops stop, and closes the TCP map's
    * channel. It then resumes the thread in case it was suspended and joins it, so it blocks until
    * the thread has finished.
    */
   public void dtor()
   {
	   System.out.println("~RtpStreamManager dtor!");
	   m_bExit = true;
       m_bCancelMakeHole = true;
	    try {
			if(m_tcpRtpMap != null 
					&& m_tcpRtpMap.m_sockChl != null)
			{
				((SocketChannel)m_tcpRtpMap.m_sockChl).close();
			}
		} catch (IOException e1) 
		{
			e1.printStackTrace();
		}
	    
	    m_tcpRtpMap = null;
	
        resume();
        try {
			m_hThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	        
   }
   
   /**
    * Runs at the end of _RunThread and may also be called from outside. Besides setting the exit
    * flags, it closes and clears all four channels, disposes of the decoder and drops the buffer
    * and maps, so a later run starts over with new ones.
    */
   public void Exit() 
   {
		TRACE_DEBUG("RtpStreamManager Exit() ---");

          m_bExit = true;
          m_bCancelMakeHole = true;
          // Wakes a suspended thread so that it can see m_bExit and return.
          ResumeThread();
          
		  try {
				if(m_udpRtpSocketChl != null)
				{
					m_udpRtpSocketChl.close();
				}
				m_udpRtpSocketChl = null;
				
				if(m_udpRtcpSocketChl != null)
				{
					m_udpRtcpSocketChl.close();
				}
				m_udpRtcpSocketChl = null;
				
				if(m_tcpRtpSocketChl != null)
				{
					m_tcpRtpSocketChl.close();
				}
				m_tcpRtpSocketChl = null;
				if(m_tcpRtcpSocketChl != null)
				{
					m_tcpRtcpSocketChl.close();
				}
				m_tcpRtcpSocketChl = null;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
          
          // The decoder's dtor runs before the reference is cleared; the next received frame then
          // creates a fresh decoder.
          if (m_pDecoder != null)
          {
              m_pDecoder.dtor();
              m_pDecoder = null;
          }
           
		   if (m_pTcpFramBuf != null)
		   {
		       m_pTcpFramBuf = null;
		   }
		
		      m_udpRtpMap = null;
		      m_tcpRtpMap = null;
		      
		      TRACE_DEBUG("RtpStreamManager Exit() ---sucess!");
		      
		      
   }
   
   /**
    * Null arguments leave the stored channel or RTSP manager unchanged.
    */
   public  boolean SetRtcpSocket( DatagramChannel nRtcpSock, CRtspManger     pRtspManger)
   {
	    if( nRtcpSock != null)
        {
            m_udpRtcpSocketChl = nRtcpSock;    
        }

        if (pRtspManger != null)   
        {
            m_pRtspManger = pRtspManger; 
        }
        return false;
   }
   
   /**
    * Null arguments are ignored, the same as in SetRtcpSocket.
    */
   public void  SetRtcpSocket_tcp(SocketChannel aRtcpSock,CRtspManger aRtspManger)
   {
	   if( aRtcpSock != null)
       {
           m_tcpRtcpSocketChl = aRtcpSock;    
       }

       if (aRtspManger != null)   
       {
           m_pRtspManger = aRtspManger; 
       }
   }
   
   /**
    * Checked against the time since the last heartbeat echo on each pass of the UDP loop.
    */
   public  void SetRtpHbTimeout(int nTimeout)
   {
        m_nRtpHbTimeout =  nTimeout;
   }
   
   /**
    * A heartbeat is sent once more than this much time has passed since the last one.
    */
   public void SetRtpHbtInterval(int nHbInterval)
   {
        m_nHBInterval = nHbInterval;  
   }
   
   /**
    * nMode chooses the receive loop. In TCP mode, strConnectType decides whether to connect out,
    * and it must not be null there because equals is called on it.
    */
   public  void SetMode(int nMode, String strConnectType)
   {
       m_nSockMode = nMode;   
       m_strConnectType = strConnectType;
   }
   
   /**
    * Copies the old bytes into an array of aNewSize and writes 0 at the old length, so aNewSize
    * must be larger than aOldBuff.length. The callers ensure this, since the buffer is always
    * nCurSliceNum*1024 bytes and they grow it only when nSliceAll > nCurSliceNum. A 12-slice
    * frame, for example, grows the buffer from 10240 to 12288 bytes.
    */
   private byte[] realloc(byte[] aOldBuff, int aNewSize)
   {
	   byte[] newBuff = new byte[aNewSize];
	   for(int i = 0;i <aOldBuff.length;i++)
	   {
            newBuff[i] = aOldBuff[i];
            
	   }
	   newBuff[aOldBuff.length] = 0;
	   
	   return newBuff;
   }

    /**
     * Punches the hole, posts MSG_VIDEO_CONNECTED, then loops until exit, timeout or error. Each
     * pass sends a periodic heartbeat, receives one datagram, handles heartbeat traffic, and
     * places video slices into pSlice until the current frame has all its slices.
     */
    public void _RunInUdpMode()
    {
    	boolean  bMakeHole;
    	bMakeHole=MakeUdpHole(m_nMakeHoleMaxTry,m_nMakeHoleInterval);
    
        if (bMakeHole )
        {
        	TRACE_DEBUG("Make RTP hole Sucess, start Rcv Video Stream, m_nRtpHbTimeout ="+ m_nRtpHbTimeout);
        	
        	Message m1;
			if(m_hMsgWnd != null)
			{
				//set connect state icon
				m1 = new Message();
				m1.what = MSG_VIDEO_CONNECTED;
				m_hMsgWnd.sendMessage(m1);
			}
			
	     //开始接收RTP流      
           int lOldFramNo = 0;
           int lCurFramNo = 0;
           int  dwTraceOldFramNo = 0;
           int   nRecvedSlice = 0;
           int   dwFramLen = 0;
           boolean bFirstFrame = true;
           byte[] pSlice=new byte[MAX_SLICE_MEM_SIZE*DEFAULT_SLICE_NUM];
           int   nCurSliceNum = DEFAULT_SLICE_NUM;         //帧分片数
           InetSocketAddress[] sockAddr = new InetSocketAddress[1];
           int   nCurSliceNo = 0;
           int   nSliceAll = 0;
           int   nLostTest = 0;
           boolean bIgnorFrame = false;
           byte[]  cBuf = new byte[MAX_BUF_SIZE];
           int dwRecv;
           // Only heartbeat echoes move this time forward; the timeout check below measures from
           // it.
           long dwOldHBackTime  =  m_pMonitersdk.GetTickCountLong();  //rtcp 心跳最后响应时间
           long  dwOldTickCount   = m_pMonitersdk.GetTickCountLong();					//rtcp 心跳触发时间

           long dwCurTickCount;
           long dwHBackElapsed;
           int  nTimeElapsed;
            			   
           while (!m_bExit)
           {
              // Send Rtp hb
               dwCurTickCount = m_pMonitersdk.GetTickCountLong();
               dwHBackElapsed   = dwCurTickCount - dwOldHBackTime;
              // With the default of 20000, the loop returns, and the thread exits, once no echo
              // has arrived for more than 20000 ticks.
              if (m_nRtpHbTimeout < dwHBackElapsed)
              {     
            	 TRACE_DEBUG("RTSP  Timeout: rtcp No Respone");    
                 return;
              }

              // With an interval of 3000, a heartbeat goes out on the first pass after more than
              // 3000 ticks, and the timer restarts from that pass.
              nTimeElapsed = (int) (dwCurTickCount - dwOldTickCount);
              if (m_nHBInterval < nTimeElapsed)
              {
                  dwOldTickCount = dwCurTickCount;
                  
                  if (!m_pMonitersdk.SendHeartBeat_RTP(m_udpRtpSocketChl,
       	                                     m_strMonitorPublicIp, 
        	                                     m_nMonitorRtpPort, 
        	                                     m_uRtpSessionID))
                  {
                      TRACE_DEBUG("rtsp timer: Send BeatBack_RTCP Error Exit!");
                      return;
                  }
              }

           																			   
				// Waits for one datagram, passing 1000 as the wait; a timeout returns 0, so
				// heartbeat timing is checked again soon.
				dwRecv = CGlobalFun.udpSelectRecvFrom(m_udpRtpMap, 
		                		                              cBuf, 
		                		                              MAX_BUF_SIZE, 
		                		                              sockAddr,1000);
               if(dwRecv < 0)
               {
            	   TRACE_DEBUG("recvfrom Error!");
            	   return;
               }

               if(dwRecv == 0)
               {
            	   TRACE_DEBUG("recvfrom len == 0");
            	   continue;
               }
   
			   //RTP Hb
			   if (struct_p2p_heartbeat.SIZE == dwRecv )
			   {           
				   if (m_pMonitersdk.IsHeartBeatBack_RTP(m_udpRtpSocketChl, 
						                                              cBuf, 
						                                              dwRecv, 
						                                              m_uRtpSessionID)) 
			        { 

			            //Rcv RTP HeartBeat Echo: the path is alive
			            System.out.println("recv RTP heartbeat Echo packet!");
			            dwOldHBackTime = m_pMonitersdk.GetTickCountLong();
			            continue;
			        } 
			        else if(m_pMonitersdk.IsHeartBeat_RTP(m_udpRtpSocketChl, 
			        		                                          cBuf,
					                                                  dwRecv, 
					                                                  m_uRtpSessionID)) 
			        {
			        	//Rcv RTP HeartBeat, reply with RTP HeartBeat
			            System.out.println("recv RTp heartbeat packet!");
			            
					   // A heartbeat from the peer is answered with a heartbeat, not an echo; only
					   // echoes refresh dwOldHBackTime.
					   if (!m_pMonitersdk.SendHeartBeat_RTP(m_udpRtpSocketChl, 
							                                    m_strMonitorPublicIp,
							                                    m_nMonitorRtpPort, 
							                                    m_uRtpSessionID)) 
					   {
			                System.out.println("send RTP heartbeat packet failed!");
			                continue;
			           }			          
			           continue;
			        } 
			        System.out.println("Unknown RTP data!");
			        continue;
			    }
			
			   //视频包，先检测头部结构
			    if (dwRecv < struct_video.HEADSIZE)  
			    {
			    	System.out.println("rcv struct_video package too short!");
			    	continue;
			    }
			   //计算出当前帧接收分片情况
			  struct_video pSeg=new struct_video(cBuf); 
			   if(pSeg.s_uliMagic!=m_uRtpMagic)
			   {
				   System.out.println("Drop data, magic error:"+pSeg.s_uliMagic);
				   
				   System.out.printf("s_uliMagic = 0x%x\n", pSeg.s_uliMagic);
				   System.out.printf("s_uliSN = 0x%x\n", pSeg.s_uliSN);
				   System.out.printf("s_usiFgAll = %d\n", pSeg.s_usiFgAll);
				   System.out.printf("s_usiFgSN = %d\n", pSeg.s_usiFgSN);
				   continue;
			   }
			   
			   nCurSliceNo    = pSeg.s_usiFgSN;  //镇片段编号
			   nSliceAll       = pSeg.s_usiFgAll;  //总段数
			   lCurFramNo   = pSeg.s_uliSN;    //当前帧序号
			   
			   // Keeps nSliceAll between 1 and 128 and the slice number between 0 and nSliceAll-1.
			   // For nSliceAll=4, slices 0 to 3 are accepted, so the buffer offsets stay within
			   // 128*1024 bytes.
			   if (dwRecv < struct_video.HEADSIZE
					   || nSliceAll <= 0
					   || nSliceAll > MAX_FRAME_SIZE / MAX_SLICE_MEM_SIZE
					   || nCurSliceNo < 0
					   || nCurSliceNo >= nSliceAll)
			   {
				   System.out.println("Drop data, slice info error: " + nCurSliceNo + "/" + nSliceAll);
				   continue;
			   }
			   
			   //这里只是简单抛弃掉旧数据，未抛弃旧帧的剩余分片
			   if(bFirstFrame)
			   {
		         dwTraceOldFramNo =lOldFramNo=lCurFramNo;
	             
	             if (nCurSliceNum < nSliceAll)
	             {
	               //如果超过默认分片数量，重新分配内存
	                 pSlice =realloc(pSlice, nSliceAll*MAX_SLICE_MEM_SIZE);
	                 nCurSliceNum = nSliceAll;
	           }
	            bFirstFrame =false;
			   }
			   else
			   {
				  if(lCurFramNo!=dwTraceOldFramNo)
				  {
					  nLostTest++;		 
					  if(1<(lCurFramNo-dwTraceOldFramNo))
					  {
						  
						  TRACE_DEBUG("#########Frame lack="+(lCurFramNo-dwTraceOldFramNo)+"#########nLostTest="+nLostTest);	
						  nLostTest = 0;
					  }
				  }
			   }
	            
			   // Because this is an absolute value, a packet from an older frame number also
			   // counts as a new frame and resets assembly.
			   int nDiffer = Math.abs(lCurFramNo-lOldFramNo);
			   if (nDiffer > 0)
	           {
	                 // The buffer is grown before any slice of the new frame is copied, so that
	                 // every slice offset fits.
	                 if (nCurSliceNum < nSliceAll)
	                 {
	                    //如果超过默认分片数量，重新分配内存
	                     pSlice =realloc(pSlice, nSliceAll*MAX_SLICE_MEM_SIZE);
	                     nCurSliceNum = nSliceAll;
	               }
	               // Starting a new frame drops the count for a frame that was only partly
	               // received; its stale bytes stay in pSlice until they are overwritten.
	               nRecvedSlice = 0;
	               dwFramLen = 0;
	               lOldFramNo = lCurFramNo;
	               
	               //是否要抛弃这一帧数据
	               if(1<nDiffer)
	               {
	                   bIgnorFrame = true;
	               }

	               //保存第一个分片
	               int nBlockSize = dwRecv-struct_video.HEADSIZE;
	               // Drops a slice whose payload would run past the end of pSlice, rather than
	               // letting arraycopy throw.
	               if (nCurSliceNo*MAX_SLICE_MEM_SIZE + nBlockSize > pSlice.length)
	               {
	                   System.out.println("Drop data, slice out of range!");
	                   continue;
	               }
	               System.arraycopy(cBuf, struct_video.HEADSIZE, 
	            		                pSlice,nCurSliceNo*MAX_SLICE_MEM_SIZE,
	            		                nBlockSize);
	               
	               nRecvedSlice++;
	               dwFramLen += nBlockSize;
	               
	               // Completion is judged by the number of packets received, not by distinct slice
	               // numbers, so a repeated slice also counts toward nSliceAll.
	               if (nSliceAll <= nRecvedSlice)
	               {
	            	   // The frame header is read from the start of pSlice, which holds slice 0;
	            	   // its magic is compared after GF.intRevert.
	            	   FRAMEHEAD pHead = new FRAMEHEAD(pSlice);
	                   //将帧数据查到解码器中
	                int magic=GF.intRevert(pHead.magic);
	             	   if(magic!=FRAMEHEAD.MAGIC)
	                   {
	                	   TRACE_DEBUG("Error Frame!");
	                       continue;
	                   }
	                   
	                   //解码器初始化
	                   if (m_pDecoder == null)
	                   {
	                       // The decoder is created on the first complete frame and is given the
	                       // current message handler.
	                       m_pDecoder = new CDecoder(bIgnorFrame);
	                       m_pDecoder.SetMsgWnd(m_hMsgWnd);   
	                   }		                       
	                   // The whole pSlice array is passed in, not dwFramLen.
	                   m_pDecoder.PushBack(pSlice);
	                   dwFramLen = 0;
	               }
	           }
	           else
	           {
	               //当前帧中的一个片段
	               if (nDiffer < 0)
	               {
	            	System.out.println("rcv last frame data!");
	               }
	               else if (nDiffer == 0)
	               {
	                   //上一帧的分片还在接收,再次初始化解码器
	                   if (m_pDecoder == null)
	                   {                    
	                       // A decoder first created on this path always gets true.
	                       m_pDecoder = new CDecoder(true);
	                       m_pDecoder.SetMsgWnd(m_hMsgWnd);
	                   }
	                                     
	                   // Same bounds check and copy as for the first slice of a frame, at the
	                   // offset of this slice number.
	                   int nBlockSize = dwRecv-struct_video.HEADSIZE;
	                   if (nCurSliceNo*MAX_SLICE_MEM_SIZE + nBlockSize > pSlice.length)
	                   {
	                       System.out.println("Drop data, slice out of range!");
	                       continue;
	                   }
	                   System.arraycopy(cBuf,struct_video.HEADSIZE,
	                		                 pSlice,nCurSliceNo*MAX_SLICE_MEM_SIZE,
	                		                 nBlockSize);
	                 
	                   dwFramLen += nBlockSize;
	                   nRecvedSlice++;                   
	               
	                   if (nSliceAll <= nRecvedSlice)
	                   {                       
	                       FRAMEHEAD pHead =new FRAMEHEAD(pSlice);
	                       if (GF.intRevert(pHead.magic) != FRAMEHEAD.MAGIC)
	                       {
	                    	   TRACE_DEBUG("Error Frame!");
	                           continue;
	                       }                       
	                       // Unlike the new-frame path, this path also resumes the decoder after
	                       // pushing the frame.
	                       m_pDecoder.PushBack(pSlice);
	                       m_pDecoder.resume();
	                       dwFramLen = 0;
	                   }
	               } 
	               
	              }
	           }  
        }
        else
        {
        	// Returning here lets _RunThread go on to Exit.
        	TRACE_DEBUG("Make RTP hole Failed !");
            return;
        }
        
    }
    
	/**
	 * A two-state reader: while bFrameHead is true, it collects the 24-byte header; after that, it
	 * collects video_len+audio_len payload bytes. dwRecive counts the bytes of the current frame,
	 * header included, and each chunk is copied into m_pTcpFramBuf where the last one ended. Any
	 * error or bad header breaks the loop, which leads to Exit.
	 */
	public void _RunInTcpMode()
	{		
		
		boolean bFrameHead = true;
		int dwRecive = 0;	
		byte[] pTempBuf = new byte[MAX_FRAME_SIZE];
		int dwFrameSizeAfHead = 0;
		int dwTotalFramNum = 0;
		int dwTotalRecv = 0;
		long dwAllElaps = 0;
		long dwOldTime;
		
		// For a connect type other than direct or transit, only MONITOR_CLIENT_DIRECT goes on,
		// using the channel without connecting; any other type returns.
		if ((!m_strConnectType.equals(CLIENT_MONITOR_DIRECT)) &&
	            (!m_strConnectType.equals(CLIENT_MONITOR_TRANSIT)))
		{ //TCP CLIENT MODE
			if(m_strConnectType.equals(MONITOR_CLIENT_DIRECT))
			{
			    try {
			    	// Sets the socket receive buffer to 76800 bytes; if this fails, the method
			    	// returns before streaming.
			    	m_tcpRtpSocketChl.socket().setReceiveBufferSize(76800);
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("#########set rcv buff size failed#############");
					return;
				}
			    if(m_tcpRtpMap==null)
			    {
	   	    		System.out.println("@@@@@@@@@@@@@@@@tag@@@@@@@@@@@@@@@@@");
			    	m_tcpRtpMap=new SkMap(Select.tcpRtp, null, m_tcpRtpSocketChl);
			    } 
			   
			}
			else
			{
				TRACE_DEBUG("NOT SUPPORT  MODE "+m_strConnectType);
	        return;
			}
		}
		else    
		{	
			//正常方式(普通和中转)
	        try {
	        	m_tcpRtpSocketChl.socket().setReceiveBufferSize(76800);
			} catch (IOException e1) {
				e1.printStackTrace();
				System.out.println("#########set rcv buff size failed#############");
				return;
			}
	        if(m_tcpRtpMap==null)
	        {					
	        	System.out.println("@@@@@@@@@@@@@@@@tag@@@@@@@@@@@@@@@@@");
	            m_tcpRtpMap=new SkMap(Select.tcpRtp, null, m_tcpRtpSocketChl);
	        }
	      
	         // Connects to the monitor's RTP address with a 10000 timeout; a null result means the
	         // connection failed.
	         if( CGlobalFun.tcpConnectWithTimeOut(m_tcpRtpMap,
				                           m_strMonitorPublicIp, 
	                                       m_nMonitorRtpPort, 1000*10)==null)
	         {
	        	 TRACE_DEBUG(System.currentTimeMillis()+",Connect TimeOut!");
	 	   
	            return;
	         }
	        
	         TRACE_DEBUG("CRtpStreamManager connect "+m_strMonitorPublicIp+":"+m_nMonitorRtpPort+" sucess!");
	    }
		if (m_pTcpFramBuf == null)
	    {
		      m_pTcpFramBuf = new byte[MAX_FRAME_SIZE];	        
	    }
	   
	    System.out.println("Start rcv videoStream.....");
	    Message m1;
		if(m_hMsgWnd != null)
		{
			//set connect state icon
			m1 = new Message();
			m1.what = MSG_VIDEO_CONNECTED;
			m_hMsgWnd.sendMessage(m1);
		}
		dwOldTime = m_pMonitersdk.GetTickCountLong();
		    while (!m_bExit)
		    {    	
		       // Asks for only 24 - dwRecive bytes, so a header read never takes payload bytes;
		       // after 10 bytes, for example, it asks for 14.
		       if (bFrameHead)
		       {		    
		          //帧头24
		    	  int nRecvBytes = CGlobalFun.tcpSelectRecv(m_tcpRtpMap,
		        		                                        pTempBuf,
		        		                                        24 - dwRecive, 
				                                                1000);           	       
	               // A result of 0 keeps the header state and retries on the next pass.
	               if (nRecvBytes == 0)
	               {
	                   //recv timeout		            	  
		        	   TRACE_DEBUG(System.currentTimeMillis()+",Rtp,_RunInTcpMode() recv 0");  
					   continue;        
	              }
	              else if (nRecvBytes < 0)
	              {	            
	            	  TRACE_DEBUG(System.currentTimeMillis()+",Rtp,_RunInTcpMode() recv <0 !!");  
	            	  break;
	              }
	              else
	              {
	            	  dwRecive+=nRecvBytes;
	            	  if(dwRecive == 24)
	            	  {
	            	      // The offset dwRecive - nRecvBytes is where the bytes already gathered
	            	      // end.
	            	      System.arraycopy(pTempBuf, 0, 
	            	                       m_pTcpFramBuf, dwRecive - nRecvBytes, 
	            	                       nRecvBytes    );
		            	  FRAMEHEAD pVideoHeader= new FRAMEHEAD(m_pTcpFramBuf);
		            	  if(GF.intRevert(pVideoHeader.magic)!=FRAMEHEAD.MAGIC)
		            	  {
		            		System.out.printf("Illegal video-frame-head...magci=0x%x\n",pVideoHeader.magic);
		            		break;
		            	  }
		            	  
		            	  // The payload length is the sum of the video and audio lengths; for
		            	  // example, 5000 + 320 gives 5320, for 5344 bytes in all.
		            	  dwFrameSizeAfHead = GF.intRevert(pVideoHeader.video_len) + 
		            			                           GF.intRevert(pVideoHeader.audio_len);
		            	  // Rejects negative sums and frames that would not fit in the 128 KiB
		            	  // buffer, ending the stream.
		            	  if (dwFrameSizeAfHead < 0 || 24 + dwFrameSizeAfHead > MAX_FRAME_SIZE)
		            	  {
		            		System.out.printf("Illegal video-frame-len...%d\n",dwFrameSizeAfHead);
		            		break;
		            	  }
		            	  bFrameHead = false;
		            	  continue;		            	  
	            	  }
	            	  else if(dwRecive<24)
	            	  {
	            		  System.arraycopy(pTempBuf, 0, 
	            				           m_pTcpFramBuf, dwRecive - nRecvBytes,
	            				           nRecvBytes);
	            		  bFrameHead = true;
	            	  }
	            	  
	              }             
		       }
		       else
		       {
		           // data_len's package
		    	   int nRecvBytes = CGlobalFun.tcpSelectRecv(m_tcpRtpMap,
		        		                              pTempBuf,    
		        	                                  24 + 
		        	                                  dwFrameSizeAfHead-dwRecive, 
		        	                                  1000);
		            if (nRecvBytes < 0)
		            {             
		                TRACE_DEBUG(System.currentTimeMillis()+",Rtp,rcv video-frame error!");
		                break;
		            }
		            else
		            {
		            	dwRecive+=nRecvBytes;             		            	
		            	
		            	// The payload is still incomplete: the chunk is copied, and reading goes
		            	// on in the payload state.
		            	if((dwRecive-24)<dwFrameSizeAfHead)
		            	{
		            	  	System.arraycopy(pTempBuf, 0, 
			            	                 m_pTcpFramBuf, dwRecive - nRecvBytes,
			            	                 nRecvBytes);
		            	  	bFrameHead = false;
		            	  	continue;		            	
		            	}
		            	else if((dwRecive-24)==dwFrameSizeAfHead)
		            	{
			            	System.arraycopy(pTempBuf, 0, 
			            			         m_pTcpFramBuf, dwRecive - nRecvBytes, 
			            			         nRecvBytes);
			            	  
				            // The header at offset 0 is checked once more before the frame is
				            // handed on.
				            FRAMEHEAD pVideoHeader= new FRAMEHEAD(m_pTcpFramBuf);
				            if(GF.intRevert(pVideoHeader.magic)!=FRAMEHEAD.MAGIC)
				            {
				            	System.out.printf("Illegal2 video-frame-head...magic=0x%x\n",pVideoHeader.magic);
				            	break;
				            }
				            
				            if(m_pDecoder == null)
				            {				          
				            	m_pDecoder = new CDecoder(true);
				                m_pDecoder.SetMsgWnd(m_hMsgWnd); 
				            }
				           
				            // The decoder is resumed before each frame is pushed; it is created on
				            // the first full frame if none exists.
				            m_pDecoder.resume();
				            
				            //Calc data len
				            dwTotalFramNum ++;
				            // Running totals of the frames and bytes received on this stream.
				            dwTotalRecv+=(GF.intRevert(pVideoHeader.audio_len)+24+
				            		                   GF.intRevert(pVideoHeader.video_len));
				            
				            m_pDecoder.PushBack(m_pTcpFramBuf);
				            
				            long dwCurTime = m_pMonitersdk.GetTickCountLong();
				            long dwElaps = dwCurTime - dwOldTime;
				            dwAllElaps+=dwElaps;
				            dwOldTime = dwCurTime;
				            
				            // Resets for the next header; m_pTcpFramBuf is reused, so the next
				            // frame writes over it starting at offset 0.
				            bFrameHead = true;
				            dwRecive = 0;
		            	}
		            }          
		       }  
		    }
	    return;
	
	    
	}

	/**
	 * Only checks that nMode is UDP_MODE or TCP_MODE; nothing is stored.
	 */
	public boolean LoadConfig(int nMode )
	{
	    if (nMode != UDP_MODE && nMode != TCP_MODE)
	    {
	    	TRACE_DEBUG("UNKNOW MODE\n");
	        return false;
	    }	   
	    
	    return true;
	}
	
	/**
	 * Stores the try count and interval that _RunInUdpMode passes to MakeUdpHole.
	 */
	public void SetMakeHoleParam(int nMaxTry, int nInterval, int nPortDrift)
	{
	     m_nMakeHoleMaxTry        = nMaxTry;
	     m_nMakeHoleInterval      = nInterval;
	}

	/**
	 * A null number is ignored, and the stored number is kept.
	 */
	public boolean SetMyTel(String  wszMyTel)
	{
		if(wszMyTel != null)
		{
			m_strMyTelNo = wszMyTel;
		}
		return false;
	}
	
	/**
	 * Works only once a decoder exists, which means after the first complete frame. A non-null
	 * type is stored before it is checked, so an unknown type still replaces m_strCurStreamType
	 * and returns false.
	 */
	public boolean VideoSwitch(String szStreamType, int nFistrFrame, int nTotalFrame)
	{
		if(szStreamType == null)
		{
		   TRACE_DEBUG(" VideoSwitch param szStreamType =null\n");
		   return false;
		}


		if (m_pDecoder == null)
		{
		   TRACE_DEBUG("VideoSwitch failed m_pDecoder = null\n");
		   return false;
		}

		m_strCurStreamType = szStreamType;
		if(m_strCurStreamType.equals(STREAM_TYPE_REALTIME))
		{
		   m_pDecoder.SwithcToRealtimeStream();
		}
		else if(m_strCurStreamType.equals(STREAM_TYPE_ALARM))
		{
			m_pDecoder.SwitchToAlarmStream(nFistrFrame, nTotalFrame);
		}
		else
		{
			TRACE_DEBUG("VideoSwitch Failed param szStreamType Unknow Type\n");
			return false;
		}


		return true;
	}

	/**
	 * Also updates a decoder that already exists; decoders created later get the handler when they
	 * are created.
	 */
	public void SetMsgWnd(Handler hMsgWnd) {
		m_hMsgWnd = hMsgWnd;
		if(m_pDecoder != null)
		{
			m_pDecoder.SetMsgWnd(hMsgWnd);
		}
		
	}
}
