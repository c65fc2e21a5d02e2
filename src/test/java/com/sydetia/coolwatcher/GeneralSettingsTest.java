/*
 * Sets up the standIn and logs in without writing the general settings beforehand, so the screen
 * opens on its defaults. The test then stores the server address, resolution and frame rate for
 * channel 0 and checks that another channel keeps its own values. It also checks that Cancel
 * stores nothing and that a connect uses the stored resolution and frame rate.
 */
package com.sydetia.coolwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.CctvStandIn;

/** Job 2: general settings per channel point the app at the server and shape the stream. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest extends StandInTest {
	/**
	 * Opens the general settings screen through the menu and builds it from the intent the main
	 * screen started.
	 */
	private general_setting open() {
		shadowOf(main).clickMenuItem(cct_android_client.General_Set_Id);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(general_setting.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(general_setting.class, i).setup().get();
	}

	private static void text(general_setting g, int id, String s) {
		((EditText) g.findViewById(id)).setText(s);
	}

	private static String text(general_setting g, int id) {
		return ((EditText) g.findViewById(id)).getText().toString();
	}

	@Test
	public void okStoresTheChannelAndConnectUsesIt() throws Exception {
		// General settings are left unwritten here, so the screen must show its default address
		// first.
		standIn = Harness.standIn(CctvStandIn.DIRECT);
		main = Harness.login(Harness.SERIAL, Harness.PASSWORD);

		general_setting g = open();
		assertEquals("203.0.113.10", text(g, R.id.server_ip));
		text(g, R.id.server_ip, "127.0.0.1");
		text(g, R.id.port, "" + standIn.httpPort());
		((Spinner) g.findViewById(R.id.sharp)).setSelection(0);	// QCIF
		((Spinner) g.findViewById(R.id.FPS)).setSelection(7);	// 25
		// OK writes the channel's preferences file and the shared config.
		g.findViewById(R.id.button_ok).performClick();
		SharedPreferences sp = g.getSharedPreferences("General_Infos_0", 0);
		assertEquals("127.0.0.1", sp.getString("AUTH_IP", ""));
		assertEquals(0, config_file.get().getVideo_Format(0));
		assertEquals(25, config_file.get().getFrame_Rate(0));

		// Another channel's file is separate: choosing it shows its own (default) values.
		((Spinner) g.findViewById(R.id.sp_chn)).setSelection(1);
		// Idling runs the spinner's selection handler, which reloads the fields from the chosen
		// channel's file.
		ShadowLooper.idleMainLooper();
		assertEquals("203.0.113.10", text(g, R.id.server_ip));
		((Spinner) g.findViewById(R.id.sp_chn)).setSelection(0);
		ShadowLooper.idleMainLooper();
		assertEquals("127.0.0.1", text(g, R.id.server_ip));

		// Cancel keeps nothing that was typed.
		text(g, R.id.server_ip, "192.0.2.1");
		g.findViewById(R.id.button_cancel).performClick();
		assertTrue(g.isFinishing());
		assertEquals("127.0.0.1", config_file.get().getAuth_Ip());
		// Neither the config nor the preferences file holds the address typed before Cancel.
		assertEquals("127.0.0.1", g.getSharedPreferences("General_Infos_0", 0).getString("AUTH_IP", ""));

		main.findViewById(R.id.connect).performClick();
		assertTrue(Harness.waitForStatus(main, "建立视频连接成功..", 15000));
		// The connect request carries the stored QCIF resolution and frame rate of 25.
		assertTrue(standIn.logHas("img-resolution=qcif&frame-rate=25"));
		// A QCIF picture is 176 by 144, so its centre is read at 88, 72 with a row width of 176.
		assertTrue(Harness.waitFor(() -> Harness.near(Harness.pixel(Harness.viewPixels(main), 176, 88, 72),
				CctvStandIn.CHANNEL_COLORS[0]), 15000));
	}
}
