package com.example.littleGame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.example.littleGame.game.GameUtil;

import java.util.List;
import java.util.stream.Collectors;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import example.api.GameServer;
import wendu.dsbridge.DWebView;

// J11: 支付 (pay, payWechatApp, notifyPayResult, payResultNotification, checkMissOrders, notifyOrderOver)
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private DWebView web;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.startServer(folder.getRoot());
        web = Robolectric.buildActivity(StartGameActivity.class).setup().get().dwebView;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }


    // 页面的调用; 返回送回页面的最后一段 JS
    private String ask(String method, String data, String cb) throws Exception {
        String ret = TestSupport.call(web, method, "{\"data\":" + data + (cb == null ? "" : ",\"_dscbstub\":\"" + cb + "\"") + "}");
        // Every call must succeed at the bridge level. Whether a callback answers is checked
        // separately.
        assertTrue(method + " " + ret, ret.contains("\"code\":0"));
        // String.valueOf turns a missing JS into "null", so the contains checks never throw.
        return String.valueOf(TestSupport.lastJs(web));
    }

    private static String order(String type) {
        // order_info is a JSON string nested inside JSON, which is why the quotes are escaped
        // twice.
        return "{\"order_info\":\"{\\\"type\\\":\\\"" + type + "\\\",\\\"order_info\\\":\\\"biz=1\\\",\\\"appId\\\":\\\"wxA\\\",\\\"userName\\\":\\\"gh_1\\\"}\"}";
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void alipayAnswersUnpaidAndWechatIsNotInstalled() throws Exception {
        ask("pay", order("1"), "cbAli");
        // The order of type "1" answers asynchronously, so wait for its callback.
        TestSupport.waitFor(() -> String.valueOf(TestSupport.lastJs(web)).contains("cbAli"));
        String js = TestSupport.lastJs(web);
        assertTrue(js, js.contains("\\\"resultStatus\\\":\\\"6001\\\""));
        js = ask("pay", order("2"), "cbWx");
        // Without WeChat installed, the order of type "2" answers "0" at once.
        assertTrue(js, js.contains("window[\"cbWx\"](\"0\")"));
        // 支付完成通知页面
        js = ask("ad.notifyPayResult", "{\"status\":true}", null);
        assertTrue(js, js.contains("\"method\":\"onPayComplete\"") && js.contains("\"data\":[true]"));
    }

    @Test
    public void wechatAppPayAndChannelCalls() throws Exception {
        // 微信 app 支付: 回调留在 GameUtil, 请求交给微信 (未安装, 不回答)
        String js = ask("payWechatApp", "{\"order_info\":\"{\\\"appid\\\":\\\"wxA\\\",\\\"prepayid\\\":\\\"p1\\\",\\\"packageValue\\\":\\\"Sign=WXPay\\\"}\"}", "cbApp");
        // No reply is sent. The callback is kept in GameUtil for a later result.
        assertFalse(js, js.contains("cbApp"));
        assertNotNull(GameUtil.getInstance().getWechatAppPayHandle());
        assertTrue(logs("WXAPIFactory").toString(), logs("WXAPIFactory").contains("sendReq PayReq: 未安装微信"));
        // 渠道模块 (华为, 头条监测) 本包不含: 记录并跳过, 不回答
        assertFalse(ask("checkMissOrders", "{}", "cbMiss").contains("cbMiss"));
        assertFalse(ask("notifyOrderOver", "{\"order_info\":\"o1\"}", "cbOver").contains("cbOver"));
        ask("payResultNotification", "{\"type\":\"t\",\"name\":\"n\",\"id\":\"o1\",\"count\":6,\"channel\":\"c\",\"status\":true,\"price\":60}", null);
        String skipped = logs("ReflectionCall").toString();
        assertTrue(skipped, skipped.contains("m:checkMissOrders") && skipped.contains("m:retCheckPaySign") && skipped.contains("m:onEventPurchase"));
        // 订单不是 JSON: 调用失败, 不回答
        assertTrue(TestSupport.call(web, "pay", "{\"data\":{\"order_info\":\"x\"},\"_dscbstub\":\"cbBad\"}").contains("\"code\":-1"));
        assertFalse(String.valueOf(TestSupport.lastJs(web)).contains("cbBad"));
        // 装有微信: 拉起小程序, 回答 "1"
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm makes WeChat appear installed, so this path
        // answers "1".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        assertTrue(ask("pay", order("2"), "cbMini").contains("window[\"cbMini\"](\"1\")"));
        // The WXAPIFactory tag still logs not installed for the request itself.
        assertTrue(logs("WXAPIFactory").contains("sendReq Req: 未安装微信"));
    }
}
