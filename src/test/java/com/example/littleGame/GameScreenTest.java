package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.calsanex.txmjmxhc.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.OptionsDialog;
import com.example.littleGame.utils.Downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import example.api.GameServer;
import wendu.dsbridge.DWebView;

// J4: 游戏界面 (MiniGamePortrait / MiniGameLandscape)
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private Application app;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // Singletons are reset before the server starts, so no state from an earlier test reaches
        // this one.
        app = RunMiniGameTest.reset();
        server = TestSupport.startServer(folder.getRoot());
        GameUtil.getInstance().setContext(app);
        // 装好的游戏, 以及大厅页面给出的推荐列表 (setNavigateList)
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : new String[]{"frog_yy", "bear_yy", "cat_yy", "duck_yy", "eel_yy"}) {
            install(id, "test.html", "<html>" + id + "</html>");
            // The type is 1 only for ids sorting before "d": bear_yy and cat_yy get type 1, while
            // duck_yy, eel_yy and frog_yy get type 2.
            list.add((Map<String, String>) JSON.parse("{id:'" + id + "',name:'" + id + "',version:'1',downUrl:'" + server.url()
                    + "/games/" + id + ".zip',type:'" + (id.compareTo("d") < 0 ? 1 : 2) + "'}"));
        }
        DataManager.getInstance().setNavigateList(list);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gameScreenLoadsTheEntryAndQuits() throws Exception {
        ShadowLog.clear();
        ActivityController<MiniGamePortrait> screen = open("frog_yy", MiniGamePortrait.class);
        MiniGamePortrait game = screen.get();
        // The portrait screen loads the entry straight from the files directory, with no local
        // server.
        assertEquals("file://" + app.getFilesDir() + "/games/frog_yy/test.html", TestSupport.shadow(webView(game)).getLastLoadedUrl());
        // 抽屉里的推荐游戏; 标题层显示图标, 关闭按钮把它收起
        assertEquals(4, ((ViewGroup) game.findViewById(R.id.matrix_list)).getChildCount());
        assertEquals(View.VISIBLE, game.findViewById(R.id.collect_icon).getVisibility());
        View title = game.findViewById(R.id.collectRelativeLayout);
        // Before the close click the title animation does not fill after; once closed it keeps its
        // end state.
        assertFalse(title.getAnimation().getFillAfter());
        game.findViewById(R.id.collect_close).performClick();
        assertTrue(title.getAnimation().getFillAfter());

        game.findViewById(R.id.btn_game_panel_quit).performClick();
        assertTrue(game.isFinishing());
        screen.pause().stop().destroy();
        // 没有前台界面时, 页面的 quitApp 什么也不做
        assertEquals("{\"code\":0,\"data\":null}", TestSupport.call(webView(game), "quitApp", "{\"data\":{}}"));
        // All TCAgent messages are joined, so one check covers both the open event and the
        // duration event.
        String events = ShadowLog.getLogsForTag("TCAgent").stream().map(item -> item.msg).reduce("", String::concat);
        assertTrue(events, events.contains("游戏打开 {游戏打开=frog_yy}") && events.contains("{游戏时长100=frog_yy}"));
    }

    @Test
    public void h5GameIsServedOnLocalhost() throws Exception {
        install("bee_h5yy", "index.html", "<html>bee landscape</html>");
        for (Class<? extends BaseActivity> cls : Arrays.asList(MiniGameLandscape.class, MiniGamePortrait.class)) {
            ShadowLog.clear();
            ActivityController<? extends BaseActivity> screen = open("bee_h5yy", cls);
            DWebView webView = webView(screen.get());
            // An id containing "h5" is served on localhost at a port not known beforehand, so the
            // test waits for the URL to appear.
            TestSupport.waitFor(() -> String.valueOf(TestSupport.shadow(webView).getLastLoadedUrl()).matches("http://localhost:\\d+/index.html"));
            String url = TestSupport.shadow(webView).getLastLoadedUrl();
            assertEquals("<html>bee landscape</html>", fetch(url));
            // 打开事件和定时任务与其他游戏一样
            assertNotNull(screen.get().getTimedTask());
            assertTrue(ShadowLog.getLogsForTag("TCAgent").stream().anyMatch(item -> item.msg.contains("游戏打开 {游戏打开=")));
            // 页面已走到别处 (游戏进度), 回到前台时服务器重启, 不重新加载入口
            webView.loadUrl(url + "#2");
            screen.pause().resume();
            // Idling one second gives any delayed reload a chance to run, so an unchanged "#2"
            // shows that none came.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(url + "#2", TestSupport.shadow(webView).getLastLoadedUrl());
            screen.pause().stop().destroy();
            // Once the screen is destroyed the local server must refuse connections, so fetch has
            // to throw.
            try {
                fetch(url);
                fail("still serving after the screen closed");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void moreOptionsDrawerAndRandomGame() throws Exception {
        MiniGamePortrait game = open("frog_yy", MiniGamePortrait.class).get();
        game.findViewById(R.id.random_game_button).performClick();
        // Installed games do not count. Only packages recorded as downloaded are candidates, and
        // frog_yy is the one open.
        assertEquals("还没有其他已下载的游戏哦!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        game.findViewById(R.id.btn_game_panel_more).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof OptionsDialog);
        assertEquals(4, ((ViewGroup) options.findViewById(R.id.item_container)).getChildCount());
        options.findViewById(R.id.btn_restart).performClick();
        assertEquals(1, TestSupport.shadow(webView(game)).getReloadInvocations());
        assertFalse(options.isShowing());

        // 下载完的包 (LoadingDialog 记下它的地址) 才会被随机选中
        GameUtil.getInstance().updateQuietDownloadOkList(server.url() + "/games/bear_yy.zip");
        game.findViewById(R.id.random_game_button).performClick();
        assertEquals(MiniGamePortrait.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bear_yy", GameUtil.getInstance().getAppId());

        // appId goes back to frog_yy so the drawer click can be seen changing it.
        GameUtil.getInstance().setAppId("frog_yy");
        ((ViewGroup) game.findViewById(R.id.matrix_list)).getChildAt(0).performClick();
        assertEquals(MiniGamePortrait.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals("frog_yy", GameUtil.getInstance().getAppId());
    }

    @Test
    public void mallWebglLostAndQuitDialog() throws Exception {
        ActivityController<MiniGamePortrait> screen = open("frog_yy", MiniGamePortrait.class);
        MiniGamePortrait game = screen.get();
        DWebView webView = webView(game);
        TestSupport.call(webView, "openMall", "{\"data\":{}}");
        Intent mall = shadowOf(game).getNextStartedActivity();
        assertEquals(StartGameActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("formall", mall.getStringExtra("type"));
        assertEquals("portrait", mall.getStringExtra("screenOrientation"));
        // WebGL 丢失 → 回到前台时重新加载一次
        TestSupport.call(webView, "setWebGlLost", "{\"data\":{}}");
        screen.pause().resume();
        // The second pause and resume must not reload again, so the WebGL-lost flag acts only
        // once.
        screen.pause().resume();
        assertEquals(1, TestSupport.shadow(webView).getReloadInvocations());

        // 开着四个游戏界面: 退出先确认, 确认后全部关闭
        Activity[] screens = {game, open("frog_yy", MiniGameLandscape.class).get(), open("frog_yy", MiniGamePortrait.class).get(),
                open("frog_yy", MiniGamePortrait.class).get()};
        // With four screens open, quitting asks first instead of finishing straight away.
        screens[3].findViewById(R.id.btn_game_panel_quit).performClick();
        assertFalse(screens[3].isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        for (Activity a : screens) {
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void pageDownloadsRunSixAtATime() throws Exception {
        MiniGamePortrait game = open("frog_yy", MiniGamePortrait.class).get();
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            Files.write(new File(folder.getRoot(), "p" + i + ".zip").toPath(), new byte[]{(byte) i});
            urls.add(server.url() + "/p" + i + ".zip");
            TestSupport.call(webView(game), "downloadFile", "{\"data\":{\"url\":\"" + urls.get(i - 1) + "\",\"path\":\"\"},\"_dscbstub\":\"cb\"}");
            // The first six downloads start at once. The seventh waits because no more than six
            // run together.
            assertEquals(i < 7, Downloader.isDownloading(urls.get(i - 1)));
        }
        // With an empty path, each file lands under caches/<appId>/ with its own name.
        TestSupport.waitForDownloads(() -> urls.stream().allMatch(u -> new File(app.getFilesDir(), "caches/frog_yy" + u.substring(u.lastIndexOf('/'))).isFile()));
    }

    private DWebView webView(Activity game) {
        return game.findViewById(R.id.webview);
    }

    /** 游戏连同它的图标 (标题层用 icons/, 抽屉和选项面板用 jzs/), 界面就不去下载图标 */
    private void install(String id, String entry, String html) throws Exception {
        for (String path : new String[]{"icons/" + id + ".png", "jzs/" + id + ".png", "games/" + id + "/" + entry}) {
            File file = new File(app.getFilesDir(), path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), html.getBytes("utf-8"));
        }
    }

    /** 与 GameUtil._runGame 一样: 先设 appId, 再用不带参数的 Intent 打开界面 */
    private <T extends Activity> ActivityController<T> open(String id, Class<T> cls) {
        GameUtil.getInstance().setAppId(id);
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup();
    }

    private static String fetch(String url) throws IOException {
        // Nothing listening on the port surfaces as an IOException, which the h5 test relies on.
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            return new String(in.readAllBytes(), "utf-8");
        }
    }
}
