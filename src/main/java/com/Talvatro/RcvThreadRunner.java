/*
 * Receives UDP datagrams for a UdpHole on a background thread and updates that object's session
 * state from them. The thread registers the UdpHole's datagram channel for reading on the selector
 * from Select.get(Select.udpHole), waits in one-second rounds until m_bThreadExitFlag is set, and
 * decodes each datagram by its leading big-endian int command. A heartbeat carrying the current
 * session id is answered through sendHeartBeatBack. A heartbeat echo records the sender's port as
 * the external port. A net-address reply sets m_bLoginEcho and stores the external IP and port.
 * When the loop ends, the channel's key is cancelled.
 */
package com.Talvatro;

import com.sydetia.p2pdef.P2pDef;
import com.sydetia.p2pdef.struct_p2p_heartbeat;
import com.sydetia.p2pdef.struct_p2p_hole;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.util.Iterator;

class RcvThreadRunner implements Runnable{
	private UdpHole m_UdpHole;
	/**
	 * The field is set before the thread starts, so run always sees it.
	 */
	public RcvThreadRunner(UdpHole udphole){
		m_UdpHole = udphole;
		// this equals to (new Thread(RcvThreadRunner)).start();
		//	 这样写兼顾了新建一个线程和执行它的run方法的二重作用
		new Thread(this).start();
	}

	@Override
	public void run() {
		SelectionKey tmpSK = null;
		try {
			// Datagrams land directly in UdpHole's m_strRcvBuff, which this buffer wraps.
			final ByteBuffer rcvByteBuff = ByteBuffer.wrap( m_UdpHole.m_strRcvBuff );
			final DatagramChannel udpChl = m_UdpHole.getUdpChl();	
			tmpSK = udpChl.register(Select.get(Select.udpHole), SelectionKey.OP_READ);
			while (true) {
				// The flag is checked once per round, so the thread stops within about one second
				// of it being set.
				if (m_UdpHole.m_bThreadExitFlag)
					break;
				if (Select.get(Select.udpHole).select(1000) != 0) {
					Iterator<SelectionKey> iter = Select.get(Select.udpHole).selectedKeys().iterator();
					while (iter.hasNext()) {
						SelectionKey sk = iter.next();
						iter.remove();
						if (sk == tmpSK && sk.isReadable()) {
							// Clearing resets the position to 0, so after receive the position
							// equals the datagram length passed on as aLen.
							rcvByteBuff.clear();
							//	 InetSocketaddress 是 SocketAddr 的子类
							InetSocketAddress remoteSocketAddr = (InetSocketAddress) udpChl
									.receive(rcvByteBuff);
							UdpHoleRcvCallback callBackForP2pHB = new UdpHoleRcvCallback() {
								//	 实现 UdpHoleRcvCallback 中的接口
								@Override
								public void callback(ByteBuffer aByteBuff,
										int aLen,
										InetSocketAddress aTargetSocketAddr) {
									aByteBuff.flip();
									// The stream reads the backing array from index 0, so fields
									// are decoded from the start of the datagram whatever the
									// buffer's position.
									DataInputStream dis = new DataInputStream(
											new ByteArrayInputStream(
													aByteBuff.array()));
									try {
										// DataInputStream reads big-endian, so the first four
										// bytes form the command.
										int cmd = dis.readInt();
										switch (cmd) {
										case P2pDef.P2P_HEART_BEAT:
											// A negative session id means no session is set up, so
											// heartbeats are only logged.
											if (m_UdpHole.m_iSessionId < 0) {
												System.err
														.println("[Error]p2pSessionId is not valid!");
											} else if (aLen != struct_p2p_heartbeat.SIZE) {
												System.err
														.println("[Error]rcv struct_p2p_heartbeat Len wrong!");
											} else {
												System.out
														.println("rcv heartbeat from "
																+ aTargetSocketAddr
																		.getHostName()
																+ ":"
																+ aTargetSocketAddr
																		.getPort());
												// The second int is the peer's session id, and only
												// a match is answered.
												int p2pSessionId = dis.readInt();
												if (m_UdpHole.m_iSessionId == p2pSessionId) {
													System.out
															.printf("hold peer port=%d, recv P2P_HEART_BEAT,then Send BEAT_BACK\n",
																	m_UdpHole
																			.getExternalPort());
													m_UdpHole
															.sendHeartBeatBack(aTargetSocketAddr);
												}
											}
											break;
										case P2pDef.P2P_HEART_BEAT_BACK:
											if (m_UdpHole.m_iSessionId < 0) {
												System.err
														.println("[Error]p2pSessionId is not validate!");
											} else if (aLen != struct_p2p_heartbeat.SIZE) {
												System.err
														.println("[Error]rcv struct_p2p_heartbeat (back) Len wrong!");
											} else {
												int p2pSessionId = dis.readInt();
												if (m_UdpHole.m_iSessionId == p2pSessionId) {
													// Every matching echo increments the count, and the
													// sender's port is recorded whenever the count is
													// positive afterwards.
													if (++m_UdpHole.m_iHeartbeatEchoNum > 0) {
														m_UdpHole
																.setExternalPort(aTargetSocketAddr
																		.getPort());
														System.out
																.printf("hold peer port=%d\n",
																		m_UdpHole
																				.getExternalPort());
													}
												}
											}
											break;
										// A net-address reply must be exactly struct_p2p_hole.SIZE
										// bytes long; unlike heartbeats, it is accepted without
										// any session id.
										case P2pDef.P2P_RESP_NETADDR: // hole / login reply
											//	 报文长度
											if (aLen != struct_p2p_hole.SIZE) {
												System.err
														.println("[Error]rcv struct_p2p_hole Len wrong!");
											} else {
												System.out
														.println("login OK!");
												//	 是否登录成功
												m_UdpHole.m_bLoginEcho = true;
												//	 得到外网Ip
												m_UdpHole.setExternalIp(dis.readInt());
												m_UdpHole
														.setExternalPort(dis
																.readUnsignedShort());
												System.out
														.println("External Ip:"
																+ P2pDef.int2String4Ipv4(m_UdpHole.getExternalIp())
																+ ",port:" + m_UdpHole.getExternalPort());
											}
											break;
										default:
											System.err
													.printf("unknow heartbeat packet cmd=0x%x\n",
															cmd);
										}
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										try {
											dis.close();
										} catch (IOException e) {
										}
									}
								}
							};	
							callBackForP2pHB.callback(rcvByteBuff,
									rcvByteBuff.position(), remoteSocketAddr);
						}//	end readable
					}//	end while
				}//	end n > 0
			}//	end while rcv HB
		} catch (IOException e) {
			e.printStackTrace();
		} 
		finally {
			// Cancelling the key removes the channel from the selector whether the loop ended
			// normally or by an exception.
			if (tmpSK != null) {
				tmpSK.cancel();
			}
		}
	}	
}
