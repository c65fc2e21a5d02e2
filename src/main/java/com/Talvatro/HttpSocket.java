/*
 * Drives one HTTP GET exchange over a non-blocking SocketChannel, waiting on the shared selector
 * from Select.get(Select.http) instead of blocking. Each wait adds one interest bit to the
 * channel's key, selects, handles only that key and removes the bit again in a finally block, so
 * later waits do not wake on stale events. A caller connects and builds the request with
 * formatRequestHead, which also resets the per-request state. It then calls sendRequestHead, which
 * sends the request and collects the response head into m_responseHead. getServerState, getField
 * and getResponseLine parse that stored head, receive reads further bytes, and dtor closes the
 * channel and marks the object disconnected.
 */
package com.Talvatro;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;

public class HttpSocket {
	private SocketChannel m_socketChl;
	/**
	 * Key of m_socketChl on the shared selector; it is null whenever the channel has been closed,
	 * which makes selectRcv and sendBlock return -1.
	 */
	private SelectionKey m_SK;
	private boolean m_bConnected;//	actually ,socket conn
	private String m_strIp;
	private int m_iPort;
	/**
	 * Timeouts in milliseconds handed to Selector.select; selectRcv adds 1000 to the receive one,
	 * so the default receive wait is 1010 ms.
	 */
	private int m_iSndTmOut;
	private int m_iRcvTmOut;
	public int m_iPortDrift;
	public String m_strMyPublicIp;
	//-----------------------------------------------------
	public final int MAX_HEAD_SIZE=1024;
	/**
	 * Zero-terminated copy of the last built request, so GF.strlen finds its length.
	 */
	private byte[] m_requestHead;
	/**
	 * Everything gathered by getResponseHead, zero-terminated; replaced by a larger array when the
	 * text does not fit.
	 */
	private byte[] m_responseHead;
	/**
	 * Byte count stored in m_responseHead, or -1 until getResponseHead has run; getResponseLine
	 * reads only below it.
	 */
	private int m_iResponseHeadSize;
	/**
	 * Once set, later getResponseHead calls reuse the stored bytes instead of reading the socket.
	 */
	private boolean m_bGetResponseHead;
	/**
	 * Read cursor of getResponseLine into m_responseHead.
	 */
	private int m_iCurIndex;
	
//-----------------------------------------------------
	public HttpSocket(){
		m_bConnected = false;
		m_strIp = null;
		m_requestHead = new byte[MAX_HEAD_SIZE];
		m_responseHead = new byte[MAX_HEAD_SIZE];
		m_SK = null;
		m_iPort = 80;
		m_iSndTmOut = 20;
		m_iRcvTmOut = 10;
		m_iResponseHeadSize = -1;
	}
	
	/**
	 * Returns true once the TCP connection is established, waiting at most one second for a
	 * pending connect; on failure the object ends disconnected through dtor.
	 */
	public boolean connect(String aIp,int aPort){
		boolean bRtn = false;
		if( m_bConnected ){
			dtor();
		}
		// for test
		System.out.println("[HttpSocket.connect]Ip="+aIp+",port="+aPort);
		//--------------------------------------------------
		m_iPort = aPort;
		m_strIp = aIp;
		//--------------------------------------------------
		try {
			m_socketChl = SocketChannel.open();
			m_socketChl.configureBlocking(false);
		} catch (IOException e) {
			if( m_socketChl != null ){
				try {
					m_socketChl.close();
				} catch (IOException e1) {
				}
				m_socketChl = null;
				return bRtn;
			}
		}
		//--------------------------------------------------
		try {
			if( m_socketChl == null){
				// for test
				System.out.println("m_socketChl=null");
			}
			// The key is registered before connect so that a pending connection can be waited on
			// with OP_CONNECT.
			m_SK = m_socketChl.register(Select.get(Select.http), SelectionKey.OP_CONNECT);
			// A non-blocking connect returns true only when it completes at once; otherwise
			// finishConnect below must complete it.
			m_bConnected = m_socketChl.connect(new InetSocketAddress(aIp, aPort));
			if( m_bConnected ){
				bRtn = true;
			}else{
				if( Select.get(Select.http).select(1000) > 0 ){
					Iterator<SelectionKey> iter = Select.get(Select.http).selectedKeys().iterator();
					while( iter.hasNext() ){
						SelectionKey sk = iter.next();
						// Each key must be removed from the shared selected set, or it stays there
						// and is reported again by the next select.
						iter.remove();
						if(sk == m_SK )
						{
							if( sk.isConnectable() ){
								if( m_socketChl.finishConnect() ){
									m_bConnected = true;
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			try {
				m_socketChl.close();
			} catch (IOException e1) {
			}
			m_socketChl =null;
			m_SK = null;
			e.printStackTrace();
		}finally{
			if( m_SK != null ){
				// OP_CONNECT is cleared so later read and write selects are not woken by the
				// finished connect.
				m_SK.interestOps( m_SK.interestOps() & ~SelectionKey.OP_CONNECT );
			}
		}
		if( !m_bConnected ){
			dtor();
		}
		bRtn = m_bConnected;
		return bRtn;
	}
	
	public String formatRequestHead(String aSvrIp,String aObject){
		return formatRequestHead(aSvrIp, aObject, null, null, 0, 0, 0);
	}
	
	/**
	 * Builds a GET head, copies it into m_requestHead and returns it. aFrom > 0 adds a Range
	 * header: aFrom 100 with aTo 200 gives bytes=100-200, and with aTo 0 gives the open range
	 * bytes=100-. initData also resets m_strIp and m_iPort, so getRemoteIp and getRemotePort
	 * return null and 80 afterwards.
	 */
	public String formatRequestHead(String aSvrIp,
			 String aObject,
			 String aCookie,
			 String aReferer,
			 int	aFrom,
			 int	aTo,
			 int 	aSvrType){
		//	be sure
		initData();
		//--------------------------------------------------
		StringBuffer sb = new StringBuffer(MAX_HEAD_SIZE);
		sb.append("GET ");
		sb.append(aObject);
		sb.append(" HTTP/1.1");
		sb.append("\r\n");
		sb.append("Host:");
		sb.append(aSvrIp);
		sb.append("\r\n");
		if ( aReferer != null ){
			sb.append("Referer:");
			sb.append(aReferer);
			sb.append("\r\n");
		}
		sb.append("Accept:*/*");
		sb.append("\r\n");
		sb.append("User-Agent: Explorer(Android 2.2)");
		sb.append("\r\n");
		sb.append("Connection:Keep-Alive");
		sb.append("\r\n");
		if( aCookie != null){
			sb.append("Cookie:");
			sb.append(aCookie);
			sb.append("\r\n");
		}
		if( aFrom > 0 ){
			sb.append("Range: bytes=");
			sb.append(aFrom);
			sb.append("-");
			if ( aFrom < aTo ){
				sb.append(aTo);
			}
			sb.append("\r\n");
		}
		sb.append("\r\n");
		//--------------------------------------------------
		System.arraycopy(sb.toString().getBytes(), 0, m_requestHead, 0, sb.toString().length());
		// The zero terminator marks the end for GF.strlen, so the text must be shorter than
		// MAX_HEAD_SIZE bytes.
		m_requestHead[sb.toString().length()] = 0;
		//--------------------------------------------------
		return sb.toString();
	}
	
	public byte[] getResponseByteBuff(){
		return m_responseHead;
	}
	
	/**
	 * Parses the three status digits at offset 9, just after "HTTP/1.1 ", so "HTTP/1.1 200 OK"
	 * gives 200. Returns -1 before the head is received or when the digits do not parse.
	 */
	public int getServerState(){
		int iState = -1;
		if( m_bGetResponseHead ){
			String str = new String(m_responseHead,9,3);
			// for test
			System.out.println("[HttpSocket]m_responseHead:"+new String(m_responseHead,0,GF.strlen(m_responseHead)));
			try{
				iState = Integer.parseInt(str);
			}catch(NumberFormatException e){
			}
		}
		return iState;
	}
	
	/**
	 * Returns the trimmed value from the first match of aSession followed by a colon, up to the
	 * next CRLF: Content-Length in "Content-Length: 512" gives 512. The name Http/1.1 is searched
	 * without a colon. Matching is case-sensitive; the result is null before the head is received
	 * or when the name is absent.
	 */
	public String getField(String aSession){
		String s = null;
		if( m_bGetResponseHead == true ){
			StringBuffer sb = new StringBuffer(aSession);
			if( sb.toString().equals("Http/1.1") ){
			}else{
				sb.append(":");
			}
			//--------------------------------------------------
			String strResponse = new String(m_responseHead,0,GF.strlen(m_responseHead));
			int nPos = strResponse.indexOf(sb.toString());
			if( -1 != nPos ){
				nPos += sb.length();
				int nCr = strResponse.indexOf("\r\n", nPos);
				s = strResponse.substring(nPos,nCr).trim();
			}
		}
		return s;
	}
	
	/**
	 * Copies the next line of the stored head, including its trailing LF, into aFillBuff and
	 * returns its length; a line longer than aMaxLen is split over calls. Once the stored bytes
	 * are used up it returns -1 and rewinds the cursor, so the next call starts again from the
	 * first line.
	 */
	public int getResponseLine(byte[] aFillBuff,int aMaxLen){
		if( m_iResponseHeadSize > m_iCurIndex ){
			int idx = 0,idx1 = 0;
			while(true){
				byte c = m_responseHead[m_iCurIndex++];
				aFillBuff[idx++] = c;
				++idx1;
				if( c == 0xa || 
					m_iCurIndex >= m_iResponseHeadSize || 
					idx1 >= aMaxLen ){
					break;
				}
			}
			return idx1;	// 返回已读取的字符数
		}
		m_iCurIndex = 0;
		return -1;
	}
	
	/**
	 * Reads from the socket until the condition below holds, or reuses the stored text once
	 * m_bGetResponseHead is set. Each chunk is taken up to its first zero byte, which relies on
	 * selectRcv zero-filling the buffer. Everything read is kept, so body bytes that arrived with
	 * the head are stored too. A negative read closes the connection and returns null.
	 */
	public String getResponseHead(){
		StringBuffer sb = new StringBuffer(MAX_HEAD_SIZE);
		boolean bEndResponse = false;
		if( !m_bGetResponseHead ){
			byte[] byteBuff = new byte[MAX_HEAD_SIZE];
			while( !bEndResponse ){
				int nRecv = selectRcv(byteBuff, MAX_HEAD_SIZE);
				if( nRecv < 0 ){
					System.out.println("HttpSocket.getResponseHeader Failed");
					dtor();
					return null;
				}
				String strRcv = new String(byteBuff,0,GF.strlen(byteBuff));
				sb.append(strRcv);
				// A timeout after the head ends a reply without a message body or its end tag.
				if ((-1!=sb.indexOf("\r\n\r\n") && (-1!=sb.indexOf("</TYCMSG>") || nRecv == 0)) ||
					-1!= sb.indexOf("</TCYMSG>")){
					bEndResponse = true;
					m_bGetResponseHead = true;
				}
			}//	end while
		}else{
			sb.append(new String(m_responseHead,0,GF.strlen(m_responseHead)));
		}
		//--------------------------------------------------
		byte[] head = sb.toString().getBytes();
		// The array grows to the text length plus one so the zero terminator fits: a 1500-byte
		// reply gives a 1501-byte array.
		if( head.length >= m_responseHead.length ){
			m_responseHead = new byte[head.length + 1];
		}
		System.arraycopy(head, 0, m_responseHead, 0, head.length);
		m_responseHead[head.length] = 0;
		m_iResponseHeadSize = head.length;
		//--------------------------------------------------
		return sb.toString();
	}
	
	/**
	 * Copies at most the stored request's length: a 90-byte head with aMaxLen 1024 copies and
	 * returns 90.
	 */
	public int getRequestHead(byte[] aFillBuff,int aMaxLen){
		if( aMaxLen >= GF.strlen(m_requestHead) ){
			aMaxLen = GF.strlen(m_requestHead);
		}
		System.arraycopy(m_requestHead, 0, aFillBuff, 0, aMaxLen);
		return aMaxLen;
	}
	
	/**
	 * With aLen 0 the head stored by formatRequestHead is sent; otherwise the first aLen bytes of
	 * aReqHead are sent. Returns true only if the object is connected, aLen is at most
	 * MAX_HEAD_SIZE, every byte is sent and a response head arrives.
	 */
	public boolean sendRequestHead(byte[] aReqHead, int aLen){
		boolean bRtn = false;
		if( m_bConnected && MAX_HEAD_SIZE >= aLen ){
			//	for test
			System.out.printf("[HttpSocket.sendRequestHead] size=%d,m_requestHead=%s\n", 
					GF.strlen(m_requestHead), new String(m_requestHead, 0, GF.strlen(m_requestHead)));
			//--------------------------------------------------
			if ( -1 == selectSnd((aLen == 0 ? m_requestHead : aReqHead),
					(aLen == 0 ? GF.strlen(m_requestHead) : aLen), 
					m_iSndTmOut) ){
				System.out.println("HttpSocket: sendRequestHead failed!");
			}else{
				if( getResponseHead() == null ){
					System.out.println("Get Http ResponseHeader TimeOut!");
				}else{
					bRtn = true;
				}
			}
		}
		return bRtn;
	}
	
	/**
	 * Reads straight from the channel without waiting on the selector. Any result of 0 or less,
	 * including 0 when no data is waiting yet, closes the connection through dtor.
	 */
	public int receive(byte[] aFillBuffer,int aMaxLen) throws IOException{
		int rcvLen = -1;
		if( !m_bConnected ){
			return rcvLen;
		}
		ByteBuffer byteBuff = ByteBuffer.wrap(aFillBuffer, 0, aMaxLen);
		rcvLen = m_socketChl.read(byteBuff);
		if( rcvLen <= 0 ){
			System.out.println("HttpSocket receive failed!");
			dtor();
		}
		return rcvLen;
	}
	
	public int selectRcv(byte[] aFillBuffer,int aMaxLen){
		return selectRcv(aFillBuffer, aMaxLen, m_iRcvTmOut);
	}

	/**
	 * Waits aTmOut+1000 ms for readability and reads at most aMaxLen bytes. Returns the byte
	 * count, 0 when the wait ends with nothing read, or -1 when the key is gone or an I/O error
	 * closed the channel. Selected keys of other channels on the shared selector are removed here
	 * and ignored.
	 */
	public int selectRcv(byte[] aFillBuffer,int aMaxLen,int aTmOut){
		// Zero-filling first lets callers find the end of the received text with GF.strlen.
		Arrays.fill(aFillBuffer, 0, aMaxLen,(byte) 0 );
		int len = 0;
		if ( null == m_SK || !m_SK.isValid() ){
			return -1;
		}
		//---------------------------------------------------
		m_SK.interestOps( m_SK.interestOps() | SelectionKey.OP_READ );
		//---------------------------------------------------
		try {
			int iEventNum = Select.get(Select.http).select(aTmOut+1000);
			System.out.println("[Http.selectRcv]iEventNum="+iEventNum+",rcvTmOut="+(aTmOut+1000));
			if( iEventNum > 0 ){
				Iterator<SelectionKey> iter = Select.get(Select.http).selectedKeys().iterator();
				while( iter.hasNext() ){
					SelectionKey sk = iter.next();
					iter.remove();
					//for test
					System.out.println("key equal:"+(sk == m_SK)+",read:"+sk.isReadable());
					if( sk == m_SK ){
						if ( sk.isReadable() ){
							ByteBuffer bytesBuff = ByteBuffer.wrap(aFillBuffer, 0, aMaxLen);
							len = m_socketChl.read(bytesBuff);
							if( len > 0){
								//	for test
								System.out.printf("@@@Tag, rcvLen=%d[%s]\n",len,new String(aFillBuffer,0,len));
							}
						}
					}
				}
			}//	end N > 0
		} catch (IOException e) {
			try {
				m_socketChl.close();
			} catch (IOException e1) {
			}
			m_socketChl =null;
			m_SK = null;
			len = -1;
		}finally{
			if( null != m_SK && m_SK.isValid() ){
				m_SK.interestOps( m_SK.interestOps() & ~SelectionKey.OP_READ );
			}
		}
		return len;
 	}

	/**
	 * Calls sendBlock until aSndLen bytes have gone, each call continuing at the current offset:
	 * with 300 bytes and a first write of 200, the next call sends 100 from offset 200. A
	 * sendBlock timeout returns 0 and the loop retries; a negative result ends it with -1.
	 */
	public int selectSnd(byte[] aSndBuff, int aSndLen, int aTmOut){
		int iTotalSentBytes = 0;
		do {
			int iPerSentBytes = sendBlock(aSndBuff, iTotalSentBytes, aSndLen-iTotalSentBytes, aTmOut);
			if( iPerSentBytes < 0){
				iTotalSentBytes = -1;
				return iTotalSentBytes;
			}
			iTotalSentBytes += iPerSentBytes;
		} while (iTotalSentBytes < aSndLen);
		return iTotalSentBytes;
	}
	
	/**
	 * Closing the channel also cancels its selector key; the null check lets this run on an
	 * already closed object.
	 */
	public void dtor(){
		try {
			if( m_socketChl != null ){
				m_socketChl.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_socketChl = null;
		m_SK = null;
		//	don't forget this
		m_bConnected = false;
	}
	
	/**
	 * aType 0 sets the receive timeout and any other value the send timeout, both in milliseconds.
	 */
	public void setTimeOut(int aTmOut,int aType){
		if( aType == 0 ){
			m_iRcvTmOut = aTmOut;
		}else{
			m_iSndTmOut = aTmOut;
		}
	}
	
	public String getLocalIp(){
		if( m_bConnected ){
			return m_socketChl.socket().getLocalAddress().getHostAddress();
		}
		return null;
	}
	
	public String getRemoteIp(){
		return m_strIp;
	}
	
	public int getRemotePort(){
		return m_iPort;
	}
	
	//-----------------------------------------------------
	protected int sendBlock(byte[] aSndBuffer,int aOffset,int aSndLen, int aTmOut){
		// Waits up to aTmOut ms for writability and writes aSndLen bytes from aOffset in one call;
		// returns the bytes written, 0 on timeout, or -1 if the key is gone or an I/O error closed
		// the channel.
		int len = 0;
		if ( null == m_SK || !m_SK.isValid() ){
			return -1;
		}
		//---------------------------------------------------
		m_SK.interestOps(m_SK.interestOps() | SelectionKey.OP_WRITE);
		//---------------------------------------------------
		try {
			int iEventNum = Select.get(Select.http).select(aTmOut);
			if( iEventNum > 0 )
			{
				Iterator<SelectionKey> iter = Select.get(Select.http).selectedKeys().iterator();
				while( iter.hasNext() ){
					SelectionKey sk = iter.next();
					iter.remove();
					if( sk == m_SK ){
						if( sk.isWritable() ){
							len = m_socketChl.write(ByteBuffer.wrap(aSndBuffer, aOffset, aSndLen));
							// for test
							System.out.printf("sendBlock,sndLen=%d[HttpSocket]send=%s\n",
									len, new String(aSndBuffer, aOffset, aSndLen));
						}
					}
				}//	end while
			}//	end N > 0
		}catch(IOException e){
			try {
				m_socketChl.close();
			} catch (IOException e1) {
			}
			m_socketChl = null;
			m_SK = null;
			len = -1;
		}finally{
			if( null != m_SK && m_SK.isValid() ){
				m_SK.interestOps(m_SK.interestOps() & ~SelectionKey.OP_WRITE);
			}
		}
		return len;
	}
	
	/**
	 * Clears both buffers and the cached response state so the next request starts fresh.
	 */
	private void initData(){
		m_iPort	= 80;
		m_strIp = null;
		Arrays.fill(m_requestHead, (byte)0);
		Arrays.fill(m_responseHead, (byte)0);
		m_iCurIndex	= 0;
		m_bGetResponseHead	= false;
		m_iResponseHeadSize = -1;
		m_iPortDrift = -1;
	}
}
