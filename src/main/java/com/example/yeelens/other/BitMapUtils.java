/*
 * Converts a planar YUV frame to an ARGB bitmap in fixed-point integer arithmetic.
 */
package com.example.yeelens.other;

import android.graphics.Bitmap;

public class BitMapUtils {
    /**
     * Turns an I420 frame (Y plane, U plane, V plane) into an ARGB bitmap (BT.601).
     */
    public static Bitmap createMyBitmap(byte[] yuv, int width, int height) {
        int nYSize = width * height;
        int nVStart = nYSize + nYSize / 4;
        int[] colors = new int[nYSize];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // One chroma sample serves each 2 by 2 block: in a 4 by 2 frame, pixel (2, 0)
                // reads U at byte 9 and V at byte 11.
                int nUV = (j / 2) * (width / 2) + i / 2;
                int y = (yuv[j * width + i] & 0xFF) - 16;
                int u = (yuv[nYSize + nUV] & 0xFF) - 128;
                int v = (yuv[nVStart + nUV] & 0xFF) - 128;
                // The coefficients are the float ones times 256, with 128 added to round before
                // the shift; Y 235 with neutral chroma gives (298·219 + 128) >> 8 = 255.
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                colors[j * width + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int n) {
        return Math.max(0, Math.min(255, n));
    }
}
