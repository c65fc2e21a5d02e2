package com.sydetia.coolwatcher;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.CctvStandIn;

/** Jobs 3a (UDP P2P) and 3b (fallback to transit when P2P fails). */
@RunWith(RobolectricTestRunner.class)
public class P2pTest {
	private CctvStandIn standIn;
	private cct_android_client main;

	@After
	public void tearDown() {
		Harness.finish(main, standIn);
	}

	private void connect(boolean pairs) throws Exception {
		standIn = Harness.standIn(CctvStandIn.P2P);
		standIn.setP2pPairs(pairs);
		Harness.pointAt(standIn);
		main = Harness.login(Harness.SERIAL, Harness.PASSWORD);
		main.findViewById(R.id.connect).performClick();
	}

	@Test
	public void p2pVideoKeepsFlowingPastTheRtpTimeout() throws Exception {
		connect(true);
		assertTrue(Harness.waitForStatus(main, "建立视频连接成功..", 30000));
		long connected = System.currentTimeMillis();
		assertTrue(standIn.logHas("RTSP PLAY (udp)"));
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 15000));
		Harness.waitFor(() -> System.currentTimeMillis() - connected > 23000, 30000);
		Arrays.fill(Harness.viewPixels(main), (byte) 0);
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 10000));
	}

	@Test
	public void unpairedP2pFallsBackToTransit() throws Exception {
		connect(false);
		assertTrue(Harness.waitFor(() -> standIn.logHas("CONNECT " + CctvStandIn.TRANSIT), 30000));
		assertTrue(standIn.logHas("P2P login"));
		assertTrue(standIn.logHas("p2p-open=false"));
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 15000));
	}
}
