/*
 * Turns a packet carrying a whole NAL unit into a FrameEntity with a 4-byte start code. The start
 * code is written once in the constructor, and each putSingleData overwrites the payload after it.
 * The same buffer and FrameEntity object are reused, so getSingleData returns that object once per
 * successful put and null until the next one.
 */
package com.example.yeelens.other;

import android.util.Log;

public class SingleParser {
	private static final String TAG = SingleParser.class.getSimpleName();
	
	private static int SINGLE_HEADER_LEN = 19;
	
	private byte[] mVideoBuf;
	boolean isNaluOK;
	private FrameEntity mFrame;
	long s,e;
	
	public SingleParser() {
		isNaluOK = false;
		mVideoBuf = new byte[LinearBuffer.MAX_NALU_SIZE];
		mFrame = new FrameEntity();
		mVideoBuf[0] = 0;
		mVideoBuf[1] = 0;
		mVideoBuf[2] = 0;
		mVideoBuf[3] = 1;
	}
	
	public FrameEntity getSingleData(){
		if(isNaluOK){
			isNaluOK = false;
			return mFrame;
		}
		return null;
	}
	
	public int putSingleData( byte[] buffer , int naluLen ) {
		// Rejected packets return 0 and leave any pending frame flag unchanged.
		if(buffer == null || naluLen <= SINGLE_HEADER_LEN || naluLen > buffer.length
				|| naluLen - SINGLE_HEADER_LEN + 4 > mVideoBuf.length){
			return 0;
		}
		FrameType type = RtpUtils.getRefType(buffer);
		int naluNum = RtpUtils.getNaluNum(buffer);
		int vSeqNum = RtpUtils.getVSeqNum(buffer);
		
		if(type == FrameType.TYPE_IDR){
			log("------>get idr, len = " + naluLen);

			long timeStamp = (RtpUtils.getTimeStamp(buffer) / 1000) -600;
			
			System.currentTimeMillis();

			
		}
		
		System.arraycopy(buffer, SINGLE_HEADER_LEN, mVideoBuf, 4, naluLen - SINGLE_HEADER_LEN);
		
		// Length counts the 4-byte start code: a 119-byte packet gives 104.
		mFrame.setSingleData(mVideoBuf, naluLen - SINGLE_HEADER_LEN + 4);
		mFrame.setType(type);
		mFrame.setVSeqNum(vSeqNum);
		mFrame.setNaluNum(naluNum);
		
		isNaluOK = true;
		
		return mFrame.length();	
	}
	
	private void log(Object out){
		Log.d(TAG, out + "");
	}

}
