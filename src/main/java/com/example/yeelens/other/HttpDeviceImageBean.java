package com.example.yeelens.other;

/**
 * One row of database "lastimg": a device and the path of its last frame.
 */
public class HttpDeviceImageBean {
    private String deviceId;
    private String imageUrl;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
