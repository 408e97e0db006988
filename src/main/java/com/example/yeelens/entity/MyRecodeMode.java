/*
 * Eagerly created holder for a mode string and a reserve string. setResult stores the pair under
 * the instance lock, and getResult returns a new copy taken under the same lock.
 */
package com.example.yeelens.entity;

public class MyRecodeMode {
	public static MyRecodeMode myRecodeMode = new MyRecodeMode();

	RecodeModeResult mRecodeModeResult = new RecodeModeResult();
	
	public class RecodeModeResult {
		public String mode;
		public String reserve;
	}
	
	public static MyRecodeMode Instant() {
		return myRecodeMode;
	}

	public void setResult(String mode, String reserve) {
		synchronized (this) {
			mRecodeModeResult.mode = mode;
			mRecodeModeResult.reserve = reserve;
		}
	}

	public RecodeModeResult getResult() {
		RecodeModeResult videoDPI = new RecodeModeResult();
		synchronized (this) {
			videoDPI.mode = mRecodeModeResult.mode;
			videoDPI.reserve = mRecodeModeResult.reserve;
		}
		return videoDPI;
	}
}
