package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.calsanex.libs.ads.AdsHelper;
import com.calsanex.libs.ads.SplashAdActivity;
import com.calsanex.txmjmxhc.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.LocalStorageHelp;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import example.api.GameServer;

// J1: 大厅启动后的规则; J2: 推送与商城链接
@RunWith(RobolectricTestRunner.class)
public class HallRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<StartGameActivity>> halls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        resetStore();
        server = TestSupport.startServer(folder.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // Every hall started in the test is destroyed, so none outlive it.
        restart();
        server.stop();
    }

    // LocalStorageHelp 的静态实例会带着上一个测试的数据库
    static void resetStore() throws Exception {
        // Clearing the field makes the next getInstance build a fresh instance. It must run before
        // this test touches the store.
        Field field = LocalStorageHelp.class.getDeclaredField("_instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private ActivityController<StartGameActivity> start(Intent intent) {
        ActivityController<StartGameActivity> hall = Robolectric.buildActivity(StartGameActivity.class, intent).setup();
        halls.add(hall);
        return hall;
    }

    private Intent launch() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** 启动大厅并等登录回复; 返回是否打开了开屏广告 */
    private boolean startShowsSplash() throws Exception {
        while (nextScreen() != null) ;
        // The loop above empties earlier queued starts, so only screens opened by this launch are
        // counted.
        start(launch());
        // The splash decision is checked once the login reply has arrived.
        TestSupport.waitFor(() -> DataManager.getInstance().isAndroidLogin());
        boolean splash = false;
        for (String screen; (screen = nextScreen()) != null; ) {
            splash |= screen.equals(SplashAdActivity.class.getName());
        }
        return splash;
    }

    /** 关掉大厅, 像新进程一样清掉内存里的单例 (本地存储留着) */
    private void restart() throws Exception {
        for (ActivityController<StartGameActivity> hall : halls) {
            hall.pause().stop().destroy();
        }
        halls.clear();
        // Local storage is kept, so the cached server config and the first-open time carry over to
        // the next start.
        TestSupport.resetSingletons();
    }

    private void firstOpenDaysAgo(int days) {
        // The long literal keeps days * ms-per-day from overflowing int. For 2 days the time is
        // set 172800000 ms in the past.
        LocalStorageHelp.getInstance(app, "100000", "100000")
                .setItem("FIRST_OPPEN_TIME_01", String.valueOf(System.currentTimeMillis() - days * 86400000L));
    }

    private void progress(StartGameActivity hall, int value) {
        TestSupport.shadow(hall.dwebView).getWebChromeClient().onProgressChanged((android.webkit.WebView) hall.dwebView.getView(), value);
    }

    /** 页面自己跳转 (单页应用的路由), 记入 WebView 的历史 */
    private void pageGoesTo(StartGameActivity hall, String route) {
        // A bare index entry is pushed first, so the route has a page behind it to go back to.
        if (!hall.dwebView.canGoBack()) {
            TestSupport.shadow(hall.dwebView).pushEntryToHistory("file:///android_asset/index.html");
        }
        TestSupport.shadow(hall.dwebView).pushEntryToHistory("file:///android_asset/index.html#/pages/" + route);
    }

    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashOnlyForNonVipOnlineUsersPastTheConfiguredDays() throws Exception {
        // Only the login reply carries dc_splash=2. It is read from the cache on later starts.
        server.dynamicCfg.put(DataManager.DC_SPLASH, 2);
        // 第一次打开: 还没有缓存的配置, 默认 dc_splash=1, 第 0 天
        assertFalse(startShowsSplash());
        // 之后启动时 (登录回复之前) 用缓存的 dc_splash=2, 按首次打开至今的天数
        restart();
        firstOpenDaysAgo(1);
        assertFalse(startShowsSplash());
        restart();
        firstOpenDaysAgo(2);
        assertTrue(startShowsSplash());
        // VIP 不展示
        GameUtil.getInstance().setVip(true);
        restart();
        assertFalse(startShowsSplash());
        GameUtil.getInstance().setVip(false);
        // 服务器说不是线上版本 (is_show=false) 之后不展示
        server.isShow = false;
        restart();
        // The return value is left unchecked. The assertion is on the splash flag after
        // is_show=false has been received.
        startShowsSplash();
        assertFalse(GameUtil.getInstance().isOpenSplashAd());
    }

    @Test
    public void loginConfigIsUsedAndCachedAndTheHallStartsWithTheServerDown() throws Exception {
        server.dynamicCfg.put(DataManager.DC_BANNERTIME, 45);
        startShowsSplash();
        DataManager data = DataManager.getInstance();
        assertEquals(45, data.getServerAdConfig(DataManager.DC_BANNERTIME));
        assertEquals(2, data.getServerAdConfig(DataManager.DC_BANNER));
        assertTrue(GameUtil.getInstance().isOnlineVersion());
        // 已登录: 不再请求服务器, 直接用内存里的回复
        Object[] reply = new Object[1];
        com.example.littleGame.utils.HttpUtils.androidLogin(new com.example.littleGame.utils.HttpResponseCall() {
            public void onResponse(Object d) { reply[0] = d; }
            public void onError(Exception err) { }
        });
        // The same object comes back, so the logged-in reply is reused rather than requested
        // again.
        assertTrue(reply[0] == data.getAndroidLoginData());
        // Exactly one login request reached the server.
        assertEquals(1, server.received.stream().filter(r -> r.startsWith("yykj_login_android")).count());

        // 服务器不通: 大厅照常启动; 登录前用缓存的配置, 缓存里没有的用默认值
        server.stop();
        int port;
        // Port 0 yields a free port. The socket is closed at once, so requests to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // api_host is pointed at that closed port, so the next login ends in onError.
        info.applicationInfo.metaData.putString("api_host", "http://127.0.0.1:" + port);
        restart();
        StartGameActivity hall = start(launch()).get();
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("HttpUtils").stream().anyMatch(l -> l.msg.startsWith("onError")));
        assertEquals("file:///android_asset/index.html", TestSupport.shadow(hall.dwebView).getLastLoadedUrl());
        data = DataManager.getInstance();
        assertFalse(data.isAndroidLogin());
        // The cache still holds 45 from the earlier login, and dc_splash falls back to 1 since
        // this run never set it.
        assertEquals(45, data.getServerAdConfigCache(DataManager.DC_BANNERTIME));
        assertEquals(1, data.getServerAdConfigCache(DataManager.DC_SPLASH));
        // Before login, getServerAdConfig ignores the cache and returns the default of 20.
        assertEquals(20, data.getServerAdConfig(DataManager.DC_BANNERTIME));
        assertTrue(GameUtil.getInstance().isOnlineVersion());
    }

    @Test
    public void backTwiceExitsAndTheLogoWaitsTwoSecondsOnEveryStart() throws Exception {
        StartGameActivity hall = start(launch()).get();
        // 页面在首页 (index/index) 时返回不在页面里后退
        pageGoesTo(hall, "index/index");
        hall.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(hall.isFinishing());
        hall.onBackPressed();
        assertTrue(hall.isFinishing());
        TestSupport.waitFor(() -> hall.findViewById(R.id.log).getVisibility() == View.INVISIBLE);
        restart();
        // 同一进程里再次启动: 启动图仍要两秒后才隐藏
        long begin = System.currentTimeMillis();
        StartGameActivity again = start(launch()).get();
        TestSupport.waitFor(() -> again.findViewById(R.id.log).getVisibility() == View.INVISIBLE);
        // 1900 rather than 2000 leaves 100 ms of slack for timer timing.
        assertTrue(System.currentTimeMillis() - begin >= 1900);
    }

    @Test
    public void applicationInitsAdIdsAdSdkAndPushInTheMainProcess() throws Exception {
        for (String id : new String[]{"SPLASH", "VIDEO", "NATIVE2"}) {
            // Each id is read as a field declared on the type of AdsHelper.data.
            Field field = AdsHelper.class.getField("data").getType().getField(id);
            field.setAccessible(true);
            assertEquals("YOUR_" + id + "_PLACEMENT_ID", field.get(AdsHelper.data));
        }
        assertTrue(ShadowLog.getLogsForTag("anythink").stream().anyMatch(l -> l.msg.equals("ATSDK.init appId=YOUR_TOPON_APP_ID appKey=YOUR_TOPON_APP_KEY")));
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").stream().anyMatch(l -> l.msg.equals("preInit appKey=YOUR_UMENG_APP_KEY channel=vivo")));
        // The push token arrives asynchronously, so the test waits for it.
        TestSupport.waitFor(() -> !DataManager.getInstance().getPushToken().isEmpty());
    }

    // J2
    @Test
    public void pushPageAndMallLinksReachThePage() throws Exception {
        ActivityController<StartGameActivity> controller = start(launch().putExtra("body", "{\"extra\":{\"page\":\"pages/song/list\"}}"));
        StartGameActivity hall = controller.get();
        // The push body's extra.page is handed to the page through navigateToPage.
        assertTrue(TestSupport.lastJs(hall.dwebView).startsWith("window._handleMessageFromNative({\"method\":\"navigateToPage\""));
        assertTrue(TestSupport.lastJs(hall.dwebView).contains("\"data\":[\"pages/song/list\"]"));
        TestSupport.waitFor(() -> !DataManager.getInstance().getPushToken().isEmpty());
        String token = DataManager.getInstance().getPushToken();
        assertEquals("{\"code\":0,\"data\":\"" + token + "\"}", TestSupport.call(hall.dwebView, "getPushToken", "{}"));
        // 横屏游戏点商城: 大厅带到前台, 页面去商城; 商城里返回 → 回到横屏游戏
        controller.newIntent(new Intent(app, StartGameActivity.class).putExtra("type", "formall").putExtra("screenOrientation", "landscape"));
        assertTrue(TestSupport.lastJs(hall.dwebView).contains("\"method\":\"goToShop\""));
        pageGoesTo(hall, "mall/mall");
        while (nextScreen() != null) ;
        // The order was landscape, so back from the mall route must start the landscape game.
        hall.onBackPressed();
        assertEquals(MiniGameLandscape.class.getName(), nextScreen());
    }

    @Test
    public void badPushBodiesAreIgnoredAndTheMallOpensOnceThePageHasLoaded() throws Exception {
        // Neither malformed JSON nor a body without "extra" sends JS, and the plain index loads.
        for (String body : new String[]{"{oops", "{\"page\":\"pages/song/list\"}"}) {
            StartGameActivity hall = start(launch().putExtra("body", body)).get();
            assertNull(TestSupport.lastJs(hall.dwebView));
            assertEquals("file:///android_asset/index.html", TestSupport.shadow(hall.dwebView).getLastLoadedUrl());
            restart();
        }
        // 大厅由商城链接启动 (竖屏游戏, 没有 body): 页面加载完 (进度 100) 才去商城, 只去一次
        StartGameActivity hall = start(new Intent(app, StartGameActivity.class).putExtra("type", "formall").putExtra("screenOrientation", "portrait")).get();
        progress(hall, 50);
        // At progress 50 the page is not ready, so nothing is sent yet.
        assertNull(TestSupport.lastJs(hall.dwebView));
        progress(hall, 100);
        assertTrue(TestSupport.lastJs(hall.dwebView).contains("\"method\":\"goToShop\""));
        hall.dwebView.evaluateJavascript("mark", null);
        // A second progress of 100 must not send goToShop again, so "mark" stays the last JS.
        progress(hall, 100);
        assertEquals("mark", TestSupport.lastJs(hall.dwebView));
        pageGoesTo(hall, "mall/mall");
        while (nextScreen() != null) ;
        hall.onBackPressed();
        assertEquals(MiniGamePortrait.class.getName(), nextScreen());
        // 已回过游戏: 再返回只在页面里后退
        pageGoesTo(hall, "mall/mall");
        pageGoesTo(hall, "mall/detail");
        hall.onBackPressed();
        // Having returned to the game once, back now only moves back in page history and starts
        // nothing.
        assertNull(nextScreen());
        assertEquals("file:///android_asset/index.html#/pages/mall/mall", hall.dwebView.getUrl());
    }
}
