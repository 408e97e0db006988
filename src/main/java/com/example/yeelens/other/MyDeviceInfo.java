/*
 * Shares one device's reported status (type, firmware, manufacturer, storage totals, battery)
 * through a single static instance. setResult overwrites all six fields under the instance lock.
 * getResult copies them under the same lock into a new object, so a reader never sees a
 * half-updated set and later updates do not change a result already returned.
 */
package com.example.yeelens.other;

/**
 * 这个类是记录设备的相关信息
 *
 */
public class MyDeviceInfo {
    /**
     * Instance returned by Instant, created when the class loads.
     */
    public static MyDeviceInfo mDeviceList = new MyDeviceInfo();

    DeviceResult mDeviceResult = new DeviceResult();

    public static MyDeviceInfo Instant(){
        return mDeviceList;
    }

    public class DeviceResult {
        public String deviceType;
        public String firmVersion;
        public String manuFacture;
        public String totalSpace;
        public String freeSpace;
        public String battery;
    }

    //设置返回结果
    public void setResult(String dType,String dFirm,String dManu,String dTotal,String dFree,String battery){
        synchronized (this){
            mDeviceResult.deviceType = dType;
            mDeviceResult.firmVersion = dFirm;
            mDeviceResult.manuFacture = dManu;
            mDeviceResult.totalSpace   = dTotal;
            mDeviceResult.freeSpace  = dFree;
            mDeviceResult.battery  = battery;
        }
    }

    //返回结果
    public DeviceResult getResult() {
        // A fresh copy is built for each call, so callers may keep or change it freely.
        DeviceResult mResult = new DeviceResult();
        synchronized (this) {
            mResult.deviceType = mDeviceResult.deviceType;
            mResult.firmVersion = mDeviceResult.firmVersion;
            mResult.manuFacture = mDeviceResult.manuFacture;
            mResult.totalSpace = mDeviceResult.totalSpace;
            mResult.freeSpace = mDeviceResult.freeSpace;
            mResult.battery = mDeviceResult.battery;

            return mResult;
        }
    }
}
