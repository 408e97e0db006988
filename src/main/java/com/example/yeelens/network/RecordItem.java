/*
 * Streams microphone audio over a p2p session. Start opens the session with a 4-byte parameter
 * block holding 1, then starts the shared static AudioCapture with this object as listener, so
 * each captured buffer goes out through sendDate. Stop tears both down only when a session exists.
 */
package com.example.yeelens.network;

import p2ptran.sdk.p2ptransdk;

public class RecordItem implements AudioCapture.IAudioCaptureNotify {
	/**
	 * Static, so every RecordItem drives the same capture object.
	 */
	private static AudioCapture audioCapture = new AudioCapture();

	public int Start(long client, int nChannel, int nStreamID, int nUserID) {

		m_client = client;

		// CreateBuffer
		BufferOut bufferOut = new BufferOut(4);
		bufferOut.SetIntToByteBuffer(1);
		m_session = p2ptransdk.P2PCreateSession(m_client, 2, 0,
				bufferOut.m_pBuffer, 4, 10, 1);

		// start audio capture
		audioCapture.Create();
		audioCapture.Start(this);

		return 0;
	}

	public int Stop() {

		if (m_session != 0) {

			// stop audio capture
			audioCapture.Stop();
			audioCapture.Delete();

			// destroy
			p2ptransdk.P2PDeleteObject(m_session);
			m_session = 0;
		}
		return 0;
	}

	public int sendDate(byte[] buffer, int len) {

		return p2ptransdk.P2PSessionSend(m_session, buffer, len);
	}

	private long m_client;
	private long m_session;

	@Override
	public int OnAudioCapture(byte[] buffer, int nLength) {
		sendDate(buffer, nLength);
		return 0;
	}

}
