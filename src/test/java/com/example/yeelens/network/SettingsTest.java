package com.example.yeelens.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.yeelens.bean.PlaneControlBean;
import com.example.yeelens.control.ControlRun;
import com.example.yeelens.entity.MyBodySensity;
import com.example.yeelens.entity.MyDeviceWifi;
import com.example.yeelens.entity.MyMoveInfo;
import com.example.yeelens.entity.MyRecodeMode;
import com.example.yeelens.entity.MyTimeZone;
import com.example.yeelens.other.MyDeviceInfo;
import com.example.yeelens.other.MyVideoDPI;

import org.junit.Before;
import org.junit.Test;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

public class SettingsTest extends CameraTestBase {

	@Before
	public void connectCamera() {
		System.setProperty("camera.type", "IPC-9");
		System.setProperty("camera.firmware", "v2.1");
		System.setProperty("camera.manufacturer", "Acme");
		System.setProperty("camera.total", "32000");
		System.setProperty("camera.free", "1200");
		System.setProperty("camera.battery", "87");
		connect("admin");
	}

	@Test
	public void deviceInfoFillsItsHolderAndTheListener() {
		Reply reply = new Reply();
		DeviceUtils.searchDeviceInfo(reply);
		awaitEvent("2000");
		MyDeviceInfo.DeviceResult info = MyDeviceInfo.Instant().getResult();
		assertEquals("IPC-9", info.deviceType);
		assertEquals("v2.1", info.firmVersion);
		assertEquals("Acme", info.manuFacture);
		// Storage comes from the camera as a plain integer and must be shown with " MB"; the
		// battery level gets "%".
		assertEquals("32000 MB", info.totalSpace);
		assertEquals("1200 MB", info.freeSpace);
		assertEquals("87%", info.battery);
		// The listener gets the same parsed result object with code 2001.
		assertEquals("IPC-9", ((MyDeviceInfo.DeviceResult) reply.awaitCode(2001).result).deviceType);
	}

	@Test
	public void resolutionIsSetThenQueried() {
		DeviceUtils.setVideoDPI(ID, (short) 2, new Reply());
		assertTrue(awaitEvent("2009").get_bundle().getBoolean("success"));
		Reply reply = new Reply();
		DeviceUtils.searchVideoDpi(reply);
		awaitEvent("2007");
		assertEquals(2, MyVideoDPI.Instant().getResult().resolutionNum);
		assertEquals("2", MyVideoDPI.Instant().getResult().resolution);
		// The frame rate reads back as 25 after only the resolution was set to 2.
		assertEquals(25, MyVideoDPI.Instant().getResult().frameRate);
		assertEquals(2007, reply.awaitCode(2007).code);
	}

	@Test
	public void recordModeIsSetThenQueried() {
		DeviceUtils.setRecordMode(1, new Reply());
		awaitEvent("1006");
		DeviceUtils.searchRecodeMode(new Reply());
		assertEquals(1, awaitEvent("2019").get_bundle().getInt("mode"));
		assertEquals("1", MyRecodeMode.Instant().getResult().mode);
	}

	@Test
	public void sensitivityMotionAndWifiAreSetThenQueried() {
		DeviceUtils.setBodySensity(3, new Reply());
		DeviceUtils.setMoveInfo(1, new Reply());
		DeviceUtils.setDeviceWifi("home", "secret", new Reply());
		// Only the Wi-Fi reply is awaited; the other two holders are read after it, so the test
		// relies on replies arriving in the order the queries were sent.
		DeviceUtils.searchBodySensity(new Reply());
		DeviceUtils.searchMoveInfo(new Reply());
		Reply wifi = new Reply();
		DeviceUtils.searchDeviceWifi(wifi);
		wifi.awaitCode(2043);
		assertEquals("3", MyBodySensity.Instant().getResult().sensitivity);
		assertEquals("1", MyMoveInfo.Instant().getResult().sensitivity);
		assertEquals("home", MyDeviceWifi.Instant().getResult().ssid);
		awaitEvent("2043");
	}

	@Test
	public void aChangedPasswordIsTheOneTheNextLoginNeeds() {
		Reply wrongOld = new Reply();
		DeviceUtils.setDevicePsw("nope", "secret", wrongOld);
		// A wrong old password must reach the listener as a failure and send 2047 with "resule"
		// -1.
		await(() -> wrongOld.failure != null);
		assertEquals(-1, awaitEvent("2047").get_bundle().getInt("resule"));

		// Clearing the events ensures that awaitEvent sees the second 2047 and not the first.
		events.clear();
		DeviceUtils.setDevicePsw("admin", "secret", new Reply());
		assertEquals(0, awaitEvent("2047").get_bundle().getInt("resule"));

		DeviceUtils.deleteSingleDevice();
		// The new password must log in; afterwards the old one must lead to state 2 for this
		// device.
		connect("secret");
		DeviceUtils.deleteSingleDevice();
		DeviceUtils.connectDevice("door", "admin", "ipc", false, "");
		await(() -> hasState(2, ID));
	}

	@Test
	public void clockAndTimeZoneAreSetThenQueried() {
		DeviceUtils.setTime(new Reply());
		awaitEvent("2021");
		await(() -> hasResponse(1002));
		DeviceUtils.setTimeZone(new Reply());
		awaitEvent("2019");
		await(() -> hasResponse(1001));
		DeviceUtils.searchTimeZone(new Reply());
		awaitEvent("2017");
		// The offset is sent in minutes, for example 480 for a zone at UTC+8.
		assertEquals(TimeZone.getDefault().getRawOffset() / 60000, MyTimeZone.Instant().getResult().nGMTDiff);
		assertEquals(TimeZone.getDefault().getID(), MyTimeZone.Instant().getResult().szTimeZoneString);
		// The first 2020 body logged is 16 characters long.
		assertEquals(16, commands(2020).get(0).length());
	}

	/**
	 * True once any responsemsg broadcast carries the given msgType; a missing extra reads as 0
	 * and so never matches.
	 */
	private static boolean hasResponse(int type) {
		for (Intent intent : broadcasts("com.auvilink.responsemsg")) {
			if (intent.getIntExtra("msgType", 0) == type) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void formattingEmptiesTheCardOrFailsWithoutOne() throws Exception {
		File card = tmp.newFolder("sd");
		File recording = new File(card, "20261216100000.yuv");
		assertTrue(recording.createNewFile());
		System.setProperty("camera.sdcard", card.getPath());
		DeviceUtils.setFormatSDcard(new Reply());
		assertEquals(0, awaitEvent("2023").get_bundle().getInt("resule"));
		// Formatting must delete the files on the card and report 0.
		assertTrue(!recording.exists());

		events.clear();
		// A folder that does not exist counts as no card: the result is -1 and the listener gets a
		// failure.
		System.setProperty("camera.sdcard", new File(card, "missing").getPath());
		Reply reply = new Reply();
		DeviceUtils.setFormatSDcard(reply);
		assertEquals(-1, awaitEvent("2023").get_bundle().getInt("resule"));
		await(() -> reply.failure != null);
	}

	@Test
	public void recordingsOfADayAreListed() throws Exception {
		File card = tmp.newFolder("sd");
		System.setProperty("camera.sdcard", card.getPath());
		writeFrames(new File(card, "20261216103000.yuv"), 50);
		writeFrames(new File(card, "20261217080000.yuv"), 5);

		DeviceUtils.searchReplayData(2026, 12, 16, new Reply());
		awaitEvent("com.auvilink.getreplay.success");
		List<FileList.FileItem> items = FileList.Instant().GetSearchResult().fileItem;
		assertEquals(1, items.size());
		FileList.FileItem item = items.get(0);
		assertEquals("2026-12-16 10:30:00", item.strFileName);
		// 50 frames at 25 fps: 50 × 1000 / 25 = 2000 ms.
		assertEquals(2000, item.getDuration());
		// The size is the file's length, 50 × 288 = 14,400 bytes.
		assertEquals(50 * 288, item.nFileSize);
		assertEquals(4, item.fileHandler.length);
	}

	/**
	 * Writes count frames of 288 bytes where every byte of frame n is n as a byte, so a frame's
	 * first byte shows which frame is on screen; past 255 the values wrap.
	 */
	static void writeFrames(File file, int count) throws Exception {
		byte[] frames = new byte[count * 288];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = (byte) (i / 288);
		}
		java.nio.file.Files.write(file.toPath(), frames);
	}

	@Test
	public void aDayWithoutRecordingsOrACardIsReported() throws Exception {
		// An empty card reports none_replay; with the property cleared there is no card, which
		// reports none_sdcard and fails the listener.
		System.setProperty("camera.sdcard", tmp.newFolder("sd").getPath());
		DeviceUtils.searchReplayData(2026, 12, 16, new Reply());
		awaitEvent("com.auvilink.none_replay");

		System.clearProperty("camera.sdcard");
		Reply reply = new Reply();
		DeviceUtils.searchReplayData(2026, 12, 16, reply);
		awaitEvent("com.auvilink.none_sdcard");
		await(() -> reply.failure != null);
	}

	@Test
	public void flightControlSendsStateFramesAndState() {
		final PlaneControlBean bean = new PlaneControlBean();
		bean.setDate((byte) 0x10, (byte) 0x20, (byte) 0x30, (byte) 0x40);
		ControlRun run = new ControlRun(() -> bean);
		// A 20 ms period over 100 ms of idling gives about 5 frames; the check allows 5 to 7.
		run.setDurationTime(20);
		run.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		run.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		awaitEvent("20023");

		// Start sends 20022 with 01000000 and stop sends it with 00000000.
		await(() -> commands(20022).size() == 2);
		assertEquals("01000000", commands(20022).get(0));
		assertEquals("00000000", commands(20022).get(1));
		List<String> frames = commands(20080);
		assertTrue(frames.size() >= 5 && frames.size() <= 7);
		// The first frame's exact bytes are checked against the four values set on the bean.
		assertEquals("6610204030004099", frames.get(0));

		DeviceUtils.sendRev((byte) 1);
		awaitEvent("20017");
		assertEquals("01", commands(20016).get(0));
	}

	@Test
	public void anyCommandsReplyReachesItsListener() {
		// A raw body of short 0, value 2, byte 0, sent as command 2026; its reply comes back with
		// code 2027 and result 0.
		BufferOut body = new BufferOut(4);
		body.SetShortToByteBuffer((short) 0);
		body.SetbyteToByteBuffer((byte) 2);
		body.SetbyteToByteBuffer((byte) 0);
		Reply reply = new Reply();
		DeviceUtils.setDeviceParam(2026, body, reply);
		assertEquals(0, reply.awaitCode(2027).result);
		assertNull(reply.failure);
		assertNotNull(awaitEvent("1006"));
	}
}
