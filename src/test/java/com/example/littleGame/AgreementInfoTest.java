package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calsanex.libs.ads.AdsHelper;
import com.calsanex.txmjmxhc.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.LocalStorageHelp;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import example.api.GameServer;

// J13 用户协议与权限, J14 设备与系统信息, J15 内存与日志, J16 VIP
@RunWith(RobolectricTestRunner.class)
public class AgreementInfoTest {
    /**
     * A fresh root for each test; the test server is started on it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private StartGameActivity hall;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Singletons keep state between tests, so reset them before the hall or the server touches
        // them.
        TestSupport.resetSingletons();
        server = TestSupport.startServer(folder.getRoot());
        // A fixed ANDROID_ID, so the openid and androidId checks can compare against "a1b2c3d4".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        hall = startHall();
        // Tests start only after DataManager reports the android login, so no bridge call races
        // it.
        TestSupport.waitFor(() -> DataManager.getInstance().isAndroidLogin());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        ((List<?>) staticField(Logger.class, "adapters").get(null)).clear();
        // A static flag, so put it back for the next test.
        AdsHelper.setToastDebug(false);
    }

    private StartGameActivity startHall() throws Exception {
        return Robolectric.buildActivity(StartGameActivity.class).setup().get();
    }

    // J13: 自带游戏首次启动先到协议页; 协议链接, 同意, 确定后申请权限, 结果后记时间, 初始化并关闭
    @Test
    public void firstStartOfTheGameShowsAgreementThenAsksPermissions() throws Exception {
        MainGameActivity main = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        // The built-in game opens the agreement page for a result, not as a plain start.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PermissionActivityLand.class.getName(), intent.getComponent().getClassName());
        PermissionActivityLand activity = Robolectric.buildActivity(PermissionActivityLand.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 返回键被拦下
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // text_user opens the service agreement in the protocol page.
        dialog.findViewById(R.id.text_user).performClick();
        assertEquals("http://www.company.example/service.html", protocolUrl(activity));

        dialog.findViewById(R.id.confirm_button).performClick();
        assertTrue(GameUtil.getInstance().isConfirmUserAgreement());
        // Confirming only moves to the second step. Permissions are asked only after
        // confirm2_button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.xieyi_next).getVisibility());
        dialog.findViewById(R.id.confirm2_button).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("[android.permission.READ_PHONE_STATE, android.permission.WRITE_EXTERNAL_STORAGE]",
                Arrays.toString(request.requestedPermissions));

        // Clear the log here, so the ATSDK.init check only sees logs from handling the result.
        ShadowLog.clear();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With both permissions denied, no new request is allowed inside the waiting period.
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
        // 25 hours is just over the one-day wait, with an hour to spare.
        moveBack("saveRejectUserAgreementTime", Duration.ofHours(25));
        MainGameActivity main = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        assertEquals(PermissionActivityLand.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // 大厅页面: requestPermissions 保存同意并申请权限, 结果后回 "true"; 两天内不再申请; showProtocol 打开对应协议
    @Test
    public void hallRequestsPermissionsThroughTheBridge() throws Exception {
        // The hall never asks for permissions by itself before the page calls requestPermissions.
        assertNull(shadowOf(hall).getLastRequestedPermission());
        call("requestPermissions", "{\"agree\":\"1\"}", "cb1");
        assertTrue(GameUtil.getInstance().isConfirmUserAgreement());
        ShadowActivity.PermissionsRequest request = shadowOf(hall).getLastRequestedPermission();
        hall.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // cb1 gets its answer only after the permission result arrives.
        assertEquals("true", callbackValue("cb1"));

        call("showProtocol", "{\"index\":2}");
        assertEquals("http://www.company.example/privatet.html", protocolUrl(hall));

        // Within two days, a new hall start does not ask again.
        StartGameActivity again = startHall();
        assertNull(shadowOf(again).getLastRequestedPermission());
        // Two days plus one minute is just past the two-day window.
        moveBack("saveRequestPermissionsTime", Duration.ofDays(2).plusMinutes(1));
        again = startHall();
        assertEquals(request.requestCode, shadowOf(again).getLastRequestedPermission().requestCode);
    }

    // J14: 同意协议前 temp_ id 与空的 DeviceInfo, 之后是设备的值
    @Test
    public void pageReadsDeviceInfoBeforeAndAfterTheAgreement() throws Exception {
        // Before the agreement, openid is a generated "temp_" id and the extra fields are empty.
        assertTrue(androidInfo("0").getString("openid").startsWith("temp_"));
        call("ad.get_android_info_more", "null", "m1");
        assertEquals("", new JSONObject(callbackValue("m1")).getString("brand"));

        GameUtil.getInstance().saveUserAgreementStaus();
        assertEquals("a1b2c3d4", androidInfo("0").getString("openid"));
        // isHasOpenId "1" gives an empty openid, even after the agreement.
        assertEquals("", androidInfo("1").getString("openid"));
        // 没有 READ_PHONE_STATE: 先申请, 结果回来后才回答
        call("ad.get_android_info_more", "null", "m2");
        ShadowActivity.PermissionsRequest request = shadowOf(hall).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // m2 is held until the permission result arrives.
        assertFalse(TestSupport.lastJs(hall.dwebView).contains("m2"));
        // A denied result still answers, with the model and androidId filled in.
        hall.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject more = new JSONObject(callbackValue("m2"));
        assertEquals(Build.MODEL, more.getString("model"));
        assertEquals("a1b2c3d4", more.getString("androidId"));
    }

    @Test
    public void systemQueriesAnswerFromTheDevice() throws Exception {
        GameUtil.getInstance().saveUserAgreementStaus();
        // idfa: 有电话权限时是电话服务的 deviceId, 没有时为空
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // The deviceId is set but is not returned without READ_PHONE_STATE.
        assertEquals("", androidInfo("0").getString("idfa"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", androidInfo("0").getString("idfa"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("true", call("isWifi", "null"));
        assertEquals("true", call("ad.isNetworkAvailable", "null"));
        assertEquals("WIFI", androidInfo("0").getString("net"));
        shadowOf(cm).clearAllNetworks();
        // Clearing the networks is not enough; the active network must also be null for "NONE".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("false", call("ad.isNetworkAvailable", "null"));
        assertEquals("NONE", androidInfo("0").getString("net"));

        JSONObject system = new JSONObject(call("ad.getSystemInfo", "null"));
        assertEquals(hall.getResources().getDisplayMetrics().widthPixels, system.getInt("screenWidth"));

        call("ad.setPtimatyClip", "{\"content\":\"邀请码 j14\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 j14", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        File png = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real PNG, so saveAlbum has an image to store. A missing path answers "0".
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("1", call("ad.saveAlbum", "{\"path\":\"" + png + "\"}"));
        assertEquals("0", call("ad.saveAlbum", "{\"path\":\"" + png + ".missing\"}"));

        assertEquals("true", call("ad.isApplicationFirstLaunch", "null"));
        // Only the first call answers true.
        assertEquals("false", call("ad.isApplicationFirstLaunch", "null"));
    }

    // J15: 页面设了 NeedJavaCatlog, 下次启动起日志写盘, 页面的日志落在 <filesDir>/logger/ 并能读回
    @Test
    public void javaLogsLandOnDiskOnceAsked() throws Exception {
        call("addJavaLogger", "{\"log\":\"j15 before\"}");
        // Before NeedJavaCatlog is set, addJavaLogger writes no file.
        assertEquals("[]", call("getLoggerList", "null"));
        call("ls.setItem", "{\"key\":\"NeedJavaCatlog\",\"value\":\"1\"}");
        ((MyApplication) app).onCreate();

        call("addJavaLogger", "{\"log\":\"j15 第一行\"}");
        JSONArray files = new JSONArray(call("getLoggerList", "null"));
        assertEquals(1, files.length());
        call("getLoggerFileString", "{\"name\":\"" + files.getString(0) + "\"}", "f1");
        // The file is read off the main thread; wait until the f1 callback shows up.
        TestSupport.waitFor(() -> String.valueOf(TestSupport.lastJs(hall.dwebView)).contains("f1"));
        String text = callbackValue("f1");
        assertTrue(text, text.contains("j15 第一行") && !text.contains("j15 before"));
        call("getLoggerFileString", "{\"name\":\"none.csv\"}", "f2");
        // An unknown file name answers an empty string.
        assertEquals("", callbackValue("f2"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Reported in units of 1_000_000 bytes: 2_000_000_000 gives "2000".
        assertEquals("2000", call("getAvailMemory", "null"));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 250_000);
        // With Robolectric's 4096-byte blocks, 250_000 available blocks are 1_024_000_000 bytes,
        // which reads as 1024.
        assertEquals("1024", call("getFileMemoryInfoAvailable", "null"));
    }

    // J16: QA 启动页的勾选框设 VIP; 或登录了 openId 且 vipEndTime 未到
    @Test
    public void vipFromQuickStartBoxesOrLogin() throws Exception {
        QuickStartGameActivity quick = Robolectric.buildActivity(QuickStartGameActivity.class).setup().get();
        quick.findViewById(R.id.checkbox_vip).performClick();
        assertEquals("true", call("ad.getIsVip", "null"));
        // The VIP box alone does not set the education VIP.
        assertEquals("false", call("ad.getEducationVip", "null"));
        quick.findViewById(R.id.checkbox_education_vip).performClick();
        assertEquals("true", call("ad.getEducationVip", "null"));
        quick.findViewById(R.id.checkbox_vip).performClick();
        quick.findViewById(R.id.checkbox_education_vip).performClick();
        // Unchecking both boxes clears the VIP.
        assertEquals("false", call("ad.getIsVip", "null"));

        // vipEndTime is in seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        call("ls.setItem", "{\"key\":\"vipEndTime\",\"value\":\"" + (now + 3600) + "\"}");
        // A future vipEndTime alone is not enough; a login with an openId is also needed.
        assertEquals("false", call("ad.getIsVip", "null"));
        call("ls.setItem", "{\"key\":\"login\",\"value\":\"{\\\"openId\\\":\\\"o1\\\"}\"}");
        assertEquals("true", call("ad.getIsVip", "null"));
        // A logged-in VIP also counts as an education VIP.
        assertEquals("true", call("ad.getEducationVip", "null"));
        call("ls.setItem", "{\"key\":\"vipEndTime\",\"value\":\"" + (now - 60) + "\"}");
        // An end time a minute in the past is expired.
        assertEquals("false", call("ad.getIsVip", "null"));
    }

    /** 把保存的时间往前拨, 当作过了这么久 */
    private static void moveBack(String key, Duration duration) {
        LocalStorageHelp storage = LocalStorageHelp.getInstance(RuntimeEnvironment.getApplication(), "100000", "100000");
        // The stored times are epoch milliseconds. Subtracting makes the app see the event as that
        // much older.
        storage.setItem(key, String.valueOf(Long.parseLong(storage.getItem(key)) - duration.toMillis()));
    }

    /** 打开 from 启动的协议页, 返回它载入的地址 */
    private static String protocolUrl(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Skip other pages started along the way until the protocol page.
        while (!ProtocolWebViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        ProtocolWebViewActivity page = Robolectric.buildActivity(ProtocolWebViewActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The page's WebView wraps a platform WebView; the loaded URL is read from that.
        return shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) content.getChildAt(0)).getView()).getLastLoadedUrl();
    }

    private JSONObject androidInfo(String isHasOpenId) throws Exception {
        return new JSONObject(call("ad.get_android_info", "{\"isHasOpenId\":\"" + isHasOpenId + "\"}"));
    }

    /** 页面经 _dsbridge 的同步调用, 返回 data 的文字 */
    private String call(String method, String data) throws Exception {
        JSONObject ret = new JSONObject(TestSupport.call(hall.dwebView, method, "{\"data\":" + data + "}"));
        // Any code other than 0 fails the test, with the whole reply as the message.
        assertEquals(ret.toString(), 0, ret.getInt("code"));
        // A reply without data gives the string "null".
        return String.valueOf(ret.opt("data"));
    }

    private void call(String method, String data, String cb) throws Exception {
        // _dscbstub names the page callback. The answer arrives later as evaluated JavaScript.
        TestSupport.call(hall.dwebView, method, "{\"data\":" + data + ",\"_dscbstub\":\"" + cb + "\"}");
    }

    /** 送给页面回调 cb 的值 */
    private String callbackValue(String cb) throws Exception {
        String js = TestSupport.lastJs(hall.dwebView);
        String prefix = "try{window[\"" + cb + "\"](";
        assertTrue(js, js.startsWith(prefix));
        // The JavaScript is shaped like try{window["cb"](VALUE);delete .... VALUE is wrapped as
        // [VALUE] and parsed, which unquotes a JSON string.
        return new JSONArray("[" + js.substring(prefix.length(), js.indexOf(");delete")) + "]").getString(0);
    }

    private static Field staticField(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        // The field is private, so it must be made accessible before reading.
        field.setAccessible(true);
        return field;
    }
}
