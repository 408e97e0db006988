/*
 * Eagerly created holder for a GMT offset and a time zone string. Both are written together under
 * the instance lock, and getResult returns a copy so the two values stay matched.
 */
package com.example.yeelens.entity;

public class MyTimeZone {
	public static MyTimeZone mTimeZone = new MyTimeZone();

	TimeZoneResult mTimeZoneResult = new TimeZoneResult();
	
	public class TimeZoneResult {
		public int nGMTDiff;
		public String szTimeZoneString;
	}
	
	public static MyTimeZone Instant() {
		return mTimeZone;
	}

	public void setResult(int nGMTDiff, String szTimeZoneString) {
		synchronized (this) {
			mTimeZoneResult.nGMTDiff = nGMTDiff;
			mTimeZoneResult.szTimeZoneString = szTimeZoneString;
		}
	}

	public TimeZoneResult getResult() {
		TimeZoneResult timeZoneResult = new TimeZoneResult();
		synchronized (this) {
			timeZoneResult.nGMTDiff = mTimeZoneResult.nGMTDiff;
			timeZoneResult.szTimeZoneString = mTimeZoneResult.szTimeZoneString;
		}
		return timeZoneResult;
	}
}
