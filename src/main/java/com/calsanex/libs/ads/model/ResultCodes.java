/*
 * Pairs each reward-video outcome with an integer, 1, 0 or -1, read through getCode.
 */
package com.calsanex.libs.ads.model;

/**
 * 激励视频的结果码（页面把 "1" 当作已发奖励）
 */
public enum ResultCodes {
    Success(1),
    Fail(0),
    Error(-1);

    private final int code;

    ResultCodes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
