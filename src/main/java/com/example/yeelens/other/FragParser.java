/*
 * Rebuilds one video NAL unit from a run of packets that each carry a 21-byte header, into one
 * buffer that starts with the 00 00 00 01 start code. putFragData is called once per packet in
 * order: a start packet resets the write position and stores the fragment's NAL type byte, later
 * packets append their payload, and the end packet records the last packet number. getFragData
 * then checks that the number of packets received equals the span of packet numbers, and if so
 * returns the shared FrameEntity pointing at the internal buffer.
 */
package com.example.yeelens.other;

import android.util.Log;

/**
 * Func:rtp分片包解析类
 *
 */
public class FragParser {
    private static final String TAG = FragParser.class.getSimpleName();
    long e;
    long s;
    private int fragDataLen;
    private int fragHeaderLen = 21;// 分片包头长度
    /**
     * Next write position in mVideoBuf; 4 skips the start code the constructor writes.
     */
    private int videoIdx = 4;// 前4字节为起始码
    private long pStart = 0;
    private long pEnd = 0;
    private long pCnt = 0;
    private FrameEntity mFrame;
    /**
     * Reused for every unit; returned frames point into it, so callers must copy the data before
     * the next putFragData.
     */
    private byte[] mVideoBuf = new byte[LinearBuffer.MAX_NALU_SIZE];

    public FragParser() {
        mVideoBuf[0] = (byte) 0;
        mVideoBuf[1] = (byte) 0;
        mVideoBuf[2] = (byte) 0;
        mVideoBuf[3] = (byte) 1;
        mFrame = new FrameEntity();
    }

    public int putFragData(final byte[] rtpBuffer, int rtpDataLen) {
        // Bad input returns the current write position and leaves all state unchanged.
        if (rtpBuffer == null || rtpDataLen < fragHeaderLen || rtpDataLen > rtpBuffer.length) {
            return videoIdx;
        }
        int dataLen = rtpDataLen - fragHeaderLen;
        // A start packet writes its payload at 5, after the start code and the type byte; the
        // bound check keeps each copy inside mVideoBuf.
        int dstIdx = RtpUtils.isNaluStart(rtpBuffer) ? 5 : videoIdx;
        if (dstIdx < 0 || dataLen > mVideoBuf.length - dstIdx) {
            return videoIdx;
        }

        FrameType type = RtpUtils.getRefType(rtpBuffer);
        int naluNum = RtpUtils.getNaluNum(rtpBuffer);
        int vseq = RtpUtils.getVSeqNum(rtpBuffer);
        // Counts every accepted packet; isComplete compares this count with the packet-number
        // span.
        pCnt++;
        if(RtpUtils.isNaluStart(rtpBuffer)) {
            if(type == FrameType.TYPE_IDR) {
            }
            // Resetting here discards any partial unit whose end packet never arrived.
            videoIdx = 4;
            pStart = RtpUtils.getPackNum(rtpBuffer);
            byte fu_indicator = RtpUtils.getFragNaluType(rtpBuffer);
            mVideoBuf[videoIdx++] = fu_indicator;
            fragDataLen = rtpDataLen - fragHeaderLen;
            System.arraycopy(rtpBuffer, fragHeaderLen, mVideoBuf,
                    videoIdx, fragDataLen);
            videoIdx += fragDataLen;
            mFrame.setPStart(pStart);
            mFrame.setPCnt(1);
        }else if(RtpUtils.isNaluEnd(rtpBuffer)) {
            //pack: single, single, single, s, d, d, d, e
            pEnd = RtpUtils.getPackNum(rtpBuffer);
            if(mFrame.getType() == FrameType.TYPE_IDR) {
                long ts = RtpUtils.getTimeStamp(rtpBuffer)/1000 -600;
                System.currentTimeMillis();
            }
            mFrame.setPEnd(pEnd);
            fragDataLen = rtpDataLen - fragHeaderLen;
            System.arraycopy(rtpBuffer, fragHeaderLen, mVideoBuf,
                    videoIdx, fragDataLen);
            videoIdx += fragDataLen;
            mFrame.setType(type);
            mFrame.setVSeqNum(vseq);
            mFrame.setNaluNum(naluNum);
            mFrame.mPCnt++;
        }else{
            fragDataLen = rtpDataLen - fragHeaderLen;
            System.arraycopy(rtpBuffer, fragHeaderLen, mVideoBuf,
                    videoIdx, fragDataLen);
            videoIdx += fragDataLen;
            mFrame.setType(type);
            mFrame.setVSeqNum(vseq);
            mFrame.setNaluNum(naluNum);
            mFrame.mPCnt++;
        }
        return videoIdx;
    }

    public FrameEntity getFragData() {
        if(isComplete()) {
            mFrame.setFragData(mVideoBuf, videoIdx);
            if(mFrame.getType() == FrameType.TYPE_IDR)
            {
                e = System.currentTimeMillis();
                // Logs the time since the previous complete IDR unit.
                log("----->get idr, spend=" + (e -s) + "ms"
                        +",len="+mFrame.length()
                        +",pStart="+mFrame.getPStart()
                        +",pEnd="+mFrame.getPEnd()
                        +",pCnt="+mFrame.getPCnt());
                s = e;
            }
            return mFrame;
        }
        return null;
    }

    private boolean isComplete() {
        // Example: pStart 100 and pEnd 103 give 4, so four counted packets mean complete and three
        // mean one was lost; the counter resets either way.
        long cnt = pEnd - pStart + 1;
        if(cnt == pCnt) {
            pCnt = 0;
            return true;
        }
        else {
            log("====>lost frag pack"
                    +", s=" + pStart
                    +", e=" + pEnd
                    +", cnt=" + pCnt
            );
            pCnt = 0;
        }
        return false;
    }

    private void log(Object o) {
        Log.d(TAG, "" + o);
    }
}
