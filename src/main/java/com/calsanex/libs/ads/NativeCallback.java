/*
 * Lets a splash ad tell its host either that it closed or that it failed, with no further detail.
 */
package com.calsanex.libs.ads;

/**
 * 自定义开屏（原生开屏）的回调
 */
public interface NativeCallback {
    void onAdClose();

    void onAdError();
}
