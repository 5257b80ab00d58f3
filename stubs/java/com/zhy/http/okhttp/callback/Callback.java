// Replacement of zhy okhttputils' Callback (com.zhy.http.okhttp.callback) on the real okhttp3:
// parseNetworkResponse 的返回值交给 onResponse；失败或非 2xx 交给 onError。
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback {
    public abstract Object parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(Object response);
}
