// Replacement of zhy okhttputils' OkHttpUtils (com.zhy.http.okhttp) on the real okhttp3:
// OkHttpUtils.postString().url(u).content(s).build().execute(callback) 以 JSON 类型 POST 字符串，
// 在调用线程上同步执行（调用方 HttpUtils.post 已在自己的线程里），回调也在该线程。
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private String url;
        private String content;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON_TYPE, content))
                    .build();
            return new RequestCall(client.newCall(request));
        }
    }

    public static class RequestCall {
        private final Call call;

        RequestCall(Call call) {
            this.call = call;
        }

        /**
         * Runs the request and every callback on the calling thread, with no onBefore or onAfter.
         * The library's execute(callback) enqueues the call and delivers the results on the main
         * thread.
         */
        public void execute(Callback callback) {
            Object result;
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("请求失败，响应码: " + response.code());
                }
                result = callback.parseNetworkResponse(response);
            } catch (Exception e) {
                callback.onError(call, e);
                return;
            }
            callback.onResponse(result);
        }
    }
}
