/*
 * Mutable holder for a user's id and channel plus device and app details: an advertising
 * identifier, a MAC address, SDK and OS versions, the model, brand, app id and network. Every
 * field starts as an empty string, so each getter returns empty rather than null until its setter
 * stores another value. The setters store values as given, with no checks or conversion, and
 * nothing in the class links one field to another.
 */
package com.example.littleGame.model;

public class User {
    private String openid = "";//用户id
    private String channel = "";//渠道
    private String idfa = "";
    private String mac = "";
    private String sdkver = "";
    private String osver = "";
    private String model = "";
    private String brand = "";
    private String app_id = "";
    private String net = "";

    public void setNet(String net) {
        this.net = net;
    }

    public String getNet() {
        return net;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public String getSdkver() {
        return sdkver;
    }

    public void setOsver(String osver) {
        this.osver = osver;
    }

    public String getOsver() {
        return osver;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }


}
