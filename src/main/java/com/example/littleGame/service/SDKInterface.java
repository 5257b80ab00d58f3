/*
 * Lists the channel SDK operations, login and logout, payment, missed-order recovery, the mall and
 * banner ads, that page calls are routed to. Most methods answer asynchronously through a dsbridge
 * CompletionHandler<String>; backToGameActivity, openCommonMall and showBannerAd return nothing to
 * the page.
 */
package com.example.littleGame.service;

import com.example.littleGame.model.PayInfo;

import wendu.dsbridge.CompletionHandler;

// 各渠道SDK (登录、支付、广告、商城) 的接口, BaseActivity 实现
public interface SDKInterface {
    void backToGameActivity();

    void miLogin(CompletionHandler<String> completionHandler);

    void miAutoLogin(CompletionHandler<String> completionHandler);

    void xiaomiPay(String orderInfo, CompletionHandler<String> callbck);

    void huaweiPay(String order, String productInfo, CompletionHandler<String> callbck);

    void huaweiLogin(CompletionHandler<String> callbck);

    void huaweiAutoLogin(CompletionHandler<String> callbck);

    void huaweiLogout(CompletionHandler<String> callbck);

    void checkMissOrders(CompletionHandler<String> callbck);

    void notifyOrderOver(String orderInfo, CompletionHandler<String> callbck);

    void oneClickLogin(CompletionHandler<String> callbck);

    void logout(CompletionHandler<String> completionHandler);

    void openCommonMall();

    void alipay(String orderInfo, CompletionHandler<String> completionHandler);

    void wechatPay(PayInfo payInfo, CompletionHandler<String> completionHandler);

    void wechatAppPay(String orderInfo, CompletionHandler<String> completionHandler);

    /**
     * position selects the banner side; TimedTask passes 0.
     */
    void showBannerAd(int position);
}
