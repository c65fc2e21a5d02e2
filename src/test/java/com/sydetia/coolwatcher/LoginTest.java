/*
 * Drives the launcher login screen under Robolectric. The first test fills its five fields, clicks
 * OK and checks three things: serial and SIM land in the activity's SharedPreferences, the phone
 * number, password and device name land in the config_file instance, and the main screen is
 * started while the login screen finishes. The second test clicks the other button and expects the
 * screen to finish without starting anything.
 */
package com.sydetia.coolwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher screen stores the login and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void okStoresLoginAndOpensMainScreen() {
		// The activity is built from the package's launcher intent, the same one a home screen
		// would send.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.sydetia.coolwatcher");
		Activity login = Robolectric.buildActivity(login_setting.class, launch).setup().get();
		((EditText) login.findViewById(R.id.EditText01)).setText("13900000001");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		((EditText) login.findViewById(R.id.serial)).setText("ABCDEF123456");
		((EditText) login.findViewById(R.id.sim)).setText("13900000002");
		((EditText) login.findViewById(R.id.device_name)).setText("gate");
		login.findViewById(R.id.widget145).performClick();

		// Mode 0 is private mode. This reads back the same preferences file the activity wrote on
		// OK.
		SharedPreferences sp = login.getSharedPreferences(login_setting.LOGIN_SETTTING_INFO, 0);
		assertEquals("ABCDEF123456", sp.getString(login_setting.DEV_I2C, ""));
		assertEquals("13900000002", sp.getString(login_setting.DEV_SIM, ""));
		// The other three values are not in preferences; they are read from config_file's shared
		// instance.
		assertEquals("13900000001", config_file.get().getMyPhoneNum());
		assertEquals("123456", config_file.get().getDev_Passwd());
		assertEquals("gate", config_file.get().getDev_name());
		// getNextStartedActivity hands back, and takes off the queue, the intent the activity
		// started.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(cct_android_client.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void cancelFinishesWithoutOpeningMainScreen() {
		Activity login = Robolectric.buildActivity(login_setting.class).setup().get();
		login.findViewById(R.id.widget146).performClick();
		// Null means the click started no activity at all.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(login.isFinishing());
	}
}
