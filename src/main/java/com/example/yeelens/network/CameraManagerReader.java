/*
 * Polls the native P2P reader handle on a background thread and turns search-result frames into
 * NearbyDeviceBean messages for the UI handler. CameraManager.Init constructs it and calls Start
 * with the shared handle. Stop sets the end flag and joins the thread, and must come before the
 * handle is freed.
 */
package com.example.yeelens.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.yeelens.other.NearbyDeviceBean;

import p2ptran.sdk.p2ptransdk;

public class CameraManagerReader implements Runnable
{
	/**
	 * Static, so the handler from the most recently constructed reader serves every instance.
	 */
	static Handler m_msgHandler = null;

	BufferIn m_bufferIn = new BufferIn(100000);
	
	private long m_hReader=0;

	private boolean m_isRunning=false;
	private volatile boolean m_isEnd=true;
	private Thread m_thread=null;
	private Context mContext;

	CameraManagerReader(Handler msgHandler,Context context)
	{
		mContext = context;
		m_msgHandler = msgHandler;
	}
	
	int Start(long hReader)
	{
		m_hReader = hReader;
		m_isRunning=true;
		m_isEnd=false;
		m_thread = new Thread(this);
		m_thread.start();
		
		return 0;
	}

	int Stop()
	{		
		m_isEnd=true;
		
		try{
			m_thread.join();
			while(m_isRunning) 
			{
				Thread.sleep(1);
			}
		}
		catch(InterruptedException e)
		{	
		}
		
		return 0;
	}

	/**
	 * Returns 0 when no frame is waiting, which makes run sleep 10 ms, and 1 after any frame, so
	 * run polls again at once. A search result is parsed as a 64-byte ID field, then a 32-byte IP
	 * field, and posted with what = 1009. Frames with other messages are freed unused.
	 */
	public int HandleCameraList()
	{
		long hP2PFrame = p2ptransdk.P2PReaderGetFrame(m_hReader);
		if (hP2PFrame == 0)
			return 0;

		int nMsg = p2ptransdk.P2PFrameGetMsg(hP2PFrame);
		
		switch(nMsg)
		{
		case 3: // 搜索结果
			{
				int nSize = p2ptransdk.P2PFrameGetLength(hP2PFrame);

				p2ptransdk.P2PFrameGetData(hP2PFrame, m_bufferIn.m_pBuffer, nSize);

				// Reset is called after the copy so that parsing starts at the beginning of the
				// fresh data.
				m_bufferIn.Reset();
				
				String strID = m_bufferIn.GetStringFromByteBuffer(64);
				String strIP = m_bufferIn.GetStringFromByteBuffer(32);

				// 把搜索到的设备发给界面
				Message msg = new Message();
				msg.what = 1009;
				NearbyDeviceBean ndb = new NearbyDeviceBean();
				ndb.setDeviceIp(strIP);
				ndb.setDeviceUid(strID);
				msg.obj = ndb;
				m_msgHandler.sendMessage(msg);
			}
			break;
		}

		p2ptransdk.P2PReaderFreeFrame(hP2PFrame);

		return 1;
	}

	public void run()
	{
		int actionCount;
		while(!m_isEnd)
		{
			try
			{
				actionCount = HandleCameraList();
				if(actionCount <= 0)
				{
					Thread.sleep(10);
				}
			}catch(InterruptedException e)
			{
			}
		}
		
		m_isRunning = false;
	}
	
}
