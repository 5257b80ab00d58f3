package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.LocalStorageHelp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import example.api.GameServer;
import wendu.dsbridge.DWebView;

// J14: 设备与系统信息
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private StartGameActivity hall;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Field field = LocalStorageHelp.class.getDeclaredField("_instance");
        field.setAccessible(true);
        field.set(null, null);
        server = TestSupport.startServer(folder.getRoot());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        hall = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        TestSupport.waitFor(() -> DataManager.getInstance().isAndroidLogin());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageReadsDeviceInfoBeforeAndAfterTheAgreement() throws Exception {
        // 同意协议前: temp_ 开头的 id, 空的 DeviceInfo
        JSONObject info = new JSONObject(call("ad.get_android_info", "{\"isHasOpenId\":\"0\"}"));
        assertTrue(info.getString("openid").startsWith("temp_"));
        call("ad.get_android_info_more", "null", "m1");
        assertEquals("", new JSONObject(callbackValue("m1")).getString("brand"));

        GameUtil.getInstance().saveUserAgreementStaus();
        info = new JSONObject(call("ad.get_android_info", "{\"isHasOpenId\":\"0\"}"));
        assertEquals("a1b2c3d4", info.getString("openid"));
        assertEquals(Build.BRAND, info.getString("brand"));
        info = new JSONObject(call("ad.get_android_info", "{\"isHasOpenId\":\"1\"}"));
        assertEquals("", info.getString("openid"));

        // 没有 READ_PHONE_STATE: 先申请, 结果回来后才回答
        call("ad.get_android_info_more", "null", "m2");
        TestSupport.lastJs(hall.dwebView);
        ShadowActivity.PermissionsRequest request = shadowOf(hall).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertFalse(TestSupport.lastJs(hall.dwebView).contains("m2"));
        hall.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject more = new JSONObject(callbackValue("m2"));
        assertEquals(Build.MODEL, more.getString("model"));
        assertEquals("a1b2c3d4", more.getString("androidId"));
    }

    @Test
    public void systemQueriesAnswerFromTheDevice() throws Exception {
        GameUtil.getInstance().saveUserAgreementStaus();
        // 有电话权限时 idfa 是电话服务的 deviceId, 没有时为空
        assertEquals("", new JSONObject(call("ad.get_android_info", "{\"isHasOpenId\":\"0\"}")).getString("idfa"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", new JSONObject(call("ad.get_android_info", "{\"isHasOpenId\":\"0\"}")).getString("idfa"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("true", call("isWifi", "null"));
        assertEquals("true", call("ad.isNetworkAvailable", "null"));
        assertEquals("WIFI", new JSONObject(call("ad.get_android_info", "{\"isHasOpenId\":\"0\"}")).getString("net"));
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("false", call("isWifi", "null"));
        assertEquals("false", call("isMobileConnected", "null"));
        assertEquals("false", call("ad.isNetworkAvailable", "null"));
        assertEquals("NONE", new JSONObject(call("ad.get_android_info", "{\"isHasOpenId\":\"0\"}")).getString("net"));

        JSONObject system = new JSONObject(call("ad.getSystemInfo", "null"));
        assertEquals(hall.getResources().getDisplayMetrics().widthPixels, system.getInt("screenWidth"));
        assertEquals("android", system.getString("platform"));
        assertEquals("617", new JSONObject(call("getAppInfo", "null")).getString("appId"));

        call("ad.setPtimatyClip", "{\"content\":\"邀请码 j14\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 j14", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        File png = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("1", call("ad.saveAlbum", "{\"path\":\"" + png.getPath() + "\"}"));
        assertEquals("0", call("ad.saveAlbum", "{\"path\":\"" + png.getPath() + ".missing\"}"));

        assertEquals("true", call("ad.isApplicationFirstLaunch", "null"));
        assertEquals("false", call("ad.isApplicationFirstLaunch", "null"));
    }

    /** 页面经 _dsbridge 的同步调用, 返回 data 的文字 */
    private String call(String method, String data) throws Exception {
        JSONObject ret = new JSONObject(TestSupport.call(hall.dwebView, method, "{\"data\":" + data + "}"));
        assertEquals(ret.toString(), 0, ret.getInt("code"));
        return String.valueOf(ret.get("data"));
    }

    private void call(String method, String data, String cb) throws Exception {
        TestSupport.call(hall.dwebView, method, "{\"data\":" + data + ",\"_dscbstub\":\"" + cb + "\"}");
    }

    /** 送给页面回调 cb 的值 */
    private String callbackValue(String cb) throws Exception {
        String js = TestSupport.lastJs(hall.dwebView);
        String prefix = "try{window[\"" + cb + "\"](";
        assertTrue(js, js.startsWith(prefix));
        return new JSONArray("[" + js.substring(prefix.length(), js.indexOf(");delete")) + "]").getString(0);
    }
}
