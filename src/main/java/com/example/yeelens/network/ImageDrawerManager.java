/*
 * Keeps one shared instance that holds parallel arrays of camera IDs, OpenGL drawers and audio
 * players, with one slot per index. CreateAllDrawer fills every slot with a started audio player
 * and a new drawer built on the given Context, and DeleteAllDrawer stops them. As the
 * IStreamNotify receiver, it hands each video frame to the first play_num drawers, each getting
 * its own copy, and sends each audio buffer to every player. Slot count comes from
 * setMaxDrawerCount, which must run before creation.
 */
package com.example.yeelens.network;

import android.content.Context;

public class ImageDrawerManager implements IStreamNotify 
{
	/**
	 * Created eagerly when the class loads and returned by Instant, so all callers share these
	 * arrays.
	 */
	static ImageDrawerManager m_imgDrawerManager = new ImageDrawerManager();

	public boolean isPlaying=false;
	/**
	 * Bound for every slot loop here, so it must equal the array lengths; setMaxDrawerCount
	 * changes both together.
	 */
	public int m_nMaxImageDrawerCount = 2;
	public String[] m_strCameraID = new String[2];
	public OpenGLDrawer[] m_ImageDrawer = new OpenGLDrawer[2];	
	public AudioPlayer[] m_audioPlayer = new AudioPlayer[2];	

	private Context m_activity = null;

	public static ImageDrawerManager Instant()
	{
		return m_imgDrawerManager;
	}

	public int CreateAllDrawer(Context activity)
	{
		isPlaying=true;
		m_activity = activity;

		// The slot index is passed to each OpenGLDrawer as its second constructor argument, so
		// slot 0 gets 0 and slot 1 gets 1.
		for(int i = 0; i < m_nMaxImageDrawerCount; i++)
		{
			m_audioPlayer[i] = new AudioPlayer();
			m_audioPlayer[i].Start();
			m_ImageDrawer[i] = new OpenGLDrawer(this.m_activity, i);
			m_ImageDrawer[i].setFocusable(true);
			m_ImageDrawer[i].requestFocus();
		}

		return 0;
	}

	public int DeleteAllDrawer()
	{
		
		isPlaying=false;
		// A slot's drawer is stopped and cleared only when that slot has an audio player, and the
		// player references stay in the array.
		for(int i = 0; i < m_nMaxImageDrawerCount; i++)
		{
			if(m_audioPlayer[i] != null)
			{
				m_audioPlayer[i].Stop();
				if(m_ImageDrawer[i] != null)
				{
					m_ImageDrawer[i].Stop();
				}
				m_ImageDrawer[i] = null;
			}
		}

		return 0;
	}

	/**
	 * nIndex is not range-checked, so it must lie in 0..m_nMaxImageDrawerCount-1 or the array
	 * access throws.
	 */
	public int AddCameraID(int nIndex, String strCameraID)
	{
		m_strCameraID[nIndex] = strCameraID;
		return 0;
	}

	public int DeleteCameraID(int nIndex)
	{
		m_strCameraID[nIndex] = null;
		return 0;
	}

	/**
	 * The match ignores case and clears only the first matching slot, so a duplicate ID in a later
	 * slot stays.
	 */
	public int DeleteCameraID(String strCameraID)
	{
		for(int i = 0; i < m_nMaxImageDrawerCount; i++)
		{
			if(m_strCameraID[i] != null && m_strCameraID[i].equalsIgnoreCase(strCameraID))
			{
				m_strCameraID[i] = null;
				break;
			}
		}

		return 0;
	}

	public int GetCameraCount()
	{
		int nCount = 0;

		for(int i = 0; i < m_nMaxImageDrawerCount; i++)
		{
			if(m_strCameraID[i] != null)
			{
				nCount++;
			}
		}

		return nCount;
	}

	public String GetCameraID(int nIndex)
	{
		return m_strCameraID[nIndex];
	}

	@Override
	public int OnImageData(byte[] data, int nWidth, int nHeight, int nUserID, int nLength)
	{
		// With the default play_num of 1, only slot 0 draws even when two drawers exist. A null,
		// zero-sized or empty frame returns before any drawing.
		for(int i=0;i<play_num;i++){
			if(data == null || nWidth == 0 || nHeight == 0 || nLength == 0)
			{
				return 0;
			}

			if(m_ImageDrawer[i] != null)
			{	
				byte date[]=data.clone();
				m_ImageDrawer[i].DrawYUV(date, nWidth, nHeight,nLength);
			}
		}
		

		return 0;
	}

	@Override
	public int OnAudioData(byte[] data, int length, int nUserID)
	{
		for(int i = 0; i < this.m_nMaxImageDrawerCount; i++)
		{
			m_audioPlayer[i].SendData(data, 0, length);
		}

		return 0;
	}
	/**
	 * Must not exceed the array length, since OnImageData indexes m_ImageDrawer up to play_num-1.
	 */
	public int play_num=1;
	/**
	 * 设置显示数量
	 * @param num
	 */
    public void setPlayNum(int num){
    	play_num=num;
    }
	/**
	 * Replaces the three arrays with empty ones of the new size, so call this before
	 * CreateAllDrawer.
	 */
	public void setMaxDrawerCount(int nMaxCount)
	{
		m_nMaxImageDrawerCount = nMaxCount;
		this.m_strCameraID = new String[m_nMaxImageDrawerCount];
		this.m_ImageDrawer = new OpenGLDrawer[m_nMaxImageDrawerCount];
		this.m_audioPlayer = new AudioPlayer[m_nMaxImageDrawerCount];
	}

}
