/*
 * Formats bytes as hex text; a negative byte such as -1 gives ff, never a sign.
 */
package com.example.yeelens.other;

public class ByteUtils {
    /**
     * Two lower-case hex digits a byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
