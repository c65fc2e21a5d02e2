package com.sydetia.coolwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.CctvStandIn;

/** Job 14: a call from the device SIM is rejected and connects to the alarm channel. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCallTest extends StandInTest {
	/** A call rings for the 5 seconds the app lets it, without holding up the main thread. */
	private void ring(String number) {
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		long start = System.currentTimeMillis();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		assertTrue(System.currentTimeMillis() - start < 2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void deviceCallConnectsToTheAlarmChannel() throws Exception {
		open(CctvStandIn.DIRECT);
		List<String> statuses = Harness.statusHistory(main);

		ring("13700000000");
		assertTrue(main.findViewById(R.id.connect).isClickable());
		assertFalse(statuses.contains("连接中"));

		ring(Harness.DEVICE_SIM);
		assertEquals("连接中", Harness.status(main));
		assertTrue(Harness.waitForStatus(main, "建立视频连接成功..", 15000));
		assertTrue(standIn.logHas("CONNECT " + CctvStandIn.DIRECT + " channel=2"));
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[2], 15000));

		ring(Harness.DEVICE_SIM);	// while connected: only rejected
		Harness.waitFor(() -> false, 1000);
		assertEquals(1, logCount("CONNECT"));

		main.findViewById(R.id.Stop).performClick();
		config_file.get().setalarm(false, false, false, false, true, 1);	// alarm video on channel 4
		ring(Harness.DEVICE_SIM);
		assertTrue(Harness.waitFor(() -> standIn.logHas("channel=4"), 15000));

		main.findViewById(R.id.Stop).performClick();
		main.onDestroy();	// a screen gone (e.g. turned) no longer answers calls
		ring(Harness.DEVICE_SIM);
		assertTrue(main.findViewById(R.id.connect).isClickable());
		assertEquals(2, logCount("CONNECT"));
	}
}
