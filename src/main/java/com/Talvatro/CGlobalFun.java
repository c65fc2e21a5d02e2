/*
 * Static helpers for two jobs: pulling fields out of RTSP-style text headers, and moving bytes
 * over non-blocking NIO channels. The receive and connect helpers share one pattern with SkMap:
 * the channel is in m_sockChl, its selection key is cached in m_sk, and the selector comes from
 * Select.get(m_idx). Each of them registers the channel or widens its interest for one operation,
 * waits on that selector, handles only its own key, and then removes that interest in a finally
 * block so the shared selector stops reporting the channel. The send helpers loop with 10 ms
 * pauses until the full length is written or an error stops them.
 */
package com.Talvatro;

import com.sydetia.p2pdef.P2pDef;
import com.sydetia.p2pdef.struct_p2p_hole;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class CGlobalFun
{

	private CGlobalFun()
	{
	}

	/**
	 * Finds aTag, skips it plus one separator character, and returns the trimmed text up to the
	 * next ';' after the tag, or to the end. For "Session: 1234;timeout=60", tag "Session" gives
	 * start 0+8=8 and end 13, so " 1234" trims to "1234". Tag "timeout" starts at 14, finds no
	 * later ';', and gives "60". A match inside a longer word also counts.
	 */
	public static String GetRtspFiledValue(String aSrcStr, String aTag)
	{
		String szValue = null;
		int nStart = aSrcStr.indexOf(aTag);
		if (-1 == nStart)
		{
			return null;
		}
		int nEnd = aSrcStr.indexOf(";", nStart);
		if (-1 == nEnd)
		{
			nEnd = aSrcStr.length();
		}
		nStart += aTag.length() + 1;
		szValue = aSrcStr.substring(nStart, nEnd);
		szValue = szValue.trim();
		return szValue;
	}

	/**
	 * The same lookup parsed as an int; -1 when the tag is missing or the text is not an integer,
	 * so a real value of -1 cannot be told apart.
	 */
	public static int GetRtspFiledValueLng(String str, String szTag)
	{
		int i = -1;
		String pResult = GetRtspFiledValue(str, szTag);
		if (pResult == null)
		{
			return i;
		}
		try
		{
			i = Integer.parseInt(pResult);
		}
		catch (Exception e)
		{
			System.out.println("The Tag isn't Integer!");
		}
		return i;
	}

	/**
	 * Returns the header line from "name:" up to the next CRLF or the end of the text, keeping the
	 * name and colon: "CSeq: 2\r\n" with "CSeq" gives "CSeq: 2". Returns null for a null name or a
	 * line that is not found.
	 */
	public static String GetFieldLine(String szRespons, String szSession)
	{
		if (szSession == null)
		{
			return null;
		}
		String szValue = null;

		int nPos = szRespons.indexOf(szSession + ":");
		if (-1 == nPos) // not find
		{
			return null;

		}
		int nEnd = szRespons.indexOf("\r\n", nPos);
		if (-1 == nEnd)
		{
			nEnd = szRespons.length();

		}

		szValue = szRespons.substring(nPos, nEnd);
		return szValue;
	}

	public void user_printf_d(byte[] format)
	{
	}

	public void user_printf(byte[] format)
	{
	}

	public static String GetLocalIP(SocketChannel aSocketChl)
	{
		if (aSocketChl.socket().getLocalAddress() == null)
		{
			System.out.println("#######Impossible########");
		}
		return aSocketChl.socket().getLocalAddress().getHostAddress();
	}

	/**
	 * Returns -1 for a blocking channel or on an IOException. Otherwise it returns aSndLen, which
	 * is 0 when aSndLen is 0.
	 */
	public static int udpSendDataTo(DatagramChannel aUdpChl, byte[] aSndBuffer, int aSndLen,
			InetSocketAddress aDestSockAddr)
	{
		if (aUdpChl.isBlocking())
		{
			System.out.println("This Func must in NonBlocking Mode, check you code!");
			return -1;
		}
		
		int iTotalSentBytes = 0;
		while (iTotalSentBytes < aSndLen)
		{
			ByteBuffer bytesBuff = ByteBuffer.wrap(aSndBuffer, iTotalSentBytes, aSndLen - iTotalSentBytes);
			try
			{
				// In non-blocking mode send writes the whole datagram or nothing. A result of 0
				// means the socket buffer is full, so the loop sleeps 10 ms and tries again with
				// the same bytes.
				int iPerSentBytes = aUdpChl.send(bytesBuff, aDestSockAddr);
				iTotalSentBytes += iPerSentBytes;
				if (iTotalSentBytes == aSndLen)
				{
					break;
				}
			}
			catch (IOException e1)
			{
				return -1;
			}
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException ie)
			{
			}
		}
		return iTotalSentBytes;
	}

	/**
	 * Builds the destination from IP and port and delegates; the InetSocketAddress constructor may
	 * resolve a host name here.
	 */
	public static int udpSendDataTo(DatagramChannel aUdpChl, byte[] aSndBuffer, int aSndLen, String aRemoteIp,
			int aRemotePort)
	{
		InetSocketAddress destSockAddr = new InetSocketAddress(aRemoteIp, aRemotePort);
		return udpSendDataTo(aUdpChl, aSndBuffer, aSndLen, destSockAddr);
	}

	/**
	 * Asks a remote peer for this host's public address. It sends the request, waits up to
	 * aRcvTmout ms for a reply, and repeats up to 5 times. A reply of exactly aMaxRcvLen bytes is
	 * decoded as struct_p2p_hole into apublicAddr[0]. Returns that length, 0 after five tries
	 * without such a reply, or -1 for an invalid cached key or any exception.
	 */
	public static int udpRecvWithTimeOut(
			SkMap aUdpMap, 
			String aRemoteIp,
			int aRemotePort,
			int aRcvTmout,
			byte[] aSndBuffer, 
			int aSndLen, 
			byte[] aRcvBuffer,
			int aMaxRcvLen, 
			InetSocketAddress[] apublicAddr
	) throws IOException {
		int iRcvLen = 0;
		DatagramChannel udpChl = (DatagramChannel) aUdpMap.m_sockChl;
		
		try {
			if (aUdpMap.m_sk == null) {
				// The first use registers the channel with the selector for its index and caches
				// the key; later calls only add OP_READ to the cached key.
				aUdpMap.m_sk = udpChl.register(Select.get(aUdpMap.m_idx), SelectionKey.OP_READ);
			} else {
				// A key that was cancelled, or whose channel or selector was closed, cannot be
				// used, so the call gives up at once.
				if (!aUdpMap.m_sk.isValid()) {
					return -1;
				}
				int op = aUdpMap.m_sk.interestOps() | SelectionKey.OP_READ;
				aUdpMap.m_sk.interestOps(op);
			}
			ByteBuffer bytesBuff = ByteBuffer.wrap(aRcvBuffer, 0, aMaxRcvLen);
			int iEventNum = 0;
			int iTry = 0;
			boolean bQuit = false;
			while (iTry < 5 && !bQuit) {
				iTry++;
				if (udpSendDataTo(udpChl, aSndBuffer, aSndLen, new InetSocketAddress(aRemoteIp, aRemotePort)) > 0) {
					// A timeout of 0 makes select block until some key on this selector is ready.
					iEventNum = Select.get(aUdpMap.m_idx).select(aRcvTmout);
					System.out.println("[CG.udpRecvWithTimeOut]iEvent=" + iEventNum);
					if (iEventNum > 0) {
						Set<SelectionKey> selectedkeys = Select.get(aUdpMap.m_idx).selectedKeys();
						Iterator<SelectionKey> iter = selectedkeys.iterator();

						while (iter.hasNext()) {
							SelectionKey sk = iter.next();
							// Every selected key is removed from the set, including keys of other
							// channels on the same selector, which are then skipped.
							iter.remove();
							if (sk != aUdpMap.m_sk) {
								continue;
							}
							if (sk.isReadable()) {
								bytesBuff.clear();
								// A datagram longer than aMaxRcvLen is cut to that length and
								// passes the test below. A shorter one fails it, and the loop
								// sends again.
								udpChl.receive(bytesBuff);
								System.out.println("Readable..........rcvLen=" + bytesBuff.position()
										+ ",wantRcvLen=" + aMaxRcvLen);
								if (bytesBuff.position() == aMaxRcvLen) {
									iRcvLen = bytesBuff.position();
									// get my public_Ip/Port
									struct_p2p_hole p2pHole = new struct_p2p_hole(aRcvBuffer);
									apublicAddr[0] = new InetSocketAddress(P2pDef.int2String4Ipv4(p2pHole.s_uliIpv4),
											p2pHole.s_usiPort);
									System.out.println("MyPublicIp=" + P2pDef.int2String4Ipv4(p2pHole.s_uliIpv4)
											+ ",MyPublicPort=" + p2pHole.s_usiPort + "#######");
									bQuit = true;
								}

							}
						}
					}
				}
			}
			return iRcvLen;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			// Runs on every exit; a still-valid key drops OP_READ so the shared selector stops
			// waking for this channel.
			if (aUdpMap.m_sk != null) {
				if (aUdpMap.m_sk.isValid()) {
					int op = aUdpMap.m_sk.interestOps() & (~SelectionKey.OP_READ);
					aUdpMap.m_sk.interestOps(op);
				}
			}
		}
	}

	/**
	 * Waits once, up to aRcvTmOut ms, for one datagram. Returns the byte count and stores the
	 * sender in aRemoteSockAddr[0]. Returns 0 on a timeout or when only other channels were ready,
	 * and -1 for a blocking channel or an IOException.
	 */
	public static int udpSelectRecvFrom(
			SkMap aMap,
			byte[] aRcvBuffer, 
			int aMaxRcvLen, 
			InetSocketAddress[] aRemoteSockAddr, 
			int aRcvTmOut
	)
	{
		DatagramChannel udpChl = (DatagramChannel)aMap.m_sockChl;
		if (udpChl.isBlocking())
		{
			System.out.println("This Func must in NonBlocking Mode, check you code!");
			return -1;
		}
		try
		{
			int iRcvLen = 0;
			if (aMap.m_sk == null)
			{
				aMap.m_sk = udpChl.register(Select.get(aMap.m_idx), SelectionKey.OP_READ);
			}
			else
			{				
				int op = aMap.m_sk.interestOps()|SelectionKey.OP_READ;
				aMap.m_sk.interestOps(op);
			}
			int iEventNum = Select.get(aMap.m_idx).select(aRcvTmOut);
			if (iEventNum > 0)
			{
				Set<SelectionKey> selectedkeys = Select.get(aMap.m_idx).selectedKeys();
				Iterator<SelectionKey> iter = selectedkeys.iterator();
				while (iter.hasNext()) 
				{
					SelectionKey sk = iter.next();
					iter.remove();
					if (sk != aMap.m_sk)
					{
						continue;
					}
					if (sk.isReadable()) 
					{
						ByteBuffer buff = ByteBuffer.wrap(aRcvBuffer, 0, aMaxRcvLen);
						// In non-blocking mode receive returns null when no datagram is waiting,
						// giving a null sender and a length of 0. A longer datagram is cut at
						// aMaxRcvLen.
						aRemoteSockAddr[0] = (InetSocketAddress) udpChl.receive(buff);
						iRcvLen = buff.position();
					}
				}
			}
			return iRcvLen;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
		finally
		{
			if (aMap.m_sk != null)
			{
				if (aMap.m_sk.isValid())
				{
					int op = aMap.m_sk.interestOps()&(~SelectionKey.OP_READ);
					aMap.m_sk.interestOps(op);
				}
			}
			
		}
	}

	/**
	 * The same single wait for a stream channel. It returns the bytes read, 0 on a timeout, or -1
	 * either on an IOException or when read reports end of stream after the peer closed.
	 */
	public static int tcpSelectRecv(SkMap aTcpMap, byte[] aRcvBuffer, int aMaxBuffLen, int aRcvTmOut)
	{
		SocketChannel tcpChl = (SocketChannel)aTcpMap.m_sockChl;
		if (tcpChl.isBlocking())
		{
			System.out.println("This Func must in NonBlocking Mode, check you code!");
			return -1;
		}

		try
		{
			int iRcvLen = 0;
			if (aTcpMap.m_sk == null)
			{
				aTcpMap.m_sk = tcpChl.register(Select.get(aTcpMap.m_idx), SelectionKey.OP_READ);
			}
			else
			{
				int op = aTcpMap.m_sk.interestOps()|SelectionKey.OP_READ;
				aTcpMap.m_sk.interestOps(op);
			}
			int iEventNum = Select.get(aTcpMap.m_idx).select(aRcvTmOut);
			if (iEventNum > 0)
			{
				Set<SelectionKey> selectedkeys = Select.get(aTcpMap.m_idx).selectedKeys();
				Iterator<SelectionKey> iter = selectedkeys.iterator();
				while (iter.hasNext())
				{
					SelectionKey sk = iter.next();
					iter.remove();
					if (sk != aTcpMap.m_sk)
					{
						continue;
					}
					if (sk.isReadable())
					{
						ByteBuffer buff = ByteBuffer.wrap(aRcvBuffer, 0, aMaxBuffLen);
						iRcvLen = tcpChl.read(buff);
					}
				}
			}
			return iRcvLen;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
		finally
		{
			if (aTcpMap.m_sk != null)
			{
				if (aTcpMap.m_sk.isValid())
				{
					int op = aTcpMap.m_sk.interestOps() & (~SelectionKey.OP_READ);
					aTcpMap.m_sk.interestOps(op);
				}
			}
		}
	}

	
	/**
	 * Writes until aSndLen bytes have gone out, pausing 10 ms after each partial write. A
	 * non-blocking write can accept 0 bytes while the send buffer is full. IOExceptions reach the
	 * caller.
	 */
	public static int tcpSendData(SocketChannel aTcpChl, byte[] aSndBuffer, int aSndLen) throws IOException
	{
		int iTotalSentBytes = 0;
		while (iTotalSentBytes < aSndLen)
		{
			ByteBuffer byteBuff = ByteBuffer.wrap(aSndBuffer, iTotalSentBytes, aSndLen - iTotalSentBytes);
			int iPerSentBytes = aTcpChl.write(byteBuff);
			iTotalSentBytes += iPerSentBytes;
			if (iTotalSentBytes == aSndLen) 
			{
				break;
			}
			try
			{
				// An interrupt during the pause is ignored and the loop goes on.
				Thread.sleep(10);
			}
			catch (InterruptedException ie)
			{

			}
		}
		return iTotalSentBytes;
	}

	
	/**
	 * Starts a connect and waits up to aTmOut ms for it. Returns the channel when connect
	 * completes at once or finishConnect succeeds. On a timeout or an IOException it closes the
	 * channel and returns null. The channel must already be non-blocking, since register rejects a
	 * blocking one.
	 */
	public static SocketChannel tcpConnectWithTimeOut(
			SkMap aTcpMap,
			String aRemoteIp,  
			int aRemotePort, 
			int aTmOut)
	{
		SocketChannel tcpChl = (SocketChannel)aTcpMap.m_sockChl;
		
		try 
		{
			// If the channel is already registered with this selector, register returns the same
			// key and sets its interest to OP_CONNECT alone.
			aTcpMap.m_sk = tcpChl.register(Select.get(aTcpMap.m_idx), SelectionKey.OP_CONNECT);
			boolean bDone = tcpChl.connect(new InetSocketAddress(aRemoteIp, aRemotePort));
			if (bDone)
			{
				return tcpChl;
			}
			int iEventNum = Select.get(aTcpMap.m_idx).select(aTmOut);
			// The pending connect is abandoned by closing the channel, so that channel cannot be
			// used again.
			if (iEventNum == 0)
			{
				//must close
				tcpChl.close();
				
				System.out.println("connect " + aRemoteIp + ":" + aRemotePort +" time out!");
				return null;
			}
			else if (iEventNum > 0)
			{
				Set<SelectionKey> selectedkeys = Select.get(aTcpMap.m_idx).selectedKeys();
				Iterator<SelectionKey> iter = selectedkeys.iterator();
				while (iter.hasNext()) {
					SelectionKey sk = iter.next();
					iter.remove();
					if (sk != aTcpMap.m_sk)
					{
						continue;
					}
					if (sk.isConnectable()) 
					{ 
						// finishConnect throws IOException when the connection failed, which sends
						// control to the catch below.
						bDone = tcpChl.finishConnect(); //must invoke
						if (bDone)
						{
							return tcpChl;
						}						
					}
				}				
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			try {
				tcpChl.close();
			} catch (IOException e1) {
			}
		} 
		finally
		{
			// Clears OP_CONNECT so a connected channel stops signalling connect readiness; a
			// closed channel's key is invalid and is skipped.
			if (aTcpMap.m_sk != null)
			{
				if (aTcpMap.m_sk.isValid())
				{
					int op = aTcpMap.m_sk.interestOps()&(~SelectionKey.OP_CONNECT);
					aTcpMap.m_sk.interestOps(op);
				}
			}
		}
		return null;
	}
	
	
	public String getTcpLocalIp(SocketChannel aTcpChl)
	{
		if (aTcpChl == null)
		{
			return null;
		}
		return aTcpChl.socket().getLocalAddress().getHostAddress();
	}

	public String getUdpLocalIp(DatagramChannel aUdpChl)
	{
		if (aUdpChl == null)
		{
			return null;
		}
		return aUdpChl.socket().getLocalAddress().getHostAddress();
	}
	
	/**
	 * Returns the address the server socket is bound to, which is the wildcard address when it
	 * listens on all interfaces.
	 */
	public String getTcpSvrLocalIp(ServerSocketChannel aTcpSvrChl)
	{
		if (aTcpSvrChl == null)
		{
			return null;
		}
		return aTcpSvrChl.socket().getInetAddress().getHostAddress();
	}
}
