/*
 * Shared record of device type, firmware, manufacturer, storage and battery. Writes and reads lock
 * the instance, and getResult hands back a snapshot copy, so callers can hold or change it without
 * touching the stored values.
 */
package com.example.yeelens.entity;

public class MyDeviceInfo {
	public static MyDeviceInfo mDeviceInfo = null;


	DeviceResult mDeviceResult = new DeviceResult();
	
	/**
	 * Created lazily on first call; the static synchronized method keeps two threads from each
	 * creating an instance.
	 */
	public static synchronized MyDeviceInfo Instant() {
		if(mDeviceInfo == null){
			mDeviceInfo = new MyDeviceInfo();
		}
		return mDeviceInfo;
	}

	public void setResult(String deviceType, String firmVersion, String manuFacture, String totalSpace, String freeSpace, String battery) {
		synchronized (this) {
			mDeviceResult.deviceType = deviceType;
			mDeviceResult.firmVersion = firmVersion;
			mDeviceResult.manuFacture = manuFacture;
			mDeviceResult.totalSpace = totalSpace;
			mDeviceResult.freeSpace = freeSpace;
			mDeviceResult.battery = battery;
		}
	}
	
	public DeviceResult getResult() {
		DeviceResult deviceResult = new DeviceResult();
		synchronized (this) {
			deviceResult.deviceType = mDeviceResult.deviceType;
			deviceResult.firmVersion = mDeviceResult.firmVersion;			
			deviceResult.manuFacture = mDeviceResult.manuFacture;
			deviceResult.totalSpace = mDeviceResult.totalSpace;
			deviceResult.freeSpace= mDeviceResult.freeSpace;
			deviceResult.battery= mDeviceResult.battery;

		}
		return deviceResult;
	}

}
