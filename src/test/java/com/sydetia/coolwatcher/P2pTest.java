/*
 * Each test logs in through StandInTest.open with the P2P connect type, sets whether the P2P
 * server pairs the login, and clicks connect. The first test keeps a paired UDP session running
 * past 23 s and checks it neither reconnects nor falls back. The second leaves the login unpaired
 * and checks that the client asks again with p2p-open=false, gets a transit session with a
 * picture, and reconnects when the device drops it.
 */
package com.sydetia.coolwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.CctvStandIn;

/** Jobs 3a (UDP P2P) and 3b (fallback to transit when P2P fails). */
@RunWith(RobolectricTestRunner.class)
public class P2pTest extends StandInTest {
	/**
	 * standIn only exists after open, and pairing must be set before the click that starts the
	 * connect.
	 */
	private void connect(boolean pairs) throws Exception {
		open(CctvStandIn.P2P);
		standIn.setP2pPairs(pairs);
		main.findViewById(R.id.connect).performClick();
	}

	@Test
	public void p2pVideoKeepsFlowingPastTheRtpTimeout() throws Exception {
		connect(true);
		assertTrue(Harness.waitForStatus(main, "建立视频连接成功..", 30000));
		long connected = System.currentTimeMillis();
		assertTrue(standIn.logHas("RTSP PLAY (udp)"));
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 15000));
		// The result is not asserted: this only waits until 23 s have passed since success, capped
		// at 30 s, and the checks below run either way.
		Harness.waitFor(() -> System.currentTimeMillis() - connected > 23000, 30000);
		// A single CONNECT line means the client made no new connect request while the video ran.
		assertEquals(1, logCount("CONNECT "));
		assertTrue(standIn.logHas("CONNECT " + CctvStandIn.P2P));
		assertFalse(standIn.logHas("p2p-open=false"));
		// Zeroing the pixels means the colour can only come back from frames drawn after this
		// point.
		Arrays.fill(Harness.viewPixels(main), (byte) 0);
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 10000));
	}

	@Test
	public void unpairedP2pFallsBackToTransit() throws Exception {
		connect(false);
		// When the login is not paired, the server answers a connect carrying p2p-open=false with
		// the transit type. This CONNECT line is that second request.
		assertTrue(Harness.waitFor(() -> standIn.logHas("CONNECT " + CctvStandIn.TRANSIT), 30000));
		assertTrue(standIn.logHas("P2P login"));
		assertTrue(standIn.logHas("p2p-open=false"));
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 15000));

		// The fallback session still reconnects by itself when the device drops.
		List<String> statuses = Harness.statusHistory(main);
		// The history is taken before the drop so that the reconnect status can show up in it.
		standIn.dropConnections();
		assertTrue(Harness.waitFor(() -> statuses.contains("播放过程中异常退出,重连"), 15000));
	}
}
