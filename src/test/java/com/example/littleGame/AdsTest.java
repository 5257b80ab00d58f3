package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATSDK;
import com.anythink.nativead.api.ATNativeAdView;
import com.calsanex.libs.ads.AdsHelper;
import com.calsanex.libs.ads.BannerAdBuider;
import com.calsanex.libs.ads.MiniGameSplashAdActivity;
import com.calsanex.libs.ads.R;
import com.calsanex.libs.ads.RewardVideoAd;
import com.calsanex.libs.ads.SplashAdActivity;
import com.calsanex.libs.ads.SplashAdView;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.LocalStorageHelp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;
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
import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

// J9: 广告 (开屏, 激励视频, 插屏, 横幅, 原生, 开关)
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private static final int BANNER_LAYOUT = com.calsanex.txmjmxhc.R.id.bannerLayout;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Singletons and statics survive between tests in the same class loader, so each test
        // starts from cleared state.
        TestSupport.resetSingletons();
        // 留在沙盒里的静态量: 旧测试的存储, 已加载的广告
        field("com.example.littleGame.utils.LocalStorageHelp", "_instance").set(null, null);
        // Stops a native splash ad loaded in one test from being shown in another.
        field("com.calsanex.libs.ads.NativeSplashAdUtil", "instance").set(null, null);
        ((Map<?, ?>) field("com.calsanex.libs.ads.InterstitialAd", "mAdInstanceData").get(null)).clear();
        RewardVideoAd.mRewardVideoAd = null;
        // The local GameServer serves from this test's temporary folder.
        server = TestSupport.startServer(folder.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // No-fill and toast debug are static switches, so they are reset for the next test.
        ATSDK.setTestNoFill(false);
        AdErrorToast.setToastDebug(false);
        BannerAdBuider.destoryAds();
        server.stop();
    }

    /**
     * The splash needs the first open to be at least dc_splash days ago; the default is 1.
     */
    @Test
    public void hallSplashShownAfterTheDaysAndFinishes() throws Exception {
        // 首次打开当天 (dc_splash 默认 1 天): 没有开屏
        ActivityController<StartGameActivity> first = Robolectric.buildActivity(StartGameActivity.class).setup();
        assertNull(shadowOf(first.get()).getNextStartedActivity());
        first.destroy();

        firstOpenDaysAgo(1);
        StartGameActivity hall = hall();
        Intent splash = shadowOf(hall).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), splash.getComponent().getClassName());
        SplashAdActivity ad = Robolectric.buildActivity(SplashAdActivity.class, splash).setup().get();
        idle();
        // One child means the ad view was added. After idle, the ad has run and the activity has
        // finished.
        assertEquals(1, ((ViewGroup) ad.findViewById(R.id.splash_ad_container)).getChildCount());
        assertTrue(ad.isFinishing());

        // 无广告: 直接关掉, 调试时提示错误
        ReflectionCallUtil.setATDebug(true);
        ATSDK.setTestNoFill(true);
        SplashAdActivity noAd = Robolectric.buildActivity(SplashAdActivity.class, splash).setup().get();
        idle();
        assertEquals(0, ((ViewGroup) noAd.findViewById(R.id.splash_ad_container)).getChildCount());
        assertTrue(noAd.isFinishing());
        // On no fill the toast text must match exactly, including the activity name prefix.
        assertEquals("SplashAdActivity, 错误描述:三方广告源返回错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniGameSplashAndSplashView() throws Exception {
        // Orientation 1 from the extra must be applied to the activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniGameSplashAdActivity.class).putExtra("orientation", 1);
        MiniGameSplashAdActivity ad = Robolectric.buildActivity(MiniGameSplashAdActivity.class, intent).setup().get();
        idle();
        assertEquals(1, ad.getRequestedOrientation());
        assertEquals(1, ((ViewGroup) ad.findViewById(R.id.splash_ad_container)).getChildCount());
        assertTrue(ad.isFinishing());
        // 没有传方向: 不显示, 直接关掉
        assertTrue(Robolectric.buildActivity(MiniGameSplashAdActivity.class).setup().get().isFinishing());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.splash_ad_show);
        ViewGroup container = activity.findViewById(R.id.splash_ad_container);
        container.setVisibility(View.GONE);
        SplashAdView.showSplashAd(activity, container);
        idle();
        assertEquals(1, container.getChildCount());
        // With an ad loaded, the container is left GONE.
        assertEquals(View.GONE, container.getVisibility());
        // 无广告: 开屏位也收起
        ATSDK.setTestNoFill(true);
        container.removeAllViews();
        SplashAdView.showSplashAd(activity, container);
        // showSplashAd makes the container visible at once; on no fill it is hidden again after
        // the main looper runs.
        assertEquals(View.VISIBLE, container.getVisibility());
        idle();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void rewardVideoOnTheGameScreen() throws Exception {
        // Selects the demo_yy game, whose page uses the preloaded video placement.
        GameUtil.getInstance().setAppId("demo_yy");
        MiniGamePortrait game = Robolectric.buildActivity(MiniGamePortrait.class).setup().get();
        DWebView page = game.findViewById(com.calsanex.txmjmxhc.R.id.webview);
        idle();
        // 进入游戏时预加载了页面所用的视频广告位, 页面要看视频时直接播放
        assertTrue(RewardVideoAd.mRewardVideoAd.isAdReady());
        call(page, "ad.showVideoAd", "{},\"_dscbstub\":\"cb1\"");
        // Callback cb1 receives "1". The ad plays once and no reload is logged.
        assertTrue(TestSupport.lastJs(page).contains("cb1\"](\"1\")"));
        assertEquals(1, logs("AD-RewardVideoAd", "PlayStart: ATAdInfo{placementId=b60ed316a66c56}"));
        assertEquals(0, logs("AD-RewardVideoAd", "loadVideoAd: again"));

        ATSDK.setTestNoFill(true);
        call(page, "ad.showVideoAd", "{},\"_dscbstub\":\"cb2\"");
        // With no fill, the page callback receives "-1".
        assertTrue(TestSupport.lastJs(page).contains("cb2\"](\"-1\")"));

        ATSDK.setTestNoFill(false);
        call(page, "ad.loadVideoAd", "{}");
        idle();
        assertTrue(RewardVideoAd.mRewardVideoAd.isAdReady());
    }

    @Test
    public void interstitialGatedAndAtMostOnceAMinute() throws Exception {
        // Interstitials are gated by first-open age, taken from dc_in.
        server.dynamicCfg.put("dc_in", 2);
        firstOpenDaysAgo(1);
        ActivityController<StartGameActivity> controller = Robolectric.buildActivity(StartGameActivity.class).setup();
        StartGameActivity hall = controller.get();
        DWebView page = hall.dwebView;
        TestSupport.waitFor(() -> DataManager.getInstance().isAndroidLogin());
        // 服务器要首次打开后第 2 天起才显示插屏
        call(page, "ad.showInterstitial", "{}");
        idle();
        assertEquals(0, adShows());
        firstOpenDaysAgo(2);
        call(page, "ad.showInterstitial", "{}");
        idle();
        assertEquals(1, adShows());
        // VIP 不显示
        call(page, "ls.setItem", "{\"key\":\"vip\",\"value\":\"1\"}");
        call(page, "ad.showInterstitial", "{}");
        idle();
        assertEquals(1, adShows());
        call(page, "ls.setItem", "{\"key\":\"vip\",\"value\":\"0\"}");

        // 离开游戏后回到大厅: 一分钟内只显示一次
        GameUtil.getInstance().needShowInterstitialAd();
        controller.pause().resume();
        idle();
        assertEquals(2, adShows());
        GameUtil.getInstance().needShowInterstitialAd();
        controller.pause().resume();
        idle();
        assertEquals(2, adShows());

        ReflectionCallUtil.setATDebug(true);
        ATSDK.setTestNoFill(true);
        call(page, "ad.loadInterstitial", "{}");
        idle();
        // With debug on, the load failure shows as a toast.
        assertEquals("插屏广告, 错误描述:三方广告源返回错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialShownOnTheAskingScreenForItsPlacement() throws Exception {
        // 前一个界面关掉后, 另一个界面要显示: 重新加载后显示在这个界面上
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionCallUtil.showInterstitialAd(first, "p1");
        idle();
        first.finish();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionCallUtil.showInterstitialAd(second, "p1");
        idle();
        // Both screens showed an ad, so the count is 2.
        assertEquals(2, adShows());
        // 换广告位: 加载所要的广告位 (这里无填充), 不拿已加载的旧广告位顶替
        ReflectionCallUtil.loadInterstitialAd(second, "p1");
        idle();
        ATSDK.setTestNoFill(true);
        ReflectionCallUtil.showInterstitialAd(second, "p2");
        idle();
        // No fill on p2 keeps the count at 2, even though an ad for p1 was loaded.
        assertEquals(2, adShows());
    }

    @Test
    public void bannersLoadInTurnCloseComeBackAndRetry() throws Exception {
        server.dynamicCfg.put("dc_banner", 0);
        server.dynamicCfg.put("dc_bannertime", 1);
        StartGameActivity hall = hall();
        TestSupport.waitFor(() -> DataManager.getInstance().isAndroidLogin());
        DWebView page = hall.dwebView;
        LinearLayout layout = hall.findViewById(BANNER_LAYOUT);
        // 大厅的 BannerAdTask 5 秒后显示底部横幅: 横幅与原生横幅各一个, 加关闭按钮
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Children are the banner, the native banner and the close image, in that order.
        TestSupport.waitFor(() -> layout.getVisibility() == View.VISIBLE && layout.getChildCount() == 3);
        assertTrue(layout.getChildAt(0) instanceof ATBannerView);
        assertTrue(layout.getChildAt(1) instanceof ATNativeAdView);
        assertTrue(layout.getChildAt(2) instanceof ImageView);
        layout.getChildAt(2).performClick();
        idle();
        // Closing hides the layout as INVISIBLE, not GONE. The banners later come back with three
        // children.
        assertEquals(View.INVISIBLE, layout.getVisibility());
        TestSupport.waitFor(() -> layout.getVisibility() == View.VISIBLE && layout.getChildCount() == 3);

        // 加载失败: 重试五次后放弃
        ReflectionCallUtil.setATDebug(true);
        ATSDK.setTestNoFill(true);
        call(page, "ad.showBannerWithPosType", "{\"dc_yy_banner_pos\":1}");
        TestSupport.waitFor(() -> "横幅广告加载失败, 错误描述:加载失败超过最大重试次数请检测广告源是否正确".equals(ShadowToast.getTextOfLatestToast()));
        // 六次 "横幅广告, 错误描述:三方广告源返回错误" 加上最后一条
        assertTrue(ShadowToast.showedToast("横幅广告, 错误描述:三方广告源返回错误"));
        assertEquals(7, ShadowToast.shownToastCount());
        // After giving up, the layout is empty.
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void nativeAdsAndNativeSplashThroughAdsHelper() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<String> events = new ArrayList<>();
        // Arguments after the id are top then left margin. (10, 20) gives top 10 and left 20; the
        // update to (30, 40) gives top 30 and left 40.
        AdsHelper.createNaviteAd(activity, "n1", 10, 20);
        idle();
        // 加载前改位置不出错; 再加载一次 (同定时刷新) 只留一个广告视图
        AdsHelper.updateNaviteAd("n1", 10, 20);
        AdsHelper.loadNaviteAd(activity, "n1");
        idle();
        AdsHelper.setNaviteAdOnLoad("n1", handler(events, "load"));
        AdsHelper.setNaviteAdOnDestory("n1", handler(events, "destroy"));
        AdsHelper.loadNaviteAd(activity, "n1");
        idle();
        // Only the load after the handler was set is recorded.
        assertEquals("[load]", events.toString());
        ViewGroup layer = (ViewGroup) content.getChildAt(0);
        // Two loads still leave one ad view in the layer.
        assertEquals(1, layer.getChildCount());
        ATNativeAdView adView = (ATNativeAdView) layer.getChildAt(0);
        assertEquals(20, ((FrameLayout.LayoutParams) adView.getLayoutParams()).leftMargin);
        AdsHelper.nativeAdHide("n1");
        idle();
        assertEquals(View.INVISIBLE, layer.getVisibility());
        AdsHelper.nativeAdShow("n1");
        AdsHelper.updateNaviteAd("n1", 30, 40);
        idle();
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(30, ((FrameLayout.LayoutParams) adView.getLayoutParams()).topMargin);
        AdsHelper.destoryNativeAd("n1");
        idle();
        assertEquals("[load, destroy]", events.toString());
        // Destroy removes the whole layer from the content view.
        assertEquals(0, content.getChildCount());

        ATSDK.setTestNoFill(true);
        AdsHelper.createNaviteAd(activity, "n2", 0, 0);
        AdsHelper.setNaviteAdOnError("n2", handler(events, "error"));
        AdsHelper.loadNaviteAd(activity, "n2");
        idle();
        // Index 2 follows load and destroy. No fill reports code 4001.
        assertTrue(events.get(2).startsWith("error AdError{code=4001"));
        AdsHelper.destoryNativeAd("n2");
        ATSDK.setTestNoFill(false);
        idle();

        // 原生开屏: 没加载时直接回调, 加载后盖在页面上, 点关闭回调并移除
        AdsHelper.showNativeSplashAd(activity, handler(events, "splash"));
        idle();
        // Showing before any load completes the handler at once.
        assertEquals("splash", events.get(3));
        AdsHelper.initNativeSplashAd(activity);
        idle();
        AdsHelper.showNativeSplashAd(activity, handler(events, "splash"));
        idle();
        // The splash is now on screen and no callback has fired yet.
        assertEquals(4, events.size());
        // The overlay is child 0 because the n1 layer was removed. Inside it, child 1 is the close
        // icon.
        ViewGroup splash = (ViewGroup) content.getChildAt(0);
        splash.getChildAt(1).performClick();
        // A close click fires onAdClose and removes the overlay.
        assertEquals(5, events.size());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void offlineVersionShowsNoAdsAndRewardsAtOnce() throws Exception {
        // With isShow false, the app runs as the offline version.
        server.isShow = false;
        server.dynamicCfg.put("dc_banner", 0);
        StartGameActivity hall = hall();
        TestSupport.waitFor(() -> !GameUtil.getInstance().isOnlineVersion());
        DWebView page = hall.dwebView;
        ATSDK.setTestNoFill(true);
        call(page, "ad.showVideoAd", "{},\"_dscbstub\":\"cb\"");
        // Offline, the reward is granted at once even with no fill.
        assertTrue(TestSupport.lastJs(page).contains("cb\"](\"1\")"));
        ATSDK.setTestNoFill(false);
        call(page, "ad.showInterstitial", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Offline, neither an interstitial nor a banner appears.
        assertEquals(0, adShows());
        assertEquals(0, ((ViewGroup) hall.findViewById(BANNER_LAYOUT)).getChildCount());
    }

    private StartGameActivity hall() {
        return Robolectric.buildActivity(StartGameActivity.class).setup().get();
    }

    // 页面经 _dsbridge 的调用: {"data":…[,"_dscbstub":回调名]}
    private static void call(DWebView page, String method, String data) throws Exception {
        TestSupport.call(page, method, "{\"data\":" + data + "}");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void firstOpenDaysAgo(int days) {
        // The long literal keeps the product from overflowing int. As int, 25 days is
        // 2,160,000,000, past 2,147,483,647; as long, 2 days is 172,800,000 ms.
        LocalStorageHelp.getInstance(RuntimeEnvironment.getApplication(), "100000", "100000")
                .setItem("FIRST_OPPEN_TIME_01", String.valueOf(System.currentTimeMillis() - days * 86400000L));
    }

    // 广告展示都报给统计 (本包没有统计模块, 只留下日志): 数 tag 的日志里以 end 结尾的条数
    private static int logs(String tag, String end) {
        // Counts messages under tag that end with end.
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(i -> i.msg.endsWith(end)).count();
    }

    private static int adShows() {
        // Every ad display logs "m:onAdShow" under ReflectionCall.
        return logs("ReflectionCall", "m:onAdShow");
    }

    /**
     * A call without a value records just the name; with a value it records "name value".
     */
    private static CompletionHandler<String> handler(List<String> events, String name) {
        return new CompletionHandler<String>() {
            public void complete(String v) { events.add(name + " " + v); }
            public void complete() { events.add(name); }
            public void setProgressData(String v) { }
        };
    }


    /**
     * Opens private statics so setUp can clear them.
     */
    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
