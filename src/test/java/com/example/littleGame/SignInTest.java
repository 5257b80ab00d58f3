package com.example.littleGame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.example.littleGame.game.GameUtil;

import java.lang.reflect.Field;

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
import org.robolectric.shadows.ShadowToast;

import example.api.GameServer;
import wendu.dsbridge.DWebView;

// J10: 登录 (getAuth, oneClickLogin, logout, silentLogin, notifyLogin)
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private DWebView web;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Also reset here before the ShareUtil login handler, so no store from an earlier test is
        // reused.
        clearStatic("com.example.littleGame.utils.LocalStorageHelp", "_instance");
        // A login handler left over from an earlier test would receive this test's login results.
        clearStatic("com.calsanex.libs.um.ShareUtil", "loginHandler");
        server = TestSupport.startServer(folder.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }


    private static void clearStatic(String cls, String name) throws Exception {
        Field field = Class.forName(cls).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private void openHall() {
        web = Robolectric.buildActivity(StartGameActivity.class).setup().get().dwebView;
    }

    // 页面的异步调用, 回调名 cb; 返回送回页面的最后一段 JS
    private String ask(String method, String data, String cb) throws Exception {
        // The page's async call shape: the arguments under data, the callback name in _dscbstub.
        String ret = TestSupport.call(web, method, "{\"data\":" + data + ",\"_dscbstub\":\"" + cb + "\"}");
        // code 0 only means the call was accepted; the real answer arrives later as JS.
        assertTrue(method + " " + ret, ret.contains("\"code\":0"));
        // String.valueOf turns a missing script into "null", so contains() checks do not throw.
        return String.valueOf(TestSupport.lastJs(web));
    }

    @Test
    public void wechatSignInFromThePageAnswersFailure() throws Exception {
        openHall();
        String js = ask("getAuth", "{\"platformId\":1}", "cbAuth");
        // The status sits in a JSON string inside the JS, so its quotes appear backslash-escaped.
        assertTrue(js, js.contains("cbAuth") && js.contains("\\\"status\\\":\\\"fail\\\""));
        // The toast starts with a full-width colon.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败："));
        js = ask("oneClickLogin", "{}", "cbOne");
        assertTrue(js, js.contains("cbOne") && js.contains("\\\"status\\\":\\\"fail\\\""));
    }

    @Test
    public void otherPlatformsAndLogout() throws Exception {
        openHall();
        // 登出: 友盟删除授权不回报, 渠道登出跳过, 小米自动登录关闭, 不回答页面
        GameUtil.getInstance().setMiAutoLoginEnble(true);
        // Cleared so that only log lines written from here on are counted.
        ShadowLog.clear();
        String js = ask("logout", "{}", "cbOut");
        assertFalse(js, js.contains("cbOut"));
        // Logout must not reach the miLogin call.
        assertTrue(ShadowLog.getLogsForTag("ReflectionCall").stream().noneMatch(item -> item.msg.contains("m:miLogin")));
        assertFalse(GameUtil.getInstance().IsMiAutoLogin());
        // 负数: 平台表越界, 回答失败
        js = ask("getAuth", "{\"platformId\":-1}", "cbNeg");
        assertTrue(js, js.contains("cbNeg") && js.contains("\\\"status\\\":\\\"fail\\\""));
        // 4 小米, 5 华为: 本包不含这些模块, 记录并跳过, 没有回答
        assertFalse(ask("getAuth", "{\"platformId\":4}", "cbMi").contains("cbMi"));
        assertFalse(ask("getAuth", "{\"platformId\":5}", "cbHw").contains("cbHw"));
        // All ReflectionCall messages joined into one string, so both skipped calls can be
        // searched.
        String skipped = ShadowLog.getLogsForTag("ReflectionCall").stream().map(item -> item.msg).reduce("", String::concat);
        assertTrue(skipped, skipped.contains("m:miLogin") && skipped.contains("m:huaweiLogin"));
        js = ask("getAuth", "{\"platformId\":3}", "cb3");
        // The message text is matched exactly as it is spelled.
        assertTrue(js, js.contains("cb3") && js.contains("undefined login platfrom!!!"));
        assertTrue(TestSupport.call(web, "notifyLogin", "{\"data\":{}}").contains("\"code\":0"));
    }

    @Test
    public void silentLoginWaitsForTheAgreement() throws Exception {
        openHall();
        // Before the agreement, silentLogin is held and the page gets no answer.
        assertFalse(ask("silentLogin", "{}", "cbSilent").contains("cbSilent"));
        // Both permissions are granted first; once agreed, the held silentLogin answer is sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String js = ask("requestPermissions", "{\"agree\":\"1\"}", "cbAgree");
        // The last JS is the held silentLogin answer, not the answer to cbAgree.
        assertTrue(js, js.contains("cbSilent"));
        // 已同意协议: 立即回答
        assertTrue(ask("silentLogin", "{}", "cbAgain").contains("cbAgain"));
    }
}
