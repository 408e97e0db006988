/*
 * Static helpers that drive one camera through CameraManager, ImageDrawerManager and the
 * p2ptransdk native calls, mostly aimed at the ID held in the shared deviceId field. init must run
 * first: it builds the Handler that turns CameraManager callbacks into app-wide broadcasts and
 * passes it to CameraManager.Init. Most settings methods pack a request into a BufferOut and pass
 * its buffer and write position to SendCameraCMD with a command code; the reply goes to the
 * ISettingListener. Live view and replay share drawer slot 0: the start methods build the drawer
 * and put it in the caller's layout, and the stop methods halt it and delete all drawers.
 */
package com.example.yeelens.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.LinearLayout;

import com.example.yeelens.entity.ISettingListener;
import com.example.yeelens.other.NearbyDeviceBean;

import java.util.TimeZone;

import p2ptran.sdk.p2ptransdk;

public class DeviceUtils {
    private static final int MSG_SEARCH_NEARBY_DEVICE = 0;
    /**
     * Reassigned from player slot 0 on each startAudio or stopAudio call, so it holds whatever
     * that slot had the last time either ran.
     */
    public static AudioPlayer audioPlayer;
    /**
     * Target ID for every method here that takes no ID argument; setVideoDPI and replayPlay use
     * their own parameter instead.
     */
    public static String deviceId = "700C0703B02720207";
    public static final String TAG = "DeviceUtils";



    /**
     * 页面初始化时
     */
    public static void init(final Context context) {
        // 消息队列 将信息传递给其它页面
        Handler m_msgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes below 1000 are client state changes whose obj is a MsgClientType; the code
                // itself goes out as clientState, along with that client's type and ID.
                if (msg.what < 1000) {
                    CameraItem.MsgClientType ct = (CameraItem.MsgClientType) msg.obj;
                    Intent intent = new Intent("com.auvilink.updateState");
                    intent.putExtra("clientState", msg.what);
                    intent.putExtra("clientType", ct.nClientType);
                    intent.putExtra("clientStrId", ct.strID);
                    //发送页面状态改变广播
                    context.sendBroadcast(intent);
                } else {
                    // For 1010, obj holds an Integer that is relayed unchanged as flowRate.
                    if(msg.what == 1010){
                        int flowRate = (int)msg.obj;
                        Intent intent = new Intent("com.auvilink.flow.rate");
                        intent.putExtra("flowRate", flowRate);
                        context.sendBroadcast(intent);
                    }else if(msg.what == 1009){
                        NearbyDeviceBean deviceBean = (NearbyDeviceBean)msg.obj;
                        // Nearby-device reports with an empty UID are dropped without any
                        // broadcast.
                        if(!TextUtils.isEmpty(deviceBean.getDeviceUid())){
                            Intent intent = new Intent("com.auvilink.nearby.device");
                            intent.putExtra("msgType", msg.what);
                            intent.putExtra("nearbyUid",deviceBean.getDeviceUid());
                            intent.putExtra("nearbyIp",deviceBean.getDeviceIp());
                            context.sendBroadcast(intent);
                        }
                    } else{
                        // Any other code of 1000 or above is treated as a command response, and
                        // its obj is turned into text and parsed as an int. obj must print as a
                        // plain integer, or parseInt throws NumberFormatException inside
                        // handleMessage.
                        Intent intent = new Intent("com.auvilink.responsemsg");
                        intent.putExtra("msgType", msg.what);
                        //拿到消息体
                        intent.putExtra("msgResponse", Integer.parseInt(String.valueOf(msg.obj)));
                        context.sendBroadcast(intent);
                    }
                    // Runs after the broadcast and drops any queued messages with the same code,
                    // so a burst of identical responses yields one broadcast; state codes below
                    // 1000 and nearby-device reports are never pruned.
                    if (msg.what != 1009) removeMessages(msg.what);
                }
            }
        };
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, such as the UI thread; the broadcasts are then sent from that thread.
        CameraManager.Init(m_msgHandler, ImageDrawerManager.Instant(), context);
    }

    /**
     * 连接设备
     *
     * @param deviceName
     * @param devicePsw
     * @param deviceType
     */
    public static void connectDevice(String deviceName, String devicePsw, String deviceType, boolean isShare, String shareBy) {
        // The camera is registered under the shared deviceId, not under deviceName; isShare and
        // shareBy are passed through untouched.
        CameraManager.AddCamera(deviceId, deviceName, devicePsw, deviceType, isShare, shareBy);
    }

    /**
     *
     * @param mDeviceUid
     */
    public static void startDoorBell(String mDeviceUid) {
        CameraManager.startCamera(mDeviceUid);
    }

    /**
     * 断开所有设备
     */
    public static void deleteAllDevice() {
        // IDs are collected before any deletion, so the second loop does not depend on m_lstCamera
        // keeping its size or order while cameras are removed.
        int nCameraCount = CameraManager.GetCameraCount();
        String[] strId = new String[nCameraCount];
        for (int i = 0; i < nCameraCount; i++) {
            strId[i] = CameraManager.m_lstCamera.get(i).GetCameraID();
        }
        for (int i = 0; i < strId.length; i++) {
            CameraManager.DeleteCamera(strId[i]);
        }
    }

    /**
     * 断开连接设备
     *
     */
    public static void deleteSingleDevice() {
        if(!TextUtils.isEmpty(deviceId)){
            CameraManager.DeleteCamera(deviceId);
        }
    }

    /**
     * 开始录像
     *
     */
    public static void startRecord() {
        if(!TextUtils.isEmpty(deviceId)){
            Log.d(TAG, "startRecord");
            CameraManager.startRecord(deviceId, 0, 0, 0);
        }
    }

    /**
     * 停止录像
     *
     */
    public static void stopRecord() {
        if(!TextUtils.isEmpty(deviceId)){
            Log.d(TAG, "stopRecode");
            CameraManager.stopRecord(deviceId);
        }
    }


    /**
     * 设置预览
     *
     * @param videoLayOut
     * @param context
     */
    public static void startPlay(LinearLayout videoLayOut, Context context) {
        // Registers deviceId in drawer slot 0, builds the drawers, then takes slot 0. The layout
        // is emptied first so it holds only this drawer, and the drawer is started and attached
        // before StartLive is requested.
        if(!TextUtils.isEmpty(deviceId)){
            OpenGLDrawer imageDrawer = null;
            if (imageDrawer == null) {
                ImageDrawerManager.Instant().AddCameraID(0, deviceId);
                ImageDrawerManager.Instant().CreateAllDrawer(context);
                imageDrawer = ImageDrawerManager.Instant().m_ImageDrawer[0];
            }
            imageDrawer.requestFocus();
            imageDrawer.Start();
            imageDrawer.setUuid(deviceId);
            Log.d(TAG, deviceId);
            videoLayOut.removeAllViews();
            videoLayOut.addView(imageDrawer);
            CameraManager.StartLive(deviceId, 0, 0, 0);
        }
    }

    /**
     * 停止预览
     */
    public static void stopPlay() {
        // Stops the drawer in slot 0 and ends the live stream, then deletes every drawer;
        // startPlay or startReplay build them again on their next call.
        if(!TextUtils.isEmpty(deviceId)){
            OpenGLDrawer imageDrawer = ImageDrawerManager.Instant().m_ImageDrawer[0];
            if (imageDrawer != null) {
                imageDrawer.Stop();
                imageDrawer.setUuid(deviceId);
            }
            CameraManager.StopLive(deviceId, 0, 0);
            ImageDrawerManager.Instant().DeleteAllDrawer();
        }
    }

    /**
     * 开始回放
     *
     * @param videoLayOut
     * @param context
     */
    public static void startReplay(LinearLayout videoLayOut, Context context) {
        // Same drawer setup as startPlay, but it asks for a playback stream with StartPlayback
        // instead of a live one.
        if(!TextUtils.isEmpty(deviceId)){
            OpenGLDrawer imageDrawer = null;
            if (imageDrawer == null) {
                ImageDrawerManager.Instant().AddCameraID(0, deviceId);
                ImageDrawerManager.Instant().CreateAllDrawer(context);
                imageDrawer = ImageDrawerManager.Instant().m_ImageDrawer[0];

            }
            imageDrawer.requestFocus();
            imageDrawer.Start();
            imageDrawer.setUuid(deviceId);
            Log.d(TAG, deviceId);
            videoLayOut.removeAllViews();
            videoLayOut.addView(imageDrawer);
            CameraManager.StartPlayback(deviceId, 0, 0, 0);
        }
    }

    /**
     * 停止回放
     */
    public static void stopReplay() {
        // Mirror of stopPlay for the playback stream, ending with StopPlayback and deleting every
        // drawer.
        if(!TextUtils.isEmpty(deviceId)){
            OpenGLDrawer imageDrawer = ImageDrawerManager
                    .Instant().m_ImageDrawer[0];
            if (imageDrawer != null) {
                imageDrawer.Stop();
                imageDrawer.setUuid(deviceId);
            }
            CameraManager.StopPlayback(deviceId, 0, 0);
            ImageDrawerManager.Instant().DeleteAllDrawer();
        }
    }

    /**
     * 开启语音监听
     */
    public static void startAudio() {
        // Reads the player from slot 0 on each call instead of reusing the field's value, and does
        // nothing when that slot has no player.
        DeviceUtils.audioPlayer = ImageDrawerManager.Instant().m_audioPlayer[0];
        if (DeviceUtils.audioPlayer != null) {
            Log.d(TAG, "startAudio");
            DeviceUtils.audioPlayer.Start();
        }
    }

    /**
     * 停止语音监听
     */
    public static void stopAudio() {
        DeviceUtils.audioPlayer = ImageDrawerManager.Instant().m_audioPlayer[0];
        if (DeviceUtils.audioPlayer != null) {
            Log.d(TAG, "stopAudio");
            DeviceUtils.audioPlayer.Stop();
        }
    }

    /**
     * 设置设备参数
     *
     * @param cmd
     * @param bufferOut
     */
    public static void setDeviceParam(int cmd, BufferOut bufferOut, ISettingListener settingListener) {
        // Only the bytes written so far (m_nPos) are sent, not the whole buffer; 100 is the same
        // third argument that every command sender in this class passes.
        CameraManager.SendCameraCMD(deviceId,
                cmd, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);
    }

    /**
     * Only gives the drawer in slot 0 a file and image name and sets its capture flag; nothing
     * happens when that slot has no drawer.
     */
    public static void saveImg(String fileName, String imgName) {
        OpenGLDrawer imageDrawer = ImageDrawerManager.Instant().m_ImageDrawer[0];
        if (imageDrawer != null) {
            imageDrawer.setFileName(fileName);
            imageDrawer.setBitName(imgName);
            imageDrawer.setM_bCapture(true);
        }
    }

    /**
     * Has no effect unless a drawer already sits in slot 0.
     */
    public static void set3Dmode(boolean is3Dmode) {
        OpenGLDrawer imageDrawer = ImageDrawerManager.Instant().m_ImageDrawer[0];
        if (imageDrawer != null) {
            imageDrawer.set3Dmode(is3Dmode);
        }
    }

    /**
     * 设置补光
     *
     * @param offSet
     */
    public static void setLightOffSet(int offSet) {
        // Linear mapping in steps of 14: offSet 0 sends 98, 1 sends 84, and 7 sends 0.
        CameraManager.setnOffset(deviceId, 98 + (offSet) * (-14));
    }

    /**
     * 进行加密
     *
     * @param oldstr 需要加密的字符串
     * @return 加密后的字符串
     */
    public static String enCrypt(String oldstr) {
        // The native call writes into a fixed 1024-byte array; the whole array is wrapped in a
        // BufferIn and read back as a string from offset 0.
        byte[] DataOut = new byte[1024];
        p2ptransdk.Encrypt(oldstr, DataOut);
        BufferIn buff = new BufferIn(DataOut.length);
        buff.FillBuffer(DataOut, DataOut.length);
        return buff.GetStringFromByteBuffer(0);
    }


    /**
     * 开始保存MP4
     */
    public static void startSaveMp4Video(String FileName, String videoName) {
        CameraManager.startSaveVideo(deviceId, FileName, videoName);
    }

    /**
     * 停止保存MP4
     */
    public static void stopSaveMp4Video() {
        CameraManager.stopSaveVideo(deviceId);
    }

    /**
     * Runs five P2PClientScan(0) calls about half a second apart on a new thread, so the roughly
     * 2.5-second search does not block the caller. An interrupt is only printed, and the loop goes
     * on to the next scan.
     */
    public static void searchDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 5; i++) {
                    p2ptransdk.P2PClientScan(0);
                    Log.d(TAG, "searchCount:" + i);
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * SSID and password are each written with a field length of 32, followed by two zero bytes and
     * ten reserved zero bytes, all in a 100-byte buffer.
     */
    public static void setDeviceWifi(final String ssid, final String wifiPassword,ISettingListener settingListener) {
            BufferOut bufferOut = new BufferOut(100);
            bufferOut.SetStringToByteBuffer(ssid, 32);
            bufferOut.SetStringToByteBuffer(wifiPassword, 32);
            bufferOut.SetbyteToByteBuffer((byte) 0);
            bufferOut.SetbyteToByteBuffer((byte) 0);
            byte[] bReserved = new byte[10];
            bufferOut.SetByteArrayToByteBuffer(bReserved);
            CameraManager.SendCameraCMD(deviceId,
                    2004, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);

    }

    /**
     * Both passwords pass through enCrypt before packing, so the device receives the encrypted
     * strings, each in a 32-byte field.
     */
    public static void setDevicePsw(String oldPsw, String newPsw, ISettingListener settingListener) {
        String oPsw = DeviceUtils.enCrypt(oldPsw);
        String nPsw = DeviceUtils.enCrypt(newPsw);
        BufferOut bufferOut = new BufferOut(100);
            bufferOut.SetStringToByteBuffer(oPsw, 32);
            bufferOut.SetStringToByteBuffer(nPsw, 32);
            CameraManager.SendCameraCMD(deviceId,
                    2014, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);

    }

    /**
     * The deviceId parameter hides the shared field, so the command goes to the caller's ID. The
     * payload is four shorts: 0, resolution, 25, 0.
     */
    public static void setVideoDPI(String deviceId, short resolution, ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(100);
        bufferOut.SetShortToByteBuffer((short) 00);
        bufferOut.SetShortToByteBuffer(resolution);
        bufferOut.SetShortToByteBuffer((short) 25);
        bufferOut.SetShortToByteBuffer((short) 00);
        CameraManager.SendCameraCMD(deviceId,
                2008, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);
    }

    /**
     * Query commands send a 4-byte payload of two zero shorts, and the answer arrives through
     * settingListener; the other search methods and setFormatSDcard use the same payload.
     */
    public static void searchVideoDpi(ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(4);
        bufferOut.SetShortToByteBuffer((short) 0);
        bufferOut.SetShortToByteBuffer((short) 0);
        CameraManager.SendCameraCMD(deviceId,
                2006, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);

    }

    /**
     * Payload: a zero short, then recordMode cut to its low byte (300 becomes 44), then a zero
     * byte, 4 bytes in all.
     */
    public static void setRecordMode(int recordMode, ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(100);
        bufferOut.SetShortToByteBuffer((short) 0);
        bufferOut.SetbyteToByteBuffer((byte) recordMode);
        bufferOut.SetbyteToByteBuffer((byte) 0);
        CameraManager.SendCameraCMD(deviceId,
                2026, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);
    }

    /**
     * Query counterpart of setRecordMode, sending the empty 4-byte payload.
     */
    public static void searchRecodeMode(ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(4);
        bufferOut.SetShortToByteBuffer((short) 0);
        bufferOut.SetShortToByteBuffer((short) 0);
        CameraManager.SendCameraCMD(deviceId,
                2024, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);

    }

    /**
     * Same 4-byte layout as setRecordMode, with the sensitivity in the third byte.
     */
    public static void setBodySensity(int bodySensity, ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(100);
        bufferOut.SetShortToByteBuffer((short) 0);
        bufferOut.SetbyteToByteBuffer((byte) bodySensity);
        bufferOut.SetbyteToByteBuffer((byte) 0);
        CameraManager.SendCameraCMD(deviceId,
                2034, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);
    }

    public static void searchBodySensity(ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(4);
        bufferOut.SetShortToByteBuffer((short) 0);
        bufferOut.SetShortToByteBuffer((short) 0);
        CameraManager.SendCameraCMD(deviceId,
                2032, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);
    }

    /**
     * Same 4-byte layout as setRecordMode, with moveInfo in the third byte.
     */
    public static void setMoveInfo(int moveInfo, ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(100);
        bufferOut.SetShortToByteBuffer((short) 0);
        bufferOut.SetbyteToByteBuffer((byte) moveInfo);
        bufferOut.SetbyteToByteBuffer((byte) 0);
        CameraManager.SendCameraCMD(deviceId,
                2030, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);
    }

    public static void searchMoveInfo(ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(4);
        bufferOut.SetShortToByteBuffer((short) 0);
        bufferOut.SetShortToByteBuffer((short) 0);
        CameraManager.SendCameraCMD(deviceId,
                2028, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);
    }

    /**
     * Takes no arguments, so it reuses the empty 4-byte query payload.
     */
    public static void setFormatSDcard(ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(4);
        bufferOut.SetShortToByteBuffer((short) 0);
        bufferOut.SetShortToByteBuffer((short) 0);
        CameraManager.SendCameraCMD(deviceId,
                2022, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);
    }

    @TargetApi(3)
    public static void setTime( ISettingListener settingListener) {
        final TimeZone m_tzUTC = TimeZone.getTimeZone("Etc/GMT+0");
        Time t = new Time(m_tzUTC.toString());
        t.setToNow(); // 取得系统时间
        int[] nTime = new int[2];
        // Time.month is 0-based, hence the +1; milliseconds go in as 0. Time2HL fills two ints,
        // and the second element is written before the first.
        p2ptransdk.Time2HL(t.year, t.month + 1, t.monthDay, t.hour,
                t.minute, t.second, 0, nTime);
        BufferOut bufferOut = new BufferOut(100);
        bufferOut.SetIntToByteBuffer(nTime[1]);
        bufferOut.SetIntToByteBuffer(nTime[0]);
        CameraManager.SendCameraCMD(deviceId,
                2020, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);
    }

    public static void setTimeZone( ISettingListener settingListener) {
        TimeZone tz = TimeZone.getDefault();
        BufferOut bufferOut = new BufferOut(300);
        // The raw offset leaves out daylight saving. For example, a zone 8 hours ahead gives
        // 28800000 / 1000 / 60 = 480 minutes.
        int nMinute = tz.getRawOffset() / 1000 / 60;
        String strPosInfo = tz.getID();
        bufferOut.SetIntToByteBuffer(nMinute);
        // The zone ID goes in a 256-byte field after the 4-byte offset; with 10 reserved bytes the
        // payload is 270 bytes, within the 300-byte buffer.
        bufferOut.SetStringToByteBuffer(strPosInfo, 256);
        byte[] bReserved = new byte[10];
        bufferOut.SetByteArrayToByteBuffer(bReserved);
        CameraManager.SendCameraCMD(deviceId,
                2018, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);
    }

    public static void searchDeviceInfo( ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(4);
        bufferOut.SetShortToByteBuffer((short) 0);
        bufferOut.SetShortToByteBuffer((short) 0);
        CameraManager.SendCameraCMD(deviceId,
                2000, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);

    }

    /**
     * Same empty query payload, though the buffer is sized 64.
     */
    public static void searchDeviceWifi( ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(64);
        bufferOut.SetShortToByteBuffer((short) 0);
        bufferOut.SetShortToByteBuffer((short) 0);
        CameraManager.SendCameraCMD(deviceId,
                2042, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);

    }

    public static void searchTimeZone( ISettingListener settingListener) {
        BufferOut bufferOut = new BufferOut(4);
        bufferOut.SetShortToByteBuffer((short) 0);
        bufferOut.SetShortToByteBuffer((short) 0);
        CameraManager.SendCameraCMD(deviceId,
                2016, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);

    }

    public static void searchReplayData(int year, int month, int day, ISettingListener settingListener){
        byte[] bytes = new byte[24];
        // Each character of deviceId is stored as one byte in a 24-byte field, so an ID longer
        // than 24 characters throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < deviceId.length(); i++) {
            bytes[i] = (byte) deviceId.charAt(i);
        }
        // 搜索起始时间 (准确到天)
        int[] time1 = new int[2];
        // month is passed as given, unlike setTime, so callers supply 1-12; the range covers the
        // whole day, from 00:00:00.000 to 23:59:59.999.
        p2ptransdk.Time2HL(year, month, day, 0, 0,
                0, 0, time1);
        // 搜索截止时间
        int[] time2 = new int[2];
        p2ptransdk.Time2HL(year, month, day, 23, 59,
                59, 999, time2);
        BufferOut bufferOut = new BufferOut(100);
        // Layout: 24 ID bytes, a zero int, then the start and end times, each with its second
        // element first, 44 bytes in all.
        bufferOut.SetByteArrayToByteBuffer(bytes);
        bufferOut.SetIntToByteBuffer(0);
        bufferOut.SetIntToByteBuffer(time1[1]);
        bufferOut.SetIntToByteBuffer(time1[0]);
        bufferOut.SetIntToByteBuffer(time2[1]);
        bufferOut.SetIntToByteBuffer(time2[0]);
        CameraManager.SendCameraCMD(deviceId,
                2002, 100, bufferOut.m_pBuffer, bufferOut.m_nPos, settingListener);

    }

    /**
     * Sends one raw byte through the SendCameraCMD overload that takes no listener, so no reply is
     * routed back through this method.
     */
    public static void sendRev(byte revState){
        CameraManager.SendCameraCMD(deviceId,
                20016, 100, new byte[]{revState}, 1);
    }

    public static int replayPlay(String strCameraID, int[] fileHandle, int year, int month, int day, int hour, int minute, int second){
        // Targets strCameraID rather than the shared deviceId, and returns CameraManager's result
        // unchanged.
        return CameraManager.replayPlay(strCameraID, fileHandle, year, month, day, hour, minute, second);
    }

    public static int replayStop(){
        return CameraManager.replayStop(deviceId);
    }

    public static int replayPause(){
        return CameraManager.replayPause(deviceId);
    }

    public static void hl2TimeArray(int nTimeH, int nTimeL, int[] times){
        // Fills times in place from the two ints that Time2HL produces.
        p2ptransdk.HL2Time(nTimeH, nTimeL, times);
    }

}
