/*
 * Logs in with a given connect type, serial and password, then checks the device traffic the
 * standIn logs, the status line and the video view's pixels. Covered are connect, reconnect after
 * a drop, refused credentials, stop, hide and exit, and capture to PNG. The last test exercises
 * the SDK's XML and HTTP reply handling on its own against a local socket.
 */
package com.sydetia.coolwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.Talvatro.CCoreXML;
import com.Talvatro.HttpSocket;

import standin.CctvStandIn;

/** Jobs 3, 3b, 3c and 4: connect and watch, reconnect, refuse bad credentials, stop. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends StandInTest {
	/**
	 * The status history is attached before the click, so no status set during connecting is
	 * missed.
	 */
	private List<String> connect(String type, String serial, String password) throws Exception {
		open(type, serial, password);
		List<String> statuses = Harness.statusHistory(main);
		main.findViewById(R.id.connect).performClick();
		return statuses;
	}

	/**
	 * Stops playback and checks the idle state it leaves: the status, a clickable Connect button
	 * and a logged RTSP TEARDOWN. It then stops the standIn so the next loop pass can open afresh.
	 */
	private void stop() {
		main.findViewById(R.id.Stop).performClick();
		assertEquals("停止", Harness.status(main));
		assertTrue(main.findViewById(R.id.connect).isClickable());
		assertTrue(standIn.logHas("RTSP TEARDOWN"));
		standIn.stop();
	}

	@Test
	public void eachTcpConnectTypeShowsTheDevicePictureUntilStop() throws Exception {
		// The same flow must work for all three connect types, each with its own open and stop.
		for (String type : new String[] { CctvStandIn.DIRECT, CctvStandIn.REVERSE, CctvStandIn.TRANSIT }) {
			List<String> statuses = connect(type, Harness.SERIAL, Harness.PASSWORD);
			assertTrue(type, Harness.waitForStatus(main, "建立视频连接成功..", 15000));
			assertTrue(type, statuses.contains("鉴权成功..."));
			assertTrue(type, standIn.logHas("CONNECT " + type));
			assertTrue(type, Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 15000));
			stop();
		}
	}

	@Test
	public void deviceDropReconnectsByItself() throws Exception {
		List<String> statuses = connect(CctvStandIn.DIRECT, Harness.SERIAL, Harness.PASSWORD);
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 15000));
		standIn.dropConnections();
		assertTrue(Harness.waitFor(() -> statuses.contains("播放过程中异常退出,重连"), 15000));
		// The last reconnect status is taken, so the wait below needs a connected status that came
		// after it, not the one from the first connect.
		int connects = statuses.lastIndexOf("播放过程中异常退出,重连");
		assertTrue(Harness.waitFor(() -> statuses.lastIndexOf("建立视频连接成功..") > connects, 20000));
		// Zeroing the view's pixels means the picture check can only pass on a frame decoded after
		// the reconnect.
		java.util.Arrays.fill(Harness.viewPixels(main), (byte) 0);
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 15000));
	}

	@Test
	public void badCredentialsAreRefused() throws Exception {
		// A malformed serial is refused before any HTTP request reaches the device.
		List<String> statuses = connect(CctvStandIn.DIRECT, "SHORT", Harness.PASSWORD);
		assertTrue(Harness.waitFor(() -> statuses.contains("鉴权失败"), 10000));
		assertFalse(standIn.logHas("HTTP"));
		main.findViewById(R.id.Stop).performClick();
		standIn.stop();

		// A wrong password is refused by the device, so no RTSP session starts.
		List<String> refused = connect(CctvStandIn.DIRECT, Harness.SERIAL, "999999");
		assertTrue(Harness.waitFor(() -> refused.contains("密码错误.."), 10000));
		assertFalse(standIn.logHas("RTSP"));
	}

	@Test
	public void hideStopsAndExplainsExitStopsAndFinishes() throws Exception {
		connect(CctvStandIn.TRANSIT, Harness.SERIAL, Harness.PASSWORD);
		assertTrue(Harness.waitForStatus(main, "建立视频连接成功..", 15000));

		// While connected, the settings menu starts no activity and shows a dialog instead.
		shadowOf(main).clickMenuItem(cct_android_client.General_Set_Id);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("请先停止连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// Hide tears down the stream and leaves Connect usable, then shows a dialog.
		main.findViewById(R.id.hide).performClick();
		assertTrue(standIn.logHas("RTSP TEARDOWN"));
		assertTrue(((Button) main.findViewById(R.id.connect)).isClickable());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("按Home键实现隐藏", shadowOf(dialog).getMessage());

		main.findViewById(R.id.connect).performClick();
		assertTrue(Harness.waitForStatus(main, "建立视频连接成功..", 15000));
		int teardowns = logCount("RTSP TEARDOWN");
		shadowOf(main).clickMenuItem(cct_android_client.EXIT_ID);
		// Exit sends exactly one more teardown and finishes the activity.
		assertEquals(teardowns + 1, logCount("RTSP TEARDOWN"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void captureSavesThePictureAsPng() throws Exception {
		connect(CctvStandIn.DIRECT, Harness.SERIAL, Harness.PASSWORD);
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 15000));
		java.io.File dir = new java.io.File("sdcard/cct/" + Harness.PHONE + "/pic/" + Harness.SERIAL);
		java.io.File[] before = dir.listFiles();
		// Earlier captures are removed so the capture below is the only PNG counted.
		for (int i = 0; before != null && i < before.length; i++)
			before[i].delete();
		Calendar c = Calendar.getInstance();
		// Month and day are appended without zero padding, so the prefix matches only a file name
		// built the same way.
		String date = "" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DAY_OF_MONTH);
		main.findViewById(R.id.capture).performClick();
		assertEquals("抓图成功", Harness.status(main));
		java.io.File[] files = dir.listFiles((d, name) -> name.endsWith(".png"));
		assertEquals(1, files.length);
		java.io.File saved = files[0];
		assertTrue(saved.getName(), saved.getName().startsWith(date));
		android.graphics.Bitmap png = android.graphics.BitmapFactory.decodeFile(saved.getPath());
		// The saved image keeps the stream's 352-pixel width, and its centre at 176, 144 holds
		// channel 0's colour.
		assertEquals(352, png.getWidth());
		assertTrue(Harness.near(png.getPixel(176, 144) & 0xffffff, CctvStandIn.CHANNEL_COLORS[0]));
		for (java.io.File f : files)
			f.delete();
	}

	/** The SDK's reply handling that every request of these jobs rests on. */
	@Test
	public void repliesAreReadAsSent() throws Exception {
		CCoreXML xml = new CCoreXML();
		// The HTTP head before the XML body is passed in too, and parsing must still succeed.
		assertTrue(xml.LoadXML("HTTP/1.1 200 OK\r\n\r\n<TYCMSG>\n  <Name>front gate</Name>\n"
				+ "  <Rtcp><Port>5</Port><Note></Note></Rtcp>\n</TYCMSG>"));
		assertEquals("front gate", xml.Query("Name"));
		assertFalse(xml.MoveTo("ConnectInfo"));
		assertTrue(xml.MoveTo("Rtcp"));
		CCoreXML part = new CCoreXML();	// a part handed on, as the config readers do
		// The current element is reloaded as a document of its own, and its child stays queryable.
		assertTrue(part.LoadXML(xml.GetXml(xml.GetCurrentElem())));
		assertEquals("5", part.Query("Port"));

		String big = new String(new char[1100]).replace('\0', 'x');
		String[] replies = { "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n",
				"HTTP/1.1 200 OK\r\n\r\n<TYCMSG><Data>" + big + "</Data></TYCMSG>" };
		try (ServerSocket server = new ServerSocket(0)) {
			Thread answer = new Thread(() -> {
				// For each reply, the thread reads request-head lines up to the blank line and
				// then answers. The final read keeps the socket open, so the client's reads end on
				// content, not on a close.
				try (Socket s = server.accept()) {	// answers each request head, keeps the line open
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					for (String reply : replies) {
						while (!in.readLine().isEmpty()) {
						}
						s.getOutputStream().write(reply.getBytes());
					}
					in.readLine();
				} catch (Exception e) {
				}
			});
			// A daemon thread cannot keep the JVM alive if the client never sends its last line.
			answer.setDaemon(true);
			answer.start();
			HttpSocket http = new HttpSocket();
			assertTrue(http.connect("127.0.0.1", server.getLocalPort()));
			for (int i = 0; i < replies.length; i++) {
				http.formatRequestHead("127.0.0.1", "/query");
				// Each send runs on its own executor with a ten-second limit, so a read that hangs
				// fails the test instead of blocking it.
				assertTrue(Executors.newSingleThreadExecutor().submit(() -> http.sendRequestHead(null, 0)).get(10, TimeUnit.SECONDS));
			}
			// After the 404, the second exchange must leave state 200 and the whole body of more
			// than a thousand characters.
			assertEquals(200, http.getServerState());
			assertTrue(http.getResponseHead().endsWith(big + "</Data></TYCMSG>"));	// asked again: the same reply
			// The response buffer is zero-terminated, and strlen finds the end of the text in it.
			assertTrue(xml.LoadXML(new String(http.getResponseByteBuff(), 0, com.Talvatro.GF.strlen(http.getResponseByteBuff()))));
			assertEquals(big, xml.Query("Data"));
			http.dtor();
		}
	}
}
