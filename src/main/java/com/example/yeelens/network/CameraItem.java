/*
 * Manages one camera's session over the native p2ptransdk library and turns its incoming frames
 * into status updates and events. Create stores the camera ID, password and callback Handler, and
 * it must come before start. start creates the native reader, client and search session, logs in,
 * and launches a thread that runs run(), which keeps calling HandleCamera to pull one frame at a
 * time. Frames with user data 0 change m_nStatus and m_nClientType and are reported through the
 * callback Handler. Other frames are command replies: each is parsed by message ID into a shared
 * result object, passed to the ISettingListener and posted as a MyEvent on EventBus. stop ends the
 * loop, joins the thread and releases the native handles; commands go out through SendCMD.
 */
package com.example.yeelens.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.example.yeelens.entity.ISettingListener;
import com.example.yeelens.entity.MyBodySensity;
import com.example.yeelens.entity.MyDeviceWifi;
import com.example.yeelens.entity.MyMoveInfo;
import com.example.yeelens.entity.MyRecodeMode;
import com.example.yeelens.entity.MyTimeZone;
import com.example.yeelens.event.MyEvent;
import com.example.yeelens.other.MyDeviceInfo;
import com.example.yeelens.other.MyVideoDPI;
import com.example.yeelens.other.SharedPrefHelper;

import de.greenrobot.event.EventBus;

import p2ptran.sdk.p2ptransdk;

/**
 * Implements Runnable so that start can use this object as the body of its frame-reading thread.
 */
public class CameraItem implements Runnable {
    private String m_strCameraID;
    private String m_strCameraName;
    private String m_strPassword;
    private String mDeviceType;
    private String mShareBy;
    private Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this CameraItem.
     * Runnables posted from the reader thread therefore run on that thread, and the constructing
     * thread must have a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Its handleMessage only defers to the superclass; HandleCamera uses it just to post the
     * device-info event, which runs on the same Looper as handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
    /**
     * Only one listener is kept; each call replaces the previous one, and every reply parsed
     * afterwards goes to whichever listener is set at that moment.
     */
    public  void setSettingListener(ISettingListener settingListener){
        this.settingListener=settingListener;
    }
    private ISettingListener settingListener;
    private String m_strLocalNATAddr = null;
    private String m_strRemoteNATAddr = null;
    /**
     * Receives client-type updates from SendClientType and result messages from sendResponseMsg.
     * Both send to it without a null check, so Create must set it before start.
     */
    private Handler m_msgHandler = null;
    private boolean mIsShare = false;
    /**
     * Starts at 0; HandleCamera sets it to 0 or 1 from media-type frames and to 2 from a login
     * reply with status 2.
     */
    private int m_nStatus = 0;
    /**
     * Set to 1 or 3 by media-type frames in HandleCamera.
     */
    private int m_nClientType = 1;
    private boolean m_isRunning = false;
    /**
     * Loop flag read by the reader thread, hence volatile. It starts true, so run() exits at once
     * unless start has cleared it.
     */
    private volatile boolean m_isEnd = true;
    private Thread m_thread = null;
    /**
     * Native handles, where 0 means not created; stop, SendCMD, StartLive and Reconnect test
     * m_client against 0 before using it.
     */
    private long m_reader;
    private long m_client;
    private long m_hSearchSession;
    private StreamItem m_streamItem;
    private PlayBackItem m_playBackItem;
    private RecordItem mRecordItem;
    /**
     * A single 100000-byte buffer reused for every user-data-0 frame. HandleCamera clamps frame
     * lengths to its size before copying into it.
     */
    BufferIn m_bufferIn = new BufferIn(100000);
    private SharedPrefHelper spfs;
    /**
     * Only stop sets this, after releasing the native handles, and nothing in this class sets it
     * back to false.
     */
    private boolean isStop = false;

    /**
     * The stream, playback and record helpers are built here but not opened. start calls Create on
     * the stream and playback items only after the native client exists.
     */
    public CameraItem(Context mContext) {
        this.mContext = mContext;
        spfs = SharedPrefHelper.getInstance(this.mContext);
        m_reader = 0;
        m_client = 0;
        m_hSearchSession = 0;
        m_nClientType = 1;
        m_streamItem = new StreamItem();
        m_playBackItem = new PlayBackItem();
        mRecordItem = new RecordItem();
    }

    public int GetCameraClientType() {
        return m_nClientType;
    }

    public int GetCameraStatus() {
        return m_nStatus;
    }

    public String GetCameraID() {
        return m_strCameraID;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public boolean getIsShare() {
        return mIsShare;
    }

    public String getShareBy() {
        return mShareBy;
    }

    public int SetCameraName(String strName) {
        m_strCameraName = strName;
        return 0;
    }

    public int SetCameraPassword(String strPassword) {
        m_strPassword = strPassword;
        return 0;
    }

    public String GetCameraName() {
        return m_strCameraName;
    }

    public String GetCameraPassword() {
        return m_strPassword;
    }

    /**
     * The same offset is applied to both the live stream and the playback stream.
     */
    public void setnOffset(int nOffset) {
        m_streamItem.setnOffset(nOffset);
        m_playBackItem.setnOffset(nOffset);

    }


    public void setLiveBuffSize(int liveBuffSize) {

        m_streamItem.setLiveBuffSize(liveBuffSize);
    }

    /**
     * Handles at most one frame per call and returns 1 when a frame was processed, 0 when none was
     * waiting, or -1 on the empty file-list path. run() sleeps whenever the result is 0 or less,
     * so the -1 path also pauses 10 ms even though it consumed a frame.
     */
    private int HandleCamera() {
        int nActionCount = 0;

        // A result of 0 is treated as no frame queued, so the method returns 0.
        long frame = p2ptransdk.P2PReaderGetFrame(m_reader);
        if (frame != 0) {

            // User data 0 marks connection-level frames. Any nonzero value is handled as a command
            // reply, for example the 100 that playReplay, Pause and Stop pass to SendCMD.
            int nRequestID = p2ptransdk.P2PFrameGetUserData(frame);
            if (nRequestID == 0) {
                int nMsg;
                int nLength;
                nLength = p2ptransdk.P2PFrameGetLength(frame);
                // Negative lengths become 0 and lengths above the buffer size are cut to it. For
                // example, 150000 becomes 100000, so P2PFrameGetData never writes past m_bufferIn.
                nLength = Math.max(0, Math.min(nLength, m_bufferIn.m_pBuffer.length));
                nMsg = p2ptransdk.P2PFrameGetMsg(frame);
                switch (nMsg) {

                    // 连接错误
                    case 1: {
                        // 设置局域网信息，局域网连接
                        p2ptransdk.P2PClientSetAddr(m_client, 0, "172.16.10.1", 6800);
                    }
                    break;

                    // 返回媒体类型
                    case 4: {
                        // Reset after each copy so the reads below start at offset 0 of the new
                        // payload rather than where the last frame left off.
                        p2ptransdk.P2PFrameGetData(frame, m_bufferIn.m_pBuffer, nLength);

                        m_bufferIn.Reset();
                        int nStatus = m_bufferIn.GetIntFromByteBuffer();
                        // Payload value 1 gives status 0 and type 1, 2 gives status 1 and type 1,
                        // 3 gives status 0 and type 3, and 4 gives status 1 and type 3. The
                        // Message.what sent equals the new status, and any other value leaves both
                        // fields and the UI untouched.
                        switch (nStatus) {
                            case 1:
                                m_nStatus = 0;
                                m_nClientType = 1;
                                // 通知UI线程更新
                                SendClientType(0, m_strCameraID, 1);
                                break;

                            case 2:
                                m_nStatus = 1;
                                m_nClientType = 1;
                                // 通知UI线程更新
                                SendClientType(1, m_strCameraID, 1);
                                break;

                            case 3:
                                m_nStatus = 0;
                                m_nClientType = 3;
                                // 通知UI线程更新
                                SendClientType(0, m_strCameraID, 1);
                                break;

                            case 4:
                                m_nStatus = 1;
                                m_nClientType = 3;
                                // 通知UI线程更新
                                SendClientType(1, m_strCameraID, 1);
                                break;
                        }
                    }
                    break;

                    // 登录返回
                    case 5: {
                        p2ptransdk.P2PFrameGetData(frame, m_bufferIn.m_pBuffer, nLength);
                        m_bufferIn.Reset();
                        int nStatus = m_bufferIn.GetIntFromByteBuffer();

                        // Status 2 sets m_nStatus to 2 and reports it with client type 0. Any
                        // other status keeps the current status and reads four shorts instead.
                        if (nStatus == 2) {
                            m_nStatus = 2;
                            SendClientType(2, m_strCameraID, 0);
                            Log.d("P2PFrameGetData", "密码错误  " + m_nClientType + " === " + m_nStatus);
                        } else {
                            m_bufferIn.GetShortFromByteBuffer();
                            m_bufferIn.GetShortFromByteBuffer();
                            short liveBuffSize = m_bufferIn.GetShortFromByteBuffer();
                            m_bufferIn.GetShortFromByteBuffer();
                            // Only the third short is used, and only when it is 1 to 1000. For
                            // example, 300 is passed to the StreamItem, while 0 or 1500 is
                            // ignored.
                            if (liveBuffSize > 0 && liveBuffSize <= 1000) {
                                setLiveBuffSize(liveBuffSize);
                            }
                        }
                    }
                    break;
                    // Both shorts are read and discarded; the frame is still freed and counted
                    // below.
                    case 6: {
                        p2ptransdk.P2PFrameGetData(frame, m_bufferIn.m_pBuffer, nLength);
                        m_bufferIn.Reset();
                        m_bufferIn.GetShortFromByteBuffer();
                        m_bufferIn.GetShortFromByteBuffer();
                    }
                    break;
                }
                // Every user-data-0 frame is freed here, including message IDs with no case above.
                p2ptransdk.P2PReaderFreeFrame(frame);
                nActionCount++;
            } else {
                int nMsg;
                int nLength;
                nLength = p2ptransdk.P2PFrameGetLength(frame);
                nMsg = p2ptransdk.P2PFrameGetMsg(frame);
                // Reply frames only have negative lengths clamped. Each reply is copied into its
                // own BufferIn of exactly that length instead of the shared m_bufferIn.
                nLength = Math.max(0, nLength);

                BufferIn pBuffer = new BufferIn(nLength);
                // -1 is the failure value that notifyListener and the success checks below compare
                // against.
                int nResult = -1;
                switch (nMsg) {
                    // No payload is read for this ID or for 20023; each only posts an event of the
                    // same name on the handler's thread.
                    case 20017:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyEvent event = new MyEvent("20017");
                                EventBus.getDefault().post(event);
                            }
                        });
                        break;
                    // Unlike the cases around it, this event is posted straight from the reader
                    // thread, with the first payload byte under the key "state".
                    case 20019:
                        final MyEvent event = new MyEvent("20019");
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        Bundle bundle = new Bundle();
                        bundle.putByte("state", pBuffer.m_pBuffer[0]);
                        event.set_bundle(bundle);
                        EventBus.getDefault().post(event);
                        break;
                    case 20023:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyEvent event = new MyEvent("20023");
                                EventBus.getDefault().post(event);
                            }
                        });
                        break;
                    // Layout: three 64-byte strings and two ints make 200 bytes. The battery int
                    // is read only when the payload has 4 more bytes, so a 200-byte reply yields
                    // "0%".
                    case 2001:
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        String szDeviceType = pBuffer.GetStringFromByteBuffer(64);
                        String szFirmVersion = pBuffer.GetStringFromByteBuffer(64);
                        String szManufacture = pBuffer.GetStringFromByteBuffer(64);
                        int nTotalSpace = pBuffer.GetIntFromByteBuffer();
                        int nFreeSpace = pBuffer.GetIntFromByteBuffer();
                        int nBatteryValue = 0;
                        if (nLength >= 204) {
                            nBatteryValue = pBuffer.GetIntFromByteBuffer();
                        }
                        // Concatenating with "" turns a null string into the text "null" rather
                        // than passing null on.
                        MyDeviceInfo.Instant().setResult("" + szDeviceType, "" + szFirmVersion, "" + szManufacture,
                                nTotalSpace + " MB", nFreeSpace + " MB", nBatteryValue + "%");
                        notifyListener(nMsg, 0, MyDeviceInfo.Instant().getResult());

                        // The event posted for this reply is named "2000", not after the message
                        // ID.
                        mHandler.post(new Runnable() {
                            public void run() {
                                MyEvent event = new MyEvent("2000");
                                EventBus.getDefault().post(event);
                            }
                        });
                        break;

                    case 2003: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        // Layout: index short, count short, then a 24-byte device ID and count
                        // records of nine ints (36 bytes) each. For example, a count of 2 needs 4
                        // + 24 + 72 = 100 bytes.
                        final short sIndex             = pBuffer.GetShortFromByteBuffer();
                        final short sCount             = pBuffer.GetShortFromByteBuffer();

                        //超过1000的非法？？？
                        if (sCount >= 0 && sCount <= 1000) {
                            // Counts outside 0 to 1000 skip this block entirely: nothing is stored
                            // or posted, but the frame is still freed at the end of the method.
                            final String strDevID          = pBuffer.GetStringFromByteBuffer(24);
                            final FileList.FileItem []m_File = new FileList.FileItem[sCount];
                            // An index of -1 with no records posts the no-SD-card event; any other
                            // index posts the no-replay event. The index is also the listener's
                            // result, so -1 is reported through onFailure.
                            if (sCount == 0) {
                                if (sIndex == -1) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            MyEvent event = new MyEvent("com.auvilink.none_sdcard");
                                            EventBus.getDefault().post(event);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            MyEvent event = new MyEvent("com.auvilink.none_replay");
                                            EventBus.getDefault().post(event);
                                        }
                                    });
                                }
                                notifyListener(nMsg, sIndex, null);
                                // The frame must be freed here because the early return skips the
                                // free at the end of the method.
                                p2ptransdk.P2PReaderFreeFrame(frame);
                                return -1;
                            }
                            // Per record: four handle ints later sent back by playReplay or Play,
                            // begin and end times as high/low int pairs converted by HL2Time, then
                            // the file size.
                            for (int i = 0; i < sCount; i++) {
                                m_File[i] = new FileList.FileItem();
                                m_File[i].fileHandler = new int[4];
                                m_File[i].fileHandler[0] = pBuffer.GetIntFromByteBuffer();
                                m_File[i].fileHandler[1] = pBuffer.GetIntFromByteBuffer();
                                m_File[i].fileHandler[2] = pBuffer.GetIntFromByteBuffer();
                                m_File[i].fileHandler[3] = pBuffer.GetIntFromByteBuffer();

                                int nHighBeginTime = pBuffer.GetIntFromByteBuffer();
                                int nLowBeginTime = pBuffer.GetIntFromByteBuffer();

                                int nHighEndTime = pBuffer.GetIntFromByteBuffer();
                                int nLowEndTime = pBuffer.GetIntFromByteBuffer();

                                int nFileSize = pBuffer.GetIntFromByteBuffer();

                                int[] tmTime = new int[7];

                                p2ptransdk.HL2Time(nHighBeginTime, nLowBeginTime, tmTime);
                                m_File[i].fileBeginTime = new FileList.FileTime(tmTime);

                                p2ptransdk.HL2Time(nHighEndTime, nLowEndTime, tmTime);
                                m_File[i].fileEndTime = new FileList.FileTime(tmTime);
                                m_File[i].nFileSize = nFileSize;

                                // The name is built from the begin time, with only hour, minute
                                // and second zero-padded to two digits.
                                m_File[i].strFileName = m_File[i].fileBeginTime.year + "-"
                                        + m_File[i].fileBeginTime.month + "-"
                                        + m_File[i].fileBeginTime.day + " "
                                        + String.format("%02d:%02d:%02d",
                                        m_File[i].fileBeginTime.hour,
                                        m_File[i].fileBeginTime.minute,
                                        m_File[i].fileBeginTime.second);

                            }

                            // Stored in the FileList singleton with its device ID and index, and
                            // the listener is handed the stored result.
                            FileList.Instant().SetSearchResult(strDevID, sIndex, sCount, m_File);
                            notifyListener(nMsg, 0, FileList.Instant().GetSearchResult());


                            handler.post(new Runnable() {
                                public void run() {
                                    MyEvent event = new MyEvent("com.auvilink.getreplay.success");
                                    EventBus.getDefault().post(event);
                                }
                            });

                        }
                    }
                    break;
                    case 2007: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        pBuffer.GetShortFromByteBuffer();
                        short resolution = pBuffer.GetShortFromByteBuffer();
                        short frameRate = pBuffer.GetShortFromByteBuffer();
                        pBuffer.GetShortFromByteBuffer();
                        // Only resolutions 0, 1 and 2 get a text form; any other value leaves the
                        // string empty while the raw value is still stored.
                        String solution = "";
                        if (resolution == 0) {
                            solution = "0";
                        } else if (resolution == 1) {
                            solution = "1";
                        } else if (resolution == 2) {
                            solution = "2";
                        }
                        MyVideoDPI.Instant().setResult(solution, frameRate, resolution);
                        notifyListener(nMsg, 0, MyVideoDPI.Instant().getResult());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyEvent event = new MyEvent("2007");
                                EventBus.getDefault().post(event);
                            }
                        });
                    }
                    break;
                    case 2009: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        nResult = pBuffer.GetIntFromByteBuffer();
                        notifyListener(nMsg, nResult, nResult);
                        MyEvent event2 = new MyEvent("2009");
                        Bundle bundle1 = new Bundle();
                        // The event is posted directly from the reader thread, with "success"
                        // false only when the result is -1.
                        if (nResult != -1) {
                            bundle1.putBoolean("success", true);
                        } else {
                            bundle1.putBoolean("success", false);
                        }
                        event2.set_bundle(bundle1);
                        EventBus.getDefault().post(event2);
                    }
                    break;
                    // On success the result goes to m_msgHandler as message 1001 and the "2019"
                    // event is posted; on -1 only the listener's onFailure runs.
                    case 2019: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        nResult = pBuffer.GetIntFromByteBuffer();
                        notifyListener(nMsg, nResult, nResult);
                        if (nResult != -1) {
                            sendResponseMsg(1001, nResult);
                            handler.post(new Runnable() {
                                public void run() {

                                    MyEvent event = new MyEvent("2019");
                                    EventBus.getDefault().post(event);
                                }
                            });
                        }
                    }
                    break;

                    // On success this reply posts an event named "1006", not after its own ID.
                    case 2027: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        nResult = pBuffer.GetIntFromByteBuffer();
                        notifyListener(nMsg, nResult, nResult);
                        if (nResult != -1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyEvent event = new MyEvent("1006");
                                    EventBus.getDefault().post(event);
                                }
                            });
                        }
                    }
                    break;
                    case 2047:// 修改密码返回;
                    {

                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        nResult = pBuffer.GetIntFromByteBuffer();
                        notifyListener(nMsg, nResult, nResult);
                        // Copied into a final local so the anonymous Runnable can capture it. The
                        // event carries the result under the key "resule" whether or not it is -1.
                        int finalResult = nResult;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyEvent event = new MyEvent("2047");
                                Bundle b = new Bundle();
                                b.putInt("resule", finalResult);
                                event.set_bundle(b);
                                EventBus.getDefault().post(event);
                            }
                        });
                    }
                    break;
                    // Same pattern as 2047: the listener sees failure on -1, and the event carries
                    // the raw result under "resule".
                    case 2057: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        final int result = pBuffer.GetIntFromByteBuffer();
                        notifyListener(nMsg, result, result);

                        handler.post(new Runnable() {
                            public void run() {
                                MyEvent event = new MyEvent("2057");
                                Bundle b = new Bundle();
                                b.putInt("resule", result);
                                event.set_bundle(b);
                                EventBus.getDefault().post(event);
                            }
                        });
                    }
                    break;

                    // Same as 2019 except that the result goes to m_msgHandler as message 1002.
                    case 2021: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        nResult = pBuffer.GetIntFromByteBuffer();
                        notifyListener(nMsg, nResult, nResult);
                        if (nResult != -1) {
                            sendResponseMsg(1002, nResult);
                            handler.post(new Runnable() {
                                public void run() {

                                    MyEvent event = new MyEvent("2021");
                                    EventBus.getDefault().post(event);
                                }
                            });
                        }

                    }
                    break;
                    // Same pattern as 2047, posting an event named "2023".
                    case 2023: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        nResult = pBuffer.GetIntFromByteBuffer();
                        notifyListener(nMsg, nResult, nResult);
                        final int finalResult1 = nResult;
                        handler.post(new Runnable() {
                            public void run() {
                                MyEvent event = new MyEvent("2023");
                                Bundle b = new Bundle();
                                b.putInt("resule", finalResult1);
                                event.set_bundle(b);
                                EventBus.getDefault().post(event);
                            }
                        });
                    }
                    break;
                    // Layout: a skipped short, then mode and reserve bytes. The listener gets 0 as
                    // its result, so this reply is always reported as a success.
                    case 2025: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        pBuffer.GetShortFromByteBuffer();
                        final byte mode = pBuffer.GetbyteFromByteBuffer();
                        byte reserve = pBuffer.GetbyteFromByteBuffer();
                        MyRecodeMode.Instant().setResult("" + mode, "" + reserve);
                        notifyListener(nMsg, 0, MyRecodeMode.Instant().getResult());
                        sendResponseMsg(1001, nResult);
                        handler.post(new Runnable() {
                            public void run() {

                                // This event is named "2019", the same name as the 2019 reply's
                                // event, so its subscribers tell the two apart by the "mode" entry
                                // in the bundle.
                                MyEvent event = new MyEvent("2019");
                                Bundle b = new Bundle();
                                b.putInt("mode", mode);
                                event.set_bundle(b);
                                EventBus.getDefault().post(event);
                            }
                        });
                    }
                    break;
                    // Layout: an int offset followed by a 256-byte string, both stored in the
                    // MyTimeZone singleton.
                    case 2017: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        int nGMTDiff = pBuffer.GetIntFromByteBuffer();
                        MyTimeZone.Instant().setResult(nGMTDiff, pBuffer.GetStringFromByteBuffer(256));
                        notifyListener(nMsg, 0, MyTimeZone.Instant().getResult());
                        postEvent("2017");
                    }
                    break;
                    // Layout: a skipped short then two bytes stored as strings; 2033 below uses
                    // the same layout for MyBodySensity.
                    case 2029: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        pBuffer.GetShortFromByteBuffer();
                        byte moveInfo = pBuffer.GetbyteFromByteBuffer();
                        MyMoveInfo.Instant().setResult("" + moveInfo, "" + pBuffer.GetbyteFromByteBuffer());
                        notifyListener(nMsg, 0, MyMoveInfo.Instant().getResult());
                        postEvent("2029");
                    }
                    break;
                    case 2033: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        pBuffer.GetShortFromByteBuffer();
                        byte sensity = pBuffer.GetbyteFromByteBuffer();
                        MyBodySensity.Instant().setResult("" + sensity, "" + pBuffer.GetbyteFromByteBuffer());
                        notifyListener(nMsg, 0, MyBodySensity.Instant().getResult());
                        postEvent("2033");
                    }
                    break;
                    // The payload is a single 32-byte string stored in MyDeviceWifi.
                    case 2043: {
                        p2ptransdk.P2PFrameGetData(frame, pBuffer.m_pBuffer, nLength);
                        MyDeviceWifi.Instant().setResult(pBuffer.GetStringFromByteBuffer(32));
                        notifyListener(nMsg, 0, MyDeviceWifi.Instant().getResult());
                        postEvent("2043");
                    }
                    break;
                }
                // Reply frames are freed and counted here whatever their ID, except for the empty
                // file-list path, which frees and returns early.
                p2ptransdk.P2PReaderFreeFrame(frame);
                nActionCount++;
            }
        }

        return nActionCount;
    }

    // 把回复交给发出该命令时的监听者
    private void notifyListener(int nMsg, int nResult, Object object) {
        // Does nothing without a listener. Callers pass 0 as nResult for replies that have no
        // status field, so only a parsed -1 turns into "reply <id> failed".
        if (settingListener != null) {
            if (nResult == -1) {
                settingListener.onFailure("reply " + nMsg + " failed");
            } else {
                settingListener.onSuccess(nMsg, object);
            }
        }
    }

    /**
     * Delivers the event on the Looper of handler, not on the reader thread.
     */
    private void postEvent(final String name) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MyEvent(name));
            }
        });
    }

    // 发送响应
    private void sendResponseMsg(int nMsg, int nResult) {
        // The result is boxed into an Integer as Message.obj; the what value is the response code
        // chosen by the caller.
        Message message = new Message();
        message.what = nMsg;
        message.obj = nResult;
        m_msgHandler.sendMessage(message);
    }

    // 更新UI
    public void SendClientType(int nID, String strID, int nClientType) {
        // HandleCamera passes the new m_nStatus as nID, so Message.what carries status 0, 1 or 2
        // and obj carries the camera ID and client type.
        MsgClientType msgClientType = new MsgClientType();
        msgClientType.strID = strID;
        msgClientType.nClientType = nClientType;

        Message message = new Message();
        message.what = nID;
        message.obj = msgClientType;
        m_msgHandler.sendMessage(message);
    }

    public void SendPunch(int nID, String strID, String strLocalNATAddr, String strRemoteNATAddr) {

    }


    //Thread that reads and handles incoming frames
    @Override
    public void run() {

        // Polls until stop sets m_isEnd. It sleeps 10 ms only when nothing was handled, so frames
        // that arrive back to back are drained without delay. An interrupt is swallowed and the
        // loop continues, so only m_isEnd ends it, after which m_isRunning is cleared for stop.
        while (!m_isEnd) {
            try {
                int nActionCount = HandleCamera();
                if (nActionCount <= 0) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {

            }
        }

        m_isRunning = false;
    }

    // 创建一个摄像机
    public int Create(String strCameraID, String strCameraName, String strPassword, Handler HandlerCallback, String deviceType, boolean isShare, String shareBy) {
        // An empty or null ID leaves every field unchanged, including the callback Handler, and
        // the method still returns 0.
        if (!TextUtils.isEmpty(strCameraID)) {
            m_msgHandler = HandlerCallback;
            m_strCameraID = strCameraID;
            m_strCameraName = strCameraName;
            m_strPassword = strPassword;
            mDeviceType = deviceType;
            mIsShare = isShare;
            mShareBy = shareBy;
        }

        return 0;
    }

    public void Delete() {

    }

    // 启动
    public void start() {
        // Order matters: the client and the search session are both created on the reader whose
        // frames run() polls. Both flags are set before the thread starts so that the loop does
        // not exit at once.
        m_reader = p2ptransdk.P2PCreateReader();
        m_client = p2ptransdk.P2PCreateClient(m_reader, 100, 100, 15000, 0);

        m_hSearchSession = p2ptransdk.P2PCreateSearchSession(m_reader, m_strCameraID);
        // Logs in to a fixed server address and port, using the stored camera ID and password.
        p2ptransdk.P2PClientLogin(m_client, 0, "203.0.113.10", 6000, 0, m_strCameraID, "admin", m_strPassword, 0);

        m_streamItem.Create();
        m_playBackItem.Create();

        m_isRunning = true;
        m_isEnd = false;
        m_thread = new Thread(this);
        m_thread.start();
    }

    /**
     * Posts the online and maximum user counts with the device ID directly on the calling thread.
     */
    private void sendUserCount(int onlineNums, int maxNum, String deviceId) {
        MyEvent event = new MyEvent("com.auvilink.online.nums");
        Bundle bundle = new Bundle();
        bundle.putInt("onlineNums", onlineNums);
        bundle.putInt("maxNums", maxNum);
        bundle.putString("deviceId", deviceId);
        event.set_bundle(bundle);
        EventBus.getDefault().post(event);
    }

    public int Reconnect() {
        // Does nothing until start has created the client; always returns 0.
        if (m_client != 0)
            p2ptransdk.P2PClientReconnect(m_client, 10000, 10000);

        return 0;
    }

    // 停止
    public int stop() {

        // Only runs after start, since m_client is nonzero only then. Setting m_isEnd lets run()
        // exit its loop, and join waits for that thread; run() clears m_isRunning before
        // returning. Logout comes before the client is deleted, and zeroing the handles makes a
        // second call a no-op.
        if (m_client != 0) {
            m_isEnd = true;

            try {
                m_thread.join();

                while (m_isRunning) {
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {

            }

            assert (m_client != 0);
            m_streamItem.Delete();
            m_playBackItem.Delete();


            // After this, StartLive still returns 0 safely because m_client is zero by the time it
            // is called.
            m_streamItem = null;
            m_playBackItem = null;
            p2ptransdk.P2PClientLogout(m_client);
            p2ptransdk.P2PDeleteObject(m_hSearchSession);
            p2ptransdk.P2PDeleteObject(m_client);
            p2ptransdk.P2PDeleteObject(m_reader);
            m_client = 0;
            m_hSearchSession = 0;
            m_reader = 0;
            isStop = true;
        }
        return 0;
    }

    /**
     * These values are only stored here and read back by the two getters below.
     */
    int SetNATAddr(String strLocalNATAddr, String strRemoteNATAddr) {
        m_strLocalNATAddr = strLocalNATAddr;
        m_strRemoteNATAddr = strRemoteNATAddr;
        return 0;
    }

    String GetLocalNATAddr() {
        return m_strLocalNATAddr;
    }

    String GetRemoteNATAddr() {
        return m_strRemoteNATAddr;
    }
    // 定义一个UI传递参数消息
    public class MsgClientType {
        /**
         * Sent as Message.obj by SendClientType.
         */
        public String strID;
        public int nClientType;
    }

    // 定义一个UI传递打洞消息
    public class MsgPunchResult {
        /**
         * Fields start as empty strings rather than null.
         */
        public String strID = new String();
        public String strLocalNATAddr = new String();
        public String strRemoteNATAddr = new String();
    }
    // 开始直播
    public int StartLive(int nChannel, int nStreamID, int nUserID, IStreamNotify notify) {
        // Without a client no stream is started and 0 is returned; otherwise the StreamItem's
        // result is passed back.
        if (m_client == 0)
            return 0;

        return m_streamItem.Start(m_client, nChannel, nStreamID, nUserID, notify);
    }

    // 停止直播
    public int StopLive(int nChannel, int nStreamID) {
        // The channel and stream arguments are not used; the single StreamItem is stopped.
        return m_streamItem.Stop();
    }

    //开始录像
    public int StartRecord(int nChannel, int nStreamID, int nUserID) {
        return mRecordItem.Start(m_client, nChannel, nStreamID, nUserID);
    }

    //停止录像
    public int stopRecord() {
        return mRecordItem.Stop();
    }

    // 开始回放
    public int StartPlayback(int nChannel, int nStreamID, int nUserID, IStreamNotify notify) {
        // The result of the playback start is discarded and 0 is returned.
        m_playBackItem.Start(m_client, nChannel, nStreamID, nUserID, notify);
        return 0;
    }

    // 停止回放
    public int StopPlayback(int nChannel, int nStreamID) {
        m_playBackItem.Stop();
        return 0;
    }


    public void startSaveVideo(String path, String fileName) {
        m_streamItem.startSaveVideo(path, fileName);
    }

    public void closeSaveVideo() {
        m_streamItem.closeSaveVideo();
    }

    // 写数据
    public int SendCMD(int nCmd, int nUserData, byte[] pData, int nLength) {
        // Returns 1 only when no client exists. Otherwise it returns 0 whatever P2PClientSend
        // returns, and that value is only logged.
        if (m_client == 0) {
            return 1;
        }

        int nRet = p2ptransdk.P2PClientSend(m_client, nCmd, nUserData, pData, nLength);
        Log.d("ccc", nRet + "   " + nCmd);

        return 0;
    }

    /**
     * Payload: the four file-handle ints from a search record, or four zeros when broadcastID is
     * null, then the high and low time ints. That is six ints, so m_nPos is 24 of the 64-byte
     * buffer.
     */
    int playReplay(int[] broadcastID, int nHighTime, int nLowTime) {
        BufferOut bufferOut = new BufferOut(64);
        if (broadcastID == null) {
            bufferOut.SetIntToByteBuffer(0);
            bufferOut.SetIntToByteBuffer(0);
            bufferOut.SetIntToByteBuffer(0);
            bufferOut.SetIntToByteBuffer(0);
        } else {
            bufferOut.SetIntToByteBuffer(broadcastID[0]);// rec.fileHandler[0]
            bufferOut.SetIntToByteBuffer(broadcastID[1]);// rec.fileHandler[1]
            bufferOut.SetIntToByteBuffer(broadcastID[2]);// rec.fileHandler[2]
            bufferOut.SetIntToByteBuffer(broadcastID[3]);// rec.fileHandler[3]
        }
        bufferOut.SetIntToByteBuffer(nHighTime);
        bufferOut.SetIntToByteBuffer(nLowTime);
        SendCMD(2036, 100, bufferOut.m_pBuffer, bufferOut.m_nPos);
        return 0;
    }

    /**
     * Sends with no payload and user data 100, so the camera's reply, if any, is handled as a
     * nonzero-user-data frame.
     */
    int pauseReplay() {
        SendCMD(2038, 100, null, 0);
        return 0;
    }

    int stopReplay() {
        SendCMD(2040, 100, null, 0);


        return 0;
    }

    /**
     * Builds the same 24-byte payload and message 2036 as playReplay, and also logs the two time
     * values.
     */
    int Play(int[] broadcastID, int nHighTime, int nLowTime) {
        BufferOut bufferOut = new BufferOut(64);
        if (broadcastID == null) {
            bufferOut.SetIntToByteBuffer(0);
            bufferOut.SetIntToByteBuffer(0);
            bufferOut.SetIntToByteBuffer(0);
            bufferOut.SetIntToByteBuffer(0);
        } else {
            bufferOut.SetIntToByteBuffer(broadcastID[0]);// rec.fileHandler[0]
            bufferOut.SetIntToByteBuffer(broadcastID[1]);// rec.fileHandler[1]
            bufferOut.SetIntToByteBuffer(broadcastID[2]);// rec.fileHandler[2]
            bufferOut.SetIntToByteBuffer(broadcastID[3]);// rec.fileHandler[3]
        }
        bufferOut.SetIntToByteBuffer(nHighTime);
        bufferOut.SetIntToByteBuffer(nLowTime);
        Log.d("aaaatime", "heighttime--" + nHighTime + "-----  " + nLowTime);
        SendCMD(2036, 100, bufferOut.m_pBuffer, bufferOut.m_nPos);
        return 0;
    }

    /**
     * Same command as pauseReplay; Stop below matches stopReplay.
     */
    int Pause() {
        SendCMD(2038, 100, null, 0);
        return 0;
    }

    int Stop() {
        SendCMD(2040, 100, null, 0);
        return 0;
    }

    /**
     * Returns the same field as GetCameraStatus.
     */
    public int getStatus() {
        return m_nStatus;
    }

    public boolean getIsStop() {
        return isStop;
    }


}
