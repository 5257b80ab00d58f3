// 替身 (stand-in) of the Umeng push SDK for running under Robolectric: the register callback.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}
