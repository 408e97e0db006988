/*
 * Eagerly created holder for a sensitivity string and a reserve string, separate from
 * MyBodySensity. Both are set together under the instance lock, and getResult returns a locked
 * snapshot copy.
 */
package com.example.yeelens.entity;

public class MyMoveInfo {
	public static MyMoveInfo myRecodeMode = new MyMoveInfo();

	BodySensityResult mBodySensityResult = new BodySensityResult();
	
	public class BodySensityResult {
		public String sensitivity;
		public String reserve;
	}

	public static MyMoveInfo Instant() {
		return myRecodeMode;
	}

	public void setResult(String sensity, String reserve) {
		synchronized (this) {
			mBodySensityResult.sensitivity = sensity;
			mBodySensityResult.reserve = reserve;
		}
	}

	public BodySensityResult getResult() {
		BodySensityResult videoDPI = new BodySensityResult();
		synchronized (this) {
			videoDPI.sensitivity = mBodySensityResult.sensitivity;
			videoDPI.reserve = mBodySensityResult.reserve;
		}
		return videoDPI;
	}
}
