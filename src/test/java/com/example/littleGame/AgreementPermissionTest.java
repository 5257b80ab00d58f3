package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calsanex.txmjmxhc.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.LocalStorageHelp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import example.api.GameServer;

// J13: 用户协议与权限
@RunWith(RobolectricTestRunner.class)
public class AgreementPermissionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        resetStorage();
        // 应用启动时 MyApplication 把上下文交给 GameUtil
        GameUtil.getInstance().setContext(RuntimeEnvironment.getApplication());
        server = TestSupport.startServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartOfTheGameShowsAgreementThenAsksPermissions() throws Exception {
        MainGameActivity main = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PermissionActivityLand.class.getName(), intent.getComponent().getClassName());
        PermissionActivityLand activity = Robolectric.buildActivity(PermissionActivityLand.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 返回键被拦下
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        dialog.findViewById(R.id.text_user).performClick();
        assertEquals("http://www.company.example/service.html", protocolUrl(activity));

        dialog.findViewById(R.id.confirm_button).performClick();
        assertTrue(GameUtil.getInstance().isConfirmUserAgreement());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.xieyi_next).getVisibility());
        dialog.findViewById(R.id.confirm2_button).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        ShadowLog.clear();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(GameUtil.getInstance().isAllowAgainRequestPermissions());
        assertTrue(ShadowLog.getLogsForTag("anythink").stream().anyMatch(l -> l.msg.startsWith("ATSDK.init")));
        assertTrue(activity.isFinishing());
    }

    // 不同意: 记下时间, 一天内自带游戏不再弹协议, 过了一天再弹
    @Test
    public void rejectedAgreementWaitsADay() throws Exception {
        Robolectric.buildActivity(PermissionActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.text_quit).performClick();
        assertFalse(GameUtil.getInstance().isConfirmUserAgreement());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.xieyi_next).getVisibility());

        // 一天内自带游戏不弹协议 (直接载入游戏, 那一支属于 J18)
        assertFalse(GameUtil.getInstance().isAllowAgainShowUserAgreement());
        moveBack("saveRejectUserAgreementTime", Duration.ofHours(25));
        MainGameActivity main = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        assertEquals(PermissionActivityLand.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // 大厅页面: requestPermissions 保存同意并申请权限, 结果后回 "true"; 两天内不再申请; showProtocol 打开对应协议
    @Test
    public void hallRequestsPermissionsThroughTheBridge() throws Exception {
        StartGameActivity hall = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        TestSupport.waitFor(() -> DataManager.getInstance().isAndroidLogin());
        assertNull(shadowOf(hall).getLastRequestedPermission());
        TestSupport.call(hall.dwebView, "requestPermissions", "{\"data\":{\"agree\":\"1\"},\"_dscbstub\":\"cb1\"}");
        assertTrue(GameUtil.getInstance().isConfirmUserAgreement());
        ShadowActivity.PermissionsRequest request = shadowOf(hall).getLastRequestedPermission();
        hall.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(TestSupport.lastJs(hall.dwebView).startsWith("try{window[\"cb1\"](\"true\")"));

        TestSupport.call(hall.dwebView, "showProtocol", "{\"data\":{\"index\":2}}");
        assertEquals("http://www.company.example/privatet.html", protocolUrl(hall));
        TestSupport.call(hall.dwebView, "showProtocol", "{\"data\":{\"index\":5}}");
        assertNull(protocolUrl(hall));
        assertEquals("展示用户协议失败 类型5", ShadowToast.getTextOfLatestToast());

        StartGameActivity again = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        moveBack("saveRequestPermissionsTime", Duration.ofDays(2).plusMinutes(1));
        again = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        assertEquals(request.requestCode, shadowOf(again).getLastRequestedPermission().requestCode);
    }

    /** LocalStorageHelp 的单例还连着上一个测试的数据库, 清掉 */
    static void resetStorage() throws Exception {
        Field field = LocalStorageHelp.class.getDeclaredField("_instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** 把保存的时间往前拨, 当作过了这么久 */
    private static void moveBack(String key, Duration duration) {
        LocalStorageHelp storage = LocalStorageHelp.getInstance(RuntimeEnvironment.getApplication(), "100000", "100000");
        storage.setItem(key, String.valueOf(Long.parseLong(storage.getItem(key)) - duration.toMillis()));
    }

    /** 打开 from 启动的协议页, 返回它载入的地址 (没载入时 null) */
    private static String protocolUrl(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (!ProtocolWebViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        ProtocolWebViewActivity page = Robolectric.buildActivity(ProtocolWebViewActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        if (content.getChildCount() == 0) {
            return null;
        }
        com.tencent.smtt.sdk.WebView webView = (com.tencent.smtt.sdk.WebView) content.getChildAt(0);
        return shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
    }
}
