// 替身 (stand-in) of the WeChat open SDK for running under Robolectric: the base of every request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
