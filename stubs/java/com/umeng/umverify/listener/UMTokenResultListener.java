// 替身 (stand-in) of the Umeng one-tap sign-in SDK for running under Robolectric: the token listener.
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
