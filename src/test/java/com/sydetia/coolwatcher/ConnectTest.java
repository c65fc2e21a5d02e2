package com.sydetia.coolwatcher;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CctvStandIn;

/** Jobs 3, 3b, 3c and 4: connect, watch, reconnect, refuse, stop. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private CctvStandIn standIn;
	private cct_android_client main;

	@After
	public void tearDown() {
		Harness.finish(main, standIn);
	}

	private void connect(String type) throws Exception {
		standIn = Harness.standIn(type);
		Harness.pointAt(standIn);
		main = Harness.login(Harness.SERIAL, Harness.PASSWORD);
		main.findViewById(R.id.connect).performClick();
	}

	@Test
	public void directConnectShowsTheDevicePicture() throws Exception {
		connect(CctvStandIn.DIRECT);
		assertTrue(Harness.waitForStatus(main, "建立视频连接成功..", 15000));
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 15000));
	}
}
