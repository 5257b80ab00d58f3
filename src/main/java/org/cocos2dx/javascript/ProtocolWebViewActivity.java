/*
 * Shows one protocol page full screen in an X5 WebView. onCreate looks up the url under the key
 * for the protocolType extra in the JSON from JsApi.getProtocolConfig, and shows a toast and
 * finishes when no url is found; onDestroy destroys the WebView.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.utils.JsApi;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 协议页: extra protocolType 1 用户协议, 2 隐私政策, 3 联系我们; 返回键关闭
 */
public class ProtocolWebViewActivity extends Activity {
    /**
     * Index 0 is a placeholder so protocolType indexes the array directly; type 2, for example,
     * reads the key "yinsi".
     */
    private static final String[] PROTOCOL_KEYS = {null, "user", "yinsi", "contact"};
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int protocolType = getIntent().getIntExtra("protocolType", 0);
        String url = null;
        try {
            // 地址与页面接口 getProtocolConfig 同源; 以 GameUtil 当前的上下文构造 JsApi, 不改变它
            String config = new JsApi(GameUtil.getInstance().getContext()).getProtocolConfig(null);
            // Types outside 1 to 3, including the default 0 when the extra is missing, leave url
            // null.
            if (protocolType > 0 && protocolType < PROTOCOL_KEYS.length) {
                url = JSON.parseObject(config).getString(PROTOCOL_KEYS[protocolType]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (url == null) {
            Toast.makeText(this, "展示用户协议失败 类型" + protocolType, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mWebView = new WebView(this);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroyed before super.onDestroy, and the field is cleared so it is not used again.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
