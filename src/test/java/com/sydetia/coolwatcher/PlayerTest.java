package com.sydetia.coolwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lanbevik.lanbevik;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CctvStandIn;

/** The player as H264VideoView and CDecoder drive it: FRAMEHEAD frames in, the picture out. */
public class PlayerTest {

	/** Feeds frames at 25 a second until the centre shows the colour or 10 s have passed. */
	private static byte[] play(int format, int rgb) throws InterruptedException {
		lanbevik p = lanbevik.get();
		p.InitSDK();
		assertTrue(p.Play264_OpenStream(0, null, 0, 64 * 1024));
		byte[] pixels = new byte[352 * 288 * 2];
		p.Play264_InitDDraw(0, pixels);
		assertTrue(p.Play264_Play(0, 0));
		CctvStandIn.FrameMaker maker = new CctvStandIn.FrameMaker(format);
		int width = format == 1 ? 352 : 176;
		for (int seq = 1; seq <= 250 && (seq < 8 || !Harness.near(Harness.pixel(pixels, width, width / 2, width * 9 / 22), rgb)); seq++) {
			byte[] frame = maker.frame(rgb, seq, 25);
			assertTrue(p.Play264_InputData(0, frame, frame.length));
			Thread.sleep(40);
		}
		p.Play264_Stop(0);
		return pixels;
	}

	private static void assertColor(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Harness.near(actual, expected));
	}

	@Test
	public void cifFramesComeOutAsThePicturesPixels() throws Exception {
		byte[] px = play(1, 0x3050C0);
		assertColor(0x3050C0, Harness.pixel(px, 352, 176, 144));
		assertColor(0x3050C0, Harness.pixel(px, 352, 351, 287));
		assertEquals(1, lanbevik.get().Play264_GetVideoformat(0));
	}

	@Test
	public void qcifStreamReportsFormatTwo() throws Exception {
		byte[] px = play(2, 0xC0A020);
		assertEquals(2, lanbevik.get().Play264_GetVideoformat(0));
		assertColor(0xC0A020, Harness.pixel(px, 176, 88, 72));
	}

	/** A head as the device sends it (ints little-endian), with a 4-byte body. */
	private static byte[] head(int seq, boolean key) {
		ByteBuffer f = ByteBuffer.allocate(28);
		f.putInt(0).putInt(Integer.reverseBytes(seq)).putInt(Integer.reverseBytes(0x12345678));
		f.put((byte) ((25 << 2) | (key ? 1 : 0))).put((byte) 1).putShort((short) 0);
		return f.putInt(0).putInt(Integer.reverseBytes(4)).array();
	}

	/** CDecoder with its queue filled before it runs, as frames pile up while it waits. */
	private static List<Integer> decode(int alarmFirst, int... keyAndSeqs) throws InterruptedException {
		List<Integer> shown = new CopyOnWriteArrayList<Integer>();
		CDecoder decoder = new CDecoder(true) {
			@Override
			protected boolean ShowImgBuffer(byte[] frame, int size) {
				return shown.add(Integer.reverseBytes(ByteBuffer.wrap(frame).getInt(4)));
			}
		};
		for (int seq : keyAndSeqs)
			decoder.PushBack(head(Math.abs(seq), seq < 0));
		if (alarmFirst > 0)
			decoder.SwitchToAlarmStream(alarmFirst, keyAndSeqs.length);
		decoder.resume();
		Thread.sleep(500);
		decoder.dtor();
		return shown;
	}

	@Test
	public void decoderShowsEachQueuedFrameOnce() throws Exception {
		// Negative numbers are key frames. A non-key first frame is skipped, nothing else.
		assertEquals(Arrays.asList(2, 3, 4), decode(0, 1, -2, 3, 4));
		assertEquals(Arrays.asList(5, 6, 7, 8), decode(5, -5, 6, 7, 8));	// the alarm pre-record
	}
}
