package com.example.yeelens.network;

/**
 * Receives the decoded pictures and the audio that StreamMonitor hands on.
 */
public interface IStreamNotify {
	int OnImageData(byte[] data, int nWidth, int nHeight, int nUserID, int nLength);

	int OnAudioData(byte[] data, int length, int nUserID);
}
