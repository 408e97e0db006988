/*
 * Holds the latest video resolution, frame rate and resolution number in one shared instance;
 * setResult writes and getResult copies all three fields under the instance lock, so a reader
 * always gets a consistent snapshot.
 */
package com.example.yeelens.other;

public class MyVideoDPI {
	public class VideoDPIResult{
		public String resolution;
		public short frameRate;
		public int resolutionNum;
	}
	VideoDPIResult mVideoDPI;
	public static MyVideoDPI myVideoDPI = new MyVideoDPI();
	public static MyVideoDPI Instant(){
		return myVideoDPI;
	}
	
	public MyVideoDPI(){
		mVideoDPI = new VideoDPIResult();
	}
	
	public void setResult( String resolution,  short frameRate,  int resolutionNum){
		synchronized (this) {
			mVideoDPI.resolution = resolution;
			mVideoDPI.frameRate = frameRate;
			mVideoDPI.resolutionNum = resolutionNum;
		}
	}
	
	
	public VideoDPIResult getResult(){
		VideoDPIResult result = new VideoDPIResult();
		synchronized (this) {
			result.resolution = mVideoDPI.resolution;
			result.frameRate = mVideoDPI.frameRate;
			result.resolutionNum = mVideoDPI.resolutionNum;
		}
		
		return result; 
	}
}
