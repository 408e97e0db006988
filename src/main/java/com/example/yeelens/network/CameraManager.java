/*
 * Static registry and front end for the cameras. Init must run first: it creates the native reader
 * handle, initialises the decoder and P2P libraries, starts the IPC search and network checking,
 * and launches a CameraManagerReader thread on that handle. AddCamera creates, starts and appends
 * CameraItem objects to the shared m_lstCamera list. Most other methods resolve a camera ID to its
 * list position through FindCamera, forward the call to that item, and return 1 for an unknown ID,
 * otherwise 0. DeInit stops the reader thread first and frees the reader handle last.
 */
package com.example.yeelens.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.example.yeelens.entity.ISettingListener;

import java.util.ArrayList;
import java.util.List;

import p2ptran.sdk.p2ptransdk;

//IPC
public class CameraManager 
{	
	/**
	 * Set by Init and handed to each new CameraItem in AddCamera.
	 */
	private static Context mContext;

	/**
	 * Native reader handle from P2PCreateReader; zero until Init, shared with the reader thread,
	 * freed in DeInit.
	 */
	static long m_hReader = 0;
	static CameraManagerReader m_cameraManagerReader = null;
	static NetworkChecker m_networkChecker=new NetworkChecker();

	/**
	 * Stored by Init and passed to every new camera's Create call.
	 */
	static Handler m_msgHandler = null;
	/**
	 * Stream callback forwarded to the item in StartLive and StartPlayback.
	 */
	static IStreamNotify m_notify= null;
	/**
	 * Plain ArrayList with no locking; an index from FindCamera holds only until the next add or
	 * remove.
	 */
	public static List<CameraItem> m_lstCamera = new ArrayList<CameraItem>();

	
	//类初始化
	public static int Init(Handler msgHandler, IStreamNotify notify,Context context)
	{
		mContext = context;
		m_msgHandler = msgHandler;
		m_notify = notify;

		// The handle is created before the search and the reader thread start, since both use it.
		m_hReader = p2ptransdk.P2PCreateReader();

		//初始化解码库
		p2ptransdk.InitFrameDecoderLib(); 
		p2ptransdk.InitP2P("");

		p2ptransdk.P2PStartSearchClient(m_hReader, 9000);  //搜索IPC
		m_networkChecker.Start(context);//检测网络

		m_cameraManagerReader = new CameraManagerReader(msgHandler, context);
		m_cameraManagerReader.Start(m_hReader);

		return 0;
	}
	
	//反初始化
	public static int DeInit()
	{
		// The reader thread is joined before the libraries are torn down, so its loop has exited
		// before P2PDeleteObject frees the handle it polls.
		m_cameraManagerReader.Stop();
		m_networkChecker.End();
		
		p2ptransdk.P2PStopSearchClient();
		p2ptransdk.DeInitP2P();

		p2ptransdk.DeInitFrameDecoderLib();

		p2ptransdk.P2PDeleteObject(m_hReader);
		
		return 0;
	}
	
	public static int GetCameraCount()
	{
		return m_lstCamera.size();
	}

	public static CameraItem GetCamera(int nIndex)
	{
		// Throws IndexOutOfBoundsException for an index outside 0 to count minus one.
		return m_lstCamera.get(nIndex);
	}
	
	/**
	 * Linear search on exact ID. It returns the list index, or -1 for a null, empty or unknown ID.
	 * Example: with IDs [A, B], FindCamera("B") returns 1.
	 */
	static int FindCamera(String strCameraID)
	{
		if(TextUtils.isEmpty(strCameraID))
		{
			return -1;
		}

		for(int i=0, s=m_lstCamera.size(); i<s; i++)
		{
			CameraItem item = m_lstCamera.get(i);
			if(strCameraID.equals(item.GetCameraID()))
			{
				return i;
			}
		}	
		return -1;
	}

	/**
	 * Returns the first item whose ID equals strCameraID, or null if none does. There is no empty
	 * check, and strCameraID must be non-null because equals is called on it.
	 */
	public static CameraItem getCamera(String strCameraID)
	{
		for(int i=0, s=m_lstCamera.size(); i<s; i++)
		{
			CameraItem item = m_lstCamera.get(i);
			if(strCameraID.equals(item.GetCameraID()))
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Same lookup as getCamera, but it first tests the item's ID for null.
	 */
	public static CameraItem getCameraItem(String strCameraID)
	{
		for(int i=0, size=m_lstCamera.size(); i<size; i++)
		{
			CameraItem item = m_lstCamera.get(i);
			if (item.GetCameraID() != null &&
					strCameraID.equals(item.GetCameraID()))
			{
				return item;
			}
		}
		return null;
	}
	
	public static int Reconnect(String strCameraID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}
		
		CameraItem item = m_lstCamera.get(nIndex);
		item.Reconnect();
		
		return 0;
	}

	public static int setnOffset(String strCameraID, int offset)
	{
		int nIndex = FindCamera(strCameraID);
		if (nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.setnOffset(offset);
		return 0;
	}
	
	static int SetNATAddr(String strCameraID, String strLocalNATAddr, String strRemoteNATAddr)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}
		
		CameraItem item = m_lstCamera.get(nIndex);
		item.SetNATAddr(strLocalNATAddr, strRemoteNATAddr);
		
		return 0;
	}
	
	static String GetLocalNATAddr(String strCameraID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return "";
		}
		
		CameraItem item = m_lstCamera.get(nIndex);
		return item.GetLocalNATAddr();
	}
	
	static String GetRemoteNATAddr(String strCameraID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return "";
		}
		
		CameraItem item = m_lstCamera.get(nIndex);
		return item.GetRemoteNATAddr();
	}

	public static int startCamera(String strCameraID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.start();
		return 0;
	}

	public static int stopCamera(String strCameraID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.stop();
		return 0;
	}
	
	//添加IPC
	public static int AddCamera(String strCameraID, String strCameraName, String strPassword,
								String deviceType, boolean isShare, String shareBy)
	{
		// A duplicate ID returns 1 with nothing created. Otherwise the item is created and started
		// before it is appended, so FindCamera cannot see it until start has returned.
		int nIndex = FindCamera(strCameraID);
		if(nIndex != -1)
		{
			return 1;
		}
		
		CameraItem cameraItem = new CameraItem(mContext);
		cameraItem.Create(strCameraID, strCameraName, strPassword, m_msgHandler, deviceType,
				isShare, shareBy);
		cameraItem.start();
		
		m_lstCamera.add(cameraItem);
		
		return 0;
	}
	
	//删除IPC
	public static int DeleteCamera(String strCameraID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}
		
		// The item is stopped only if still running and deleted before removal, so it stays
		// findable by ID during Delete.
		CameraItem item = m_lstCamera.get(nIndex);
		if(item.getIsStop() == false)
		{
			item.stop();
		}
		
		item.Delete();
		m_lstCamera.remove(nIndex);
		
		return 0;
	}
	
	//开始直播
	public static int StartLive(String strCameraID, int nChannel, int nStreamID, int nUserID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}
		
		CameraItem item = m_lstCamera.get(nIndex);
		item.StartLive(nChannel, nStreamID, nUserID, m_notify);
		
		return 0;
	}

	//停止直播
	public static int StopLive(String strCameraID, int nChannel, int nStreamID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}
		
		CameraItem item = m_lstCamera.get(nIndex);
		item.StopLive(nChannel, nStreamID);
		
		return 0;
	}

	public static int startRecord(String strCameraID, int nChannel, int nStreamID, int nUserID)
	{
		int nIndex = FindCamera(strCameraID);
		if (nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.StartRecord(nChannel, nStreamID, nUserID);

		return 0;
	}

	public static int stopRecord(String strCameraID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.stopRecord();

		return 0;
	}

	//开始存储视频
	public static int startSaveVideo(String strCameraID, final String fileName, final String videoName)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.startSaveVideo(fileName, videoName);
		return 0;
	}

	//关闭存储视频
	public static int stopSaveVideo(String strCameraID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.closeSaveVideo();
		return 0;
	}

	public static int Play(String strCameraID, int []aszFile, int nHighTime, int nLowTime)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.Play(aszFile, nHighTime, nLowTime);

		return 0;
	}

	public static int Stop(String strCameraID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.Stop();

		return 0;
	}

	public static int Pause(String strCameraID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.Pause();

		return 0;
	}

	public static int replayPlay(String strCameraID, int[] fileHandler, int year, int month, int day,
								 int hour, int minute, int second)
	{
		// A zero year, month or day returns -1 before the ID lookup, so callers can tell a bad
		// date from an unknown camera, which returns 1.
		if (year == 0 || month == 0 || day == 0)
		{
			return -1;
		}
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}

		int []aszTime = new int[2];

		// Time2HL fills the two-element array. aszTime[1] and aszTime[0] go into playReplay in the
		// same argument positions that Play uses for nHighTime and nLowTime.
		p2ptransdk.Time2HL(year, month, day, hour, minute, second, 0, aszTime);

		int nSecond = hour * 3600 + minute * 60 + second;


		CameraItem item = m_lstCamera.get(nIndex);
		item.playReplay(fileHandler, aszTime[1], aszTime[0]);

		return 0;
	}

	public static int replayStop(String deviceid)
	{
		int nIndex = FindCamera(deviceid);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.stopReplay();

		return 0;
	}

	public static int replayPause(String deviceid)
	{
		int nIndex = FindCamera(deviceid);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.pauseReplay();

		return 0;
	}

	//开始回放
	public static int StartPlayback(String strCameraID, int nChannel, int nStreamID, int nUserID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.StartPlayback(nChannel, nStreamID, nUserID, m_notify);

		return 0;
	}

	//停止回放
	public static int StopPlayback(String strCameraID, int nChannel, int nStreamID)
	{
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1)
		{
			return 1;
		}

		CameraItem item = m_lstCamera.get(nIndex);
		item.StopPlayback(nChannel, nStreamID);

		return 0;
	}
	
	//发送IPC命令
	public static int SendCameraCMD(String strCameraID, int cmd, int nRequestID, byte[ ] pData, int nLen,ISettingListener settingListener)
	{
		int nIndex = FindCamera(strCameraID);
		// The size test is an extra bound on the index FindCamera returned.
		if(nIndex == -1 || m_lstCamera.size() <= nIndex)
		{
			return 1;
		}
		
		CameraItem item = m_lstCamera.get(nIndex);
		// Replaces the item's setting listener before sending; the result is the item's SendCMD
		// value, not a fixed 0.
		item.setSettingListener(settingListener);
		return item.SendCMD(cmd, nRequestID, pData, nLen);
	}
	
	public static int SendCameraCMD(String strCameraID, int cmd, int nRequestID, byte[ ] pData, int nLen)
	{
		// This overload logs the command code and leaves the item's listener unchanged.
		Log.d("send--->>>","CMD="+cmd);
		int nIndex = FindCamera(strCameraID);
		if(nIndex == -1 || m_lstCamera.size() <= nIndex)
		{
			return 1;
		}
		
		CameraItem item = m_lstCamera.get(nIndex);
		return item.SendCMD(cmd, nRequestID, pData, nLen);
	}
	
	/**
	 * Delegates to the NetworkChecker that Init started.
	 */
	static String GetLocalIP()
	{
		return m_networkChecker.GetLocalIP();
	}
	
	public static int Scan()
	{
		// Passes 0 to the native scan; the method always returns 0 whatever the scan does.
		p2ptransdk.P2PClientScan(0);

		return 0;
	}
}
