/*
 * Plays raw 8 kHz mono 16-bit PCM through a streaming AudioTrack on the music stream. Start
 * creates and starts the track with the minimum buffer, SendData writes caller bytes into it, and
 * Stop stops, releases and drops it.
 */
package com.example.yeelens.network;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** 
 * <p>Description:硬件音频播放</p>
 */ 
public class AudioPlayer
{
	private boolean isPlaying = false;
	private AudioTrack m_AudioTrack;
	private int m_nFrequency = 8000;
	private int m_nChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int m_nSampBit = AudioFormat.ENCODING_PCM_16BIT;

	
	public AudioPlayer() 
	{
		m_AudioTrack = null;
	}

	public int Start()
	{

		int minBufSize = AudioTrack.getMinBufferSize(m_nFrequency,
				m_nChannel, m_nSampBit);
		m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_nFrequency,
			       	m_nChannel, m_nSampBit, minBufSize, AudioTrack.MODE_STREAM);
		
		m_AudioTrack.play();
		isPlaying = true;
		return 0;
	}


	public void SendData(byte [ ] buffer, int oset, int len)
	{
		// A null or empty array returns without writing; any exception from write is caught and
		// dropped.
		if(buffer == null || buffer.length == 0)
		{
			return;
		}
		try
		{
			m_AudioTrack.write(buffer, oset, len);
		}
		catch(Exception e)
		{
		}
	}

	public int Stop()
	{
		if(m_AudioTrack != null)
		{
			if(isPlaying)
			{
				m_AudioTrack.stop();//停止播放
				m_AudioTrack.release();//释放底层资源。 
				isPlaying = false;
				m_AudioTrack = null;
			}
		}
		
		return 0;
	}
}
