/*
 * Feeds hand-built RTP packets to MyVideoHandler while Robolectric's H.264 decoder records each
 * input buffer and copies it to the output unchanged. The tests check that single and fragmented
 * packets reach the codec as whole NAL units with a start code, that a fragmented frame missing a
 * packet is dropped, and that save and shot requests act on the next decoded frame.
 */
package com.example.yeelens.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.Environment;

import com.example.yeelens.other.MyVideoHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HardwareDecoderTest extends CameraTestBase {
	/**
	 * 640·480·3/2 = 460800, the I420 size of a 640 by 480 frame, used for both codec buffers.
	 */
	private static final int FRAME = 640 * 480 * 3 / 2;
	private final List<byte[]> nalUnits = new CopyOnWriteArrayList<>();

	/** An RTP packet: packet number at bytes 2-9, ref type in byte 18, then the payload. */
	private static byte[] packet(long number, int refType, int... payload) {
		byte[] packet = new byte[19 + payload.length];
		for (int i = 0; i < 8; i++) {
			// Big-endian: packet(10, …) leaves bytes 2 to 8 zero and byte 9 at 10; the ref type
			// fills the top two bits, 1 giving 0x40.
			packet[2 + i] = (byte) (number >> (56 - 8 * i));
		}
		packet[18] = (byte) (refType << 6);
		for (int i = 0; i < payload.length; i++) {
			packet[19 + i] = (byte) payload[i];
		}
		return packet;
	}

	private MyVideoHandler start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(FRAME, FRAME,
				(in, out) -> {
					byte[] nal = new byte[in.remaining()];
					in.get(nal);
					nalUnits.add(nal);
					out.put(nal);
				}));
		MyVideoHandler handler = MyVideoHandler.getInstance();
		handler.init(null, context, DeviceUtils.deviceId);
		return handler;
	}

	@Before
	public void connectCamera() {
		connect("admin");
	}

	@After
	public void releaseDecoder() {
		MyVideoHandler.getInstance().release();
		ShadowMediaCodec.clearCodecs();
	}

	@Test
	public void singleAndFragmentedPacketsReachTheCodecAsWholeNalUnits() throws Exception {
		MyVideoHandler handler = start();
		// 0x65 is a whole NAL unit, so it arrives as the start code plus the payload.
		byte[] single = packet(1, 0, 0x65, 1, 2, 3);
		handler.process(single, single.length);
		// Fragments numbered 10 to 12 with start (0x81), middle (0x01) and end (0x41) headers; the
		// rebuilt NAL header joins 0x7C's top three bits with the header's low five, 0x60 | 1 =
		// 0x61, followed by all payloads in order.
		byte[][] fragments = {packet(10, 1, 0x7C, 0x81, 10, 11), packet(11, 1, 0x7C, 0x01, 12, 13),
				packet(12, 1, 0x7C, 0x41, 14, 15)};
		for (byte[] fragment : fragments) {
			handler.process(fragment, fragment.length);
		}
		byte[][] idr = {packet(20, 1, 0x7C, 0x85, 20), packet(21, 1, 0x7C, 0x45, 21)};
		for (byte[] fragment : idr) {
			handler.process(fragment, fragment.length);
		}
		await(() -> nalUnits.size() == 3);
		assertArrayEquals(new byte[] {0, 0, 0, 1, 0x65, 1, 2, 3}, nalUnits.get(0));
		assertArrayEquals(new byte[] {0, 0, 0, 1, 0x61, 10, 11, 12, 13, 14, 15}, nalUnits.get(1));
		assertArrayEquals(new byte[] {0, 0, 0, 1, 0x65, 20, 21}, nalUnits.get(2));
		// Waits a while longer to show no further NAL unit was produced.
		Thread.sleep(100);
		assertEquals(3, nalUnits.size());

		// The test passes as long as feeding after release does not throw.
		handler.release();
		for (byte[] fragment : idr) {
			handler.process(fragment, fragment.length);
		}
	}

	@Test
	public void aFragmentedFrameWithALostPacketIsDropped() throws Exception {
		MyVideoHandler handler = start();
		byte[] idr = packet(2, 0, 0x65, 1);
		handler.process(idr, idr.length);
		byte[] first = packet(10, 1, 0x7C, 0x81, 10);
		// Packet 11 is missing between 10 and 12, so only the earlier whole IDR unit reaches the
		// codec.
		byte[] last = packet(12, 1, 0x7C, 0x41, 14);
		handler.process(first, first.length);
		handler.process(last, last.length);
		await(() -> nalUnits.size() == 1);
		Thread.sleep(100);
		assertEquals(1, nalUnits.size());
		assertEquals(0x65, nalUnits.get(0)[4]);
	}

	private void feedPicture(MyVideoHandler handler) {
		// FRAME − 4 payload bytes plus the 4-byte start code make a NAL unit of exactly FRAME
		// bytes, filling one decoder buffer.
		int[] picture = new int[FRAME - 4];
		picture[0] = 0x65;
		byte[] idr = packet(1, 0, picture);
		handler.process(idr, idr.length);
	}

	@Test
	public void aSaveRequestTakesTheNextDecodedFrameAsTheLastPicture() {
		MyVideoHandler handler = start();
		// Requested before any frame, so only the next decoded picture can satisfy it.
		handler.saveLastBmp();
		feedPicture(handler);
		File storage = Environment.getExternalStorageDirectory();
		await(() -> new File(storage, "YeeLens_Demo/LastBmp/" + DeviceUtils.deviceId).length() > 0);
	}

	@Test
	public void aShotRequestTakesTheNextDecodedFrameAsAJpeg() {
		MyVideoHandler handler = start();
		handler.setFileName("shot");
		handler.imageShot();
		feedPicture(handler);
		File storage = Environment.getExternalStorageDirectory();
		await(() -> new File(storage, "AuviLink/shot.jpg").length() > 0);
		assertTrue(awaitEvent("com.auvilink.short.success") != null);
	}
}
