/*
 * Eagerly created holder for a resolution string and a frame rate. setResult stores the pair under
 * the instance lock, and getResult returns a locked snapshot copy.
 */
package com.example.yeelens.entity;

public class MyVideoDPI {
	public static MyVideoDPI myVideoDPI = new MyVideoDPI();

	VideoDPIResult mVideoDPI = new VideoDPIResult();

	public class VideoDPIResult {
		public String resolution;
		public short frameRate;
	}
	
	public static MyVideoDPI Instant() {
		return myVideoDPI;
	}

	public void setResult(String resolution, short frameRate) {
		synchronized (this) {
			mVideoDPI.resolution = resolution;
			mVideoDPI.frameRate = frameRate;
		}
	}

	public VideoDPIResult getResult() {
		VideoDPIResult videoDPI = new VideoDPIResult();
		synchronized (this) {
			videoDPI.resolution = mVideoDPI.resolution;
			videoDPI.frameRate = mVideoDPI.frameRate;
		}
		return videoDPI;
	}
}
