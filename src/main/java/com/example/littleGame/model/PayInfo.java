/*
 * Carries an order's type, order string, app id and user name as parsed from page data; type
 * selects the payment channel.
 */
package com.example.littleGame.model;

// 支付订单信息 (页面传来的order_info, fastjson解析)
public class PayInfo {
    private String type;        // "1" 支付宝, 其他 微信
    /**
     * The underscore in this field and its getter and setter names must stay, since a bean-style
     * parser matches keys to these names.
     */
    private String order_info;
    private String appId;
    private String userName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_info() {
        return order_info;
    }

    public void setOrder_info(String order_info) {
        this.order_info = order_info;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
