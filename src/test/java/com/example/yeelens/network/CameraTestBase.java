package com.example.yeelens.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.yeelens.entity.ISettingListener;
import com.example.yeelens.event.MyEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the layer as an app does, on a camera stand-in that knows camera ID, and stops it after
 * each test; collects the events and offers waits on broadcasts, events and camera commands.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {
	static final String ID = "CAM1";
	protected Context context;
	/**
	 * Written by whichever thread posts and read by the test thread; copy-on-write lets event()
	 * iterate while events arrive.
	 */
	protected final List<MyEvent> events = new CopyOnWriteArrayList<>();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * EventBus finds this handler by its name onEvent, so register needs it public.
	 */
	public void onEvent(MyEvent event) {
		events.add(event);
	}

	@Before
	public void startLayer() {
		context = RuntimeEnvironment.getApplication();
		System.setProperty("camera.devices", ID + "@127.0.0.2");
		System.setProperty("camera.width", "16");
		System.setProperty("camera.height", "12");
		EventBus.getDefault().register(this);
		DeviceUtils.init(context);
		DeviceUtils.deviceId = ID;
	}

	@After
	public void stopLayer() {
		DeviceUtils.deleteAllDevice();
		CameraManager.DeInit();
		EventBus.getDefault().unregister(this);
		// Clears every camera.* property, including any a test changed, so the next test starts
		// from the values in startLayer; the name set is a copy, so clearing while iterating does
		// not disturb the loop.
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("camera.")) {
				System.clearProperty(name);
			}
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void await(BooleanSupplier condition) {
		// Up to 1000 rounds of idling the main looper, which runs posted work Robolectric holds
		// back, then sleeping 10 ms; stops as soon as the condition holds, and the final assert
		// fails the test on timeout.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		// Every broadcast since the test began, in send order, so callers compare counts to spot
		// new ones.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	/**
	 * True if any broadcast so far carried this state and ID, not only the latest one.
	 */
	static boolean hasState(int state, String id) {
		for (Intent intent : broadcasts("com.auvilink.updateState")) {
			if (intent.getIntExtra("clientState", -1) == state && id.equals(intent.getStringExtra("clientStrId"))) {
				return true;
			}
		}
		return false;
	}

	MyEvent event(String name) {
		for (MyEvent event : events) {
			if (name.equals(event.getName())) {
				return event;
			}
		}
		return null;
	}

	MyEvent awaitEvent(String name) {
		await(() -> event(name) != null);
		return event(name);
	}

	/** The bodies, in hex, of the commands cmd that the camera stand-in logged. */
	static List<String> commands(int cmd) {
		List<String> bodies = new ArrayList<>();
		// The trailing colon keeps command 1 from matching command 12; the body is everything
		// after the mark.
		String mark = " received command " + cmd + ": ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StandInCamera")) {
			if (item.msg.contains(mark)) {
				bodies.add(item.msg.substring(item.msg.indexOf(mark) + mark.length()));
			}
		}
		return bodies;
	}

	void connect(String password) {
		DeviceUtils.connectDevice("door", password, "ipc", false, "");
		await(() -> hasState(1, ID));
	}

	/** Keeps the reply a setting call's listener hears. */
	static class Reply implements ISettingListener {
		/**
		 * Volatile because the listener's thread writes them while await polls on the test thread.
		 */
		volatile int code;
		volatile Object result;
		volatile String failure;

		@Override
		public void onSuccess(int nType, Object object) {
			result = object;
			code = nType;
		}

		@Override
		public void onFailure(String err) {
			failure = err;
		}

		Reply awaitCode(int expected) {
			// Also returns on failure, so callers must check failure; code starts at 0, so
			// awaiting 0 returns at once.
			await(() -> code == expected || failure != null);
			return this;
		}
	}
}
