package com.example.yeelens.other;

public class DecodeUtils {
    /**
     * Turns a semi-planar frame (Y plane, then U and V interleaved) into a planar I420 frame.
     */
    public static byte[] YUV420SPToYUV420P(byte[] yuv420sp, int width, int height) {
        int nYSize = width * height;
        int nQuarter = nYSize / 4;
        byte[] yuv420p = new byte[nYSize * 3 / 2];
        System.arraycopy(yuv420sp, 0, yuv420p, 0, nYSize);
        for (int i = 0; i < nQuarter; i++) {
            yuv420p[nYSize + i] = yuv420sp[nYSize + 2 * i];
            yuv420p[nYSize + nQuarter + i] = yuv420sp[nYSize + 2 * i + 1];
        }
        return yuv420p;
    }
}
