/*
 * Checks the connection life cycle through DeviceUtils and CameraManager: worker threads started
 * by init and ended by DeInit, search results, going online and reconnecting, removal, and offline
 * and wrong-password states, observed through broadcasts and live thread stacks.
 */
package com.example.yeelens.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;

import java.util.Map;

public class ConnectionTest extends CameraTestBase {

	/**
	 * True when any live thread has a frame of the class on its stack, that is, a method of that
	 * class is running now.
	 */
	private static boolean running(String className) {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement element : thread.getValue()) {
				if (thread.getKey().isAlive() && element.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void initStartsTheThreadsAndDeInitStopsThem() {
		await(() -> running(CameraManagerReader.class.getName()) && running(NetworkChecker.class.getName()));
		connect("admin");
		assertTrue(running(CameraItem.class.getName()));

		DeviceUtils.deleteAllDevice();
		CameraManager.DeInit();

		assertFalse(running(CameraItem.class.getName()));
		assertFalse(running(CameraManagerReader.class.getName()));
		assertFalse(running(NetworkChecker.class.getName()));
		// Init again so stopLayer has a running layer to tear down.
		DeviceUtils.init(context);
	}

	@Test
	public void searchBroadcastsEachCameraThatAnswersAndDropsAnEmptyUid() throws Exception {
		// The first entry has an empty UID; the final loop checks that no broadcast carries it.
		System.setProperty("camera.devices", "@127.0.0.3,CAM3@127.0.0.5");
		CameraManager.Scan();
		Thread.sleep(300);
		await(() -> broadcasts("com.auvilink.nearby.device").stream()
				.anyMatch(intent -> "CAM3".equals(intent.getStringExtra("nearbyUid"))));
		// Changed after the first scan, so the second search must report the new list.
		System.setProperty("camera.devices", "CAM2@127.0.0.4");

		DeviceUtils.searchDevice();

		await(() -> {
			for (Intent intent : broadcasts("com.auvilink.nearby.device")) {
				if ("CAM2".equals(intent.getStringExtra("nearbyUid"))) {
					return "127.0.0.4".equals(intent.getStringExtra("nearbyIp"));
				}
			}
			return false;
		});
		for (Intent intent : broadcasts("com.auvilink.nearby.device")) {
			assertFalse(intent.getStringExtra("nearbyUid").isEmpty());
		}
	}

	@Test
	public void connectReportsOnlineAndReconnectLogsInAgain() {
		connect("admin");
		Intent online = broadcasts("com.auvilink.updateState").get(0);
		assertEquals(1, online.getIntExtra("clientType", 0));
		// An empty ID is answered with 1, the connected ID with 0 and a fresh online broadcast.
		assertEquals(1, CameraManager.Reconnect(""));

		int before = broadcasts("com.auvilink.updateState").size();
		assertEquals(0, CameraManager.Reconnect(ID));
		await(() -> broadcasts("com.auvilink.updateState").size() > before);
		assertEquals(1, broadcasts("com.auvilink.updateState").get(before).getIntExtra("clientState", -1));

		DeviceUtils.startDoorBell(ID);
		await(() -> broadcasts("com.auvilink.updateState").size() > before + 1);

		CameraItem item = CameraManager.getCamera(ID);
		DeviceUtils.deleteSingleDevice();
		assertEquals(0, CameraManager.GetCameraCount());
		assertEquals(0, item.stop());
		assertEquals(1, item.SendCMD(1, 0, new byte[0], 0));
		assertEquals(0, item.StartLive(0, 0, 0, null));
	}

	@Test
	public void anUnknownCameraIsOfflineAndAWrongPasswordIsReported() {
		// NOBODY is not in camera.devices, so its connect should end in state 0.
		DeviceUtils.deviceId = "NOBODY";
		DeviceUtils.connectDevice("door", "admin", "ipc", false, "");
		await(() -> hasState(0, "NOBODY"));
		LinearLayout layout = new LinearLayout(context);
		DeviceUtils.startPlay(layout, context);
		DeviceUtils.stopPlay();
		DeviceUtils.startReplay(layout, context);
		DeviceUtils.stopReplay();
		// Play and replay on an offline camera must leave no stream or playback thread running.
		assertFalse(running(StreamItem.class.getName()));
		assertFalse(running(PlayBackItem.class.getName()));

		DeviceUtils.deviceId = ID;
		DeviceUtils.connectDevice("door", "wrong", "ipc", false, "");
		await(() -> hasState(2, ID));
		assertEquals(2, CameraManager.getCamera(ID).GetCameraStatus());
		// Both NOBODY and ID stay registered, so the count is 2.
		assertEquals(2, CameraManager.GetCameraCount());
	}
}
