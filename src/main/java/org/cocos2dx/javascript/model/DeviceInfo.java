/*
 * Plain data holder for device facts: brand, model, OS release and SDK level, identifiers, MAC,
 * network type and screen size. String fields start as empty strings and int fields as 0, so an
 * instance that was never filled holds empty values rather than nulls.
 */
package org.cocos2dx.javascript.model;

/**
 * DeviceInfoCollect 收集的设备信息; 未同意协议时页面得到的是一个空的 DeviceInfo
 */
public class DeviceInfo {
    private String brand = "";//品牌
    private String model = "";//型号
    private String osVersion = "";//系统版本
    /**
     * Holds Build.VERSION.SDK_INT when filled by DeviceInfoCollect, 0 until set.
     */
    private int sdkVersion;//SDK 版本
    private String androidId = "";
    private String deviceId = "";
    private String mac = "";
    private String networkType = "";//网络类型
    /**
     * Screen width and height are pixels from DisplayMetrics, 0 until set.
     */
    private int screenWidth;
    private int screenHeight;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
