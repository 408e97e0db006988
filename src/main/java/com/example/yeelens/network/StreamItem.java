/*
 * Pulls live frames from a native p2p reader on a worker thread, decodes the video to pixel data
 * and hands it, with audio, to the shared static StreamMonitor. The lifecycle matches playback:
 * Create, Start, Stop, Delete. Between startSaveVideo and closeSaveVideo, the raw video payloads
 * are also written to an MP4 file before decoding. Each second the loop posts a "bitrate" event in
 * KB, and a Handler on the creating thread polls a byte queue every 40 ms, pushing entries as
 * 640x480 images until Stop.
 */
package com.example.yeelens.network;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.example.yeelens.event.MyEvent;
import com.example.yeelens.other.MyVideoHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import p2ptran.sdk.p2ptransdk;

public class StreamItem implements Runnable {
	public class CPicture
	{
		public int[] m_buffer = new int[921600];
		public int mWidth;
		public int mHeight;
	};
	
	//画面流量监控类
	public static StreamMonitor mStreamMonitor = new StreamMonitor();
	/**
	 * Static, so setLiveBuffSize changes it for every instance; it is read only in Start as the
	 * session's last argument.
	 */
	public static int mLiveBuffSize=120;
	private int nOffset = 0;
	public void setnOffset(int offset){
		this.nOffset = offset;
	}
	
	
	// pushes the next queued frame, then re-schedules itself every 40 ms until Stop
	private final static int MSG_SEND_DATA = 0;
	
	private MyVideoHandler myVideoHandler;
	/**
	 * Polled only on the Handler's thread, one entry per 40 ms tick.
	 */
	private Queue<byte[]> queue = new LinkedList<byte[]>();
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * builds the StreamItem.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_DATA:
				// Clears pending ticks so a repeated Start cannot run two chains at once.
				mHandler.removeMessages(MSG_SEND_DATA);
				if (queue.size() > 0) {
					Log.d("queue", "queue size" + queue.size());
					byte[] data = queue.poll();
					if (data != null && data.length > 0) {
								mStreamMonitor.PushImage(data, 640,480, m_nUserID);
					}
				}
				// After Stop sets m_isEnd, the chain ends on its next tick.
				if (!m_isEnd) {
					mHandler.sendEmptyMessageDelayed(MSG_SEND_DATA, 40);
				}
				break;
			}
		}
	};
	private int totalSize=0;
	long startTime=SystemClock.uptimeMillis();
	/**
	 * Same windowing as in playback but posts the KB figure as a "bitrate" EventBus event, and it
	 * always returns 0; for example, 1024000 bytes in a window posts 1000.
	 */
	public int handleFlowRate(int len){
		totalSize+=len;
		long timeParent=SystemClock.uptimeMillis(); 
		if(timeParent - startTime > 1000){
			startTime=timeParent;
			int max=totalSize/1024;
			MyEvent myEvent=new MyEvent("bitrate");
			Bundle bundle=new Bundle();
			bundle.putInt("bitrate", max);
			myEvent.set_bundle(bundle);
			EventBus.getDefault().post(myEvent);
			totalSize=0;
		}
		return 0;
	}

	public void run() {
		
		while (!m_isEnd) {
			int nActionCount = HandleStream();
			if(nActionCount <= 0) {
				try {
	 				Thread.sleep(10);
				}catch(InterruptedException e) {}
			}
		}
		
		m_isRunning = false;
	}
	
	/**
	 * Like the playback reader, but the two time fields are skipped rather than reported.
	 */
	private int  HandleStream()
	{
		
		long pFrame = p2ptransdk.P2PReaderGetFrame(m_reader);
		
		if(pFrame == 0) {
			return 0;
		}else{
			
		
			int len = p2ptransdk.P2PFrameGetLength(pFrame);
			handleFlowRate(len);
			
			int nFrameCount = p2ptransdk.P2PReaderGetSize(m_reader);
			int iFrameLen = p2ptransdk.P2PFrameGetLength(pFrame);
			if (iFrameLen < 0 || iFrameLen > m_bufferIn.m_pBuffer.length) {
				p2ptransdk.P2PReaderFreeFrame(pFrame);
				return 1;
			}

			m_bufferIn.Reset();
			p2ptransdk.P2PFrameGetData(pFrame, m_bufferIn.m_pBuffer, iFrameLen);

			m_bufferIn.GetShortFromByteBuffer();
			short nType = m_bufferIn.GetShortFromByteBuffer();
			m_bufferIn.GetIntFromByteBuffer();
			m_bufferIn.GetIntFromByteBuffer();
			

			switch (nType) {
			case 1: {
				// video frame
				if (nFrameCount >= 30) {
					m_bWaitForIFrame = true;
				} else {
					short nFrameType = m_bufferIn.GetShortFromByteBuffer();
					m_bufferIn.GetShortFromByteBuffer();
					
					int nWidth = m_bufferIn.GetIntFromByteBuffer();
					int nHeight = m_bufferIn.GetIntFromByteBuffer();
					int nDataLength = m_bufferIn.GetIntFromByteBuffer();
					if (nFrameType == 1)
						m_bWaitForIFrame = false;

					if (!m_bWaitForIFrame) {
						// This must run before decoding, because it reads nDataLength bytes from
						// the current position, 28 bytes in, which is the payload; the later Reset
						// overwrites m_bufferIn with the result header.
						if(isOpenVideo && nDataLength >= 0 && nDataLength <= m_bufferIn.m_pBuffer.length){
						     saveVideo(pFrame, nDataLength);
						}
						p2ptransdk.P2PSetYOffset(m_frameDecoder, nOffset);
						int nResult = p2ptransdk.P2PFrameDecode(m_frameDecoder,
								m_bufferIn.m_pBuffer, 0,iFrameLen);
						if (nResult > 0) {
							int nLen = p2ptransdk.P2PGetResultHeaderLength(m_frameDecoder);
							if (nLen >= 0 && nLen <= m_bufferIn.m_pBuffer.length) {
								m_bufferIn.Reset();
								p2ptransdk.P2PGetResultHeader(m_frameDecoder,m_bufferIn.m_pBuffer, nLen);
								
								// skip the result header fields up to the data length
								m_bufferIn.GetShortFromByteBuffer();
								m_bufferIn.GetShortFromByteBuffer();
								
								m_bufferIn.GetIntFromByteBuffer();
								m_bufferIn.GetIntFromByteBuffer();
								
								m_bufferIn.GetIntFromByteBuffer();
								m_bufferIn.GetIntFromByteBuffer();
								m_bufferIn.GetIntFromByteBuffer();
								
								int nRGBALength = m_bufferIn.GetIntFromByteBuffer();
								if (nRGBALength >= 0 && nRGBALength <= m_buffer.length) {
									p2ptransdk.P2PGetResultByteData(m_frameDecoder,m_buffer, nRGBALength);
									
									mStreamMonitor.PushImage(m_buffer, nWidth,nHeight, m_nUserID);
								}
							}
							p2ptransdk.P2PReleaseResultData(m_frameDecoder);
							if(isOpenVideo){
								// Reset to 0 by startSaveVideo; grows by 5400 for each decoded
								// frame while recording.
								m_mp4time+=5400;
							}
						}
					}
				}
				
				
				
					break;
			}
			case 2: {
				// audio frame: handed on to the monitor
				m_bufferIn.GetShortFromByteBuffer();
				
				m_bufferIn.GetShortFromByteBuffer();
				int nDataLength = m_bufferIn.GetIntFromByteBuffer();
				
				byte[] buffer = m_bufferIn.GetBufferFromByteBuffer(nDataLength);
				mStreamMonitor.PushAudio(buffer, nDataLength, m_nUserID);
				
				break;
			}
			}
			p2ptransdk.P2PReaderFreeFrame(pFrame);
			return 1;
		}
	}
	public StreamItem() {
		m_bWaitForIFrame = true;
		m_session = 0;
		m_client = 0;
		m_reader = 0;

	}
	private long m_hmp4file;
	private boolean isOpenVideo=false;
	private boolean isFirstFrame=true;
	private int m_mp4time=0;
	private boolean waitMp4IFrame=true;;
	/**
	 * Appends the payload at m_bufferIn's current position and flushes after every frame, so the
	 * caller must leave that position at the payload start.
	 */
	public void saveVideo(long frame,int length){
		if(isOpenVideo){
			p2ptransdk.MP4AddFrame(m_hmp4file, m_bufferIn.GetBufferFromByteBuffer(length), length);
			p2ptransdk.MP4Flush(m_hmp4file);
			
		}
	}
	/**
	 * Does nothing without an open file. Clearing isOpenVideo first, then sleeping 500 ms, gives
	 * the decode thread time to finish a frame it may be writing before MP4Close.
	 */
	public void closeSaveVideo(){
		if(m_hmp4file!=0){
			isOpenVideo=false;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			p2ptransdk.MP4Close(m_hmp4file);
			m_hmp4file=0;
			waitMp4IFrame=true;
		}
	}
	/**
	 * Creates the folder under external storage if needed and opens name.mp4 there. Writing begins
	 * with the next frame decoded while no key-frame wait is pending.
	 */
	public void startSaveVideo(String folderName,String name){
		m_mp4time=0;
		String SavePath =Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+folderName+"/";
		File p=new File(SavePath);
		if(p.exists()==false){
			p.mkdirs();
		}
		m_hmp4file=p2ptransdk.MP4Open(SavePath+name+".mp4", 204800*2, 1+2);
		isOpenVideo=true;
		waitMp4IFrame=true;
	}

	public void setLiveBuffSize(int nLiveBuffSize){
		this.mLiveBuffSize=nLiveBuffSize;
	}

	public int Create() {
		m_reader = p2ptransdk.P2PCreateReader();
		return 0;
	}
	
	public int Delete() {
		if(m_reader != 0) {
			p2ptransdk.P2PDeleteObject(m_reader);
			m_reader = 0;
		}
		return 0;
	}
	
	/**
	 * The 12-byte parameter block holds 2, 0, 0, and the session uses type 1 with the static
	 * mLiveBuffSize. Start also starts the decode thread and the 40 ms Handler chain.
	 */
	public int Start(long client, int nChannel, int nStreamID, int nUserID, IStreamNotify notify) {
		m_nUserID = nUserID;
		m_notify = notify;
		m_buffer=new byte[1572864];
		m_client = client;
		myVideoHandler= MyVideoHandler.getInstance();
		BufferOut bufferOut=new BufferOut(12);
		bufferOut.SetIntToByteBuffer(2);
		
		bufferOut.SetIntToByteBuffer(0);
		bufferOut.SetIntToByteBuffer(0);
		m_frameDecoder=p2ptransdk.P2PCreateFrameDecoder(1, 100, 1024*500);
		m_session = p2ptransdk.P2PCreateSession(m_client,1, m_reader,bufferOut.m_pBuffer,12,1,mLiveBuffSize);
		mStreamMonitor.Start(m_notify);		
		
		m_isRunning = true;
		m_isEnd = false;
		m_thread = new Thread(this);
		m_thread.start();

		mHandler.sendEmptyMessage(MSG_SEND_DATA);
		return 0;
	}
	
	/**
	 * Same teardown as playback; an open MP4 is left for closeSaveVideo.
	 */
	public int Stop() {
		if(!m_isEnd) {
			m_isEnd = true;
			try {
				m_thread.join();
				while(m_isRunning) {
		 			Thread.sleep(1);
				}
			} catch (InterruptedException e) {
			}
			
			mStreamMonitor.End();	
			
			if(m_session != 0) {
				p2ptransdk.P2PDeleteObject(m_session);
				m_session = 0;
			}
			
			if(m_frameDecoder != 0) {
				p2ptransdk.P2PDeleteFrameDecoder(m_frameDecoder);
				m_frameDecoder = 0;
			}
			
			
			m_bWaitForIFrame = true;
		}
		
		return 0;
	}

	private long m_frameDecoder;
	
	/**
	 * Holds the incoming frame and then, after a decode, the result header, so reads from it must
	 * happen in that order.
	 */
	BufferIn m_bufferIn = new BufferIn(1024*1024);
	
	private boolean m_bWaitForIFrame = true;
	
	private long m_client;
	private long m_session;
	private long m_reader;
	
	private byte[] m_buffer  =null;
	
	private boolean m_isRunning;
	private volatile boolean m_isEnd = true;
	private Thread m_thread;
	
	private IStreamNotify m_notify;
	
	private int m_nUserID = 0;
}
