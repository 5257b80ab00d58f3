/*
 * Plain data holder for one game's two name fields, picture and download URLs, version and status,
 * all public strings; the no-argument constructor leaves every field null.
 */
package com.example.littleGame.model;

public class GameRealData {
    public GameRealData(){}

    public GameRealData(String game_name, String real_name, String pic_url, String down_url, String version, String status){
        this.game_name = game_name;
        this.real_name = real_name;
        this.pic_url = pic_url;
        this.down_url = down_url;
        this.version = version;
        this.status = status;
    }
    public String game_name;
    public String real_name;
    public String pic_url;
    public String down_url;
    public String version;
    public String status;
}
