package com.example.yeelens.network;

import java.nio.charset.StandardCharsets;

/**
 * Writes the protocol's fields into m_pBuffer at m_nPos, little-endian, as BufferIn reads them.
 */
public class BufferOut {
	public byte[] m_pBuffer;
	public int m_nPos = 0;

	public BufferOut(int nSize) {
		m_pBuffer = new byte[nSize];
	}

	public void SetbyteToByteBuffer(byte b) {
		m_pBuffer[m_nPos++] = b;
	}

	public void SetShortToByteBuffer(short s) {
		SetbyteToByteBuffer((byte) s);
		SetbyteToByteBuffer((byte) (s >> 8));
	}

	public void SetIntToByteBuffer(int n) {
		SetShortToByteBuffer((short) n);
		SetShortToByteBuffer((short) (n >> 16));
	}

	/**
	 * Writes the string into a field of nLength bytes, cut or padded with NUL bytes.
	 */
	public void SetStringToByteBuffer(String str, int nLength) {
		byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, m_pBuffer, m_nPos, Math.min(bytes.length, nLength));
		m_nPos += nLength;
	}

	public void SetByteArrayToByteBuffer(byte[] bytes) {
		System.arraycopy(bytes, 0, m_pBuffer, m_nPos, bytes.length);
		m_nPos += bytes.length;
	}
}
