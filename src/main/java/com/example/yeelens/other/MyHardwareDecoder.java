/*
 * Decodes an H.264 stream with an Android MediaCodec configured at 640x480 and renders each
 * decoded frame onto the Surface given to the constructor. The constructor creates, configures and
 * starts the codec and caches its buffer arrays. The feed methods copy compressed data into free
 * input buffers. Either the DecodeThread started by startDecode or a caller of decodeAndDisplay
 * takes decoded output buffers and releases them to the surface. isStartPlayer is shared by
 * feed(FrameEntity), the thread loop and closeDecoder, and isSaveBmp and isScreenShot are one-shot
 * requests that the thread clears when it reads the next decoded frame before rendering it.
 */
package com.example.yeelens.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;

@SuppressLint("NewApi")
public class MyHardwareDecoder {
	private static final String TAG = MyHardwareDecoder.class.getSimpleName();
	/**
	 * One-shot requests: set from outside, cleared by DecodeThread on the next decoded frame,
	 * which it reads before that frame is released.
	 */
	private boolean isSaveBmp = false;
	private boolean isScreenShot = false;
	private String fileName;
	/**
	 * Scratch array for copying a decoded frame; kept between captures and reallocated only when
	 * the output size changes.
	 */
	private byte[] bytes;
	
	private MediaCodec mCodec;
	private int apiVersion;
	/**
	 * Fetched once after start(); input buffers are always taken from here, output buffers only
	 * when apiVersion is between 1 and 20.
	 */
	private ByteBuffer[] inputBuffers, outputBuffers;
	private MediaCodec.BufferInfo mBufferInfo;
	private Timer mTimer = null;
	private Context mContext;
	private String deviceId;
	
	/**
	 * Only read when the format is built in the constructor, so changing them later does not
	 * reconfigure the codec; screenShot also passes them as the image size.
	 */
	public int mWidth = 640; 
	public int mHeight = 480;
	/**
	 * Volatile because it is written on the caller's thread and polled by DecodeThread.
	 */
	private volatile boolean isStartPlayer = false;
	/**
	 * Incremented per queued input and decremented per decoded output; it is only logged, and
	 * closeDecoder resets it.
	 */
	private long mFrameCounter = 0 ;
	/**
	 * MediaCodec dequeue timeouts are in microseconds, so this is one second.
	 */
	public static final int timeOut = 1000 * 1000 ;
	
	public boolean isSaveBmp(){
		return isSaveBmp;
	}
	
	public void setSaveBmp(boolean isSaveBmp){
		this.isSaveBmp = isSaveBmp;
	}
	
	public boolean isScreenShot(){
		return isScreenShot;
	}
	
	public void setScreenShot(boolean isScreenShot){
		this.isScreenShot = isScreenShot;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	
	/**
	 * Creates and starts an H.264 decoder that renders onto the given surface.
	 *
	 * @param surface
	 * @param context
	 * @param deviceId
	 */
	@SuppressLint("NewApi")
	public MyHardwareDecoder( Surface surface,Context context,String deviceId) {
		try {
			mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		} catch (IOException  e) {
			e.printStackTrace();
		}
		final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
		
		mCodec.configure(format,surface,null,0);
		mCodec.start();
		
		mContext = context;
		this.deviceId = deviceId;
		
		apiVersion = VersionUtil.getAndroidSDKVersion();
		mBufferInfo = new MediaCodec.BufferInfo();

		// Must follow start(); before that the codec has no buffers to return.
		inputBuffers = mCodec.getInputBuffers();
		outputBuffers = mCodec.getOutputBuffers();
	}
	
	/**
	 * Starts the thread that waits for decoded frames and renders them onto the surface.
	 */
	public void startDecode(){
		// Set before the thread starts so its loop condition is already true on the first check.
		isStartPlayer = true;
		DecodeThread decodeThread = new DecodeThread();
		decodeThread.start();
	}
	
	public void closeDecoder(){
		Log.d("decodestop", "closeDecoder()" );
		// Clearing the flag first makes feed(FrameEntity) ignore new frames and ends the thread
		// loop after its current dequeue, which can wait up to timeOut.
		isStartPlayer = false;
		mFrameCounter = 0;
		mCodec.stop();
		mCodec.release();
		mCodec = null;
	}
	
	/**
	 * Frame index used only for timestamps in feed(byte[]); closeDecoder does not reset it.
	 */
	int count = 0;
	
	//queues raw stream data
	public  void feed(final byte[] data,final int length){
		// Waits up to one second; a negative index means no input buffer came free, so the data is
		// dropped and only logged.
		int inIndex = mCodec.dequeueInputBuffer(timeOut);
		
		if (inIndex >= 0) {		
			// Multiplying by 1000L first keeps the arithmetic in long; count 15 gives 1,000,000 us
			// and count 30 gives 2,000,000 us.
			final long presentationTimeUs = 1000L*1000*count/15;//timestamp assuming 15 fps
    		ByteBuffer buffer = inputBuffers[inIndex];
    		((Buffer) buffer).clear();
    		// Throws BufferOverflowException if length exceeds the input buffer's capacity.
    		buffer.put(data, 0, length);
    		++mFrameCounter;
    		mCodec.queueInputBuffer(inIndex, 0, length, presentationTimeUs,0);

    		log("mFrameCounter:" + mFrameCounter );
    		count++;

		} else {
			log("dequeueInputBuffer error " + mFrameCounter );
		}	
	}
	
	//queues a parsed frame, for stream playing
	public  void feed(FrameEntity f){
		// Frames arriving before startDecode or after closeDecoder are ignored; every queued frame
		// gets timestamp 0.
		if(isStartPlayer){
			Log.d("decodestop", "feed()" +isStartPlayer );
			int inIndex = mCodec.dequeueInputBuffer(timeOut);
			if (inIndex >= 0) {
	    		System.currentTimeMillis();
	    		++mFrameCounter;
	    		log("mFrameCounter = " +  mFrameCounter);
	    		
	    		ByteBuffer buffer = inputBuffers[inIndex];
	    		((Buffer) buffer).clear();
	    		buffer.put(f.getData(), 0, f.length());
	    		mCodec.queueInputBuffer(inIndex, 0, f.length(), 0 ,0);

			} else {
				log("dequeueInputBuffer error " + mFrameCounter);
			}	
		}
    		
	}
	
	/**
	 * API levels 1 to 20 read the cached array; any other value, including 0 or below, uses
	 * getOutputBuffer. The frame must be read before releaseOutputBuffer hands it back.
	 */
	public  void saveBmp(int index){
    	ByteBuffer outputBuffer = null;
    	if (apiVersion > 0 && apiVersion < 21) {
            outputBuffer = outputBuffers[index];
        } else {
            outputBuffer = mCodec.getOutputBuffer(index);
        }
    	
    	if( outputBuffer != null){
    		// The array is reused while it matches the bytes remaining in the buffer.
    		if (null == bytes || bytes.length != outputBuffer.remaining()) {
        		bytes = new byte[outputBuffer.remaining()]; 
        	}    	
        	outputBuffer.get( bytes );
        	
        	// Conversion and saving use a fixed 640x480 size, not mWidth and mHeight.
        	byte[] yuv420sp = DecodeUtils.YUV420SPToYUV420P(bytes, 640, 480);
        	DecodeBitmapUtils.saveImg(mContext,deviceId, yuv420sp, 640, 480 );
    	}
	}
	
	/**
	 * Same buffer lookup and copy as saveBmp, but writes a .jpg named fileName under the given
	 * directory, passing mWidth and mHeight as the size.
	 */
	public void screenShot(int index, String fileName){
    	ByteBuffer outputBuffer = null;
    	if (apiVersion > 0 && apiVersion < 21) {
            outputBuffer = outputBuffers[index];
        } else {
            outputBuffer = mCodec.getOutputBuffer(index);
        }
    	
    	if( outputBuffer != null){
    		if (null == bytes || bytes.length != outputBuffer.remaining()) {
        		bytes = new byte[outputBuffer.remaining()]; 
        	}    	
        	outputBuffer.get( bytes );
        	
        	byte[] yuv420sp = DecodeUtils.YUV420SPToYUV420P(bytes, 640, 480);
        	DecodeBitmapUtils.imageShort(yuv420sp, mWidth, mHeight, "/AuviLink/", fileName, ".jpg");
    	}
	}
	
	/**
	 * The interface can only be performed on a single thread
	 * 
	 * @param data
	 * @param length
	 * @return always 0
	 */
	public int decodeAndDisplay( byte[] data,final int length){
		int index = mCodec.dequeueInputBuffer(timeOut);
		if (index >= 0) { 
    		ByteBuffer buffer = inputBuffers[index];
    		((Buffer) buffer).clear();
    		buffer.put(data , 0, length);
			mCodec.queueInputBuffer(index, 0, length , 0, 0);  
		} 
		
		// Timeout 0 returns at once; any negative result, including format or buffer change
		// notices, ends the drain.
		index = mCodec.dequeueOutputBuffer(mBufferInfo, 0);//drain available decoding results
		while (index >= 0) {
			mCodec.releaseOutputBuffer(index, true);//put the result in the surfaceView
			index = mCodec.dequeueOutputBuffer(mBufferInfo, 0);
		}
		return 0;
		
	}
	
	/**
	 * Blocks up to timeOut for each decoded frame, serves pending capture requests and then
	 * renders the frame.
	 */
	private class DecodeThread extends Thread {

		public DecodeThread() {
			super();
		}

		@Override
		public void run() {
	        while (isStartPlayer) {
	        	Log.e("decodestop", "isStartPlayer:"+isStartPlayer );
	        		try {
	        			//waiting for decoding result
	        			int outIndex = mCodec.dequeueOutputBuffer(mBufferInfo,timeOut);
	        			
	            		if (outIndex >= 0) {
	            			--mFrameCounter;
	            			// Clearing the flag before capturing limits each request to a single
	            			// frame.
	            			if (isSaveBmp) {
	            				isSaveBmp = false;
	            				saveBmp(outIndex);
	            			}
	            			if (isScreenShot) {
	            				isScreenShot = false;
	            				screenShot(outIndex, fileName);
	            			}
	                		// render=true sends the frame to the configured surface and returns
	                		// the buffer to the codec.
	                		mCodec.releaseOutputBuffer(outIndex, true);	//put the result in the surfaceView
	            		}
	        		} catch (Exception e) {
	        				e.printStackTrace();
	        		}
	            }

	        }
	}
	
	private void log(Object out){
		Log.d(TAG, out + "");
	}

}
