/*
 * Drives an RTSP client exchange over one non-blocking SocketChannel whose key sits in the shared
 * rtsp Selector from Select. The usual order is connect or setSocket, then a format method that
 * calls initData and stores the zero-terminated request in m_requestHead, then sendReqHead to
 * write it and block until the header's blank line, then getServerState, getField or
 * getResponseLine to read the copy kept in m_responseHead. Each read or write arms OP_READ or
 * OP_WRITE around one select only and clears it afterward. Because the selector is shared, each
 * select drains every ready key, other sockets' included.
 */
package com.Talvatro;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;

public class RtspSocket {
	
	/**
	 * Size of both header buffers and of each read chunk; a stored header is cut to one less than
	 * this so a terminating zero still fits.
	 */
	public final int BUFF_SIZE = 1024;
	/**
	 * Upper bound on an explicit request length in sendReq_withoutBack.
	 */
	public final int MAX_HEAD_SIZE = 1024; 
	
	/**
	 * Method codes; the format methods also write them out as the CSeq value, so a PLAY request
	 * carries CSeq 4.
	 */
	public static final int OPTION       	  = 1;
    public static final int DESCRIBE      	  = 2;
    public static final int SETUP         	  = 3;
    public static final int PLAY          	  = 4;
    public static final int PAUSE         	  = 5;
    public static final int SET_PARAMETER     = 6;
    public static final int TEARDOWN     	  = 7;
	
	/**
	 * Set only by a successful connect and cleared by closeSocketChl and dtor; receive,
	 * sendReq_withoutBack and getLocalIp refuse to work while it is false.
	 */
	public boolean m_bConnected; 
	int m_iPort = 80;	
	/**
	 * Zero-terminated request text built by the format methods; sendReq_withoutBack sends it when
	 * given a length of 0.
	 */
	protected byte[] m_requestHead = new byte[BUFF_SIZE];  
	protected byte[] m_responseHead = new byte[BUFF_SIZE];

	String m_strIp;
	/**
	 * Read cursor into m_responseHead for getResponseLine, wound back to 0 once the header is used
	 * up.
	 */
	int m_iCurResponseLineIdx;
	/**
	 * -1 until getResponseHeader stores a header, which makes getResponseLine return -1 straight
	 * away.
	 */
	int m_iResponseHeadSize = -1;
	
	/**
	 * True once a full header has arrived; initData clears it, so each new request starts a fresh
	 * read.
	 */
	boolean m_bGetResponseHead;
	
	/**
	 * Timeouts in milliseconds for Selector.select; initData resets them to 20 and 10, not to
	 * these starting values.
	 */
	int m_iSndTmout = 25;
	int m_iRcvTmout = 25;
	
	SocketChannel m_socketChl;
	/**
	 * Key of m_socketChl in the shared rtsp selector.
	 */
	SelectionKey m_SK;	
	
	/**
	 * Adopts an existing channel: it is registered for OP_READ and that interest is cleared at
	 * once, leaving a key that selectRcv and sendBlock arm per call. Returns false for null or for
	 * a closed channel (which is then closed and both fields nulled), and true with no change for
	 * the current channel. The channel must be non-blocking for register to succeed, and
	 * m_bConnected is not set here.
	 */
	public boolean setSocket(SocketChannel aSocketChl) {
		
		boolean bRet = true;
		
		if (aSocketChl == null) {
			bRet = false;
		}
		else if(aSocketChl == m_socketChl) {

		}
		else {
			
			m_socketChl = aSocketChl;
			
			try {
				m_SK = m_socketChl.register(Select.get(Select.rtsp), SelectionKey.OP_READ);
				m_SK.interestOps(m_SK.interestOps() & ~SelectionKey.OP_READ);							
			} 
			catch (ClosedChannelException e) {			
				e.printStackTrace();
				try {
					m_socketChl.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				} 
				m_socketChl = null;
				m_SK = null;
				bRet = false;
			}			
		}
		
		return bRet;
	}

	/**
	 * Closes the current channel and swaps in the given one, returning false only for null. Unlike
	 * setSocket it registers nothing and leaves m_SK and m_bConnected as they were.
	 */
	public boolean replaceSocket(SocketChannel aSocketChl) {

		boolean bRet = true;
		
		if (aSocketChl == null) {
			bRet = false;
		}
		else if(aSocketChl == m_socketChl) {

		}
		else {
			try {
				if (m_socketChl != null)
					m_socketChl.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			m_socketChl = aSocketChl;
		}
		
		return bRet;
	}


	/**
	 * Opens a non-blocking channel if none exists and registers it for OP_CONNECT on the shared
	 * selector, which reuses the key if the channel is already registered. An immediate connect
	 * returns true; otherwise one select waits up to aConnectTmOut ms, and finishConnect completes
	 * the connect if the key is connectable. The finally block strips OP_CONNECT in every outcome,
	 * and an IOException closes and nulls the channel.
	 */
	public boolean connect(String aIp, int aPort, int aConnectTmOut) {
		
		m_iPort = aPort;
		m_strIp = aIp;
				
		try {
			if (m_socketChl == null) {
				m_socketChl = SocketChannel.open();
				m_socketChl.configureBlocking(false);
			}
			m_SK = m_socketChl.register(Select.get(Select.rtsp), SelectionKey.OP_CONNECT);
			InetSocketAddress remoteSockAddr = new InetSocketAddress(aIp, aPort);

			if (m_socketChl.connect(remoteSockAddr)) {
				m_bConnected = true;
				return true;
			}
			
			if (Select.get(Select.rtsp).select(aConnectTmOut) > 0) {
				
				// Ready keys of other sockets on this selector are removed here too, so their
				// readiness is lost until their next select.
				Iterator<SelectionKey> iter = Select.get(Select.rtsp).selectedKeys().iterator();
				while (iter.hasNext()) {	
					SelectionKey sk = iter.next();					
					iter.remove();
					
					if (sk == m_SK) {
						if (sk.isConnectable()) {
							if (m_socketChl.finishConnect())
								m_bConnected = true;
						}
					}							
				}		
			}
		} 
		catch (IOException e) {		
			e.printStackTrace();
			if (m_socketChl != null) {
				try {
					m_socketChl.close();				
				} catch (IOException e1) {
										
				}				
				m_socketChl = null;
			}			
		}
		finally {

			if (m_SK != null && m_SK.isValid())
				m_SK.interestOps(m_SK.interestOps() & ~SelectionKey.OP_CONNECT);
			
		}		
		
		// Also false on timeout; the pending channel is then closed, so a retry opens a new one.
		if (!m_bConnected)
			closeSocketChl();
		return m_bConnected;
	}
	
	/**
	 * Connects with a 10000 ms timeout.
	 */
	public boolean connect(String aIp, int aPort) {
		
		return connect(aIp, aPort, 10000);
	}
	
	
	/**
	 * Closes and forgets the channel; m_SK is kept, and its key turns invalid once the channel
	 * closes.
	 */
	public void dtor() {
		
		try {
			if (m_socketChl != null)
				m_socketChl.close();
		} catch (IOException e) {	
			e.printStackTrace();
		}
		
		m_socketChl = null;
		m_bConnected = false;
			
	}
	
	/**
	 * Resets per-request state before each format method builds a request, including the stored
	 * address and the parsed header; the channel and key are untouched.
	 */
	public void initData() {
		
		m_iPort = 80;
		
		Arrays.fill(m_requestHead, (byte)0);
		Arrays.fill(m_responseHead, (byte)0);
		
		m_strIp = null;
		m_iCurResponseLineIdx = 0;
		m_iResponseHeadSize = -1;
		
		m_bGetResponseHead = false;
		
		m_iRcvTmout = 20;
		m_iSndTmout = 10;
	}

	//阻塞模式,默认提供一个超时
	public int selectSnd(byte[] aSndBuff, int aSndLen, int aTmOut) throws IOException {
		
		int iTotalSentBytes;
		int iPerSentBytes;
		
		iTotalSentBytes = 0;
		
		// Repeats sendBlock from the first unsent byte until aSndLen bytes are out. A timed-out
		// round returns 0 and the loop just tries again, while a negative result makes the whole
		// call return -1. Example: 300 bytes written as 200 then 100 returns 300.
		do {
			
			iPerSentBytes = sendBlock(aSndBuff, iTotalSentBytes, aSndLen - iTotalSentBytes, aTmOut);
		
			if (iPerSentBytes < 0) {			
				iTotalSentBytes = -1;
				break;
			}
			else {
				iTotalSentBytes += iPerSentBytes;
			}			
			
		}while(iTotalSentBytes < aSndLen);
		
		return iTotalSentBytes;
	}
			
	/**
	 * Arms OP_WRITE, waits up to aTmOut ms and writes once from offset if this socket's key is
	 * writable. It returns the byte count, or 0 when nothing became writable. OP_WRITE is removed
	 * in the finally block, so the key does not stay armed after an exception.
	 */
	protected int sendBlock(byte[] aSndBuff, int offset, int aSndLen, int aTmOut) throws IOException {
		
		int len = 0;
				
		m_SK.interestOps(m_SK.interestOps() | SelectionKey.OP_WRITE );
		
		try {
			
			if (Select.get(Select.rtsp).select(aTmOut) > 0){
				
				Iterator<SelectionKey> iter = Select.get(Select.rtsp).selectedKeys().iterator();
				SelectionKey sk;
			
				while (iter.hasNext()) {	
					sk = iter.next();					
					iter.remove();		    	
					if (sk == m_SK && sk.isWritable()) {

						len = m_socketChl.write(ByteBuffer.wrap(aSndBuff, offset, aSndLen));
						
						break;
					}
				}				
			}
		}
		finally {
			
			m_SK.interestOps(m_SK.interestOps() & ~SelectionKey.OP_WRITE);
		}
				
		return len;		
	}

	//非阻塞模式	
	public int receive(byte[] aRcvBuff, int aLen) throws IOException {
		
		int rcvLen;
		
		if (!m_bConnected) {
			rcvLen = -1;
		}
		else {
			
			// Reads directly without selecting. A result of 0, which a non-blocking channel gives
			// when nothing is pending, closes the channel just like end of stream.
			ByteBuffer bytesBuff = ByteBuffer.wrap(aRcvBuff, 0, aLen);
			rcvLen = m_socketChl.read(bytesBuff);
			 
			if (rcvLen <= 0) {
				System.out.println("RtspSocket receive failed!");
				closeSocketChl();
			}
		}
		
		return rcvLen;	
	}
	
	/**
	 * Used after failed reads and connects; afterwards selectRcv finds the cancelled key and
	 * returns -1.
	 */
	public void closeSocketChl() {
		
		try {
			if (m_socketChl != null)
				m_socketChl.close();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
		m_socketChl = null;
		m_bConnected = false;
	}
	
	/**
	 * Reads with m_iRcvTmout, the same as the two-argument selectRcv.
	 */
	public int selectRcv_switch(byte[] aRcvBuff, int aLen) throws IOException {

		return selectRcv(aRcvBuff, aLen, m_iRcvTmout);
		
	}
	
	public int selectRcv(byte[] aRcvBuff, int aLen) throws IOException {
		
		return selectRcv(aRcvBuff, aLen, m_iRcvTmout);
	}
	
	/**
	 * Arms OP_READ, waits up to aTmOut ms, reads once into aRcvBuff[0..aLen) if this socket's key
	 * is ready, then disarms. Returns the byte count, 0 on timeout, and -1 at end of stream or
	 * whenever the key has become invalid, for example after closeSocketChl. A timeout of 0 makes
	 * select wait without limit.
	 */
	public int selectRcv(byte[] aRcvBuff, int aLen, int aTmOut) throws IOException {
		
		int len = 0;
		
		if (m_SK.isValid())
			m_SK.interestOps(m_SK.interestOps() | SelectionKey.OP_READ);	
		
		try {
			
			int iEventNum = Select.get(Select.rtsp).select(aTmOut);
			System.out.println("[Rtsp.selectRcv]iEventNum=" + iEventNum + ",rcvTmOut=" + aTmOut);
			if (iEventNum > 0) {
				
				Iterator<SelectionKey> iter = Select.get(Select.rtsp).selectedKeys().iterator();
				SelectionKey sk;
				
				while (iter.hasNext()) {						
					sk = iter.next();					
					iter.remove();
										
					if (sk == m_SK && sk.isReadable()) {
						ByteBuffer bytesBuff = ByteBuffer.wrap(aRcvBuff, 0, aLen);
						len = m_socketChl.read(bytesBuff);						
					}				
				}							
			}		
		}
		finally {
			if (m_SK != null) {
				if (m_SK.isValid())
					m_SK.interestOps(m_SK.interestOps() & ~SelectionKey.OP_READ);
				else 
					len = -1;
			}
		}
		
		return len;
	}
	

	/**
	 * Retries non-blocking writes with a 10 ms sleep between them until aLen bytes have gone, with
	 * no timeout, and then returns aLen.
	 */
	private int sendData(byte[] aBytesBuff, int aLen) throws Exception {
		
		int iTotalSentBytes;
		int iPerSentBytes;
		
		iTotalSentBytes = 0;
		
		while (iTotalSentBytes < aLen) {

			ByteBuffer bytesBuffer = ByteBuffer.wrap(aBytesBuff, iTotalSentBytes, aLen - iTotalSentBytes);
			iPerSentBytes = m_socketChl.write(bytesBuffer);			
			
			if (iTotalSentBytes == aLen)
				break;
			
			Thread.sleep(10);
			
			iTotalSentBytes += iPerSentBytes;
			
		}
		
		return iTotalSentBytes;		
	}	
	
	/**
	 * Sends aSndBuff, or m_requestHead for the length GF.strlen reports when aLen is 0, without
	 * waiting for a reply. Returns false when not connected, when aLen exceeds MAX_HEAD_SIZE, or
	 * when nothing was sent.
	 */
	public boolean sendReq_withoutBack(byte[] aSndBuff, int aLen) throws Exception {
		
		int nSent;
		
		if (!m_bConnected || MAX_HEAD_SIZE < aLen) 
			return false;

		nSent = sendData(aLen == 0 ? m_requestHead : aSndBuff, aLen == 0 ? GF.strlen(m_requestHead) : aLen);
		
		System.out.printf("RtspSocket: sendReq_withoutBack nSent=%d,needSend=%d\n", nSent, aLen == 0 ? GF.strlen(m_requestHead) : aLen);
		if (nSent <= 0) {
			System.err.println("RtspSocket: sendReq_withoutBack failed!");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Parses the three-digit status code at bytes 9 to 11 of the stored header; for the status
	 * line RTSP/1.0 200 OK this gives 200. Returns -1 when no header is stored or those bytes are
	 * not a number.
	 */
	public int getServerState() {
		
		int num=-1; 	   
	    String number;

	    if (!m_bGetResponseHead) {
	    	return -1;
	    }
	    
	    number = new String(m_responseHead, 9, 3);	
    		
		try {		  			 
			
			num = Integer.parseInt(number);
			
		} catch (NumberFormatException e) {
			System.out.println("The state isn't a Integer!");
		}
		
		return num;
	}
	
	/**
	 * Returns the trimmed text after the first occurrence of aSession plus a colon, up to the next
	 * CRLF; for a line Session: 1234 the name Session gives 1234. The match is case-sensitive, and
	 * Rtsp/1.0 is searched without a colon. Returns null when no header is stored or the name is
	 * absent.
	 */
	public String getField(String aSession) {
		   
		if (!m_bGetResponseHead) {
			return null;
		}
		
		    StringBuffer sb = new StringBuffer(aSession);
		    if (!sb.toString().equals("Rtsp/1.0"))
		    	sb.append(":");
		    String strResponse = new String(m_responseHead, 0, GF.strlen(m_responseHead));		    
		    int nPos = strResponse.indexOf(sb.toString()); 
		    
		    if (-1 == nPos) {
		    	return null;
		    }
		    
		    nPos += sb.length();
		    int nCr = strResponse.indexOf("\r\n", nPos);		   
		    
		    return strResponse.substring(nPos, nCr).trim();
	}
	
    /**
     * Copies the next stored header line, including its trailing newline, into aByteBuff and
     * returns its length; a line longer than aLen is split across calls. After the last byte it
     * returns -1 once and resets the cursor, so the next call starts again at the first line.
     */
    public int getResponseLine(byte[] aByteBuff, int aLen) {
    	
    	if (m_iResponseHeadSize > m_iCurResponseLineIdx) {
    		byte c;
    		int idx = 0;
    		
    		do {
    			c = m_responseHead[m_iCurResponseLineIdx++];    			
    			aByteBuff[idx++] = c;
    			
    			if (c == '\n')
    				break;
    			
    			else if (m_iCurResponseLineIdx >= m_iResponseHeadSize)
    				break;
    			else if (idx >= aLen)
    				break;

    		}while(true);
    		
    		return idx;
    	}
    	
    	m_iCurResponseLineIdx = 0;
    	
    	return -1;
    }
    
	
	//阻塞模式
	public String getResponseHeader() throws IOException {
		
		boolean bEndResponse;
		
		StringBuffer sb = new StringBuffer(BUFF_SIZE);
		
		if (!m_bGetResponseHead) {
			
			byte[] byteBuff = new byte[BUFF_SIZE];
			
			bEndResponse = false;
			// Keeps selecting until the gathered text holds a blank line. Timeouts return 0 and
			// just loop, so this blocks until the header ends, the stream ends or the key is
			// closed. Bytes after the blank line in the last read stay in the result.
			while (!bEndResponse) {
				int nRecv = selectRcv(byteBuff, BUFF_SIZE);
				
				if (nRecv < 0) {
					System.out.println("RtspSocket.getResponseHeader Failed");
					closeSocketChl();
					return null;
				}
				
				String strRcv = new String(byteBuff, 0, nRecv);
				sb.append(strRcv);
				
				if (-1 != sb.indexOf("\r\n\r\n")) {
			    	bEndResponse = true;
					m_bGetResponseHead = true;
				}
			}	
		} else {
			// Already received, so the text is rebuilt from the stored copy instead of being read
			// again.
			sb.append(getResponseBytes());
		}
		
		byte[] headBytes = sb.toString().getBytes();
		// Only the stored copy is cut to fit the buffer with its terminating zero; the returned
		// string is not cut.
		int iHeadLen = Math.min(headBytes.length, m_responseHead.length - 1);
		System.arraycopy(headBytes, 0, m_responseHead, 0, iHeadLen);
		m_responseHead[iHeadLen] = 0;
		m_iResponseHeadSize = iHeadLen;
		
		return sb.toString();
	}
	
	public String getResponseBytes() {
		
		return new String(m_responseHead, 0, GF.strlen(m_responseHead));		   
	}
	

	
	/**
	 * Only PLAY builds a request: it stores the request in m_requestHead and returns it, with CSeq
	 * 4 and a Transport line naming aMyIp and aMyPort over tcp. Every other code returns null and
	 * leaves m_requestHead zeroed by initData.
	 */
	public String formatReqHead(int aMethodType, String aStrUrl, int aSession, String aMyIp, int aMyPort) {
		
		initData();
		
		StringBuffer sb = new StringBuffer(BUFF_SIZE);
		
		String strMethod = null;
		
		switch (aMethodType) {

		case DESCRIBE:
		case SETUP:
		case OPTION:
			break;
			
		case PLAY:
			
			strMethod = "PLAY ";
			sb.append(strMethod);
			sb.append(aStrUrl);
			sb.append(" RTSP/1.0");
			sb.append("\r\n");

			sb.append("CSeq: ");
			sb.append(aMethodType);
			sb.append("\r\n");
			
			sb.append("Session: ");
			sb.append(aSession);
			sb.append("\r\n");
			
			if (aMethodType == PLAY) {
				sb.append("Transport: ip=");
				sb.append(aMyIp);
				sb.append("; port=");
				sb.append(aMyPort);
				sb.append("; protocol=tcp\r\n");  
			}			
			sb.append("User-Agent: Explorer(Android 2.2)\r\n");  
			sb.append("\r\n");
			
			// Copies as many bytes as the string has chars, which match for ASCII text; a request
			// of 1024 chars or more does not fit with its terminating zero and throws.
			System.arraycopy(sb.toString().getBytes(), 0, m_requestHead, 0, sb.toString().length());
			m_requestHead[sb.toString().length()] = 0;
			
			strMethod = sb.toString();
			
		default:
			break;
		}
		
		return strMethod;
	}
	

	/**
	 * The same PLAY request as formatReqHead but without the Transport line; initData first
	 * discards the header from the previous exchange.
	 */
	public String formatPlayReqHead(String aStrUrl, int aSession) {
		
		initData();
		StringBuffer sb = new StringBuffer(BUFF_SIZE);
		
		String strMethod = "PLAY ";
		sb.append(strMethod);
		sb.append(aStrUrl);
		sb.append(" RTSP/1.0\r\n");

		sb.append("CSeq: ");
		sb.append(PLAY);
		sb.append("\r\n");
			
		sb.append("Session: ");
		sb.append(aSession);
		sb.append("\r\n");
		
		sb.append("User-Agent: Explorer(Android 2.2)\r\n");  
		sb.append("\r\n");
			
		System.arraycopy(sb.toString().getBytes(), 0, m_requestHead, 0, sb.toString().length());
		m_requestHead[sb.toString().length()] = 0;

		return sb.toString();
	}
	
	
	/**
	 * TEARDOWN request with CSeq 7, stored in m_requestHead so it can be sent with a length of 0.
	 */
	public String formatTearDownReqHead(String aStrUrl, int aSession) {
		
		initData();
		StringBuffer sb = new StringBuffer(BUFF_SIZE);
		
		String strMethod = "TEARDOWN ";
		sb.append(strMethod);
		sb.append(aStrUrl);
		sb.append(" RTSP/1.0\r\n");

		sb.append("CSeq: ");
		sb.append(TEARDOWN);
		sb.append("\r\n");
			
		sb.append("Session: ");
		sb.append(aSession);
		sb.append("\r\n");
		
		sb.append("User-Agent: Explorer(Android 2.2)\r\n");  
		sb.append("\r\n");
			
		System.arraycopy(sb.toString().getBytes(), 0, m_requestHead, 0, sb.toString().length());
		m_requestHead[sb.toString().length()] = 0;

		return sb.toString();
	}
	
	
	/**
	 * PAUSE request with CSeq 5, stored the same way.
	 */
	public String formatPauseReqHead(String aStrUrl, int aSession) {
		
		initData();
		StringBuffer sb = new StringBuffer(BUFF_SIZE);
		
		String strMethod = "PAUSE ";
		sb.append(strMethod);
		sb.append(aStrUrl);
		sb.append(" RTSP/1.0\r\n");

		sb.append("CSeq: ");
		sb.append(PAUSE);
		sb.append("\r\n");
			
		sb.append("Session: ");
		sb.append(aSession);
		sb.append("\r\n");
		
		sb.append("User-Agent: Explorer(Android 2.2)\r\n");  
		sb.append("\r\n");
			
		System.arraycopy(sb.toString().getBytes(), 0, m_requestHead, 0, sb.toString().length());
		m_requestHead[sb.toString().length()] = 0;

		return sb.toString();
	}
	
	
	/**
	 * SET_PARAMETER request whose body is video-category: followed by aPara. Content-Length counts
	 * its chars, so aPara hd gives 18. A null aPara writes neither the length line nor a body,
	 * only the Content-Type line.
	 */
	public String formatSetParamReqHead(String aStrUrl, String aPara) {
		
		initData();
		StringBuffer sb = new StringBuffer(BUFF_SIZE);
		
		String strPara = "video-category: " + aPara;
		
		String strMethod = "SET_PARAMETER ";
		sb.append(strMethod);
		sb.append(aStrUrl);
		sb.append(" RTSP/1.0\r\n");

		sb.append("CSeq: ");
		sb.append(SET_PARAMETER);
		sb.append("\r\n");
			
		if (aPara != null) {
			sb.append("Content-Length: ");
			sb.append(strPara.length());
			sb.append("\r\n");
		}
		
		sb.append("Content-Type: text/parameters\r\n");
		sb.append("User-Agent: Explorer(Android 2.2)\r\n");  
		sb.append("\r\n");
		
		if (aPara != null)
			sb.append(strPara);
			
		System.arraycopy(sb.toString().getBytes(), 0, m_requestHead, 0, sb.toString().length());
		m_requestHead[sb.toString().length()] = 0;

		return sb.toString();
	}
	
	/**
	 * Like formatSetParamReqHead, but the body is aPara itself with no prefix.
	 */
	public String formatSetParamReqHead_ptz(String aStrUrl, String aPara) {
		
		initData();
		StringBuffer sb = new StringBuffer(BUFF_SIZE);	
		
		String strMethod = "SET_PARAMETER ";
		sb.append(strMethod);
		sb.append(aStrUrl);
		sb.append(" RTSP/1.0\r\n");

		sb.append("CSeq: ");
		sb.append(SET_PARAMETER);
		sb.append("\r\n");
			
		if (aPara != null) {
			sb.append("Content-Length: ");
			sb.append(aPara.length());
			sb.append("\r\n");
		}
		
		sb.append("Content-Type: text/parameters\r\n");
		sb.append("User-Agent: Explorer(Android 2.2)\r\n");  
		sb.append("\r\n");
		
		if (aPara != null)
			sb.append(aPara);
			
		System.arraycopy(sb.toString().getBytes(), 0, m_requestHead, 0, sb.toString().length());
		m_requestHead[sb.toString().length()] = 0;

		return sb.toString();
	}
	
	
	/**
	 * Copies the stored request into aBuff, capped at aMaxLen, and returns the number of bytes
	 * copied.
	 */
	public int getReqHead(byte[] aBuff, int aMaxLen) {
		
		if (aMaxLen >= GF.strlen(m_requestHead))
			aMaxLen = GF.strlen(m_requestHead);
		
		System.arraycopy(m_requestHead, 0, aBuff, 0, aMaxLen);
		
		return aMaxLen;
	}
	
	/**
	 * Sends the request, then blocks in getResponseHeader. True means a full header arrived, not
	 * that its status is a success; getServerState tells that.
	 */
	public boolean sendReqHead(byte[] aReqHead, int aLen) throws Exception {

		if (sendReq_withoutBack(aReqHead, aLen)) {

			String sResHead = getResponseHeader();
			
			if (sResHead != null) {
                
				return true;
			}
			else {
				System.err.println("Get RTSP ResponseHeader TimeOut!");
			}
		}
		
        return false;
	}	
	
	/**
	 * Reads one chunk with the given timeout into a throwaway buffer, so the data is dropped and
	 * only the count comes back: 0 on timeout, or -1 on failure or a closed channel.
	 */
	public int rcvWithTmOut(int aTmOut) {
		
		int ilRcvLen;

		if (m_socketChl == null || !m_socketChl.isOpen()) {
			System.out.println("###############Rtsp Already Closed################");
			return -1;
		}	
		
		byte[] byteBuff = new byte[BUFF_SIZE];
		
		try {
			ilRcvLen = selectRcv(byteBuff, BUFF_SIZE, aTmOut);

		} catch (IOException e) {

			e.printStackTrace();
			return -1;
		}
		
		return ilRcvLen;
	}	
	
	
	/**
	 * aType 0 sets the receive timeout; any other value sets the send timeout.
	 */
	public void setTmOut(int aTimeOut, int aType) {
		
		if (aType == 0)
			m_iRcvTmout = aTimeOut;
		else 
			m_iSndTmout = aTimeOut;
	}
	
	/**
	 * Local address of the connected channel as text, or null while m_bConnected is false.
	 */
	public String getLocalIp() {
		
		if (m_bConnected)
			return m_socketChl.socket().getLocalAddress().getHostAddress();

		return null;
	}
}
