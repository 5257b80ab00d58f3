/*
 * Mutable holder for one game's id, name, image url, download url and version, filled by the
 * constructors, the setters or a copy from another instance.
 */
package com.example.littleGame.model;

// 小游戏信息
public class GameInfo {
    private String id;
    private String name;
    private String imgurl;
    private String downUrl;
    private String version;

    public GameInfo() {
    }

    public GameInfo(String id, String name, String imgurl, String downUrl, String version) {
        this.id = id;
        this.name = name;
        this.imgurl = imgurl;
        this.downUrl = downUrl;
        this.version = version;
    }

    // 用另一个游戏信息更新自己
    public void setGameInfo(GameInfo info) {
        this.id = info.id;
        this.name = info.name;
        this.imgurl = info.imgurl;
        this.downUrl = info.downUrl;
        this.version = info.version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
