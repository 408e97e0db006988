// Stand-in for the Wi-Fi camera, a device that is not rebuilt: what p2ptransdk's clients log in to.
// Its data come from the system properties camera.* that the README names. It keeps what is set,
// so a query answers what was last set; it logs each command it receives; its live sessions send
// the picture file's raw I420 frames and the sound file's 8 kHz 16-bit mono PCM, its SD card folder
// holds the recordings (files of raw frames named yyyyMMddHHmmss...), and the talk audio it hears
// is appended to the file camera.talk names.
package p2ptran.sdk;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StandInCamera {
	private static final String TAG = "StandInCamera";
	private static final Map<String, StandInCamera> cameras = new HashMap<>();
	private static final DateTimeFormatter NAME_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	/** 40 ms of sound a frame: 320 samples of 16 bits. */
	private static final int SOUND_BYTES = 640;

	static String setting(String name, String fallback) {
		return System.getProperty("camera." + name, fallback);
	}

	static int setting(String name, int fallback) {
		return Integer.parseInt(setting(name, String.valueOf(fallback)));
	}

	/**
	 * The cameras that answer a search, from camera.devices = "ID@address,ID@address".
	 */
	static Map<String, String> devices() {
		Map<String, String> devices = new LinkedHashMap<>();
		for (String device : setting("devices", "").split(",")) {
			if (!device.trim().isEmpty()) {
				String[] parts = device.trim().split("@", 2);
				devices.put(parts[0], parts.length > 1 ? parts[1] : "");
			}
		}
		return devices;
	}

	static synchronized StandInCamera find(String id) {
		if (id == null || id.isEmpty() || !devices().containsKey(id)) {
			return null;
		}
		return cameras.computeIfAbsent(id, StandInCamera::new);
	}

	static synchronized void reset() {
		cameras.clear();
	}

	private final String id;
	private final int width = setting("width", 320);
	private final int height = setting("height", 240);
	private final int frameSize = width * height * 3 / 2;
	private String passwordCode = p2ptransdk.encode(setting("password", "admin"));
	private short resolution = (short) setting("resolution", 0);
	private short frameRate = (short) setting("fps", 25);
	private byte recordMode;
	private byte sensitivity;
	private byte moveInfo;
	private String ssid = "";
	private String wifiPassword = "";
	private int zoneMinutes;
	private String zoneName = "";

	private StandInCamera(String id) {
		this.id = id;
	}

	synchronized boolean login(String password) {
		return passwordCode.equals(p2ptransdk.encode(password));
	}

	/**
	 * The answer to one command, in the layout CameraItem parses, or null when none is due.
	 */
	synchronized byte[] answer(int cmd, byte[] body, p2ptransdk.Client client) {
		Log.d(TAG, id + " received command " + cmd + ": " + HexFormat.of().formatHex(body));
		ByteBuffer in = p2ptransdk.le(body.length).put(body);
		in.position(0);
		int result = 0;
		switch (cmd) {
			case 2000: {
				ByteBuffer out = p2ptransdk.le(204);
				putString(out, setting("type", ""), 64);
				putString(out, setting("firmware", ""), 64);
				putString(out, setting("manufacturer", ""), 64);
				return out.putInt(setting("total", 0)).putInt(setting("free", 0))
						.putInt(setting("battery", 0)).array();
			}
			case 2002:
				return recordings(in);
			case 2004:
				ssid = getString(in, 32);
				wifiPassword = getString(in, 32);
				break;
			case 2006:
				return p2ptransdk.le(8).putShort((short) 0).putShort(resolution).putShort(frameRate)
						.putShort((short) 0).array();
			case 2008:
				in.getShort();
				resolution = in.getShort();
				frameRate = in.getShort();
				break;
			case 2014:
				if (getString(in, 32).equals(passwordCode)) {
					passwordCode = getString(in, 32);
				} else {
					result = -1;
				}
				break;
			case 2016: {
				ByteBuffer out = p2ptransdk.le(270).putInt(zoneMinutes);
				putString(out, zoneName, 256);
				return out.array();
			}
			case 2018:
				zoneMinutes = in.getInt();
				zoneName = getString(in, 256);
				break;
			case 2022:
				result = format();
				break;
			case 2024:
				return setting3(recordMode);
			case 2026:
				recordMode = in.get(2);
				break;
			case 2028:
				return setting3(moveInfo);
			case 2030:
				moveInfo = in.get(2);
				break;
			case 2032:
				return setting3(sensitivity);
			case 2034:
				sensitivity = in.get(2);
				break;
			case 2036:
				for (Session session : client.sessions) {
					session.play(in);
				}
				break;
			case 2038:
			case 2040:
				for (Session session : client.sessions) {
					session.pause(cmd == 2040);
				}
				break;
			case 2042: {
				ByteBuffer out = p2ptransdk.le(76);
				putString(out, ssid, 32);
				putString(out, wifiPassword, 32);
				return out.array();
			}
			case 20080:
				return null;
		}
		return p2ptransdk.le(4).putInt(result).array();
	}

	/**
	 * A query's answer in the layout of its set command's body: short 0, the value, byte 0.
	 */
	private static byte[] setting3(byte value) {
		return p2ptransdk.le(4).putShort((short) 0).put(value).put((byte) 0).array();
	}

	private File sdcard() {
		String folder = setting("sdcard", null);
		return folder == null || !new File(folder).isDirectory() ? null : new File(folder);
	}

	private int format() {
		File card = sdcard();
		if (card == null) {
			return -1;
		}
		for (File file : card.listFiles()) {
			file.delete();
		}
		return 0;
	}

	/**
	 * Milliseconds since 1970 of the time a recording's name begins with, or -1.
	 */
	private static long beginTime(File file) {
		try {
			return LocalDateTime.parse(file.getName().substring(0, 14), NAME_TIME)
					.toInstant(ZoneOffset.UTC).toEpochMilli();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private File recording(long begin) {
		File card = sdcard();
		for (File file : card == null ? new File[0] : card.listFiles()) {
			if (beginTime(file) == begin) {
				return file;
			}
		}
		return null;
	}

	/**
	 * The 2003 list of the recordings that begin between the asked times: an index of -1 and no
	 * file when there is no card.
	 */
	private byte[] recordings(ByteBuffer in) {
		in.position(28);
		long from = p2ptransdk.hl(in.getInt(), in.getInt());
		long to = p2ptransdk.hl(in.getInt(), in.getInt());
		File card = sdcard();
		List<File> files = new ArrayList<>();
		for (File file : card == null ? new File[0] : card.listFiles()) {
			long begin = beginTime(file);
			if (file.isFile() && begin >= from && begin <= to) {
				files.add(file);
			}
		}
		files.sort((a, b) -> Long.compare(beginTime(a), beginTime(b)));
		ByteBuffer out = p2ptransdk.le(28 + 36 * files.size())
				.putShort((short) (card == null ? -1 : 0)).putShort((short) files.size());
		putString(out, id, 24);
		for (File file : files) {
			long begin = beginTime(file);
			long end = begin + file.length() / frameSize * 1000 / frameRate;
			out.putInt((int) (begin >>> 32)).putInt((int) begin).putInt(0).putInt(0)
					.putInt((int) (begin >>> 32)).putInt((int) begin)
					.putInt((int) (end >>> 32)).putInt((int) end).putInt((int) file.length());
		}
		return out.array();
	}

	private static void putString(ByteBuffer out, String str, int width) {
		byte[] field = new byte[width];
		p2ptransdk.putString(field, 0, str, width);
		out.put(field);
	}

	private static String getString(ByteBuffer in, int width) {
		byte[] field = new byte[width];
		in.get(field);
		int n = 0;
		while (n < width && field[n] != 0) {
			n++;
		}
		return new String(field, 0, n, StandardCharsets.UTF_8);
	}

	private static byte[] read(String path) {
		try {
			return path == null ? new byte[0] : Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + path, e);
			return new byte[0];
		}
	}

	/**
	 * A video frame in StreamItem's layout: short 0, type 1, time high and low, I-frame 1, short 0,
	 * width, height, length, then the picture.
	 */
	private byte[] videoFrame(byte[] source, int offset, long time) {
		return p2ptransdk.le(28 + frameSize).putShort((short) 0).putShort((short) 1)
				.putInt((int) (time >>> 32)).putInt((int) time).putShort((short) 1).putShort((short) 0)
				.putInt(width).putInt(height).putInt(frameSize).put(source, offset, frameSize).array();
	}

	/**
	 * An audio frame: short 0, type 2, time high and low, two shorts 0, length, then the sound.
	 */
	private static byte[] audioFrame(byte[] sound, int offset, long time) {
		return p2ptransdk.le(20 + SOUND_BYTES).putShort((short) 0).putShort((short) 2)
				.putInt((int) (time >>> 32)).putInt((int) time).putInt(0).putInt(SOUND_BYTES)
				.put(sound, offset, SOUND_BYTES).array();
	}

	/**
	 * Type 1 sends the live picture and sound while it lives; type 3 sends the recording that 2036
	 * names from the given time; type 2 keeps the talk audio it is sent.
	 */
	class Session implements Runnable {
		private final int type;
		private final p2ptransdk.Reader reader;
		private volatile boolean closed;
		private byte[] recording;
		private long recordingBegin;
		private int next;
		private boolean paused = true;

		Session(int type, p2ptransdk.Reader reader) {
			this.type = type;
			this.reader = reader;
			if (type != 2) {
				Thread thread = new Thread(this, TAG + " session " + type);
				thread.setDaemon(true);
				thread.start();
			}
		}

		void close() {
			closed = true;
		}

		synchronized void play(ByteBuffer in) {
			if (type != 3) {
				return;
			}
			long begin = p2ptransdk.hl(in.getInt(0), in.getInt(4));
			File file = recording(begin);
			if (file == null) {
				return;
			}
			recording = read(file.getPath());
			recordingBegin = begin;
			long from = p2ptransdk.hl(in.getInt(16), in.getInt(20));
			next = (int) Math.max(0, (from - begin) * frameRate / 1000);
			paused = false;
		}

		synchronized void pause(boolean stop) {
			paused = true;
			if (stop) {
				recording = null;
			}
		}

		int talk(byte[] data, int length) {
			String path = setting("talk", null);
			if (path != null) {
				try (FileOutputStream out = new FileOutputStream(path, true)) {
					out.write(data, 0, length);
				} catch (IOException e) {
					Log.e(TAG, "cannot keep talk audio in " + path, e);
				}
			}
			return length;
		}

		@Override
		public void run() {
			byte[] picture = read(setting("picture", null));
			if (picture.length < frameSize) {
				picture = new byte[frameSize];
				Arrays.fill(picture, (byte) 128);
			}
			byte[] sound = read(setting("sound", null));
			int chunks = sound.length / SOUND_BYTES;
			int frame = 0;
			long soundSent = 0;
			while (!closed) {
				if (type == 1) {
					long time = System.currentTimeMillis();
					reader.add(0, 0, videoFrame(picture, frame++ % (picture.length / frameSize) * frameSize, time));
					for (; chunks > 0 && soundSent < frame * 16000L / frameRate; soundSent += SOUND_BYTES) {
						reader.add(0, 0, audioFrame(sound, (int) (soundSent / SOUND_BYTES % chunks) * SOUND_BYTES, time));
					}
				} else {
					sendRecorded();
				}
				try {
					Thread.sleep(1000 / frameRate);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private synchronized void sendRecorded() {
			if (paused || recording == null || (next + 1) * frameSize > recording.length) {
				return;
			}
			reader.add(0, 0, videoFrame(recording, next * frameSize, recordingBegin + next * 1000L / frameRate));
			next++;
		}
	}
}
