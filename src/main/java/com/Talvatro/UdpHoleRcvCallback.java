/*
 * Declares one callback taking a buffer, its length and a socket address; UdpHole.onUdpRcv
 * forwards to it unchanged.
 */
package com.Talvatro;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * Udp 收包回调
 *
 */
public interface UdpHoleRcvCallback {
	public void callback(ByteBuffer aByteBuff, int aLen, InetSocketAddress aTargetSockedAddr);
}
