/*
 * Turns incoming RTP video packets into frames for a MyHardwareDecoder held as a process-wide
 * singleton. init lazily creates the queue, the decoder with its decode thread and the parsers.
 * process sends each packet to SingleParser or, for FU-A fragments, to FragParser, and feeds
 * completed frames once an IDR frame has been seen. release closes the decoder and buffers and
 * resets the IDR gate, so a later init creates a new decoder and playback again waits for an IDR
 * frame.
 */
package com.example.yeelens.other;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;

public class MyVideoHandler {
	private static final String TAG = MyVideoHandler.class.getSimpleName();
	private static final long TIMER_INTERAVAL = 20;
	private static MyVideoHandler sInstance;
	private MyHardwareDecoder mDecoder = null;
	private FragParser mFragParser;
	private SingleParser mSingleParser;
	private LinearBuffer mLinearBuffer;
	private Timer mTimer = null;
	
	/**
	 * Bounded to 3000 entries; release drops it and init recreates it.
	 */
	private Queue<byte[]> mQueue = null;
	private RandomAccessFile raf = null;
	/**
	 * Gate for feeding frames; set by the first IDR frame and cleared by release.
	 */
	private boolean isIDR_OK = false;
	
	public static MyVideoHandler getInstance(){
		synchronized (MyVideoHandler.class) {
			if(sInstance == null)
				sInstance = new MyVideoHandler();
		}
		return sInstance;
	}
	
	/**
	 * Each member is created only if null, so calling init again keeps the existing decoder and
	 * its surface until release.
	 */
	public void init(Surface s,Context context,String deviceIp ){
		if(null == mQueue)
			mQueue = new ArrayBlockingQueue<byte[]>( 3000 );
		if(null == mDecoder){
			mDecoder = new MyHardwareDecoder(s, context,deviceIp);	
			mDecoder.startDecode();
		}
		if(null == mFragParser)
			mFragParser = new FragParser();
		if(null == mSingleParser)
			mSingleParser = new SingleParser();
		if(null == mLinearBuffer)
			mLinearBuffer = new LinearBuffer();
	}
	
	/**
	 * Requires init first; mDecoder is null before init and after release, so this call and the
	 * two below throw NullPointerException then.
	 */
	public void saveLastBmp(){
		mDecoder.setSaveBmp(true);
	}
	
	public void imageShot(){
		mDecoder.setScreenShot(true);
	}
	
	public void setFileName(String fileName){
		mDecoder.setFileName(fileName);
	}
	
	/**
	 * The decoder is closed before the linear buffer is released; the parsers are kept for the
	 * next init.
	 */
	public void release(){
		isIDR_OK = false;
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		if(mDecoder != null){
			mDecoder.closeDecoder();
			mDecoder = null;
		}
		
		if(mLinearBuffer != null){
			mLinearBuffer.release();
			mLinearBuffer = null;
		}
		
		if(mQueue != null){
			mQueue = null;
		}
		
		try {
			if(raf != null){
				raf.close();
				raf = null;
			}
		} catch (IOException e) {
			log(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs the frame's fields and returns true only for IDR frames.
	 */
	private boolean checkFrame(FrameEntity frame){
		FrameType type = frame.getType();
		log("---->type = " + type +	", len = " + frame.length() + ", naluNum = " + frame.getNaluNum() + ", vseqNum = " + frame.getVSeqNum());

		if(frame.getType() == FrameType.TYPE_IDR){
			return true;
		}
		return false;
	}

	long s,e;
	/**
	 * Analytical video data
	 * @param rtpPack Video data(included RTP-HEADER) from UDP connection
	 * @param num length of the packet
	 */
	public void process(byte[] rtpPack, int num ){
		// A packet must be longer than the 19-byte header and no longer than its array.
		if(null != rtpPack && num > RtpUtils.RTP_HEADER_LEN && num <= rtpPack.length){
			// Any NAL type other than FU-A (28) in the byte after the header goes to the
			// single-NAL parser.
			if(RtpUtils.isSingleNalu(rtpPack)){
				mSingleParser.putSingleData(rtpPack,num);
				FrameEntity frame = mSingleParser.getSingleData();
				if( frame != null ) {
					// Frames are dropped until the first IDR arrives, and again after release().
					if(frame.getType() == FrameType.TYPE_IDR){
						isIDR_OK = true;
					}
					
					if(isIDR_OK && mDecoder != null){	
						mDecoder.feed(frame);
					}
				}
			}else{
				// A fragment needs the FU header byte after the indicator, so at least 21 bytes.
				if(num <= RtpUtils.RTP_HEADER_LEN + 1){
					return;
				}
				s = System.currentTimeMillis();
				mFragParser.putFragData(rtpPack,num);
				// Fragments are gathered until the one with the end bit set, which completes the
				// frame.
				if(RtpUtils.isNaluEnd(rtpPack)){
					FrameEntity frame = mFragParser.getFragData();
					
					if( frame!= null) {
	
						if(frame.getType() == FrameType.TYPE_IDR){
							isIDR_OK = true;
						}

						// Non-IDR frames pass here only once the gate is open.
						if(isIDR_OK && mDecoder != null && frame.getType() != FrameType.TYPE_IDR){
							mDecoder.feed(frame);
						}
						
						// checkFrame is true only for IDR frames, which are fed here alone.
						if( checkFrame(frame) && mDecoder != null ){
							mDecoder.feed( frame );
						}
					}
				}
				e = System.currentTimeMillis();
				if(e - s > 5){
				}
			}
		}
	}
	
	/**
	 * On the first call it deletes any existing file at the fixed path and opens it; the file
	 * stays open for appending until release closes it.
	 */
	private void saveH264(byte[] stream , int len){
		try {
			if(raf == null){
					String filePath = "/sdcard/out2.h264";
					File mFile = new File(filePath);
					mFile.delete();
					log("delete " + mFile.getName());
					raf = new RandomAccessFile(filePath, "rw");
			}
			
			if(raf != null){
				raf.write(stream, 0, len);
			}
		} catch (IOException e) {
			log(e);
			e.printStackTrace();
		}
	}
	
	private void log(Object out){
		Log.d(TAG, out + "");
	}

}
