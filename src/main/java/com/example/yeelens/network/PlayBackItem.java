/*
 * Reads playback frames from a native p2p reader on a worker thread, decodes the video to pixel
 * data and hands video and audio to the shared static StreamMonitor. The calls go in order: Create
 * makes the reader, Start builds the decoder and a session bound to that reader and then starts
 * the loop, Stop ends the loop and frees the session and decoder, and Delete frees the reader.
 * While frames arrive, the loop posts the playback time over EventBus at most once a second. It
 * also sends the downloaded kilobytes per second to CameraManager's handler.
 */
package com.example.yeelens.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.example.yeelens.event.MyEvent;

import de.greenrobot.event.EventBus;

import p2ptran.sdk.p2ptransdk;

public class PlayBackItem  implements Runnable{
	public class CPicture
	{
		public int[] m_buffer = new int[921600];
		public int mWidth;
		public int mHeight;
	};
	
	//画面流量监控类
	public static StreamMonitor mStreamMonitor = new StreamMonitor();
	private int nOffset = 0;
	/**
	 * Read before every decode through P2PSetYOffset, so a new value applies from the next decoded
	 * frame.
	 */
	public void setnOffset(int offset){
		this.nOffset = offset;
	}
	/**
	 * Static and built on the first HandleStream call, then reused; every post carries the same
	 * mBundle object, overwritten each time.
	 */
	private static MyEvent mEvent = null;
	private int mCount = 0;
	private Bundle mBundle = null;
	long startTime2=SystemClock.uptimeMillis();
	private Handler handler = new Handler();
	
	/**
	 * Returns 0 only when the reader has no frame, which makes run sleep 10 ms; every other path
	 * returns 1 so the loop reads again at once. Each frame starts with a short, a short type and
	 * two int time fields, and a type-specific part follows.
	 */
	private int  HandleStream()
	{
		if(mEvent == null){
			mEvent = new MyEvent("com.auvilink.replay.seek");
		}
		if(mBundle == null){
			mBundle  = new Bundle();
			
		}
		long pFrame = p2ptransdk.P2PReaderGetFrame(m_reader);
		/*判断帧类型*/
		if(pFrame == 0) {
			return 0;
		}else{
			//下载视频流量
			
			int len = p2ptransdk.P2PFrameGetLength(pFrame);
			handleFlowRate(len);
			
			int nFrameCount = p2ptransdk.P2PReaderGetSize(m_reader);
			int iFrameLen = p2ptransdk.P2PFrameGetLength(pFrame);
			// A frame with a negative length, or one larger than the 1024*1024-byte input buffer,
			// is freed and skipped rather than copied.
			if (iFrameLen < 0 || iFrameLen > m_bufferIn.m_pBuffer.length) {
				p2ptransdk.P2PReaderFreeFrame(pFrame);
				return 1;
			}

			m_bufferIn.Reset();
			p2ptransdk.P2PFrameGetData(pFrame, m_bufferIn.m_pBuffer, iFrameLen);

			m_bufferIn.GetShortFromByteBuffer();
			short nType = m_bufferIn.GetShortFromByteBuffer();
			int nHighTime = m_bufferIn.GetIntFromByteBuffer();
			int nLowTime = m_bufferIn.GetIntFromByteBuffer();
			// report the playback position at most once a second
			long timeParent=SystemClock.uptimeMillis(); 
			// A zero high time field suppresses the event; for example, frames at 400, 900 and
			// 1300 ms after the last post yield one post, at 1300.
			if(timeParent - startTime2 > 1000&&nHighTime!=0){
				startTime2=timeParent;
				mBundle.putInt("highTime", nHighTime);
				mBundle.putInt("lowTime", nLowTime);
				mEvent.set_bundle(mBundle);
				EventBus.getDefault().post(mEvent);
			}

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

					if (!m_bWaitForIFrame && nDataLength >= 0
							&& nDataLength <= m_bufferIn.m_pBuffer.length) {
						p2ptransdk.P2PSetYOffset(m_frameDecoder, nOffset);
						// The whole frame from offset 0, header included, goes to the decoder, and
						// not just the payload.
						int nResult = p2ptransdk.P2PFrameDecode(m_frameDecoder,
								m_bufferIn.m_pBuffer, 0, iFrameLen);
						if (nResult > 0) {
							int nLen = p2ptransdk.P2PGetResultHeaderLength(m_frameDecoder);
							if (nLen >= 0 && nLen <= m_bufferIn.m_pBuffer.length) {
								// Reset lets the result header overwrite the frame in m_bufferIn,
								// which is safe because the frame has already been decoded.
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
								// m_buffer is 1572864 bytes from Start, so a larger RGBA result is
								// dropped.
								if (nRGBALength >= 0 && nRGBALength <= m_buffer.length) {
									p2ptransdk.P2PGetResultByteData(m_frameDecoder,m_buffer, nRGBALength);
								
									mStreamMonitor.PushImage(m_buffer, nWidth,nHeight, m_nUserID);
								}
							}
							// Releases the decoder's result after every positive decode, including
							// when the header or RGBA length fails its check.
							p2ptransdk.P2PReleaseResultData(m_frameDecoder);
						}
					}
				}
				break;
			}
			case 2: {
				// audio frame
				m_bufferIn.GetShortFromByteBuffer();
				
				m_bufferIn.GetShortFromByteBuffer();
				int nDataLength = m_bufferIn.GetIntFromByteBuffer();
				
				byte[] buffer = m_bufferIn.GetBufferFromByteBuffer(nDataLength);
				mStreamMonitor.PushAudio(buffer, nDataLength, m_nUserID);
				break;
			}
			}
			// The single free point for every frame that passed the length check, whatever its
			// type.
			p2ptransdk.P2PReaderFreeFrame(pFrame);
			return 1;
		}
	}
	int totalSize=0;
	long startTime=SystemClock.uptimeMillis();
	/**
	 * Adds len to a running byte total; once more than 1000 ms have passed, it sends total/1024
	 * with what=1010 and resets the total. For example, 2150400 bytes gives 2100. It returns that
	 * value on the call that reports and 0 otherwise.
	 */
	public int handleFlowRate(int len){
		totalSize+=len;
		int max=0;
		long timeParent=SystemClock.uptimeMillis(); 
		if(timeParent - startTime > 1000){
			startTime=timeParent;
			max=totalSize/1024;
			Message msg=new Message();
			msg.obj=max;
			msg.what=1010;
			CameraManager.m_msgHandler.sendMessage(msg);
			totalSize=0;
		}
		return max;
	}

	@Override
	public void run() {
		
		while (!m_isEnd) {
			int nActionCount = HandleStream();
			if(nActionCount <= 0) {
				try {
	 				Thread.sleep(10);
				}catch(InterruptedException e) {}
			}
		}
		
		// Stop polls this flag after the join to know the loop has exited.
		m_isRunning = false;
	}
	
	public PlayBackItem() {
		m_session = 0;
		m_client = 0;
		m_reader = 0;

	}
	
	public int Create() {
		m_reader = p2ptransdk.P2PCreateReader();
		return 0;
	}
	
	/**
	 * Frees the reader only when one exists, so repeated calls do nothing.
	 */
	public int Delete() {
		if(m_reader != 0) {
			p2ptransdk.P2PDeleteObject(m_reader);
			m_reader = 0;
		}
		return 0;
	}
	
	/**
	 * Binds the session to m_reader from Create; the 12-byte parameter block holds the ints 3, 0,
	 * 0. Start then launches the reading thread.
	 */
	public int Start(long client, int nChannel, int nStreamID, int nUserID, IStreamNotify notify) {
		m_nUserID = nUserID;
		m_notify = notify;
		m_buffer=new byte[1572864];
		m_client = client;
		BufferOut bufferOut=new BufferOut(12);
		bufferOut.SetIntToByteBuffer(3);
		bufferOut.SetIntToByteBuffer(0);
		bufferOut.SetIntToByteBuffer(0);
		m_frameDecoder=p2ptransdk.P2PCreateFrameDecoder(1, 100, 1024*500);
		m_session = p2ptransdk.P2PCreateSession(m_client,3, m_reader,bufferOut.m_pBuffer,12,1,120);
		mStreamMonitor.Start(m_notify);		
		
		m_isRunning = true;
		m_isEnd = false;
		m_thread = new Thread(this);
		m_thread.start();
		
		return 0;
	}
	
	/**
	 * Only the first call after Start does work: it ends and joins the thread, then frees the
	 * monitor, session and decoder. The key-frame wait is re-armed for the next Start, and the
	 * reader stays until Delete.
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
	
	BufferIn m_bufferIn = new BufferIn(1024*1024);
	
	/**
	 * Stays true from Stop or a backlog until a video frame of type 1 arrives.
	 */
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
