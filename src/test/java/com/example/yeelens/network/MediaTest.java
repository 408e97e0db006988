package com.example.yeelens.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import p2ptran.sdk.StandIns;

public class MediaTest extends CameraTestBase {
	private LinearLayout layout;
	/**
	 * Two 640-byte chunks of 16-bit PCM; each byte is its index mod 251, so a chunk that is
	 * shifted or taken from the wrong offset no longer matches.
	 */
	private final byte[] sound = new byte[1280];

	@Before
	public void connectCamera() throws Exception {
		File picture = tmp.newFile("picture.yuv");
		// One I420 frame: with the width of 16 the live test expects, 288 = 16 × 12 × 3/2; each
		// byte is 7 so any rendered or saved byte can be checked.
		byte[] frame = new byte[288];
		Arrays.fill(frame, (byte) 7);
		Files.write(picture.toPath(), frame);
		System.setProperty("camera.picture", picture.getPath());
		for (int i = 0; i < sound.length; i++) {
			sound[i] = (byte) (i % 251);
		}
		File pcm = tmp.newFile("sound.pcm");
		Files.write(pcm.toPath(), sound);
		System.setProperty("camera.sound", pcm.getPath());
		// The snapshot and MP4 tests write under Environment.getExternalStorageDirectory(), which
		// they need mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		layout = new LinearLayout(context);
		connect("admin");
	}

	/**
	 * Relies on startPlay or startReplay having added the drawer as the layout's first child;
	 * before that this returns null.
	 */
	private OpenGLDrawer drawer() {
		return (OpenGLDrawer) layout.getChildAt(0);
	}

	/**
	 * Reads the private m_render field by reflection so tests can check the renderer's state
	 * directly.
	 */
	static OpenGLRender render(OpenGLDrawer drawer) throws Exception {
		Field field = OpenGLDrawer.class.getDeclaredField("m_render");
		field.setAccessible(true);
		return (OpenGLRender) field.get(drawer);
	}

	/**
	 * Returns only once the renderer holds a frame and the drawer reports playing, so later
	 * assertions do not race the first frame.
	 */
	private OpenGLRender startLive() throws Exception {
		DeviceUtils.startPlay(layout, context);
		OpenGLRender render = render(drawer());
		await(() -> render.m_yuv != null && drawer().isPlaying());
		return render;
	}

	@Test
	public void liveViewDrawsTheCamerasFrames() throws Exception {
		OpenGLRender render = startLive();
		// The renderer takes the width from the stream; byte 100 must still be the 7 the picture
		// file was filled with.
		assertEquals(16, render.m_nWidth);
		assertEquals(7, render.m_yuv[100]);
		awaitEvent("com.auvilink.playing");
		// Advances the paused main looper by 2 s so that the timed bitrate broadcast is posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		awaitEvent("bitrate");

		OpenGLDrawer drawer = drawer();
		// Tear down in the order the app uses, then check that the drawer's timer and slot 0 are
		// cleared.
		ImageDrawerManager.Instant().DeleteAllDrawer();
		assertNull(drawer.m_timer);
		DeviceUtils.stopPlay();
		DeviceUtils.stopAudio();
		assertNull(ImageDrawerManager.Instant().m_ImageDrawer[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After 1 s of idling no main-looper task may stay scheduled; Robolectric reports
		// Duration.ZERO when none is pending.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void framesLargerThan720pReachTheView() throws Exception {
		StreamMonitor monitor = new StreamMonitor();
		int[] width = new int[1];
		monitor.Start(new IStreamNotify() {
			@Override
			public int OnImageData(byte[] data, int nWidth, int nHeight, int nUserID, int nLength) {
				width[0] = nWidth;
				return 0;
			}

			@Override
			public int OnAudioData(byte[] data, int length, int nUserID) {
				return 0;
			}
		});
		// A full 1920×1080 I420 frame, 1920 × 1080 × 3/2 = 3,110,400 bytes; the callback must
		// still receive it with its width.
		monitor.PushImage(new byte[1920 * 1080 * 3 / 2], 1920, 1080, 0);
		// The callback is waited for rather than asserted at once, so delivery need not happen on
		// the calling thread.
		await(() -> width[0] == 1920);
		monitor.End();
	}

	@Test
	public void everyDrawerSlotHoldsACamera() {
		ImageDrawerManager manager = ImageDrawerManager.Instant();
		// The manager is a process-wide singleton, so the limit is restored to 2 in finally to
		// keep later tests unaffected.
		manager.setMaxDrawerCount(3);
		try {
			manager.AddCameraID(1, "A");
			manager.AddCameraID(2, "B");
			assertEquals(2, manager.GetCameraCount());
			// The camera was added as "B"; deleting "b" must still drop the count from 2 to 1.
			manager.DeleteCameraID("b");
			assertEquals(1, manager.GetCameraCount());
		} finally {
			manager.setMaxDrawerCount(2);
		}
	}

	private static MotionEvent touch(int action, float... xy) {
		// One pointer per x,y pair, with ids 0, 1, …; an odd trailing value is dropped by the
		// integer division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, precisions are 1, and meta state, buttons, device, edge
		// flags, source and flags are all 0.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void viewControlsReachTheRendererAndTheDecoder() throws Exception {
		OpenGLRender render = startLive();
		OpenGLDrawer drawer = drawer();
		DeviceUtils.set3Dmode(true);
		assertTrue(render.m_b3Dmode);

		// A one-finger drag from (10,10) to (110,30) must move the picture by (100, 20).
		drawer.onTouch(drawer, touch(MotionEvent.ACTION_DOWN, 10, 10));
		drawer.onTouch(drawer, touch(MotionEvent.ACTION_MOVE, 110, 30));
		drawer.onTouch(drawer, touch(MotionEvent.ACTION_UP, 110, 30));
		assertEquals(100f, render.m_fOffsetX, 0f);
		assertEquals(20f, render.m_fOffsetY, 0f);

		drawer.onTouch(drawer, touch(MotionEvent.ACTION_DOWN, 0, 0));
		// A second pointer goes down at index 1, 100 px from the first; moving it to 200 px
		// doubles the distance, so the scale must be 2.
		drawer.onTouch(drawer, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
		drawer.onTouch(drawer, touch(MotionEvent.ACTION_MOVE, 0, 0, 200, 0));
		assertEquals(2f, render.m_fScale, 0f);

		final boolean[] tapped = {false};
		drawer.setOnSingleTouchListener(() -> tapped[0] = true);
		drawer.onTouch(drawer, touch(MotionEvent.ACTION_DOWN, 5, 5));
		// Down at (5,5) and up at (8,9) is a 5 px move, which must still count as a tap.
		drawer.onTouch(drawer, touch(MotionEvent.ACTION_UP, 8, 9));
		assertTrue(tapped[0]);

		DeviceUtils.setLightOffSet(2);
		await(() -> StandIns.yOffsets().contains(70));
	}

	@Test
	public void snapshotsSaveTheFrameOnScreen() throws Exception {
		startLive();
		File storage = Environment.getExternalStorageDirectory();
		DeviceUtils.saveImg("Shots", "one");
		byte[] jpeg = Files.readAllBytes(new File(storage, "Shots/one.jpg").toPath());
		// The file must start with the JPEG start-of-image marker 0xFF 0xD8.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
		awaitEvent("com.auvilink.short.success");

		drawer().imageShort("/Shots/", "two", ".jpg");
		assertTrue(new File(storage, "Shots/two.jpg").length() > 0);
		// The direct imageShort call writes the file but adds no second success broadcast; only
		// saveImg's is counted.
		assertEquals(1, broadcasts("com.auvilink.short.success").size());

		drawer().shortBitName(3);
		assertTrue(drawer().isShortBmp());
		assertTrue(new File(storage, "AuviLink/3.jpg").length() > 0);

		// The first call writes the last-frame file under the device ID and one row in the lastimg
		// database.
		drawer().setSaveBmp(true);
		assertTrue(new File(storage, "YeeLens_Demo/LastBmp/" + ID).length() > 0);
		await(() -> lastImageRows(ID) == 1);
		// A second save must send save.success but leave the row count at 1, so a device's row is
		// replaced and not duplicated.
		drawer().setSaveBmp(true);
		awaitEvent("com.auvilink.save.success");
		assertEquals(1, lastImageRows(ID));
	}

	/**
	 * Counts the rows kept for a device ID, or 0 when the HttpDeviceImageBean table does not exist
	 * yet; the table is created only on first use, and querying a missing table would throw.
	 */
	int lastImageRows(String id) {
		try (SQLiteDatabase db = context.openOrCreateDatabase("lastimg", 0, null);
				Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE name = 'HttpDeviceImageBean'", null)) {
			cursor.moveToFirst();
			if (cursor.getInt(0) == 0) {
				return 0;
			}
			try (Cursor rows = db.rawQuery("SELECT count(*) FROM HttpDeviceImageBean WHERE deviceId = ?", new String[] {id})) {
				rows.moveToFirst();
				return rows.getInt(0);
			}
		}
	}

	@Test
	public void listeningPlaysTheCamerasSound() throws Exception {
		// The listener runs on the playback thread while the test thread reads, so every access to
		// the buffer is synchronized on it.
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			startLive();
			DeviceUtils.startAudio();
			await(() -> {
				synchronized (played) {
					return played.size() >= sound.length;
				}
			});
			byte[] bytes;
			synchronized (played) {
				bytes = played.toByteArray();
			}
			// The first 640 bytes played must be the first sound chunk exactly, not a later or
			// shifted one.
			assertArrayEquals(Arrays.copyOf(sound, 640), Arrays.copyOf(bytes, 640));
			DeviceUtils.stopAudio();
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	@Test
	public void talkingSendsTheMicrophoneToTheCamera() throws Exception {
		File talk = tmp.newFile("talk.pcm");
		System.setProperty("camera.talk", talk.getPath());
		// The shadow microphone returns the byte 0x11 for every read, so the talk file can be
		// checked byte by byte.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0x11);
				return sizeInBytes;
			}
		});
		DeviceUtils.startRecord();
		// Waits for at least one 640-byte chunk to reach the file the camera appends talk audio
		// to.
		await(() -> talk.length() >= 640);
		DeviceUtils.stopRecord();
		// A RecordThread that is interrupted must end within 2 s.
		RecordThread thread = new RecordThread(new RecordItem());
		thread.start();
		thread.interrupt();
		thread.join(2000);
		assertFalse(thread.isAlive());
		byte[] heard = Files.readAllBytes(talk.toPath());
		byte[] expected = new byte[heard.length];
		Arrays.fill(expected, (byte) 0x11);
		// Every byte in the talk file must be 0x11, so only microphone data was appended.
		assertArrayEquals(expected, heard);
	}

	@Test
	public void savingTheStreamWritesTheFramesReceived() throws Exception {
		startLive();
		File clip = new File(Environment.getExternalStorageDirectory(), "Videos/clip.mp4");
		DeviceUtils.startSaveMp4Video("Videos", "clip");
		// Waits for at least three 288-byte frames before stopping.
		await(() -> clip.length() >= 3 * 288);
		DeviceUtils.stopSaveMp4Video();
		byte[] saved = Files.readAllBytes(clip.toPath());
		// The file must hold whole frames and only the picture bytes: no partial frame and no
		// header or padding.
		assertEquals(0, saved.length % 288);
		byte[] expected = new byte[saved.length];
		Arrays.fill(expected, (byte) 7);
		assertArrayEquals(expected, saved);
	}

	@Test
	public void playbackSendsTheRecordingFromTheGivenTime() throws Exception {
		File card = tmp.newFolder("sd");
		System.setProperty("camera.sdcard", card.getPath());
		// 200 frames whose bytes equal their index, starting at 10:30:00 on 16 Dec 2026.
		SettingsTest.writeFrames(new File(card, "20261216103000.yuv"), 200);
		DeviceUtils.searchReplayData(2026, 12, 16, new Reply());
		awaitEvent("com.auvilink.getreplay.success");
		int[] handler = FileList.Instant().GetSearchResult().fileItem.get(0).fileHandler;
		// Called with year 0 and before startReplay, playback must be refused with -1.
		assertEquals(-1, DeviceUtils.replayPlay(ID, handler, 0, 12, 16, 10, 30, 1));

		DeviceUtils.startReplay(layout, context);
		OpenGLRender render = render(drawer());
		assertEquals(0, DeviceUtils.replayPlay(ID, handler, 2026, 12, 16, 10, 30, 1));
		await(() -> render.m_yuv != null);
		// Playback starts at 10:30:01; at 25 fps that is frame 25, so the first byte shown is at
		// least 25.
		assertTrue((render.m_yuv[0] & 0xFF) >= 25);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MyEventTimes seek = new MyEventTimes(awaitEvent("com.auvilink.replay.seek"));
		assertEquals(2026, seek.time[0]);
		assertTrue(seek.time[5] >= 1);
		await(() -> !broadcasts("com.auvilink.flow.rate").isEmpty());

		DeviceUtils.replayPause();
		// While paused the shown frame must not change over 300 ms.
		Thread.sleep(300);
		int paused = render.m_yuv[0] & 0xFF;
		Thread.sleep(300);
		assertEquals(paused, render.m_yuv[0] & 0xFF);

		int[] begin = new int[2];
		p2ptran.sdk.p2ptransdk.Time2HL(2026, 12, 16, 10, 30, 0, 0, begin);
		// Restarting from 10:30:00 goes back to frame 0, so the shown byte falls below the paused
		// one.
		CameraManager.Play(ID, handler, begin[1], begin[0]);
		await(() -> (render.m_yuv[0] & 0xFF) < paused);
		CameraManager.Pause(ID);
		CameraManager.Stop(ID);
		DeviceUtils.replayStop();
		DeviceUtils.stopReplay();
	}

	private static class MyEventTimes {
		final int[] time = new int[7];

		/**
		 * Converts the event's highTime and lowTime into seven ints, of which index 0 is the year
		 * the test checks.
		 */
		MyEventTimes(com.example.yeelens.event.MyEvent event) {
			DeviceUtils.hl2TimeArray(event.get_bundle().getInt("highTime"), event.get_bundle().getInt("lowTime"), time);
		}
	}
}
