package com.sydetia.coolwatcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.CctvStandIn;

/** Test helper: drives the app's screens against the stand-in in stubs/. */
final class Harness {
	static final String SERIAL = "ABCDEF123456";
	static final String PASSWORD = "123456";
	static final String PHONE = "13900000001";
	static final String DEVICE_SIM = "13900000002";

	private Harness() {
	}

	static CctvStandIn standIn(String connectType) throws Exception {
		CctvStandIn s = new CctvStandIn(connectType, PASSWORD);
		s.start();
		return s;
	}

	/** The general settings that point the app at the stand-in, as general_setting stores them. */
	static void pointAt(CctvStandIn s) {
		RuntimeEnvironment.getApplication().getSharedPreferences("General_Infos_0", Context.MODE_PRIVATE).edit()
				.putString("AUTH_IP", "127.0.0.1").putString("AUTH_PORT", "" + s.httpPort()).commit();
	}

	/** Logs in on the launcher screen and opens the main screen it starts. */
	static cct_android_client login(String serial, String password) {
		Activity login = Robolectric.buildActivity(login_setting.class).setup().get();
		((EditText) login.findViewById(R.id.EditText01)).setText(PHONE);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((EditText) login.findViewById(R.id.serial)).setText(serial);
		((EditText) login.findViewById(R.id.sim)).setText(DEVICE_SIM);
		((EditText) login.findViewById(R.id.device_name)).setText("gate");
		login.findViewById(R.id.widget145).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(cct_android_client.class, next).setup().get();
	}

	/** Every text the status line shows from now on, in order. */
	static java.util.List<String> statusHistory(Activity a) {
		java.util.List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<String>();
		((TextView) a.findViewById(R.id.textt)).addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence t, int st, int c, int af) {
			}

			public void onTextChanged(CharSequence t, int st, int b, int c) {
				seen.add(t.toString());
			}

			public void afterTextChanged(android.text.Editable e) {
			}
		});
		return seen;
	}

	static String status(Activity a) {
		return ((TextView) a.findViewById(R.id.textt)).getText().toString();
	}

	/** Runs the main looper while background threads work, until the condition holds. */
	static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	static boolean waitForStatus(Activity a, String text, long millis) {
		return waitFor(() -> status(a).equals(text), millis);
	}

	/** The RGB of one pixel of the video view's RGB_565 array. */
	static int pixel(byte[] rgb565, int width, int x, int y) {
		int o = (y * width + x) * 2;
		int p = (rgb565[o] & 0xff) | ((rgb565[o + 1] & 0xff) << 8);
		return (((p >> 11) & 0x1f) << 19) | (((p >> 5) & 0x3f) << 10) | ((p & 0x1f) << 3);
	}

	static boolean near(int rgb, int expected) {
		for (int shift = 0; shift <= 16; shift += 8)
			if (Math.abs(((rgb >> shift) & 0xff) - ((expected >> shift) & 0xff)) > 24)
				return false;
		return true;
	}

	static byte[] viewPixels(Activity a) {
		return ((H264VideoView) a.findViewById(R.id.VideoView)).mPixel;
	}

	/** Waits until the centre of the video view shows the colour. */
	static boolean waitForPicture(Activity a, int rgb, long millis) {
		return waitFor(() -> near(pixel(viewPixels(a), 352, 176, 144), rgb), millis);
	}

	/** Stops what the test started, so the next test in this JVM begins idle. */
	static void finish(Activity a, CctvStandIn s) {
		if (a != null && !((android.widget.Button) a.findViewById(R.id.connect)).isClickable())
			a.findViewById(R.id.Stop).performClick();
		if (s != null)
			s.stop();
		config_file.get().setPlay_Status(0);
		Rtet2.get().m_bP2pOpen = true;	// the app's first-connect default
		try {	// a new process starts with fresh settings; tests share one
			java.lang.reflect.Field f = config_file.class.getDeclaredField("m_config_file");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
		}
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().equals(H264VideoView.class.getName()))
					t.interrupt();
	}
}
