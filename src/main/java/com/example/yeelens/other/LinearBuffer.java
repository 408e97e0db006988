/*
 * FIFO of NAL units. putNalu stores a private copy of each frame, and getNalu copies the oldest
 * one into an entity the caller supplies. Both are synchronized, so a producer thread and a
 * consumer thread can share one buffer. Copying on the way in lets a producer such as FragParser
 * reuse its own buffer as soon as the put returns.
 */
package com.example.yeelens.other;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Func:用于缓存nalu帧的线性队列
 *
 */
public class LinearBuffer {
    private static final String TAG = LinearBuffer.class.getSimpleName();
    //单个nalu的最大长度
    public static int MAX_NALU_SIZE = 512 * 1000;
    private List<FrameEntity> mNaluList = new ArrayList<FrameEntity>();
    private int lastVseqNum;
    private boolean isPSetOK = false;
    private boolean isIDROK = false;
    private FrameEntity mPset = new FrameEntity();

    public LinearBuffer() {
        mNaluList.clear();
    }

    private void putToList(final FrameEntity entity) {
        FrameEntity f = new FrameEntity();
        f.copyFrom(entity);
        mNaluList.add(f);
    }

    //放入nalu体
    public synchronized void putNalu(final FrameEntity entity) {
        putToList(entity);
        lastVseqNum = entity.getVSeqNum();
    }

    //获取nalu体
    public synchronized int getNalu(FrameEntity entity) {
        // Returns the copied length, or -1 when the list is empty, in which case entity is left
        // untouched.
        int ret = -1;
        if(!mNaluList.isEmpty()){
            FrameEntity p = mNaluList.get(0);
            entity.copyFrom(p);
            ret = entity.length();
            mNaluList.remove(0);
        }
        return ret;
    }

    //获取nalu体大小
    public int getNaluSize() {
        return mNaluList.size();
    }

    //重置
    public void release() {
        mNaluList.clear();
        isPSetOK = false;
        isIDROK = false;
    }

    private boolean isPSet(byte[] data) {
        // Byte 4 is the first byte after the 4-byte start code, the NAL header.
        return data[4] == (byte)0x67;
    }

    private boolean isIDR(byte[] data) {
        return data[4] == (byte)0x65;
    }

    private void log(Object o) {
        Log.d(TAG, "" + o);
    }
}
