/*
 * Records 8 kHz mono 16-bit PCM from the microphone on a worker thread and passes each chunk to a
 * caller-supplied callback. Create must run first to build the AudioRecord and the read buffer.
 * Start then stores the callback and launches the thread, which loops until Stop sets the end flag
 * and joins it. Delete releases the recorder afterwards.
 */
package com.example.yeelens.network;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** 
 * <p>Description:硬件音频录制</p>
 */ 
public class AudioCapture implements Runnable
{
	public interface IAudioCaptureNotify
	{
		int OnAudioCapture(byte[] pBuf, int nBufSize);
	}

	private IAudioCaptureNotify m_notify = null;

	private byte[ ] m_buffer=null;
	private AudioRecord m_AudioRecord = null;
	private int m_recBufSize = 0;
	private boolean m_isRunning=false;
	private volatile boolean m_isEnd=true;
	private Thread m_thread=null;


	
	/**
	 * Reads up to 640 bytes (320 16-bit samples, 40 ms at 8 kHz) and forwards only a positive
	 * count. It returns 0 every time, so run sleeps 10 ms after each read.
	 */
	private int HandleCapture()
	{
	 	int nRecordSize = m_AudioRecord.read(m_buffer, 0, 640);
	 	if(nRecordSize > 0)
	 	{
	 		m_notify.OnAudioCapture(m_buffer, nRecordSize);
	 	}
	 	
		return 0;
	}

	@Override
	public void run()
	{
		int actionCount = 0;
		m_AudioRecord.startRecording();

		while(!m_isEnd)
		{
			actionCount = 0;
			actionCount += HandleCapture();
			
			if (actionCount <= 0)
			{	
				try
				{
					Thread.sleep(10);
				}catch(InterruptedException e)
				{
				}	
			}
		}
		
		if(m_AudioRecord != null)
		{
			m_AudioRecord.stop();
		}

		m_isRunning = false;
	}

	public int Create()
	{
		m_recBufSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		
		// The recorder's internal buffer is four times the platform minimum, while m_buffer gets
		// exactly the minimum.
		m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, m_recBufSize * 4);

		m_buffer = new byte[m_recBufSize];

		return 0;
	}
	
	public int Delete()
	{
		if(m_AudioRecord != null)
		{
			m_AudioRecord.release();
			m_AudioRecord = null;
		}

		return 0;
	}


	public int Start(IAudioCaptureNotify notify) 
	{
		m_notify = notify;
		m_isRunning=true;
		m_isEnd=false;
		m_thread = new Thread(this);
		m_thread.start();

		return 0;
	}

	public int Stop()
	{
		m_isEnd=true;
		try{
			m_thread.join();
			while(m_isRunning) 
			{
				Thread.sleep(10);
			}
		}
		catch(InterruptedException e)
		{	
		}
		
		return 0;
	}
}
