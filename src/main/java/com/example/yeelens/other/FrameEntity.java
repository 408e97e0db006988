/*
 * Holds one rebuilt video unit: a data array with a separate valid length, its frame type,
 * sequence and NAL numbers, and the first, last and count of the packet numbers it came from.
 * setFragData and setSingleData keep a reference to the caller's array. copyFrom allocates a new
 * array of exactly length() bytes, so only copyFrom detaches a frame from a reused buffer.
 */
package com.example.yeelens.other;

/**
 * Func:解析出来的片段帧类
 *
 */
public class FrameEntity {

    /**
     * Func:帧数据
     */
    private byte[] mData = null;
    private long mPStart = 0;
    private long mPEnd = 0;
    public long mPCnt = 0;
    private int mVSeqNum;
    private int mNaluNum;
    //帧类型
    private FrameType mType = FrameType.TYPE_NULL;
    /**
     * Valid bytes in mData; the array can be longer, as with FragParser's buffer.
     */
    private int mDataLen = 0;

    /**
     * Copies data, type, sequence and NAL number only; the packet start, end and count keep their
     * old values.
     */
    public void copyFrom(FrameEntity f) {
        int l = f.length();
        mData = new byte[l];//构造了一个和源数据一样大小的数组
        mDataLen = l;
        mType = f.getType();
        mVSeqNum = f.getVSeqNum();
        mNaluNum = f.getNaluNum();
        System.arraycopy(f.getData(), 0, mData, 0, l);//再将两个进行copy
    }

    public void setFragData(final byte[] data, int len) {
        mData = data;
        mDataLen = len;
    }

    public void setSingleData(final byte[] data, int len) {
        mData = data;
        mDataLen = len;
    }

    public void setType(FrameType type) {
        mType = type;
    }

    public byte[] getData() {
        return mData;
    }

    public int length() {
        return mDataLen;
    }

    public FrameType getType() {
        return mType;
    }

    public void setVSeqNum(int seq) {
        mVSeqNum = seq;
    }

    public int getVSeqNum() {
        return mVSeqNum;
    }

    public void setNaluNum(int seq) {
        mNaluNum = seq;
    }

    public int getNaluNum() {
        return mNaluNum;
    }

    public long getPStart() {
        return mPStart;
    }

    public void setPStart(long mPStart) {
        this.mPStart = mPStart;
    }

    public long getPEnd() {
        return mPEnd;
    }

    public void setPEnd(long mPEnd) {
        this.mPEnd = mPEnd;
    }

    public long getPCnt() {
        return mPCnt;
    }

    public void setPCnt(int mPCnt) {
        this.mPCnt = mPCnt;
    }
}
