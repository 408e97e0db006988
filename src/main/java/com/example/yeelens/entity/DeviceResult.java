/*
 * Plain holder for device type, firmware, manufacturer, storage space and battery strings.
 */
package com.example.yeelens.entity;

public class DeviceResult {
	public String deviceType;
	public String firmVersion;
	public String manuFacture;
	public String totalSpace;
	public String freeSpace;
	public String battery;
}
