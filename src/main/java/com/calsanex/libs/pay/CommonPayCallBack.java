/*
 * Receives a payment result string from CommonPay.
 */
package com.calsanex.libs.pay;

public interface CommonPayCallBack {

    void onPayResult(String data);
}
