// Replacement of the project's DSBridge WriteHandlingWebViewClient (wendu.dsbridge) for running under Robolectric:
// 只保存登录数据回调，项目里没有读取它的地方。
package wendu.dsbridge;

import com.tencent.smtt.sdk.WebViewClient;

public class WriteHandlingWebViewClient extends WebViewClient {
    private CompletionHandler<String> loginDataCallback;

    public WriteHandlingWebViewClient(DWebView webView) {
    }

    public void setLoginDataCallback(CompletionHandler<String> callback) {
        loginDataCallback = callback;
    }
}
