package com.example.yeelens.other;

/**
 * A camera that answered the search: its UID and its address.
 */
public class NearbyDeviceBean {
    private String deviceUid;
    private String deviceIp;

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }
}
