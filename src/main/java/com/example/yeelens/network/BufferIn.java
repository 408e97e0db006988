package com.example.yeelens.network;

import java.nio.charset.StandardCharsets;

/**
 * Reads the protocol's fields from m_pBuffer at m_nPos, little-endian, as BufferOut writes them.
 */
public class BufferIn {
	public byte[] m_pBuffer;
	public int m_nPos = 0;

	public BufferIn(int nSize) {
		m_pBuffer = new byte[nSize];
	}

	public void Reset() {
		m_nPos = 0;
	}

	public void FillBuffer(byte[] data, int nLength) {
		System.arraycopy(data, 0, m_pBuffer, 0, nLength);
		m_nPos = 0;
	}

	public byte GetbyteFromByteBuffer() {
		return m_pBuffer[m_nPos++];
	}

	public short GetShortFromByteBuffer() {
		int low = GetbyteFromByteBuffer() & 0xFF;
		return (short) (low | (GetbyteFromByteBuffer() << 8));
	}

	public int GetIntFromByteBuffer() {
		int low = GetShortFromByteBuffer() & 0xFFFF;
		return low | (GetShortFromByteBuffer() << 16);
	}

	/**
	 * Reads a field of nLength bytes up to its first NUL; 0 reads up to the next NUL instead.
	 */
	public String GetStringFromByteBuffer(int nLength) {
		int nEnd = nLength > 0 ? m_nPos + nLength : m_pBuffer.length;
		int nStop = m_nPos;
		while (nStop < nEnd && m_pBuffer[nStop] != 0) {
			nStop++;
		}
		String str = new String(m_pBuffer, m_nPos, nStop - m_nPos, StandardCharsets.UTF_8);
		m_nPos = nLength > 0 ? nEnd : Math.min(nStop + 1, m_pBuffer.length);
		return str;
	}

	public byte[] GetBufferFromByteBuffer(int nLength) {
		byte[] bytes = new byte[nLength];
		System.arraycopy(m_pBuffer, m_nPos, bytes, 0, nLength);
		m_nPos += nLength;
		return bytes;
	}
}
