/*
 * Runs an RTSP control session with a monitor device on a worker thread, in either a UDP mode
 * reached through a hole punched via a P2P server, or a TCP mode where the client connects out or
 * the monitor connects in through an RtcpListener. Setters provide the mode, addresses, session
 * id, random token, Handler and listener; _RunThread then loads fixed timing values and sends
 * PLAY. The monitor's RTP port, magic and RTP session id are parsed from the reply and handed,
 * with the RTP socket, to a new CRtpStreamManager. After PLAY the thread stays in a keep-alive
 * loop, and TCP command methods borrow the shared RtspSocket by parking that loop with
 * SuspendThread and ResumeThread. Failures reach the Handler as MSG_P2P_FAILED_RECONNECT (UDP) or
 * MSG_VIDEO_DISCONNECT (TCP), and Exit closes the channels and the stream manager.
 */
package com.sydetia.coolwatcher;

import android.os.Handler;
import android.os.Message;

import com.Talvatro.CCoreXML;
import com.Talvatro.CGlobalFun;
import com.Talvatro.GF;
import com.Talvatro.Monitersdk;
import com.Talvatro.RtspSocket;
import com.Talvatro.Select;
import com.Talvatro.SkMap;
import com.sydetia.p2pdef.P2pDef;
import com.sydetia.p2pdef.struct_p2p_heartbeat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

/**
 * The instance also hands itself to CRtpStreamManager through SetRtcpSocket and SetRtcpSocket_tcp,
 * so the stream manager keeps a reference to this object while it runs.
 */
public class CRtspManger extends CThreadTemplate{

	/**
	 * Set to true by Exit and dtor and never set back to false; both run loops test it on every
	 * pass.
	 */
	protected volatile boolean m_bExit;
	protected String m_strP2pSvrIp;
	protected int m_nP2pSvrPort;
	protected String m_strMonitorIp;
	protected int m_nMonitorRtspPort;
	protected String m_strMyIp;
	/**
	 * Public RTP port announced to the monitor: the P2P server's view of the RTP channel in UDP
	 * mode, 0 for outgoing TCP, or the listener's port for monitor-initiated TCP.
	 */
	protected int m_nMyPublicRtpPort;
	/**
	 * RTP session id parsed from the monitor's reply and passed to the stream manager; distinct
	 * from m_uRtcpSessionId, which the caller supplies and which goes into the URL and the
	 * heartbeats.
	 */
	protected int m_uRtpSessionID;
	/**
	 * Despite its name, this holds the text parsed as the monitor's RTP port by ProcessRtspEcho.
	 */
	protected String m_strProtocol;
	protected int m_nMonitorRtpPort;
	/**
	 * Text of the last RTSP reply received over UDP, kept for ProcessRtspEcho to parse.
	 */
	protected String m_strRtspEcho;
	/**
	 * Set to true by ProcessRtspEcho only when the port, magic and session id all parse;
	 * UdpRtspPlay clears it before sending PLAY and again after starting the stream manager.
	 */
	protected boolean m_bRtspPlayEcho;
	protected String m_strMyTelNo;
	/**
	 * Combined with m_uRtcpSessionId into the stream path "<random>-<id>.264" of every request
	 * URL, and passed to UdpMakeHole.
	 */
	protected String m_strRandom;
	protected DatagramChannel m_udpRtcpSocketChl;
	protected DatagramChannel m_udpRtpSocketChl;
	/**
	 * Magic value from the reply; in TCP mode, -1 from GetRtspFiledValueLng is treated as missing.
	 */
	protected int m_iRtpMagic;
	protected int m_uRtcpSessionId;
	/**
	 * UDP_MODE or TCP_MODE, set by SetMode; any other value makes _RunThread skip both branches
	 * and go straight to Exit.
	 */
	protected int m_nSockMode;
	protected SocketChannel m_tcpRtpSocketChl;
	protected SocketChannel m_tcpRtcpSocketChl;
	protected CRtpStreamManager m_pRtpstreamMg;
	/**
	 * One of the four connect-type strings below; the TCP path accepts only CLIENT_MONITOR_DIRECT,
	 * CLIENT_MONITOR_TRANSIT and MONITOR_CLIENT_DIRECT.
	 */
	protected String m_strConnectType;
	/**
	 * Target of every MSG_ notification; sendMessage is called on it without a null check, so
	 * SetMessageWnd must run before the thread starts.
	 */
	protected Handler m_hWnd;
	protected RtcpListener m_pListner;
	protected RtspSocket m_rtspSocket;
	
	final int WM_USER = 0x0400;
	final int MSG_REEIVE_CALL			= WM_USER + 1001;  		//收到一条通话未接消息
	final int MSG_UPDATE_UI				= WM_USER + 1012;			//更新ui通知消息
	final int MSG_ALARM					= WM_USER + 1101;			//报警通知消息
	final int ALARM_TYPE_CALL			= WM_USER + 1102;			//报警消息通知类型-电话
	final int ALARM_TYPE_SMS			= WM_USER + 1103;			//报警消息通知类型-短信
	final int MSG_P2P_FAILED_RECONNECT	= WM_USER + 1110;			//P2P断开通知消息
	final int MSG_VIDEO_DISCONNECT		= WM_USER + 1120; 		//视频断开消息
	final int MSG_VIDEO_CONNECTED		= WM_USER + 1121; 		//video连接消息
	final int MSG_VIDEO_SWITCH			= WM_USER + 1130;			//切换视频到主页通信
	final int MSG_VIDEO_TYPE_ALARM		= WM_USER + 1131;			//视频类型为查看报警视频
	final int MSG_VIDEO_TYPE_REALTIME	= WM_USER + 1132;			//视频类型为查看实时视
	
	
	/**
	 * Receive buffer size for UDP RTSP replies and heartbeats, also passed to udpSelectRecvFrom as
	 * the length limit.
	 */
	final int MAX_RTSP_MSG_SIZE = 1500;

	final int  UDP_MODE = 0;
	final int  TCP_MODE = 1;

	final String STREAM_TYPE_REALTIME = "realtime";
	final String STREAM_TYPE_ALARM = "alarm";
	
	final String CLIENT_MONITOR_DIRECT ="client-monitor-direct";
	final String MONITOR_CLIENT_DIRECT ="monitor-client-direct";
	final String UDP_HOLE	           ="client-monitor-p2p";
	final String CLIENT_MONITOR_TRANSIT="client-monitor-middle-transfer";

	/**
	 * Timing and retry settings; the constructor sets defaults, and loadUdpModeCfg or
	 * loadTcpModeCfg replaces several of them when the thread starts.
	 */
	protected int m_nRtcpHbInterval;
	protected int m_nRtcpTimeOut;
	protected int m_nMaxTry;
	protected int m_nMakeHolePackInterval;
	protected int m_nTcpConnectTimeOut;
	protected int m_nAccpetTimeOut;
	protected int m_nRtpHbInterval;
	protected int m_nRtpTimeOut;
	protected int m_nRtpFrameSliceInterval;
	protected boolean m_bLostFrameProcess;
	protected int m_nPortDrift;

	/**
	 * Request codes used for formatReqHead and ProcessCmd and as m_iCurRtspState values; only
	 * PLAY, PAUSE, SET_PARAMETER and TEARDOWN are ever stored as the state.
	 */
	final int OPTION = 1;
	final int DESCRIBE = 2;
	final int SETUP = 3;
	final int PLAY = 4;
	final int PAUSE = 5;
	final int SET_PARAMETER = 6;
	final int TEARDOWN = 7;
	final int ERROR_MSG = 0xFFFFFF;
	/**
	 * Selector wrapper around the RTCP UDP channel, created on first use in UdpRtspPlay and reused
	 * by the _RunInUdpMode loop; Exit and dtor drop it.
	 */
	private SkMap m_udpRtspMap;
	/**
	 * Starts at -1 and changes only after a successful PLAY, PAUSE, SET_PARAMETER or a TEARDOWN
	 * call; _RunThread reads it to tell a normal exit from a dropped session.
	 */
	private int m_iCurRtspState;
	/**
	 * Parking flag for the TCP run loop. SuspendThread clears it and waits out a receive under way,
	 * so the loop stops at the top of its next pass and a command method can use m_rtspSocket
	 * alone. Every return path of such a method must call ResumeThread, or the loop keeps sleeping
	 * in 100 ms steps.
	 */
	private volatile boolean m_hEvent;
	// Held by the TCP run loop while it receives on the shared RTSP socket.
	private final Object m_recvLock = new Object();
	public Monitersdk m_pMonitersdk;
	
	/**
	 * Only defaults are set here; sockets, addresses and mode come later from SetParam, SetMode,
	 * SetSessionId, SetRandom, SetListener and SetMessageWnd.
	 */
	public CRtspManger(boolean bSuspend,Monitersdk aMonitorsdk)
	{
		super(bSuspend);
		System.out.println(System.currentTimeMillis()+","+"New RtspManger!...");
		m_nMonitorRtspPort = -1;
		m_nMonitorRtpPort = -1;


		m_nRtcpHbInterval = 3000;
		m_nRtcpTimeOut = 20000;

		m_nMaxTry = 3;
		m_nMakeHolePackInterval = 300;
		m_nTcpConnectTimeOut = 5000;
		m_nAccpetTimeOut = 10000;
		m_nRtpHbInterval = 5000;
		m_nRtpTimeOut = 20000;
		m_nRtpFrameSliceInterval = 0;
		m_bLostFrameProcess = true;
		m_nPortDrift = 0;
		m_iCurRtspState = -1;
		// Starts unparked, so the TCP loop does not wait on its first pass.
		setEvent(true);
		m_pMonitersdk = aMonitorsdk;
	}

	/**
	 * Synchronized writer for the parking flag shared by the TCP loop and the command methods.
	 */
	public synchronized void setEvent(boolean aEvent)
	{
		m_hEvent = aEvent;
	}
	
	public synchronized boolean isEvent()
	{
		return m_hEvent;
	}
	
	/**
	 * Stops the session, closes the four channels and then blocks in m_hThread.join() until the
	 * worker ends, so it must not be called from the worker itself.
	 */
	public void dtor()
	{
		TRACE_DEBUG("CRtspManger::~CRtspManger(void))");

		m_bExit = true;
		// Wakes a loop parked by SuspendThread so it can see m_bExit and return before the join
		// below.
		ResumeThread();
		try {
			if (m_udpRtpSocketChl != null)
				m_udpRtpSocketChl.close();

			if (m_tcpRtpSocketChl != null)
				m_tcpRtpSocketChl.close();
			
			if (m_udpRtcpSocketChl != null)
				m_udpRtcpSocketChl.close();
			
			if (m_tcpRtcpSocketChl != null)
				m_tcpRtcpSocketChl.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			m_udpRtpSocketChl = null;
			m_tcpRtpSocketChl = null;
			m_udpRtcpSocketChl = null;
			m_tcpRtcpSocketChl = null;
			try {
				m_hThread.join();
			} catch (InterruptedException e) {
			}
			m_udpRtspMap = null;
		}
		
	}
	
	
	public void TRACE_DEBUG(String str)
	{
		System.out.println(str);
	}
	
	/**
	 * Thread body: picks the mode's loop, then reports an abnormal TCP end to the Handler and
	 * always finishes with Exit.
	 */
	public void _RunThread() {
		TRACE_DEBUG(System.currentTimeMillis()+",Enter RtspManger Thread...");
		if (m_nSockMode == UDP_MODE)
		{
			// Overwrites m_nMaxTry, m_nMakeHolePackInterval and the RTCP/RTP timings with fixed
			// values, so values given earlier through SetMakeHoleParam, SetRtcpHbInterval or
			// SetRtcpTimeout are replaced in UDP mode.
			loadUdpModeCfg();
			if (_RunInUdpMode() != true)
			{
				TRACE_DEBUG(System.currentTimeMillis()+",_RunInUdpMode failed!!!");
			}
			// The hole-punched RTCP channel is returned to the SDK whether the UDP session
			// succeeded or not.
			m_pMonitersdk.ReleaseP2pSocket(m_udpRtcpSocketChl);
			
		}
		else if (m_nSockMode == TCP_MODE)
		{
			// Likewise replaces m_nRtcpTimeOut, m_nTcpConnectTimeOut and m_nAccpetTimeOut with
			// fixed values before the TCP session.
			loadTcpModeCfg();
			_RunInTcpMode();
		}
		TRACE_DEBUG(System.currentTimeMillis()+",RtspManger thread will Exit!");
		
		// RtspTearDown sets the state to TEARDOWN, so a TCP loop ending after a teardown is not
		// reported; any other TCP end, including a failed connect or PLAY, posts
		// MSG_VIDEO_DISCONNECT.
		if (m_iCurRtspState != TEARDOWN && m_nSockMode == TCP_MODE)
		{
			TRACE_DEBUG(System.currentTimeMillis()+",RtspManger thread: Non-Normal Exit!");
			Message msg = new Message();
			msg.what = MSG_VIDEO_DISCONNECT;
			m_hWnd.sendMessage(msg);
		}
		Exit();
	}
	/**
	 * Unparks the TCP loop and also calls the inherited resume(); every command method calls this
	 * on each return path after SuspendThread.
	 */
	public void ResumeThread() {
		setEvent(true);
		this.resume();
	}
//暂停线程
	public void SuspendThread() {
		// First clear stops the loop from starting another receive at its next check.
		setEvent(false);
		// Taking m_recvLock waits for a receive already under way to finish; clearing again while
		// holding it resets the flag in case the loop set it back to true in between, and the loop
		// re-reads the flag inside the same lock before receiving.
		synchronized (m_recvLock) {
			setEvent(false);
		}
	}

	/**
	 * aTcpChl becomes the RTCP channel that the TCP path wraps in RtspSocket; it may be null only
	 * for MONITOR_CLIENT_DIRECT, where the listener supplies it later.
	 */
	public void SetParam(SocketChannel aTcpChl, String aMonitorIP,
			int aMonitorRtspPort, String aP2pSvrIP, int aP2pSvrPort) {
		m_tcpRtcpSocketChl = aTcpChl;
		m_strMonitorIp = aMonitorIP;
		m_nMonitorRtspPort = aMonitorRtspPort;
		m_strP2pSvrIp = aP2pSvrIP;
		m_nP2pSvrPort = aP2pSvrPort;
	}
	//创建非阻塞nio数据报通道
	private DatagramChannel getNonBlockUdpChl(int aLocalBindPort) {
		// Opens a non-blocking UDP channel bound to an ephemeral local port chosen by the system;
		// on any IOException the half-made channel is closed and null is returned.
		DatagramChannel udpSockChl = null;
		try {
			udpSockChl = DatagramChannel.open();			
			udpSockChl.configureBlocking(false);
			udpSockChl.socket().bind(new InetSocketAddress(0));
		} catch (IOException e) {			
			if (udpSockChl != null)
				try {
					udpSockChl.close();
				} catch (IOException e1) {
				}
			udpSockChl = null;
		}
		return udpSockChl;
	}

	/**
	 * Sends a UDP PLAY through the punched RTCP hole and, once a reply parses, builds and starts
	 * the RTP stream manager on a fresh UDP channel; returns true only on that path.
	 */
	public boolean UdpRtspPlay() {
		
		// The monitor's address is taken from the punched RTCP channel rather than from
		// m_strMonitorIp, which is overwritten with it below.
		String  strTempMonitorIP = m_pMonitersdk.GetRemoteIp(m_udpRtcpSocketChl);
		if (null == strTempMonitorIP)
		{
			TRACE_DEBUG("can't get monitor wan ip");
			return false;
		}
		
		m_nMonitorRtspPort = m_pMonitersdk.GetRemotePort(m_udpRtcpSocketChl);
	    if (0 >=  m_nMonitorRtspPort)
	    {
	    	TRACE_DEBUG("can't get monitor wan port");
			return  false;
	    }
			
		// New channel for RTP; its public address is learned from the P2P server below and
		// announced to the monitor in the Transport line.
		DatagramChannel udpRtpSocketChl = getNonBlockUdpChl(0);		

		if (udpRtpSocketChl == null)
			return false;
		// One-slot array used as an out parameter, first for the public address and later for the
		// sender of each received datagram.
		InetSocketAddress []tempAddr= new InetSocketAddress[1];
		boolean bRet;
		SkMap udpRtpExternelInfoMap = new SkMap(Select.udpRtpExternelInfo, null, udpRtpSocketChl);
		bRet = m_pMonitersdk.GetPublicAddr(udpRtpExternelInfoMap,
				m_strP2pSvrIp, m_nP2pSvrPort, tempAddr);
		if (!bRet) {
			TRACE_DEBUG("UdpRtspPlay GetPublicAddrBySock Failed!");
			return false;
		}
		// tempAddr[0] now holds the RTP channel's address as seen by the P2P server; reading it
		// before the receive loop matters because the loop reuses the slot.
		m_strMyIp = tempAddr[0].getAddress().getHostAddress();
		m_strMonitorIp = strTempMonitorIP;
		m_nMyPublicRtpPort = tempAddr[0].getPort();

		m_bRtspPlayEcho = false;
		String cCmd = "PLAY rtsp://" + m_strMonitorIp + ":" + m_nMonitorRtspPort
				+ "/" + m_strRandom + "-" + m_uRtcpSessionId + ".264"
				+ " RTSP/1.0\r\nCSeq:2\r\nTransport: " + "ip=" + m_strMyIp
				+ "; " + "port=" + m_nMyPublicRtpPort
				+ "; protocol=udp\r\nUser-Agent: " + "CCT Android(2.1)\r\n\r\n";
		TRACE_DEBUG(cCmd);
		int nSend = CGlobalFun.udpSendDataTo(m_udpRtcpSocketChl, cCmd.getBytes(), cCmd.length(),
				m_strMonitorIp, m_nMonitorRtspPort);
		if (nSend < 0) {
			TRACE_DEBUG(cCmd);
			return false;
		}
		// Each receive waits a fifth of the RTCP timeout; with the 10000 that loadUdpModeCfg sets,
		// that is 2000 per wait.
		int nSleep = m_nRtcpTimeOut / 5;
		byte[] Buf = new byte[MAX_RTSP_MSG_SIZE];
		// Created once and kept, so the keep-alive loop in _RunInUdpMode reuses the same selector
		// map.
		if (m_udpRtspMap == null)
		m_udpRtspMap = new SkMap(Select.udpRtsp, null, m_udpRtcpSocketChl);
		// A timeout advances idx twice (once below and once here), so a run of only timeouts
		// resends at idx 1, 3, 5, 7 and 9: five resends after the first send, about 10000 of
		// waiting with the values above.
		for (int idx = 1; idx < 10; idx++) {
			int nRecv = CGlobalFun.udpSelectRecvFrom(m_udpRtspMap, Buf, MAX_RTSP_MSG_SIZE, tempAddr,
					nSleep);
			if (nRecv > 0) {
				// A datagram of exactly heartbeat size is treated as RTCP: a heartbeat back is
				// logged, and anything else of that size is answered with a heartbeat back.
				if (nRecv == struct_p2p_heartbeat.SIZE) {
					if (m_pMonitersdk.IsHeartBeatBack_RTCP(m_udpRtcpSocketChl, Buf, nRecv)) {
						TRACE_DEBUG("recv RTCP HeartBeatBack");
					} else {
						if (!SendHeartBeatBack_RTCP()) {
						TRACE_DEBUG("UdpRtspPlay Send BeatBack_RTCP Error Exit");
						return false;
						}
					}
				} else {
					// Any other datagram counts as an RTSP reply only if it contains "RTSP/1.0";
					// other data is logged and the wait continues.
					if (!IsRtspRespone(Buf,nRecv)) {
						TRACE_DEBUG("unknow data.^^^^^\n");
					} else {
						m_strRtspEcho = new String(Buf,0,GF.strlen(Buf));
						// Fills the monitor RTP port, magic and RTP session id and sets
						// m_bRtspPlayEcho only when all three parse; a reply that fails parsing
						// just keeps the loop waiting.
						ProcessRtspEcho();
						if (m_bRtspPlayEcho) {
							// A stream manager left from an earlier PLAY is destroyed first so
							// only one runs.
							if (m_pRtpstreamMg != null) {
								m_pRtpstreamMg.dtor();
								m_pRtpstreamMg = null;
							}
							m_pRtpstreamMg = new CRtpStreamManager(true,m_pMonitersdk);
							m_pRtpstreamMg.SetParam(m_strMyIp, m_nMyPublicRtpPort,
									GetMonitorIP(), m_nMonitorRtpPort);
							m_pRtpstreamMg.SetMyTel(m_strMyTelNo);
							m_pRtpstreamMg.SetRtpHbTimeout(m_nRtpTimeOut);
							m_pRtpstreamMg.SetRtpHbtInterval(m_nRtpHbInterval);
							m_pRtpstreamMg.SetMakeHoleParam(m_nMaxTry,
									m_nMakeHolePackInterval, 0);
							// The stream manager takes over the RTP channel created above; it also
							// gets the RTCP channel and this object for its own heartbeat use.
							m_pRtpstreamMg.SetMyRtpSocket(udpRtpSocketChl);
							m_pRtpstreamMg.SetRtpMagic(GetRtpMagic());
							
							m_pRtpstreamMg.SetRtpSessionId(GetRtpSessionId());
							m_pRtpstreamMg.SetRtcpSocket(m_udpRtcpSocketChl, this);
							m_pRtpstreamMg.SetMode(UDP_MODE, m_strConnectType);
							m_pRtpstreamMg.SetMsgWnd(m_hWnd);

							
							m_pRtpstreamMg.ResumeThread();
							m_bRtspPlayEcho = false;
							return true;
						}
					}
				}
			}
			else
			{
				// A negative result means a socket error: Exit closes all channels, and the method
				// falls through to the failure return.
				if (nRecv != 0)
				{
					TRACE_DEBUG("UdpRtspPlayrtsp Socket Error!");
					Exit();
					break;
				}
				else
				{
					// A zero result is a timeout; the same PLAY text is sent again.
					nSend = CGlobalFun.udpSendDataTo(m_udpRtcpSocketChl, cCmd.getBytes(), cCmd.length(),
							m_strMonitorIp, m_nMonitorRtspPort);
					if (nSend < 0) {
						TRACE_DEBUG(cCmd);
						return false;
					}
					idx++;
				}
			}
		}
		TRACE_DEBUG("udpRtspPlay Failed MaxTry!");
		return false;
	}

	/**
	 * Can run on any thread: sets m_bExit, unparks the TCP loop, closes and nulls the four
	 * channels, then destroys the stream manager and the RtspSocket; the channel closes share one
	 * try, so an IOException on one skips the rest.
	 */
	public void Exit() {
		TRACE_DEBUG("CRtspManger::Exit()---");
		m_bExit = true;
		ResumeThread();
		try {
			if (m_udpRtpSocketChl != null) {
				m_udpRtpSocketChl.close();
				m_udpRtpSocketChl = null;
			}
			if (m_tcpRtpSocketChl != null){
				m_tcpRtpSocketChl.close();
				m_tcpRtpSocketChl = null;
			}
			if (m_udpRtcpSocketChl != null)
			{
				m_udpRtcpSocketChl.close();
				m_udpRtcpSocketChl = null;
			}
			if (m_tcpRtcpSocketChl != null)
			{
				m_tcpRtcpSocketChl.close();
				m_tcpRtcpSocketChl = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The stream manager is destroyed here, so a session ending for any reason also stops RTP.
		if (m_pRtpstreamMg != null) {
			m_pRtpstreamMg.dtor();
			m_pRtpstreamMg = null;
		}
		if (m_rtspSocket != null) {			
			m_rtspSocket.dtor();
			m_rtspSocket = null;
		}
		m_udpRtspMap = null;	
		// Leaves the flag set so that no loop stays parked after exit.
		setEvent(true);
		TRACE_DEBUG("CRtspManger::Exit()---sucess!");
	}

	/**
	 * Answers a monitor heartbeat with a heartbeat-back carrying m_uRtcpSessionId, sent over the
	 * RTCP UDP channel to the monitor's RTSP port; returns false when the session id is negative
	 * or the send fails.
	 */
	public boolean SendHeartBeatBack_RTCP() {
		boolean bSuccess = false;
		if (m_uRtcpSessionId >= 0) {
			// 装配一个心跳
			struct_p2p_heartbeat p2pHB = new struct_p2p_heartbeat(
					P2pDef.P2P_HEART_BEAT_BACK,
					m_uRtcpSessionId);
			TRACE_DEBUG("Send RTCP HeartBeat Back!!");
			int nSend = CGlobalFun.udpSendDataTo(m_udpRtcpSocketChl,
					p2pHB.getBytes(), p2pHB.getBytes().length, m_strMonitorIp,
					m_nMonitorRtspPort);
			if (nSend < 0) {
				TRACE_DEBUG("Send RTCP HeartBeatBack Msg Failded!");
			} else {
				bSuccess = true;
			}
		}
		return bSuccess;
	}

	/**
	 * Decodes the bytes with the platform's default charset and accepts the buffer if "RTSP/1.0"
	 * appears anywhere in it, not only at the start.
	 */
	public boolean IsRtspRespone(byte[] pBuf,int nSize) {
		String  strBack = new String(pBuf, 0, nSize);
		if (-1 != strBack.indexOf("RTSP/1.0"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Pulls the RTP port, magic and session id out of m_strRtspEcho by fixed offsets; fields
	 * parsed before a failing one keep their new values, and m_bRtspPlayEcho is set only at the
	 * end.
	 */
	public boolean ProcessRtspEcho() {
		int nF1 = 0, nF2 = 0, nF3 = 0, nF4 = 0;
		if (m_strRtspEcho == null) {
			TRACE_DEBUG("udpRtsp echo is  empty!");
			return false;
		}
		TRACE_DEBUG("CRtspManger::ProcessRtspEcho(),m_strResponse:\n"
				+ m_strRtspEcho);
		// The first ';' in the whole reply is taken as the end of the ip value, so the layout must
		// be "ip=...; port=...; protocol...".
		nF2 = m_strRtspEcho.indexOf(";");

		nF1 = m_strRtspEcho.indexOf("ip=");
		if (nF1 < 0 || nF2 < nF1 + 3) {
			TRACE_DEBUG("udpRtsp echo has no ip field!");
			return false;
		}
		// The ip text is only logged; m_strMonitorIp is not changed from it.
		String substr = m_strRtspEcho.substring(nF1 + 3, nF2);
		TRACE_DEBUG("CRtspManger::ProcessRespone(),substr:\n" + substr);

		nF1 = m_strRtspEcho.indexOf("protocol");
		if (nF1 < 0 || nF1 - 2 < nF2 + 7) {
			TRACE_DEBUG("udpRtsp echo has no port field!");
			return false;
		}
		m_strProtocol = m_strRtspEcho.substring(nF2 + 7, nF1 - 2);

		TRACE_DEBUG("CRtspManger::ProcessRespone(),m_strProtocol:\n"
				+ m_strProtocol);
		try {
			m_nMonitorRtpPort = Integer.parseInt(m_strProtocol, 10);
		} catch (NumberFormatException e) {
			return false;
		}

		// The magic value runs from after "magic=" to 2 characters before "session-id=", and the
		// session id from after "session-id=" to 2 characters before the end of the text, so both
		// fields must sit in that order with a 2-character separator and terminator.
		nF3 = m_strRtspEcho.indexOf("magic=");
		nF4 = m_strRtspEcho.indexOf("session-id=");
		if (nF3 < 0 || nF4 < 0 || nF4 - 2 < nF3 + 6
				|| m_strRtspEcho.length() - 2 < nF4 + 11) {
			TRACE_DEBUG("udpRtsp echo has no magic or session-id field!");
			return false;
		}
		String strMgc = m_strRtspEcho.substring(nF3 + 6, nF4 - 2);
		TRACE_DEBUG("Magic = " + strMgc);
		try {
			m_iRtpMagic = Integer.parseInt(strMgc, 10);
		} catch (NumberFormatException e) {
			return false;
		}
		String strSessID = m_strRtspEcho.substring(nF4 + 11,
				m_strRtspEcho.length() - 2);
		TRACE_DEBUG("session id = " + strSessID);
		try {
			m_uRtpSessionID = Integer.parseInt(strSessID, 10);
		} catch (NumberFormatException e) {
			return false;
		}

		m_bRtspPlayEcho = true;
		return true;
	}

	public DatagramChannel GetRtpSocket() {
		return m_udpRtpSocketChl;
	}
	
	/**
	 * Rejects a null channel or a negative port; 0 is accepted, and TcpRtspPlay passes 0 for a
	 * monitor-initiated RTP stream.
	 */
	public boolean SetRtpSocketInfo(SocketChannel nRtpSocket, String strMyIP,
			int nMyRtpPulicPort) {
		if (nRtpSocket == null) {
			TRACE_DEBUG("SetRtpSocketInfo Fail socketChl is null!");
			return false;
		}
		if (nMyRtpPulicPort < 0) {
			TRACE_DEBUG("SetRtpSocketInfo Fail PORT <0 !");
			return false;
		}
		m_nMyPublicRtpPort = nMyRtpPulicPort;
		m_tcpRtpSocketChl = nRtpSocket;
		m_strMyIp = strMyIP;
		return true;
	}

	public int GetMonitorRtpPort() {
		return m_nMonitorRtpPort;
	}

	public String GetMonitorIP() {
		return m_strMonitorIp;
	}

	public int GetRtpMagic() {
		return m_iRtpMagic;
	}

	public int GetRtpSessionId() {
		return m_uRtpSessionID;
	}

	public void SetRtcpHbInterval(int nInterval) {
		m_nRtcpHbInterval = nInterval;
	}

	public void SetRtcpTimeout(int nTimeout) {
		m_nRtcpTimeOut = nTimeout;
	}

	public void SetMode(int nMode, String strConnectType) {
		m_nSockMode = nMode;
		m_strConnectType = strConnectType;
	}

	/**
	 * UDP session: punch the RTCP hole, send PLAY, then exchange RTCP heartbeats until m_bExit or
	 * a timeout; every early failure posts MSG_P2P_FAILED_RECONNECT except socket errors and
	 * heartbeat send failures.
	 */
	public boolean _RunInUdpMode() {
		boolean nSucess = false;
		TRACE_DEBUG(System.currentTimeMillis()+","+"CRtspManger::_RunInUdpMode!");

		// The hole is punched through the P2P server with up to m_nMaxTry packets at
		// m_nMakeHolePackInterval spacing; with loadUdpModeCfg values, 30 packets 1000 apart.
		m_udpRtcpSocketChl = m_pMonitersdk.UdpMakeHole(m_strP2pSvrIp,m_nP2pSvrPort,m_uRtcpSessionId,m_strRandom,m_nMaxTry, m_nMakeHolePackInterval);
		if (null == m_udpRtcpSocketChl)
		{	
			TRACE_DEBUG(System.currentTimeMillis()+","+"CRtspManger::Make Rtcp Hole Failed!");
			Message msg = new Message();
			msg.what = MSG_P2P_FAILED_RECONNECT;
			m_hWnd.sendMessage(msg);
			return false;
		}
		
		if (UdpRtspPlay()) {
			TRACE_DEBUG(System.currentTimeMillis()+","+"CRtspManger::_RunInUdpMode UdpRtspPlay sucess");
			byte[] Buf = new byte[MAX_RTSP_MSG_SIZE];
			// dwOldHBackTime tracks the last heartbeat back from the monitor and dwOldTickCount
			// the last heartbeat sent; both start at the PLAY time.
			long dwOldHBackTime = m_pMonitersdk.GetTickCountLong();
			long dwOldTickCount = m_pMonitersdk.GetTickCountLong();; // 记录时间
			InetSocketAddress []tempAddr= new InetSocketAddress[1];

			while (!m_bExit) {
				long dwCurTickCount = m_pMonitersdk.GetTickCountLong();
				long dwHBackElapsed = dwCurTickCount - dwOldHBackTime;
				// Only a heartbeat back refreshes the timer; with a 10000 timeout and 4000
				// interval, about two unanswered heartbeats end the session with
				// MSG_P2P_FAILED_RECONNECT.
				if (m_nRtcpTimeOut < dwHBackElapsed) {
					TRACE_DEBUG(System.currentTimeMillis()+","+ "CRtspManger::RTSP  Timeout: rtcp No Respone");
					Message msg = new Message();
					msg.what = MSG_P2P_FAILED_RECONNECT;
					m_hWnd.sendMessage(msg);
					Exit();
					return false;
				}

				long nTimeElapsed = dwCurTickCount - dwOldTickCount;

				// A heartbeat is sent once more than m_nRtcpHbInterval has passed since the last
				// one.
				if (m_nRtcpHbInterval < nTimeElapsed) {
					dwOldTickCount = dwCurTickCount;
					if (!m_pMonitersdk.SendHeartBeat_RTCP(m_udpRtcpSocketChl,
							m_strMonitorIp, m_nMonitorRtspPort)) {
						TRACE_DEBUG("rtsp timer: Send BeatBack_RTCP Error Exit \n");
						return true;
					}
				}
				// udp select
				int nRecv = CGlobalFun.udpSelectRecvFrom(m_udpRtspMap, Buf, MAX_RTSP_MSG_SIZE,
						tempAddr, 3000);
				if (nRecv > 0) {
					if (struct_p2p_heartbeat.SIZE == nRecv) {
						if (m_pMonitersdk.IsHeartBeatBack_RTCP(m_udpRtcpSocketChl,
								Buf, nRecv)) {
							// The same heartbeat-size rule as in UdpRtspPlay applies; only a
							// heartbeat back resets the timeout.
							dwOldHBackTime = m_pMonitersdk.GetTickCountLong();
							TRACE_DEBUG(System.currentTimeMillis()+","+"recv RTCP HeartBeatBack");
						} else {
							if (!SendHeartBeatBack_RTCP()) {
								TRACE_DEBUG("Send BeatBack_RTCP Error Exit");
								return true;
							}
						}
					} else {
						if (!IsRtspRespone(Buf, nRecv)) {
							TRACE_DEBUG("unknow data.^^^^^");
						} else {
							m_strRtspEcho = new String(Buf,0,GF.strlen(Buf));
							// Later RTSP replies update the parsed port, magic and session id
							// fields, but the running stream manager is not reconfigured.
							ProcessRtspEcho();
						}
					}
				} else {
					if (nRecv != 0) {
						// rtsp-Socket-Closed;
						TRACE_DEBUG("RtspManger thread Error!");
						Exit();
						return false;
					}
				}
				if (m_bExit) {
					break;
				}
			}
			nSucess = true;
		} else {
			TRACE_DEBUG(System.currentTimeMillis()+","+"CRtspManger::_RunInUdpMode UdpRtspPlay Failed!");
			Message msg = new Message();
			msg.what = MSG_P2P_FAILED_RECONNECT;
			m_hWnd.sendMessage(msg);
		}
		return nSucess;
	}

	private boolean waitRtcp(int aTmOut)
	{
		// Polls the listener's RTCP-accepted flag every 500 and checks it once more after the
		// loop; with 10000 that is at most 20 sleeps.
		int iTimeLeft = aTmOut;
		int iPerTmOut = 500;
		while (iTimeLeft > 0 && !m_pListner.getEventRtcp())
		{
			try {
				Thread.sleep(iPerTmOut);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			iTimeLeft -= iPerTmOut;
		}
		if (!m_pListner.getEventRtcp())
		{
			TRACE_DEBUG("waitFor rtcp Accept time out");
			return false;
		}
		return true;
	}
	
	/**
	 * TCP session: get a connected RTSP socket by connecting out or by waiting for the monitor to
	 * connect in, send PLAY via TcpRtspPlay, then receive on the socket until m_bExit, a socket
	 * error or a failed PAUSE resend.
	 */
	public void _RunInTcpMode() {
		// blocking socket!
		TRACE_DEBUG(System.currentTimeMillis()+","+"RTSP[tcp],connectType: " + m_strConnectType);
		// Outgoing connect types need the channel from SetParam; MONITOR_CLIENT_DIRECT is exempt
		// because its channel arrives from the listener.
		if (m_tcpRtcpSocketChl == null && !m_strConnectType.equals(MONITOR_CLIENT_DIRECT))
		{
			TRACE_DEBUG(System.currentTimeMillis()+","+"RTSP[tcp] socketChl is Invalid!");
			return;
		}
		else
		{
			if (m_rtspSocket == null)
				m_rtspSocket = new RtspSocket(); 
		}		
		
		// Both outgoing types wrap the given channel and connect it with m_nTcpConnectTimeOut,
		// 5000 after loadTcpModeCfg.
		if (m_strConnectType.equals(CLIENT_MONITOR_DIRECT) ||m_strConnectType.equals(CLIENT_MONITOR_TRANSIT) )
		{			
			//blocking connect....
			m_rtspSocket.replaceSocket(m_tcpRtcpSocketChl);			
			if (!m_rtspSocket.connect(m_strMonitorIp, m_nMonitorRtspPort, m_nTcpConnectTimeOut))
			{
				return;
			}
			System.out.printf(System.currentTimeMillis()+","+"connect RtspSvr(%s:%d) sucess!\n", m_strMonitorIp,m_nMonitorRtspPort);
		}
		else if (m_strConnectType.equals(MONITOR_CLIENT_DIRECT))
		{
			// Monitor-initiated mode: the listener accepts the RTCP connection, and the accepted
			// channel replaces m_tcpRtcpSocketChl before the socket is marked connected.
			if (m_pListner == null)
			{
				TRACE_DEBUG("CRtspManger::_RunInTcpMode() m_plistner is null!");
				return;
			}
			TRACE_DEBUG("##########waitFor rtcp Accept, start...#############");
			if (!waitRtcp(10000))
				return;
			TRACE_DEBUG("#############waitFor rtcp Accept sucess############");
			m_rtspSocket.m_bConnected = true;
			m_tcpRtcpSocketChl = m_pListner.getRtcpSocket();
			if (!m_rtspSocket.setSocket(m_tcpRtcpSocketChl))
			{
				return;
			}
		}
		else
		{
			// Any other connect type, including UDP_HOLE, ends the TCP session here.
			TRACE_DEBUG("_RunInTcpMode() not support this mode!");
			return;
		}
		
		// TcpRtspPlay runs on this worker thread before the loop starts, so its own
		// SuspendThread/ResumeThread pair does not wait on a receive.
		if (TcpRtspPlay())
		{

			long dwOldTime = m_pMonitersdk.GetTickCountLong();
			int iRecv;
		
			while(!m_bExit)
			{
				// Parked while a command method owns the socket; checked every 100 until
				// ResumeThread sets the flag.
				while (!isEvent() )
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {						
					}
				}
				setEvent(true);
				if (m_bExit)
				{
					break;
				}
				long dwCurTime = m_pMonitersdk.GetTickCountLong();		
				long dwElapsed = dwCurTime - dwOldTime;
				// After m_nRtcpTimeOut from the start of the loop, the only state that triggers
				// traffic is PAUSE, which resends the PAUSE request; a failed resend ends the
				// loop.
				if (dwElapsed > m_nRtcpTimeOut)
				{
					boolean nSucsess ;
					switch (m_iCurRtspState)
					{
					case PAUSE :
						System.out.println("######@@@@@@######OnTimer send PAUSE package!########@@@@@@########");
						nSucsess = RtspPause();
						break;
					default:
						nSucsess = true;
					}
					
					if (!nSucsess)
					{
						TRACE_DEBUG("RTSP send cceq"+m_iCurRtspState+"failed");
						break;
					}
				}
				
				// The receive happens under m_recvLock and only if the flag is still set, so a
				// SuspendThread that cleared it in the meantime gets iRecv 0 instead of a receive.
				synchronized (m_recvLock) {
					iRecv = isEvent() ? m_rtspSocket.rcvWithTmOut(1000) : 0;
				}
				// Zero means the 1000 wait passed with nothing; only a negative value is a socket
				// error.
				if (iRecv < 0)
				{
					System.out.println(System.currentTimeMillis()+","+"CRtspManger:_RunInTcpMode Socket Error![********]");
					break;
				}
			}
		}
		else
		{
			TRACE_DEBUG(System.currentTimeMillis()+","+"TcpRtspPlay failed !");
		}
		
	}
	/**
	 * Opens an unconnected, non-blocking TCP channel; on IOException it is closed and null is
	 * returned.
	 */
	public SocketChannel getNonBlockTcpChl() {
		SocketChannel tcpSockChl = null;
		try {
			tcpSockChl = SocketChannel.open();
			tcpSockChl.configureBlocking(false);
			
		} catch (IOException e) {
			if (tcpSockChl != null)
				try {
					tcpSockChl.close();
				} catch (IOException e1) {
				}
			tcpSockChl = null;
		}
		return tcpSockChl;
	}
	/**
	 * Sends PLAY over TCP and, on a 200 reply with Transport and RTP-Info fields, starts a new RTP
	 * stream manager; when the state is PAUSE it sends a resume PLAY through RtspPLay instead.
	 */
	public boolean TcpRtspPlay()
	{
		boolean bResult = false;
		if(m_iCurRtspState == PAUSE)
			bResult = RtspPLay();
		else
		{
			// From here on every return path calls ResumeThread, as the parking protocol requires.
			SuspendThread();

			if (m_strConnectType.equals(CLIENT_MONITOR_DIRECT) || m_strConnectType.equals(CLIENT_MONITOR_TRANSIT) )
			{	

				// For outgoing types the announced port is 0 and the ip is the local address of a
				// new, unconnected RTP channel.
				m_nMyPublicRtpPort = 0;

				{
					m_tcpRtpSocketChl = getNonBlockTcpChl();			
				}
				if (m_tcpRtpSocketChl == null) {
			
					TRACE_DEBUG(System.currentTimeMillis()+","+"create RTP socket failed!");
					ResumeThread();
					return false;
				}
				m_strMyIp = CGlobalFun.GetLocalIP(m_tcpRtpSocketChl);
			}
			else if (m_strConnectType.equals(MONITOR_CLIENT_DIRECT))
			{
				// For monitor-initiated mode the client announces the listener's public ip and
				// listen port, where the monitor is expected to connect the RTP stream.
				m_strMyIp = m_pListner.getMyPublicIp();
				m_nMyPublicRtpPort = m_pListner.m_iListenPort;
			}
			
			m_bRtspPlayEcho = false;
			String strURL = "rtsp://" + m_strMonitorIp + ":" + m_nMonitorRtspPort + "/"
					+ m_strRandom + "-" + m_uRtcpSessionId+".264";

			if (m_rtspSocket == null)
			{
				System.out.println(System.currentTimeMillis()+","+"########m_rtspSocket==null######");
				ResumeThread();
				return false;
			}
			
			// The RtspSocket is re-pointed at the current RTCP channel, which may have been
			// replaced by the listener.
			if (!m_rtspSocket.replaceSocket(m_tcpRtcpSocketChl))
			{
				ResumeThread();
				return false;
			}
			
			// Monitor-initiated sockets are marked connected earlier; only outgoing types connect
			// here, using the connect overload without a timeout.
			if (!m_rtspSocket.m_bConnected)
			{
				if (m_strConnectType.equals(CLIENT_MONITOR_DIRECT) || m_strConnectType.equals(CLIENT_MONITOR_TRANSIT))
				{
					if (!m_rtspSocket.connect(m_strMonitorIp, m_nMonitorRtspPort))
					{
						TRACE_DEBUG(System.currentTimeMillis()+","+"connect monitor="+m_strMonitorIp+",rtspPort="+m_nMonitorRtspPort+" failed!");
						ResumeThread();
						return false;
					}
					System.out.println(".......Rtsp connect success.....");
				}
			}
			
			// Builds the PLAY request with the URL, RTCP session id and the announced ip and port.
			if (m_rtspSocket.formatReqHead(PLAY,strURL,m_uRtcpSessionId,m_strMyIp,m_nMyPublicRtpPort) == null)
			{
				TRACE_DEBUG(System.currentTimeMillis()+","+"Format Rtsp RequestHead failed!");
				ResumeThread();
				return false;
			}
			
			try {
				if (!m_rtspSocket.sendReqHead(null,0))
				{
					TRACE_DEBUG(System.currentTimeMillis()+","+"Send Rtsp Request Failed !");
					ResumeThread();
					return false;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				ResumeThread();
				return false;
			}
			// Any status other than 200 fails the play; the response header is logged to help
			// diagnose it.
			int nSvrState = m_rtspSocket.getServerState();
			if (200 != nSvrState)
			{
				TRACE_DEBUG(System.currentTimeMillis()+","+"Rtsp play Failed, nSvrState="+nSvrState);
				try {
					TRACE_DEBUG(System.currentTimeMillis()+","+"#failed#@Response:\n"+ m_rtspSocket.getResponseHeader());
				} catch (IOException e) {
				}
				ResumeThread();
				return false;				
			}
			else
			{
			
				System.out.println(System.currentTimeMillis()+","+"#Success#@Response:\n"+m_rtspSocket.getResponseBytes());
				
			}
			// The monitor's RTP port comes from the "port" value of the Transport header; -1 from
			// GetRtspFiledValueLng means it was missing.
			String strTransport = m_rtspSocket.getField("Transport");
			if (strTransport == null)
			{
				TRACE_DEBUG(System.currentTimeMillis()+","+"Rtsp play faied,Transport-Info empyty!");
				ResumeThread();
				return false;
				
			}
			//parse port

			m_nMonitorRtpPort = CGlobalFun.GetRtspFiledValueLng(strTransport,"port");			
			if (-1 == m_nMonitorRtpPort )
			{
				ResumeThread();
				return false;
			}
			TRACE_DEBUG(System.currentTimeMillis()+","+"m_nMonitorRtpPort = "+m_nMonitorRtpPort);
			
			// RTP-Info must carry both magic and session-id; -1 for either fails the play.
			String strRtpInf = m_rtspSocket.getField("RTP-Info");
			
			//not eccho RTP-Info
			if (strRtpInf == null)
			{
				TRACE_DEBUG(System.currentTimeMillis()+","+"Rtsp play faied,RTP-Info empyty!");
				ResumeThread();
				return false;				
			}
			//parse  magic and session-id
			m_iRtpMagic = CGlobalFun.GetRtspFiledValueLng(strRtpInf,"magic");	
			if (-1 == m_iRtpMagic )
			{
				System.out.println(System.currentTimeMillis()+","+"Get magic failed!");
				ResumeThread();
				return false;
			}
			TRACE_DEBUG(System.currentTimeMillis()+","+"Magic = "+m_iRtpMagic);


			m_uRtpSessionID = CGlobalFun.GetRtspFiledValueLng(strRtpInf,"session-id");
			if (-1 == m_uRtpSessionID )
			{
				System.out.println(System.currentTimeMillis()+","+"Get session-id failed!");
				ResumeThread();
				return false;
			}
			TRACE_DEBUG(System.currentTimeMillis()+","+"session id ="+m_uRtpSessionID);

			//create rtp stream manager and resume thread! 
			if (m_pRtpstreamMg != null)
			{
				m_pRtpstreamMg.dtor();
				m_pRtpstreamMg = null;
			}
			// The old stream manager, if any, was destroyed just above, so one runs at a time.
			m_pRtpstreamMg = new CRtpStreamManager(true,m_pMonitersdk);
			// In monitor-initiated mode the RTP stream also arrives as an incoming connection:
			// polled every 100 for up to 20000, that is 200 polls, then taken from the listener.
			if (m_strConnectType.equals(MONITOR_CLIENT_DIRECT))
			{
				TRACE_DEBUG("wait for rtp stream socket accept!");
				int iTmOut = 20000;
				int iPerTmOut = 100;
				while (iTmOut > 0 && !m_pListner.getEventRtpStream())
				{
					try {
						Thread.sleep(iPerTmOut);
					} catch (InterruptedException e) {						
					}
					iTmOut -= iPerTmOut;
				}
				if (!m_pListner.getEventRtpStream())
				{
					TRACE_DEBUG("waitFor Rtp stream Accept time out");
					ResumeThread();
					return false;
				}
				m_tcpRtpSocketChl = m_pListner.getRtpStreamSocket();
				if (m_tcpRtpSocketChl == null)
				{
					ResumeThread();
					return false;
				}
				String szMyIp = m_pListner.getMyPublicIp();
				// Passes 0 as the port, so m_nMyPublicRtpPort becomes 0 before SetParam below.
				if (!SetRtpSocketInfo(m_tcpRtpSocketChl,szMyIp,0))
				{
					ResumeThread();
					return false;
				}
			}
			// The stream manager gets both TCP channels plus the parsed magic, session id and
			// ports before its thread is resumed.
			m_pRtpstreamMg.SetMode(m_nSockMode, m_strConnectType);
			m_pRtpstreamMg.SetMyRtpSocket_tcp(m_tcpRtpSocketChl);
			m_pRtpstreamMg.SetRtcpSocket_tcp(m_tcpRtcpSocketChl,this);
			
			m_pRtpstreamMg.SetRtpMagic(m_iRtpMagic);
			m_pRtpstreamMg.SetRtpSessionId(m_uRtpSessionID);
			
			m_pRtpstreamMg.SetParam(m_strMyIp, m_nMyPublicRtpPort, m_strMonitorIp, m_nMonitorRtpPort);
			m_pRtpstreamMg.SetMyTel(m_strMyTelNo);			
			m_pRtpstreamMg.SetMsgWnd(m_hWnd);
			System.out.println(System.currentTimeMillis()+","+"resume RTP thread!");
			m_pRtpstreamMg.ResumeThread();			
			// The state becomes PLAY only after the stream manager is running.
			m_iCurRtspState = PLAY;
			
			System.out.println(System.currentTimeMillis()+","+"resume RTSP thread");
			ResumeThread();
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Used in every request URL and in UdpMakeHole; must be set before the thread runs.
	 */
	public void SetRandom(String strRandom) {
		m_strRandom = strRandom;
	}

	/**
	 * Session id for the URL, the hole punching and the heartbeats; SendHeartBeatBack_RTCP sends
	 * nothing while it is negative.
	 */
	public void SetSessionId(int ulSessionId) {
		m_uRtcpSessionId = ulSessionId;
	}

	/**
	 * The listener is needed only for MONITOR_CLIENT_DIRECT; _RunInTcpMode stops if it is missing
	 * there. A null argument leaves the current listener unchanged.
	 */
	public boolean SetListener(RtcpListener pListener) {
		if (pListener == null)
		{
			return false;
		}
		else
		{
			m_pListner = pListener;
			return true;
		}
	}

	public void SetMakeHoleParam(int nMaxTry, int nMakeHolePackInterval,
			int nPortDrift) {
		m_nMaxTry = nMaxTry;
		m_nMakeHolePackInterval = nMakeHolePackInterval;
		m_nPortDrift = nPortDrift;
	}

	/**
	 * Fixed UDP settings applied by _RunThread; it ignores any earlier setter values and always
	 * returns true.
	 */
	public boolean loadUdpModeCfg()
	{
		this.m_nMaxTry = 30;
		m_nMakeHolePackInterval = 1000;

		m_nRtcpHbInterval = 4000;
		m_nRtcpTimeOut = 10000;

		m_nRtpHbInterval = 3000;
		m_nRtpTimeOut = 20000;


		m_bLostFrameProcess = true;
		m_nRtpFrameSliceInterval = 10;

		return true;

	}
	/**
	 * Reads the MakeHoleInf, Rtcp and Rtp sections from an XML file whose name is built from
	 * m_strMyTelNo; returns false only when strXml is null or the file does not load.
	 */
	public boolean LoadUdpModeCfg(String strXml)
	{
		if (strXml != null)
		{
			String strFileName = null;
			strFileName += m_strMyTelNo+"\\AdvancedCfg_UDP.xml";

			CCoreXML vXML = new CCoreXML();		
			boolean bResult = vXML.LoadXML(strFileName);		
			if (!bResult)
			{
				TRACE_DEBUG("LoadConfig File Failed! \n");
				return false;			
			}
			
			// Each section is reloaded as its own document so the QueryLng lookups search only
			// inside it.
			bResult = vXML.MoveTo("MakeHoleInf");
			if (bResult)
			{
				String tempXml = vXML.GetXml(vXML.GetCurrentElem()); 
				CCoreXML vXmlTemp = new CCoreXML();
				vXmlTemp.LoadXML(tempXml);
				int lTemp = vXmlTemp.QueryLng("MaxTry");			
				// A QueryLng result equal to 0xFFFFFF is treated as an absent entry, and the
				// current value is kept.
				if (lTemp != 0xFFFFFF)
				{
					m_nMaxTry = lTemp;
				}
				lTemp = vXmlTemp.QueryLng("Interval");
				if (lTemp != 0xFFFFFF)
				{
					m_nMakeHolePackInterval = lTemp;
				}
			}
			TRACE_DEBUG("MakeHoleInf: MaxTry=" +m_nMaxTry+ ",Interval=" + m_nMakeHolePackInterval +"millisecond "+ "\n");
			if (vXML.MoveTo("Rtcp"))
			{
				String tempXml = vXML.GetXml(vXML.GetCurrentElem()); 
				CCoreXML vXmlTemp = new CCoreXML();
				vXmlTemp.LoadXML(tempXml);
				int lTemp = vXmlTemp.QueryLng("HbInterval");
				if (lTemp != 0xFFFFFF)
				{
					m_nRtcpHbInterval = lTemp;
				}
				lTemp = vXmlTemp.QueryLng("TimeOut");
				if (lTemp != 0xFFFFFF)
				{
					m_nRtcpTimeOut = lTemp;
				}
			}
			
			TRACE_DEBUG("RtcpInf: HbInterval=" +m_nRtcpHbInterval +",TimeOut=" + m_nRtcpTimeOut +"second "+ "\n");
			
			if (vXML.MoveTo("Rtp"))
			{
				String tempXml = vXML.GetXml(vXML.GetCurrentElem()); 
				CCoreXML vXmlTemp = new CCoreXML();
				vXmlTemp.LoadXML(tempXml);
				int lTemp = vXmlTemp.QueryLng("HbInterval");
				if (lTemp != 0xFFFFFF)
				{
					m_nRtpHbInterval = lTemp;
				}
				lTemp = vXmlTemp.QueryLng("TimeOut");
				if (lTemp != 0xFFFFFF)
				{
					m_nRtpTimeOut = lTemp;
				}
				lTemp = vXmlTemp.QueryLng("LostFramProc");
				if (lTemp != 0xFFFFFF)
				{
					// An entry of 0 turns lost-frame processing off; any other value turns it on.
					if (lTemp == 0)
						m_bLostFrameProcess = false;
					else
						m_bLostFrameProcess = true;
				}
				lTemp = vXmlTemp.QueryLng("FrameSliceInterval");
				if (lTemp != 0xFFFFFF)
				{
					m_nRtpFrameSliceInterval = lTemp;
				}
			
			}
			TRACE_DEBUG("RtpInf: HbInterval=" +m_nRtpHbInterval + ",TimeOut=" + m_nRtpTimeOut + " second" + "," + "LostFramProc =" +  m_bLostFrameProcess+ "\n");
			return true;
		}
		return false;
	}

	/**
	 * Fixed TCP settings applied by _RunThread; the accept timeout here is 5000, replacing the
	 * constructor's 10000.
	 */
	public boolean loadTcpModeCfg()
	{
		this.m_nRtcpTimeOut = 20000;
		this.m_nTcpConnectTimeOut = 5000;
		this.m_nAccpetTimeOut = 5000;
		return true;
	}

	/**
	 * Reads RtspTimeOut, ConnectTimeOut and AccpetTimeOut, each required; a missing later entry
	 * returns false after earlier ones have already been stored.
	 */
	public boolean LoadTcpModeCfg(String strXml)
	{
		if (strXml == null)
		{
			TRACE_DEBUG("LoadUdpModeCfg  File name is Empty!!!!\n");
			return false;
		}

		String strFileName = strXml;
		if (strFileName == ""){
			TRACE_DEBUG("LoadUdpModeCfg  File name is Empty!!!!\n");
			return false;
		}
		
		
		String strPath = null;
		strPath += m_strMyTelNo+"\\AdvancedCfg_TCP.xml";
		strFileName = strPath;
		CCoreXML vXml = new CCoreXML();

		if (vXml.LoadXML(strFileName))
		{
			int nTemp;
			nTemp = vXml.QueryLng("RtspTimeOut");
			if (nTemp == 0xFFFFFF)
			{
				TRACE_DEBUG("Invalid RtspTimeOut\n");
				return false;
			}
			m_nRtcpTimeOut = nTemp;			

			nTemp = vXml.QueryLng("ConnectTimeOut");
			if (nTemp == 0xFFFFFF)
			{
				TRACE_DEBUG("Invalid ConnectTimeOut\n");
				return false;
			}
			m_nTcpConnectTimeOut = nTemp;
			
			nTemp = vXml.QueryLng("AccpetTimeOut");
			if (nTemp == 0xFFFFFF)
			{
				TRACE_DEBUG("Invalid AccpetTimeOut\n");
				return false;
			}
			m_nAccpetTimeOut = nTemp;
			return true;
		}
		return false;
	}
	public boolean SaveUdpModeCfg(String strXml)
	{
		return true;
	}
	
	/**
	 * Handler that receives MSG_P2P_FAILED_RECONNECT and MSG_VIDEO_DISCONNECT from this thread.
	 */
	public void SetMessageWnd(Handler hWnd)
	{
		this.m_hWnd = hWnd;
	}
	/**
	 * Sends PAUSE over the shared socket with the TCP loop parked; in UDP mode no request is sent,
	 * yet the state still becomes PAUSE and true is returned.
	 */
	public boolean RtspPause()
	{
		SuspendThread();
		if (m_rtspSocket == null)
		{
			TRACE_DEBUG("RtspPause Failed m_rtspSocket == null\n");
			ResumeThread();
			return false;
		}
		if (m_nSockMode == TCP_MODE)
		{
			String strURL = "rtsp://" + m_strMonitorIp + ":" + m_nMonitorRtspPort + "/"
					+ m_strRandom + "-" + m_uRtcpSessionId+".264";
			// Same socket preparation as TcpRtspPlay: re-point at the current RTCP channel, and
			// connect only for outgoing types that are not yet connected.
			if (!m_rtspSocket.replaceSocket(m_tcpRtcpSocketChl))
			{
				ResumeThread();
				return false;
			}
			if (!m_rtspSocket.m_bConnected)
			{
				if (m_strConnectType.equals(CLIENT_MONITOR_DIRECT) || m_strConnectType.equals(CLIENT_MONITOR_TRANSIT))
				{
					if (!m_rtspSocket.connect(m_strMonitorIp,m_nMonitorRtspPort))
					{
						TRACE_DEBUG("connect monitor"+m_strMonitorIp+",rtcpPort ="+m_nMonitorRtspPort+"failed\n");
						ResumeThread();
						return false;
					}
				}
			}
			
			if(m_rtspSocket.formatPauseReqHead(strURL, m_uRtcpSessionId) == null)
			{
				TRACE_DEBUG("formatPauseReqHead failed !");
				ResumeThread();
				return false;
			}
			byte[] temp= new byte[1024];
			m_rtspSocket.getReqHead(temp,1024);
			TRACE_DEBUG(temp.toString());
			try {
				if (!m_rtspSocket.sendReqHead(null,0))
				{
					TRACE_DEBUG("Send rtsp Pause Request Failed !\n");
					ResumeThread();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ResumeThread();
				return false;
			}

			// Only a 200 status counts as success; the state stays unchanged on any failure.
			int nSvrState = m_rtspSocket.getServerState();
			if (200 != nSvrState)
			{
				TRACE_DEBUG("Rtsp Pause Failed nSvrState :"+nSvrState+"\n");
				ResumeThread();
				return false;

			}
		}
		else if (m_nSockMode == UDP_MODE)
		{

		}
		else
		{
			ResumeThread();
			return false;
		}
		// The loop is unparked before the state changes to PAUSE, which the TCP loop reads for its
		// resend.
		ResumeThread();
		m_iCurRtspState = PAUSE;
		return true;
	}
	
	/**
	 * Sends TEARDOWN over TCP without parking the loop; it calls ResumeThread and stores TEARDOWN
	 * before any check.
	 */
	public boolean RtspTearDown()
	{
		TRACE_DEBUG("RtspTearDown()");
		ResumeThread();
		// Because the state is set first, every path leaves it at TEARDOWN, so _RunThread posts no
		// MSG_VIDEO_DISCONNECT when the loop ends afterwards.
		m_iCurRtspState = TEARDOWN;
		if (m_rtspSocket == null)
		{
			TRACE_DEBUG("RtspTearDown Failed m_rtspSocket == null");
			return false;
		}
		
		if (m_nSockMode == TCP_MODE)
		{

			String strUrl = "rtsp://" + m_strMonitorIp + ":" + m_nMonitorRtspPort + "/"
					+ m_strRandom + "-" + m_uRtcpSessionId+".264";
			if (!m_rtspSocket.replaceSocket(m_tcpRtcpSocketChl))
			{
				return false;
			}
			if (!m_rtspSocket.m_bConnected)
			{
				if (m_strConnectType.equals(CLIENT_MONITOR_DIRECT) || m_strConnectType.equals(CLIENT_MONITOR_TRANSIT))
				{
					if (!m_rtspSocket.connect(m_strMonitorIp,m_nMonitorRtspPort))
					{
						TRACE_DEBUG("connect monitor"+m_strMonitorIp+",rtcp port ="+m_nMonitorRtspPort+"failed!");
						return false;
					}
				}
			}
			if (m_rtspSocket.formatTearDownReqHead(strUrl, m_uRtcpSessionId)==null)
			{
				TRACE_DEBUG("Format RtspTearDown failed !");
				return false;
			}
			try {
				TRACE_DEBUG("#############Send rtsp TearDown Request##################");
				if (!m_rtspSocket.sendReqHead(null,0))
				{
					TRACE_DEBUG("Send rtsp TearDown Request Failed !");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			// The response header is logged before the status is checked; an IOException while
			// reading it fails the call even when the status was 200.
			int nSvrState = m_rtspSocket.getServerState();
			try {
				TRACE_DEBUG("Rtsp TearDown Response : "+m_rtspSocket.getResponseHeader());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			if (200 != nSvrState)
			{
				TRACE_DEBUG("Rtsp TearDown Failed nSvrState :"+nSvrState+"\n");
				return false;

			}
		}
		else if (m_nSockMode == UDP_MODE)
		{

		}
		else
		{
			return false;
		}
		m_iCurRtspState = TEARDOWN;
		return true;
	}
	/**
	 * Resumes a paused stream with a PLAY built by formatPlayReqHead; TcpRtspPlay calls it when
	 * the state is PAUSE.
	 */
	public boolean RtspPLay()
	{
		SuspendThread();
		if (m_rtspSocket == null)
		{
			TRACE_DEBUG("RtspPLay Failed m_rtspSocket == null\n");
			ResumeThread();
			return false;
		}
		if (m_nSockMode == TCP_MODE)
		{
			String strURL = "rtsp://" + m_strMonitorIp + ":" + m_nMonitorRtspPort + "/"
					+ m_strRandom + "-" + m_uRtcpSessionId+".264";
			if (!m_rtspSocket.replaceSocket(m_tcpRtcpSocketChl))
			{
				ResumeThread();
				return false;
			}
			if (!m_rtspSocket.m_bConnected)
			{
				if (m_strConnectType.equals(CLIENT_MONITOR_DIRECT) || m_strConnectType.equals(CLIENT_MONITOR_TRANSIT))
				{
					if (!m_rtspSocket.connect(m_strMonitorIp,m_nMonitorRtspPort))
					{
						TRACE_DEBUG("connect monitor "+m_strMonitorIp+",rtcp port ="+m_nMonitorRtspPort+"failed\n");
						ResumeThread();
						return false;
					}
				}
			}
			
			if (m_rtspSocket.formatPlayReqHead(strURL, m_uRtcpSessionId)==null)
			{
				TRACE_DEBUG("Format RtspPLay failed \n");
				ResumeThread();
				return false;
			}
			try {
				if (!m_rtspSocket.sendReqHead(null,0))
				{
					TRACE_DEBUG("Send rtsp RtspPLay Request Failed !\n");
					ResumeThread();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ResumeThread();
				return false;
			}
			int nSvrState = m_rtspSocket.getServerState();
			if (200 != nSvrState)
			{
				TRACE_DEBUG("RtspPLay Failed nSvrState :"+nSvrState+"\n");
				ResumeThread();
				return false;
			}
		}
		else if (m_nSockMode == UDP_MODE)
		{

		}
		else
		{
			return false;
		}
		// State returns to PLAY before the loop is unparked, so the loop's PAUSE resend stops.
		m_iCurRtspState = PLAY;
		ResumeThread();
		return true;
	}
	/**
	 * The number is passed to each stream manager and used in the configuration file names; null
	 * is rejected.
	 */
	public boolean SetMyTel(String wszMyTel)
	{
		if (wszMyTel == null)
		{
			return false;
		}
		m_strMyTelNo = wszMyTel;
		return true;
	}

	
	/**
	 * Switches the stream between realtime and alarm playback with a SET_PARAMETER request and
	 * hands the frame range to the stream manager; VideoSwtich runs it on its own thread through
	 * ProcessCmdThread.
	 */
	public boolean RtspSetParam(String strStreamType)
	{		
		SuspendThread();
		
		boolean bSucess = false;
		try {
			// Waits 1000 after parking before sending anything.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			
		}
		
		// Only "alarm" and "realtime" are accepted.
		if(!strStreamType.equals(STREAM_TYPE_ALARM) && !strStreamType.equals(STREAM_TYPE_REALTIME))
		{
			TRACE_DEBUG("RtspSetParam para illegal\n");
			ResumeThread();
			bSucess = false;
		}
		else if( m_rtspSocket == null)
		{
			TRACE_DEBUG("RtspSetParam Failed m_rtspSocket == null\n");
			ResumeThread();
			bSucess = false;
		}
		else if (m_nSockMode == TCP_MODE)		
		{
			int nSvrState;
			String 	strURL = "rtsp://" + m_strMonitorIp + ":" + m_nMonitorRtspPort + "/"
					+ m_strRandom + "-" + m_uRtcpSessionId+".264";

			if (!m_rtspSocket.replaceSocket(m_tcpRtcpSocketChl))
			{
				ResumeThread();	
				bSucess = false;
			}
			else if ((!m_rtspSocket.m_bConnected) && (m_strConnectType.equals(CLIENT_MONITOR_DIRECT) || (m_strConnectType.equals(CLIENT_MONITOR_TRANSIT)))
					&& !m_rtspSocket.connect(m_strMonitorIp,m_nMonitorRtspPort))
			{
				TRACE_DEBUG("connect monitor:"+m_strMonitorIp+",rtcpPort ="+m_nMonitorRtspPort+" failed\n");
				ResumeThread();
				bSucess = false;
			}
			else if (m_rtspSocket.formatSetParamReqHead(strURL,strStreamType)==null)
			{
				TRACE_DEBUG("Format SetParam failed!");
				ResumeThread();
				bSucess = false;
			}
			else
			{
				// The request copy in pRequest is read but not used further.
				byte[] pRequest = new byte[1024];
				m_rtspSocket.getReqHead(pRequest,1024);	
				
				try {
					if (!m_rtspSocket.sendReqHead(null,0))
					{
						TRACE_DEBUG("Send rtsp SetParam Request Failed !");
						ResumeThread();
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ResumeThread();
					return false;
				}			
	
				nSvrState = m_rtspSocket.getServerState();							
				if (200 != nSvrState)
				{
					System.out.println("[RtspSetParam] Failed nSvrState:"+nSvrState);
					// A 404 adds another 1000 wait before returning false.
					if (404 == nSvrState)
					{
						System.out.println("[RtspSetParam] Monitor isn't On line, sleep 1S !");
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					ResumeThread();
					bSucess = false;
				}
				else
				{
					System.out.println(System.currentTimeMillis()+","+"######[RtspSetParam]200 OK!");
			
					// Content-Length must be present and an integer; its value is only logged.
					String strValue = m_rtspSocket.getField("Content-Length");
					if (strValue == null)
					{
						System.out.println("[RtspSetParam] Content-Length is empty!");
						ResumeThread();
						bSucess = false;								
						
					}
					else
					{
						int  nFileSize;
						try {
							nFileSize = Integer.parseInt(strValue);																		
						} catch (NumberFormatException e) {
							System.out.println("[RtspSetParam]The Content-Length field is not a Integer!");
							ResumeThread();
							return false;
						}
						System.out.printf("[RtspSetParam]nFileSize=%d\n", nFileSize);	
															
						String strEchoBuff = m_rtspSocket.getResponseBytes();	
						System.out.println("[RtspSetParam] rcv=\n"+strEchoBuff);								
						
						if (strStreamType.equals(STREAM_TYPE_ALARM))
						{
							// Alarm replies must carry both frame lines; otherwise the alarm
							// failure value is logged and the call fails. From these lines
							// nFirstFrame and nTotalFrame go to VideoSwitch.
							String szTotalFrame = CGlobalFun.GetFieldLine(strEchoBuff,"video-frame-number");
							String szFirstFrame = CGlobalFun.GetFieldLine(strEchoBuff,"video-frame-begin-seq");
							if (null == szTotalFrame || null == szFirstFrame)
							{
								String szAlarmFieldValue = CGlobalFun.GetRtspFiledValue(strEchoBuff,"alarm failed");
								System.out.println("Can't switch Alarm PreRecord! alarmValue="+szAlarmFieldValue);
								ResumeThread();
								return false;
							}
							int  nTotalFrame = CGlobalFun.GetRtspFiledValueLng(szTotalFrame,"video-frame-number");
							int  nFirstFrame = CGlobalFun.GetRtspFiledValueLng(szFirstFrame,"video-frame-begin-seq");
							TRACE_DEBUG(strStreamType+",nTotalFrame="+nTotalFrame+",nFirstFramNo = "+nFirstFrame+"\n");
							m_pRtpstreamMg.VideoSwitch(strStreamType,nFirstFrame,nTotalFrame);
						}
						else if (strStreamType.equals(STREAM_TYPE_REALTIME))
						{
							// In the realtime case the result is that of VideoSwitch with a zero
							// frame range.
							bSucess = m_pRtpstreamMg.VideoSwitch(strStreamType,0,0);
						}
						// SET_PARAMETER is stored only after a 200 reply with a usable
						// Content-Length.
						m_iCurRtspState = SET_PARAMETER;
						ResumeThread();
					}							
												
				}	//===end of 200  ok ===============
			}
					
		}
		else if (m_nSockMode == UDP_MODE)
		{

			TRACE_DEBUG("udp mode unsupport....");
			ResumeThread();
			bSucess = false;
		}
		else
		{
			ResumeThread();
			bSucess = false;
		}
		return bSucess;
	}
	
	/**
	 * Maps 1 to realtime and 0 to alarm and runs RtspSetParam on a new thread; true means only
	 * that the thread was started, not that the switch succeeded.
	 */
	public boolean VideoSwtich(int nType)
	{
		String strStreamType;
		
		if (nType == 1)
		{
			strStreamType =	CRtspManger.this.STREAM_TYPE_REALTIME;
		}
		else if ( nType == 0)
		{
			strStreamType = CRtspManger.this.STREAM_TYPE_ALARM;
		}
		else
		{
			TRACE_DEBUG("VideoSwtich 参数不合\ufffd?nType = "+nType+"\n");
			return false;
		}
		// The constructor starts the thread itself; no reference is kept.
		new ProcessCmdThread(this, SET_PARAMETER , strStreamType);
		return true;
	}

	
	/**
	 * Carries one command and its parameter to a new thread so that the caller does not block on
	 * the 1000 wait and the network round trip.
	 */
	private class ProcessCmdThread implements Runnable
	{
		private CRtspManger pRtsp;
		private int icmd;
		private String strcmdParam;
		public ProcessCmdThread(CRtspManger inpRtsp,int inCmd,String inCmdParam)
		{
			pRtsp = inpRtsp;
			icmd = inCmd;
			strcmdParam = inCmdParam;
			new Thread(this).start();
		}
		public void run()
		{
			if (pRtsp != null)
			{
				pRtsp.ProcessCmd(icmd, strcmdParam);
			}				
			else
			{
				TRACE_DEBUG("ProcessCmdThread Failed\n");
			}
		}
	}
	
	/**
	 * SET_PARAMETER is the only command handled; any other is logged and dropped.
	 */
	public void ProcessCmd(int nCmd, String cCmdParam)
	{
		switch(nCmd)
		{
		case SET_PARAMETER:
		{
			RtspSetParam(cCmdParam);
			break;
		}
		default:
			TRACE_DEBUG("ProcessCmdm,UnSupport Cmd ="+nCmd+"\n");
			break;
		}
	}
	/**
	 * Rejects a null command and then forwards it to RtspSetParam_Ptz_Asyn on the caller's thread.
	 */
	public boolean PtzControl(String strCmdHex,int nSource)
	{
		if(strCmdHex == null)
		{
			TRACE_DEBUG("PtzControl() failed" + "," + "strCmdHex="+strCmdHex+"\n");
			return false;
		}
		if (TEARDOWN == m_iCurRtspState)
		{
			TRACE_DEBUG("PtzControl failed CurSate=TEARDOWN\n");
		}
		
		return RtspSetParam_Ptz_Asyn(strCmdHex ,nSource);
	}
	

	/**
	 * Sends a ptz-control SET_PARAMETER through sendReq_withoutBack; unlike the PLAY and PAUSE
	 * paths, no server status is read, and true means the send call reported success.
	 */
	public boolean RtspSetParam_Ptz_Asyn(String strPtzCmdHex,int chn)
	{
		SuspendThread();
		
		boolean bSucess = false;
		// An empty command returns false with nothing sent.
		if(0 == strPtzCmdHex.length())
		{
			TRACE_DEBUG("RtspSetParam_Ptz null cmd\n");
			ResumeThread();		
			
		}
		else
		{
			String szURL;

			// For strPtzCmdHex "A1B2" and chn 1 the body is "command: ptz-control\r\nchan:
			// 1\r\nlength: 4\r\ncontent: A1B2"; length counts the characters of the hex string.
			String szCmd = "command: ptz-control\r\nchan: "+chn+"\r\nlength: "+strPtzCmdHex.length()+"\r\ncontent: "+strPtzCmdHex;
			if( m_rtspSocket == null)
			{
				TRACE_DEBUG("RtspSetParam_Ptz Failed m_rtspSocket == null\n");
				ResumeThread();	
				
			}
			else if (m_nSockMode == TCP_MODE)
			{
				szURL = "rtsp://" + m_strMonitorIp + ":" + m_nMonitorRtspPort + "/"
						+ m_strRandom + "-" + m_uRtcpSessionId+".264";
				if (!m_rtspSocket.replaceSocket(m_tcpRtcpSocketChl))
				{
					ResumeThread();	
				}
				else if ((!m_rtspSocket.m_bConnected) &&(m_strConnectType.equals(CLIENT_MONITOR_DIRECT) || (m_strConnectType.equals(CLIENT_MONITOR_TRANSIT)))
						&& !m_rtspSocket.connect(m_strMonitorIp,m_nMonitorRtspPort))
				{
					TRACE_DEBUG("connect monitor "+m_strMonitorIp+",rtcp port ="+m_nMonitorRtspPort+" failed\n");
					ResumeThread();	
				}
				else if (m_rtspSocket.formatSetParamReqHead_ptz(szURL, szCmd)==null)
				{
					TRACE_DEBUG("Format SetParam failed \n");
					ResumeThread();
				}
				else
				{
					byte[] pRequest= new byte[1024];
					m_rtspSocket.getReqHead(pRequest,1024);	
					TRACE_DEBUG(pRequest+"\n");
					try {
						if (!m_rtspSocket.sendReq_withoutBack(null,0))
						{									
							ResumeThread();	
							return false;
						}
						bSucess = true;
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The state becomes SET_PARAMETER even when the send threw, as long as it did
					// not return false.
					m_iCurRtspState = SET_PARAMETER;								
					ResumeThread();													
				}
				
			}
			else if (m_nSockMode == UDP_MODE)
			{

				TRACE_DEBUG("udp mode unsupport...");
				ResumeThread();	
			}
			else
			{
				ResumeThread();				
			}
		}
		
		return bSucess;
	}
	
	/**
	 * Sends a chan-set SET_PARAMETER with resolution, frame rate and bit rate in the same way as
	 * the PTZ request, with no status check on the reply.
	 */
	public boolean SetChan(int nchn,int nImgQulity,int nFrameRate,int nBitRate)
	{
		SuspendThread();
		
		boolean bSucess = false;
		String strImgQuality = "";
		// A negative quality becomes 0 (qcif); 1 is cif and 2 is d1; any value above 2 leaves the
		// resolution empty.
		if(nImgQulity < 0)
			nImgQulity = 0;
		if(nImgQulity == 0)
			strImgQuality = "qcif";
		else if(nImgQulity == 1)
			strImgQuality = "cif";
		else if(nImgQulity == 2)
			strImgQuality = "d1";
		
		// Negative frame rate and bit rate fall back to 5 and 96.
		if(nFrameRate < 0)
			nFrameRate = 5;
		if(nBitRate < 0)
			nBitRate = 96;
		
		// For SetChan(1, 1, 15, 256) this gives
		// "chan=1&img-resolution=cif&frame-rate=15&bits-rate=256&end", 57 characters, so the
		// length line reads 57.
		String cmd_buf = "chan="+nchn+"&img-resolution="+strImgQuality.trim()+"&frame-rate="+nFrameRate+"&bits-rate="+nBitRate+"&end";
		int nLen = cmd_buf.length();
		
		String szURL;

		String szCmd = "command: chan-set\r\nlength: "+nLen+"\r\ncontent: "+cmd_buf.trim();
		if( m_rtspSocket == null)
		{
			TRACE_DEBUG("RtspSetParam_Ptz Failed m_rtspSocket == null\n");
			ResumeThread();	
		}
		else if (m_nSockMode == TCP_MODE)
		{
			szURL = "rtsp://" + m_strMonitorIp + ":" + m_nMonitorRtspPort + "/"
					+ m_strRandom + "-" + m_uRtcpSessionId+".264";
			if (!m_rtspSocket.replaceSocket(m_tcpRtcpSocketChl))
			{
				ResumeThread();		
			}
			else if ((!m_rtspSocket.m_bConnected) &&(m_strConnectType.equals(CLIENT_MONITOR_DIRECT) || (m_strConnectType.equals(CLIENT_MONITOR_TRANSIT)))
					&& !m_rtspSocket.connect(m_strMonitorIp,m_nMonitorRtspPort))
			{
				TRACE_DEBUG("connect monitor "+m_strMonitorIp+",rtcp port ="+m_nMonitorRtspPort+" failed\n");
				ResumeThread();	
			}
			else if (m_rtspSocket.formatSetParamReqHead_ptz(szURL, szCmd)==null)
			{
				TRACE_DEBUG("Format SetParam failed \n");
				ResumeThread();
			}
			else
			{
				byte[] pRequest= new byte[1024];
				m_rtspSocket.getReqHead(pRequest,1024);	
				TRACE_DEBUG(pRequest+"\n");
				try {
					if (!m_rtspSocket.sendReq_withoutBack(null,0))
					{									
						ResumeThread();	
						return false;
					}
					bSucess = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				m_iCurRtspState = SET_PARAMETER;								
				ResumeThread();			
			}
			
		}
		else if (m_nSockMode == UDP_MODE)
		{

			TRACE_DEBUG("udp mode unsupport...");
			ResumeThread();	
			bSucess = false;
		}
		else
		{
			ResumeThread();	
			bSucess = false;
		}
	
		return bSucess;
	}
}
