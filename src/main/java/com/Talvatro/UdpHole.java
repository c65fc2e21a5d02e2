/*
 * Wraps one non-blocking UDP DatagramChannel used to punch a path through NAT with help from a P2P
 * server. Callers set the server with setP2pSvrInfo and call open, then call p2pMakeHole. It sends
 * session login packets to the server and waits for m_bLoginEcho, then sends heartbeats to the
 * external address stored through setExternalIp and setExternalPort until m_iHeartbeatEchoNum
 * turns positive. The echo fields and the exit flag are public volatile fields shared with other
 * threads, and this class only reads the two echo fields. Every send goes through the private
 * sendData, which retries until the whole buffer is accepted.
 */
package com.Talvatro;

import com.sydetia.p2pdef.P2pDef;
import com.sydetia.p2pdef.struct_p2p_heartbeat;
import com.sydetia.p2pdef.struct_p2p_session;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class UdpHole {
	
	private DatagramSocket m_UdpSocket;
	private DatagramChannel m_UdpSocketChl;
	public byte[] m_strRcvBuff = new byte[1024];
	private String m_strP2pSvrIp;
	private int m_iP2pSvrPort;
	/**
	 * External IPv4 address as a packed int, turned into text with P2pDef.int2String4Ipv4 before
	 * each send. A value of 0 means unknown and makes p2pMakeHole give up before punching.
	 */
	private int m_iExternalIp;
	private int m_iExternalPort;
	private final int MaxLogInTry = 5;
	/**
	 * Milliseconds between hole-punch heartbeats; the final echo check waits half of this, 500 ms
	 * by default.
	 */
	private int m_iMakeHoleIntVal = 1000;
	private int m_iMakeHoleMaxTry = 10;
	private boolean m_bCancelMakeHole;
	/**
	 * Only tested for being above zero, by p2pMakeHole and GetRandomValue; volatile so a write
	 * from another thread is seen by their polling loops.
	 */
	public volatile int m_iHeartbeatEchoNum;
	public  int m_iSessionId;
	private InetSocketAddress m_RemoteSockAddr;
	/**
	 * Receives the random string bytes in p2pMakeHole; bytes past the string's length stay zero or
	 * keep an earlier call's value.
	 */
	private byte[] m_strRandombuff = new byte[P2pDef.P2P_RANDOM_SIZE];
	public volatile boolean m_bThreadExitFlag;
	public volatile boolean m_bLoginEcho;
	private int m_iLocalPort = -1;
	
	/**
	 * -1 marks port and session id as unset; sendHeartBeatBack and isHeartBeatBack refuse to work
	 * while the session id is negative.
	 */
	public UdpHole(){
		m_iExternalPort = -1;
		m_iSessionId = -1;
		m_iP2pSvrPort = -1;
	}
	
	public DatagramChannel GetP2pSocketChl(){
		return m_UdpSocketChl;
	}
	public DatagramSocket getUdpSocket(){
		return m_UdpSocket;
	}
	public int getExternalIp() {
		return m_iExternalIp;
	}
	public void setExternalIp(int m_iExternalIp) {
		this.m_iExternalIp = m_iExternalIp;
	}
	public int getExternalPort() {
		return m_iExternalPort;
	}
	public void setExternalPort(int m_iExternalPort) {
		this.m_iExternalPort = m_iExternalPort;
	}

	public boolean open(){
		return open(0, null, 0);
	}
	/**
	 * Binds to alocalBindPort, where 0 lets the system pick a port, and keeps a remote address
	 * only when aRemoteHostIP is non-null; sendData(byte[],int) depends on that address. Returns
	 * false, starting nothing, when binding fails.
	 */
	public boolean open(int alocalBindPort, String aRemoteHostIP, int aRemotePort){
		boolean bOpened = false;
		m_UdpSocketChl = getNonBlockUdpChl(alocalBindPort);
		if (m_UdpSocketChl != null) {
			m_UdpSocket = m_UdpSocketChl.socket();
			if (aRemoteHostIP != null) {
				m_RemoteSockAddr = new InetSocketAddress(aRemoteHostIP, aRemotePort);
			}
			// Cleared before RcvThreadRunner is created, undoing a true value left by dtor or by a
			// successful p2pMakeHole.
			m_bThreadExitFlag = false;
			new RcvThreadRunner(this);
			bOpened = true;
		}
		return bOpened;
	}
	
	private DatagramChannel getNonBlockUdpChl(int aLocalPort){
		DatagramChannel udpChl = null;
		try {
			udpChl = DatagramChannel.open();
			//set non block
			udpChl.configureBlocking(false);
			// On any IOException here the half-opened channel is closed and null is returned,
			// which open reports as false.
			udpChl.socket().bind(new InetSocketAddress(aLocalPort));
		} catch (IOException e) {
			e.printStackTrace();
			if (udpChl != null){
				try {
					udpChl.close();
				} catch (IOException ex) {
				}
				udpChl = null;
			}
		}
		return udpChl;
	}
	
	public DatagramChannel getUdpChl(){
		return m_UdpSocketChl;
	}
	
	/**
	 * Raises the exit flag, waits a fixed second, then closes the socket; both socket and channel
	 * fields end up null, so open must run again before any send.
	 */
	public void dtor(){
		m_bThreadExitFlag = true;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		m_UdpSocket.close();
		m_UdpSocket = null;
		m_UdpSocketChl = null;
	}
	
	public int sendData(byte[] aByteBuff,int aLen){
		return sendData(aByteBuff, aLen, m_RemoteSockAddr);
	}
	public int sendData(byte[] aBytesBuff,int aLen,String aRemoteHostIp,int aRemoteHostPort){
		InetSocketAddress targetSocketAddr = new InetSocketAddress(aRemoteHostIp, aRemoteHostPort);
		return sendData(aBytesBuff, aLen, targetSocketAddr);
	}
	
	/**
	 * A non-blocking datagram send takes either the whole datagram or nothing, returning 0, so the
	 * loop retries every 10 ms until all aLen bytes are accepted. For example, with aLen 8, a
	 * first send of 0 and a second of 8 returns 8. An IOException returns -1 at once, and an aLen
	 * of 0 or less returns 0 without sending.
	 */
	private int sendData(byte[] aBytesBuff,int aLen,InetSocketAddress aTargetSocketAddr){
		int iTotalSentBytes = 0 ;
		while (iTotalSentBytes < aLen) {
			int i = aLen - iTotalSentBytes;
			try {
				ByteBuffer bytesBuffer = ByteBuffer.wrap(aBytesBuff, iTotalSentBytes, i);
				int iPerSentBytes = m_UdpSocketChl.send(bytesBuffer, aTargetSocketAddr);
				iTotalSentBytes += iPerSentBytes;
				if(iTotalSentBytes == aLen) {
					return iTotalSentBytes;
				} 
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
            try {
                 Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		return iTotalSentBytes;
	}
	
	public void onUdpRcv(UdpHoleRcvCallback aCallback,ByteBuffer aByteBuff, int aLen, InetSocketAddress aTargetSockedAddr) {
		aCallback.callback(aByteBuff, aLen, aTargetSockedAddr);
	}

	/**
	 * Replies with P2P_HEART_BEAT_BACK to the peer's external address; false when no session id is set yet
	 * or the heartbeat does not encode.
	 */
	public boolean sendHeartBeatBack(InetSocketAddress aTargetSocketAddr) {
		boolean bRtn = false;
		if (m_iSessionId >= 0){
			struct_p2p_heartbeat hbb = new struct_p2p_heartbeat(P2pDef.P2P_HEART_BEAT_BACK, m_iSessionId);
			byte[] tmpHBBackBuff = hbb.getBytes();
			if (tmpHBBackBuff != null) {
				int len = sendData(tmpHBBackBuff, struct_p2p_heartbeat.SIZE,
												P2pDef.int2String4Ipv4(m_iExternalIp), m_iExternalPort);
				// sendData gives back either the full length or -1 here, so only a negative result
				// counts as failure.
				if(len < 0){
					System.out.println("[Error]Send  HeartBeatBack Msg Failded!");
				}else{
					bRtn = true;
				}
			}
		}
		return bRtn;
	}
	
	/**
	 * The result is true whenever getBytes produced a buffer; a short or failed send is logged but
	 * still yields true, so the port-drift loop sees only encoding failures.
	 */
	public boolean sendHeartbeat(String strRemoteIp,int port) {
		boolean bSent = false;
		struct_p2p_heartbeat hb = new struct_p2p_heartbeat(P2pDef.P2P_HEART_BEAT, m_iSessionId);
		
		System.out.printf("Send RTCP HeartBeat to %s:%d\n", strRemoteIp,port);
		byte[] tmpHBBuff = hb.getBytes();
		if (tmpHBBuff != null) {
			int len = sendData(tmpHBBuff, struct_p2p_heartbeat.SIZE, strRemoteIp,port);
			if(len != struct_p2p_heartbeat.SIZE){
				System.err.println("[Error]Send RTCP HeartBeat Msg Failded!");
			}
			bSent = true;
		}
		return bSent;
	}
	
	/**
	 * Returns null at once unless aSessionID is non-negative, aStrRandom is non-null and
	 * setP2pSvrInfo has supplied an address and a positive port. The result is the open channel on
	 * success and null on any failure or cancel.
	 */
	public DatagramChannel p2pMakeHole(int aSessionID,String aStrRandom,int aRandom,int aPortDrift) {
		if (aSessionID < 0 || aStrRandom == null || m_iP2pSvrPort <= 0 || m_strP2pSvrIp == null){
			return null;
		}
		m_iSessionId = aSessionID;
		m_bCancelMakeHole = false;
		struct_p2p_session vP2pSession = new struct_p2p_session(P2pDef.P2P_SIGN_SESSION, m_iSessionId, aStrRandom);
		
		// Uses the platform default charset; a string longer than P2P_RANDOM_SIZE bytes makes
		// arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(aStrRandom.getBytes(), 0, m_strRandombuff, 0, aStrRandom.getBytes().length);
		
		byte[] tmpSessionBuff = vP2pSession.getBytes();
		if (tmpSessionBuff != null) {
			int i;
			// Makes up to five login sends, each followed by up to ten 400 ms waits, about 20 s at
			// most. The outer loop stops only on cancel, so once m_bLoginEcho is true the
			// remaining sends go out back to back; an echo during the first wait still gives five
			// sends in all.
			for (i = 0; i < MaxLogInTry; i++) {
				if (m_bCancelMakeHole) {
					break;
				}
				int len = sendData(tmpSessionBuff, struct_p2p_session.SIZE,m_strP2pSvrIp, m_iP2pSvrPort);
				if (len != struct_p2p_session.SIZE) {
					System.err.println("[Error]Send login Msg Failded! sendLen="+ len);
				}
				for (int j = 0; j < 10; j++) {
					if(m_bCancelMakeHole || m_bLoginEcho){
						break;
					}
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {}
				}
			}
			if(!m_bLoginEcho){
				return null;
			}
			// The external address must already be set through setExternalIp and setExternalPort
			// by the time the login echo is seen.
			if ((m_iExternalPort <= 0) || (m_iExternalIp == 0)) {
				return null;
			}
			System.out.printf("start MakeHole MaxTry=%d,Interval=%d\n",m_iMakeHoleMaxTry,m_iMakeHoleIntVal);
			// One heartbeat per try, an interval apart, until an echo arrives.
			for (i = 0; i < m_iMakeHoleMaxTry; i++) {
				if(m_bCancelMakeHole || m_iHeartbeatEchoNum > 0){
					break;
				}
				System.out.printf("Send MakeHole Msg to %s : %d,Id=%d,cmd=%d \n", P2pDef.int2String4Ipv4(m_iExternalIp),m_iExternalPort,m_iSessionId,P2pDef.P2P_HEART_BEAT);
				sendHeartbeat(P2pDef.int2String4Ipv4(m_iExternalIp), m_iExternalPort);
				try {
					Thread.sleep(m_iMakeHoleIntVal);
				} catch (InterruptedException e) {}
			}
			// Port-drift burst with no pause. k starts at 0, so aPortDrift 3 targets the external
			// port, port+1 and port+2, and 0 or less sends nothing. This loop does not check the
			// cancel flag.
			for (int k = 0; k < aPortDrift; k++) {
				if(!sendHeartbeat(P2pDef.int2String4Ipv4(m_iExternalIp), m_iExternalPort + k)){
					System.err.println("Send MakeHole Msg Failded!");
				}
			}
			// Looks twice, half an interval apart, so an echo that arrives only after the last
			// heartbeat is still caught.
			for (int j = 0; j < 2; j++) {
				if (m_bCancelMakeHole) {
					break;
				}
				if (m_iHeartbeatEchoNum > 0){
					System.out.println("MakeHole sucess !!!!!!");
					// Raises the same exit flag dtor uses and waits the same second, but hands the
					// still-open channel to the caller instead of closing it.
					m_bThreadExitFlag = true;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
					return m_UdpSocketChl;
				}
				try {
						Thread.sleep(m_iMakeHoleIntVal/2);
				} catch (InterruptedException e) {}
			}
		}
		return null;
	}
	
	public void setMakeHoleInterval(int aInterval){
		m_iMakeHoleIntVal = aInterval;
	}
	
	public void setMakeHoleMaxTry(int aMaxTry){
		m_iMakeHoleMaxTry = aMaxTry;
	}
	
	/**
	 * The login, heartbeat and final loops of p2pMakeHole test this before each send or sleep; the
	 * port-drift burst does not.
	 */
	public void setCancelMakeHole(boolean aCancel){
		this.m_bCancelMakeHole = aCancel;
	}
	
	/**
	 * Accepts only an 8-byte P2P_HEART_BEAT_BACK whose id matches the current session; false when no
	 * session is set.
	 */
	public boolean isHeartBeatBack(byte[] aBytesBuff,int aLen){
		boolean bRtn = false;
		if (m_iSessionId < 0) {
			System.err.println("p2pSessionId is not validate!");
		}else if (aLen == struct_p2p_heartbeat.SIZE) {
			struct_p2p_heartbeat hbb = new struct_p2p_heartbeat(aBytesBuff);
			if ((hbb.s_uliCmd == P2pDef.P2P_HEART_BEAT_BACK) && (hbb.s_uliID == m_iSessionId)) {
				bRtn = true;
			}
		}
		return bRtn;
	}

	public int getSessionId() {
		return m_iSessionId;
	}

	/**
	 * Copies all P2P_RANDOM_SIZE stored bytes only after an echo has been counted and when aLen is
	 * at least that size; otherwise leaves aRandomBuf untouched and returns false.
	 */
	public boolean GetRandomValue(byte[] aRandomBuf, int aLen){
		boolean bGot = false;
		if ((m_iHeartbeatEchoNum > 0) && (P2pDef.P2P_RANDOM_SIZE <= aLen)) {
			System.arraycopy(m_strRandombuff, 0, aRandomBuf, 0,m_strRandombuff.length);
			bGot = true;
		}
		return bGot;
	}
	
	public int getLocalPort() {
		m_iLocalPort = m_UdpSocket.getLocalPort();
		return m_iLocalPort;
	}
	
	public void setP2pSvrInfo(String aP2pSvrIp, int aP2pSvrPort) {
		this.m_strP2pSvrIp = aP2pSvrIp;
		this.m_iP2pSvrPort = aP2pSvrPort;
	}
	
	/**
	 * Builds a new address on each call; before setP2pSvrInfo the port is -1, so InetSocketAddress
	 * throws IllegalArgumentException.
	 */
	public InetSocketAddress getP2pSvrInfo(){
		return new InetSocketAddress(m_strP2pSvrIp, m_iP2pSvrPort);
	}
	
	public String getP2pSvrIp() {
		return m_strP2pSvrIp;
	}

	public int getP2pSvrPort() {
		return m_iP2pSvrPort;
	}
	/**
	 * Same rule as getP2pSvrInfo: an unset external port of -1 makes the constructor throw.
	 */
	public InetSocketAddress getP2pInfo(){
		return new InetSocketAddress(P2pDef.int2String4Ipv4(m_iExternalIp), m_iExternalPort);
	}
	
	public String getP2pIp(){
		return P2pDef.int2String4Ipv4(m_iExternalIp);
	}
	
	public int getP2pPort() {
		return m_iExternalPort;
	}
	
}
