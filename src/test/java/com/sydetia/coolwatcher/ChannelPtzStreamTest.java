/*
 * Drives the main screen's channel, PTZ and stream controls and checks two things: the request
 * lines the standIn logs, and the colour at the centre of the video view. Each test opens on the
 * direct connect type. The connect helper waits for the connected status before any step that
 * needs a live stream.
 */
package com.sydetia.coolwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.CctvStandIn;

/** Jobs 6, 7 and 8: channel switch, PTZ moves and stream switch on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPtzStreamTest extends StandInTest {
	/**
	 * Clicks Connect and fails the test unless the connected status appears within 15 seconds.
	 */
	private void connect() {
		main.findViewById(R.id.connect).performClick();
		assertTrue(Harness.waitForStatus(main, "建立视频连接成功..", 15000));
	}

	@Test
	public void channelButtonsSwitchTheDeviceChannel() throws Exception {
		open(CctvStandIn.DIRECT);
		// Puts the arrow buttons into channel mode, so Left steps the stored channel.
		main.findViewById(R.id.button_chan_switch).performClick();
		// Not connected: only the stored channel changes, and Connect asks for it.
		main.findViewById(R.id.button_left).performClick();
		assertEquals("第3通道视频", Harness.status(main));
		// The stored channel is zero-based: index 2 is the one the status above names as 3.
		assertEquals(2, config_file.get().getChan());
		connect();
		assertTrue(standIn.logHas("CONNECT " + CctvStandIn.DIRECT + " channel=2"));
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[2], 15000));

		// While connected, a channel step is sent at once as CHAN-SET, carrying that channel's
		// stored resolution, frame rate and bit rate.
		main.findViewById(R.id.button_down).performClick();
		assertEquals("第2通道视频", Harness.status(main));
		assertTrue(standIn.logHas("CHAN-SET chan=1&img-resolution=cif&frame-rate=5&bits-rate=96&end"));
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[1], 15000));
	}

	@Test
	public void ptzButtonsSendTheChannelsProtocolFrames() throws Exception {
		open(CctvStandIn.DIRECT);
		connect();
		main.findViewById(R.id.button_ptz_switch).performClick();
		// The PTZ switch relabels the arrow buttons, which the Up text confirms.
		assertEquals("上", ((android.widget.Button) main.findViewById(R.id.button_up)).getText().toString());
		main.findViewById(R.id.button_up).performClick();
		List<String> log = standIn.log();
		assertTrue(Harness.waitFor(() -> standIn.logHas("PTZ chan=0 content=ff010000002021"), 5000));
		assertTrue(log.indexOf("PTZ chan=0 content=ff010008002029") >= 0);
		// One press logs two frames, and the frame found first must come before the frame the wait
		// was for.
		assertTrue(log.indexOf("PTZ chan=0 content=ff010008002029") < log.indexOf("PTZ chan=0 content=ff010000002021"));
		// Left carries its speed in the pan byte.
		assertTrue(left().startsWith("PTZ chan=0 content=ff01000420"));

		// Another decoder type on the channel (as the PTZ screen stores it) gets that protocol.
		config_file.get().set485DecoderType(0, (short) 3);
		String move = left();
		assertTrue(move, move.startsWith("PTZ chan=0 content=a00100042000af"));
	}

	/** Presses Left and returns the move frame it sends. */
	private String left() {
		// Counts the log before the press so that the first of the two new entries is the move.
		int before = standIn.log().size();
		main.findViewById(R.id.button_left).performClick();
		assertTrue(Harness.waitFor(() -> standIn.log().size() >= before + 2, 5000));
		return standIn.log().get(before);
	}

	@Test
	public void streamMenuSwitchesToThePreRecordAndBack() throws Exception {
		open(CctvStandIn.DIRECT);
		List<String> statuses = Harness.statusHistory(main);
		// Before any connection the menu only shows a refusal and sends nothing.
		shadowOf(main).clickMenuItem(cct_android_client.Switch_Stream_Id);
		assertTrue(Harness.waitFor(() -> statuses.contains("目前视频未连接成功前无法切换"), 5000));

		connect();
		shadowOf(main).clickMenuItem(cct_android_client.Switch_Stream_Id);
		// After one press the stream goes to the alarm pre-record and back to live by itself, so
		// the test waits for both statuses and both colours.
		assertTrue(Harness.waitFor(() -> standIn.logHas("video-category=alarm"), 5000));
		assertTrue(Harness.waitFor(() -> statuses.contains("准备切换至报警预录画面.."), 10000));
		assertTrue(Harness.waitForPicture(main, CctvStandIn.ALARM_COLOR, 10000));
		assertTrue(Harness.waitFor(() -> statuses.contains("准备切换至实时画面.."), 10000));
		assertTrue(Harness.waitForPicture(main, CctvStandIn.CHANNEL_COLORS[0], 10000));

		// A second press asks for the realtime category.
		shadowOf(main).clickMenuItem(cct_android_client.Switch_Stream_Id);
		assertTrue(Harness.waitFor(() -> standIn.logHas("video-category=realtime"), 5000));
	}
}
