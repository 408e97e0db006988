/*
 * Eagerly created holder for one network name string. setResult stores it under the instance lock,
 * and getResult returns a new copy made under that lock.
 */
package com.example.yeelens.entity;

public class MyDeviceWifi {
	public static MyDeviceWifi myRecodeMode = new MyDeviceWifi();

	DeviceWifiResult mBodySensityResult = new DeviceWifiResult();
	
	public class DeviceWifiResult {
		public String ssid;
	}

	public static MyDeviceWifi Instant() {
		return myRecodeMode;
	}

	public void setResult(String name) {
		synchronized (this) {
			mBodySensityResult.ssid = name;
		}
	}

	public DeviceWifiResult getResult() {
		DeviceWifiResult videoDPI = new DeviceWifiResult();
		synchronized (this) {
			videoDPI.ssid = mBodySensityResult.ssid;
		}
		return videoDPI;
	}
}
