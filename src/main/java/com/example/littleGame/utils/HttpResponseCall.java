/*
 * Callback pair through which HttpUtils reports a response body or an exception.
 */
package com.example.littleGame.utils;

public interface  HttpResponseCall{
    void onResponse(Object data);  //成功的回调
    void onError(Exception err);
}
