/*
 * Mutable holder for a navigation target: an app id, a path, extra data and a numeric navigate
 * type. The strings start empty rather than null and the type starts at 0, so the getters return
 * these defaults until a setter changes them.
 */
package com.example.littleGame.model;

public class NavigateData {
    private String appId = "";
    private String path = "";
    private String extraData = "";
    private int navigateType = 0;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setNavigateType(int navigateType) {
        this.navigateType = navigateType;
    }

    public int getNavigateType() {
        return navigateType;
    }


}
