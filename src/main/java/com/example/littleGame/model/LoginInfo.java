/*
 * Mutable holder for two login identifiers, an open id and a show id, both null until they are
 * set.
 */
package com.example.littleGame.model;

public class LoginInfo {
    private String openId;
    private String showId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }
}
