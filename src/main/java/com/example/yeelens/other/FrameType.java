package com.example.yeelens.other;

/**
 * Reference type of an RTP frame, as RtpUtils.getRefType reads it.
 */
public enum FrameType {
    TYPE_NULL, TYPE_IDR, TYPE_0X, TYPE_2X, TYPE_4X
}
