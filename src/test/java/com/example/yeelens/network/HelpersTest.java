/*
 * Unit tests of small helpers under Robolectric: the buffer round trip, enCrypt, the control
 * frame, time packing, file times, replay paging, login flags, the last-image database and the
 * YUV-to-bitmap conversion.
 */
package com.example.yeelens.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.example.yeelens.bean.PlaneControlBean;
import com.example.yeelens.entity.FileItem;
import com.example.yeelens.entity.ReplayFileList;
import com.example.yeelens.other.BitMapUtils;
import com.example.yeelens.other.DecodeBitmapUtils;
import com.example.yeelens.other.HttpDeviceImageBean;
import com.example.yeelens.other.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void buffersRoundTripEveryFieldKind() {
		BufferOut out = new BufferOut(64);
		out.SetbyteToByteBuffer((byte) -3);
		out.SetShortToByteBuffer((short) -1234);
		out.SetIntToByteBuffer(0x12345678);
		out.SetIntToByteBuffer(-7);
		out.SetStringToByteBuffer("toolongname", 4);
		out.SetStringToByteBuffer("ab", 8);
		out.SetByteArrayToByteBuffer(new byte[] {9, 8, 7});
		// 26 bytes: string fields advance by their declared length whether the text is cut
		// ("toolongname" to 4) or padded ("ab" in 8).
		assertEquals(1 + 2 + 4 + 4 + 4 + 8 + 3, out.m_nPos);
		// Byte at 0, short at 1 and 2, so the int starts at 3 with its lowest byte first.
		assertEquals(0x78, out.m_pBuffer[3]);

		BufferIn in = new BufferIn(64);
		in.FillBuffer(out.m_pBuffer, out.m_nPos);
		assertEquals(-3, in.GetbyteFromByteBuffer());
		assertEquals(-1234, in.GetShortFromByteBuffer());
		assertEquals(0x12345678, in.GetIntFromByteBuffer());
		assertEquals(-7, in.GetIntFromByteBuffer());
		// The field is full with no NUL, so reading stops at the field's end.
		assertEquals("tool", in.GetStringFromByteBuffer(4));
		// Reading stops at the first padding zero but still advances all 8 bytes.
		assertEquals("ab", in.GetStringFromByteBuffer(8));
		assertArrayEquals(new byte[] {9, 8, 7}, in.GetBufferFromByteBuffer(3));
		in.Reset();
		assertEquals(-3, in.GetbyteFromByteBuffer());
	}

	@Test
	public void enCryptIsOneWayAndReadUpToItsNul() {
		String code = DeviceUtils.enCrypt("admin");
		assertEquals(code, DeviceUtils.enCrypt("admin"));
		assertNotEquals(code, DeviceUtils.enCrypt("admin2"));
		// A fixed 32-character result that does not contain the input.
		assertEquals(32, code.length());
		assertFalse(code.contains("admin"));
	}

	@Test
	public void controlFrameCarriesTheSticksAndTheirCheckByte() {
		PlaneControlBean bean = new PlaneControlBean();
		assertArrayEquals(new byte[] {0x66, (byte) 0x80, (byte) 0x80, 0, (byte) 0x80, 0, (byte) 0x80, (byte) 0x99},
				bean.getSendByte().m_pBuffer);
		bean.setDatePower((byte) 0x11, (byte) 0x22);
		bean.setFlag(PlaneControlBean.BYTE5_ROLL);
		bean.setCheckByte((byte) 0);
		byte[] frame = bean.getSendByte().m_pBuffer;
		assertEquals(0x22, frame[3]);
		assertEquals(0x11, frame[4]);
		// Byte 6 is expected to be the XOR of bytes 1 to 5 even after setCheckByte(0): 0x80 ^ 0x80
		// ^ 0x22 ^ 0x11 ^ 0x08 = 0x3B, the 0x08 coming from the flag.
		assertEquals((byte) (0x80 ^ 0x80 ^ 0x22 ^ 0x11 ^ 0x08), frame[6]);
	}

	@Test
	public void timeSplitsAndJoins() {
		int[] hl = new int[2];
		p2ptran.sdk.p2ptransdk.Time2HL(2026, 12, 16, 23, 59, 59, 999, hl);
		int[] time = new int[7];
		DeviceUtils.hl2TimeArray(hl[1], hl[0], time);
		assertArrayEquals(new int[] {2026, 12, 16, 23, 59, 59, 999}, time);
		int[] later = new int[2];
		p2ptran.sdk.p2ptransdk.Time2HL(2026, 12, 17, 0, 0, 0, 0, later);
		// Joins high and low words into one 64-bit value, the low one unsigned; the last
		// millisecond of one day and the first of the next must differ by exactly 1.
		assertEquals(1, (((long) later[1] << 32) | (later[0] & 0xFFFFFFFFL)) - (((long) hl[1] << 32) | (hl[0] & 0xFFFFFFFFL)));
	}

	@Test
	public void fileTimesGiveDurationsInWholeSeconds() throws Exception {
		FileItem item = new FileItem();
		item.fileBeginTime = new FileList.FileTime(new int[] {2026, 12, 16, 10, 0, 0, 500});
		item.fileEndTime = new FileList.FileTime(new int[] {2026, 12, 16, 10, 1, 30, 0});
		// 10:00:00.500 to 10:01:30.000 is 89.5 s, yet 90000 is expected: the milliseconds are
		// dropped, as in toString.
		assertEquals(90000, item.getDuration());
		assertEquals(90000, ((FileItem) item.clone()).getDuration());
		assertEquals(10, item.getHour());
		assertEquals("2026-12-16 10:00:00", item.fileBeginTime.toString());
		assertEquals("2026-12-16 10:01:30", new FileList.FileTime(item.fileEndTime.getTimeLong()).toString());
	}

	@Test
	public void replayListsStartAnewAtIndexZeroAndAppendAfter() {
		ReplayFileList list = ReplayFileList.Instant();
		FileItem item = new FileItem();
		item.strFileName = "a";
		list.SetSearchResult("CAM1", (short) 0, (short) 1, new FileItem[] {item});
		list.SetSearchResult("OTHER", (short) 1, (short) 1, new FileItem[] {item});
		// Index 0 starts the list over and index 1 appends, so two items; the appended call leaves
		// the selected device at CAM1.
		assertEquals(2, list.GetSearchResult().fileItem.size());
		assertEquals("CAM1", list.GetSelectDevice());
		list.SetSearchResult("CAM2", (short) 0, (short) 1, new FileItem[] {item});
		assertEquals(1, list.GetSearchResult().fileItem.size());
		assertEquals("CAM2", list.GetSelectDevice());
	}

	@Test
	public void loginFlagsShareOneKeyWithDifferentDefaults() {
		SharedPrefHelper prefs = SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication());
		prefs.setIsLogin(false);
		// Both flags read back the same stored value.
		assertFalse(prefs.getIsFirstLogin());
		prefs.setIsFirstLogin(true);
		assertTrue(prefs.getIsLogin());
	}

	@Test
	public void lastImageDatabaseKeepsOneRowADevice() {
		Context context = RuntimeEnvironment.getApplication();
		// Two updates for CAM1 leave one row holding the later path /b; CAM2 adds a second row,
		// sorted after CAM1.
		for (String url : new String[] {"/a", "/b"}) {
			HttpDeviceImageBean bean = new HttpDeviceImageBean();
			bean.setDeviceId("CAM1");
			bean.setImageUrl(url);
			DecodeBitmapUtils.updateLastImgDB(context, bean);
		}
		HttpDeviceImageBean other = new HttpDeviceImageBean();
		other.setDeviceId("CAM2");
		DecodeBitmapUtils.updateLastImgDB(context, other);
		try (SQLiteDatabase db = context.openOrCreateDatabase("lastimg", 0, null);
				Cursor cursor = db.rawQuery("SELECT deviceId, imageUrl FROM HttpDeviceImageBean ORDER BY deviceId", null)) {
			assertEquals(2, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("/b", cursor.getString(1));
		}
	}

	@Test
	public void bitmapComesFromAnI420Frame() {
		// A 4 by 2 frame of 12 bytes: Y at 0 to 7, U at 8 and 9, V at 10 and 11. Pixel (2, 0) gets
		// y = 65, u = −38, v = 112: red (298·65 + 409·112 + 128) >> 8 = 255, blue (298·65 − 516·38
		// + 128) >> 8 = −1 clamps to 0.
		byte[] frame = new byte[4 * 2 * 3 / 2];
		frame[0] = (byte) 235;
		frame[1] = (byte) 235;
		frame[2] = 81;
		frame[3] = 16;
		frame[8] = (byte) 128;
		frame[9] = 90;
		frame[10] = (byte) 128;
		frame[11] = (byte) 240;
		Bitmap bitmap = BitMapUtils.createMyBitmap(frame, 4, 2);
		assertEquals(0xFFFFFFFF, bitmap.getPixel(0, 0));
		// Pixel (0, 1) has Y 0, below 16, so every channel clamps to 0.
		assertEquals(0xFF000000, bitmap.getPixel(0, 1));
		int red = bitmap.getPixel(2, 0);
		assertTrue(((red >> 16) & 0xFF) > 200 && (red & 0xFF) < 60);
	}
}
