package com.example.yeelens.bean;

import com.example.yeelens.network.BufferOut;

/**
 * A flight-control frame as ControlRun sends it.
 */
public interface ControlBean {
    BufferOut getSendByte();
}
