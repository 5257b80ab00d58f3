package com.example.littleGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsanex.txmjmxhc.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.ui.BMatrixDialog;
import com.example.littleGame.ui.FamilyDialog;
import com.example.littleGame.ui.OptionsDialog;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.LocalStorageHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import example.api.GameServer;
import wendu.dsbridge.DWebView;

// J7: 游戏目录与跳转; J8: 收藏、历史、桌面快捷方式
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Served as every icon and compared byte for byte with the downloaded files.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // ImageLoader is process-wide; destroy it so this test sets it up afresh.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        server = TestSupport.startServer(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        // The server serves icons from this folder.
        new File(folder.getRoot(), "icons").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageKeepsListAndNavigates() throws Exception {
        DWebView page = Robolectric.buildActivity(StartGameActivity.class).setup().get().dwebView;
        JSONArray list = games("a:g1", "a:g2", "a:g3", "b:g4", "b:g5", "b:g6");
        call(page, "setNavigateList", new JSONObject().put("datas", list));
        assertEquals(6, new JSONArray((String) call(page, "ls.getItem", new JSONObject().put("key", "NavigateList"))).length());
        // 当前游戏不在推荐里, 先取两个同类
        GameUtil.getInstance().setAppId("g1");
        // The pick is random, so draw ten times.
        for (int i = 0; i < 10; i++) {
            String picked = "";
            for (Map<String, String> map : DataManager.getInstance().getRandomNavigateList(4)) {
                picked += map.get("type") + map.get("id");
            }
            // Two other games of the current game's type come first, then two of the other type.
            assertTrue(picked, picked.matches("(a(g2|g3)){2}(b(g4|g5|g6)){2}"));
        }
        GameUtil.getInstance().setAppId("100000");
        // 有一项没有 type: 整个列表不收
        call(page, "setNavigateList", new JSONObject().put("datas", games("a:g7").put(new JSONObject().put("id", "g8"))));
        assertEquals(6, new JSONArray((String) call(page, "ls.getItem", new JSONObject().put("key", "NavigateList"))).length());
        // So g7 was never added.
        assertNull(DataManager.getInstance().getGameInfo("g7"));

        // 页面给出游戏信息: 同 id 更新, 图标从替身下载
        call(page, "ad.setMinigameList", new JSONObject().put("data", game("a:g1").put("name", "新名字").toString()));
        assertEquals("新名字", DataManager.getInstance().getGameInfo("g1").getName());
        File icon = new File(app.getFilesDir(), "icons/g1.png");
        // The icon downloads in the background.
        TestSupport.waitForDownloads(icon::exists);
        assertArrayEquals(PNG, Files.readAllBytes(icon.toPath()));

        install("g1");
        assertEquals(true, call(page, "isGameExist", new JSONObject().put("gameid", "g1")));
        JSONObject nav = new JSONObject().put("gameid", "g1").put("url", "").put("extraData", "").put("list", list.toString());
        callAsync(page, "navigateTo", nav, "cbNo");
        ((FamilyDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.no).performClick();
        // "No" answers false and removes the callback.
        assertEquals("try{window[\"cbNo\"](false);delete window[\"cbNo\"];}catch(e){}", TestSupport.lastJs(page));
        callAsync(page, "navigateTo", nav, "cbYes");
        ((FamilyDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        assertTrue(TestSupport.lastJs(page).contains("cbYes\"](true)"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MiniGamePortrait.class.getName(), started.getComponent().getClassName());

        DWebView game = (DWebView) Robolectric.buildActivity(MiniGamePortrait.class, started).setup().get().findViewById(R.id.webview);
        assertEquals("file://" + app.getFilesDir() + "/games/g1/test.html", TestSupport.shadow(game).getLastLoadedUrl());
        assertEquals("g1", new JSONObject((String) call(game, "ad.getGameInfo", null)).getString("id"));
        JSONObject first = new JSONObject((String) call(game, "ad.getGameInfoFirstGame", null));
        assertEquals("617 g1", first.getString("aid") + " " + first.getString("id"));

        // 服务器上的版本变了: 游戏目录被清掉
        call(page, "setNavigateList", new JSONObject().put("datas", games("a:g1").put(0, game("a:g1").put("version", "2"))));
        assertEquals(false, call(page, "isGameExist", new JSONObject().put("gameid", "g1")));
        assertFalse(new File(app.getFilesDir(), "games/g1").exists());
    }

    @Test
    public void serverListFillsDrawerAndDailyMatrix() throws Exception {
        // Twelve games, alternating between types "a" and "b".
        for (int i = 0; i < 12; i++) {
            server.addGame(i % 2 == 0 ? "a" : "b", "g" + i, "游戏" + i, "1");
            Files.write(new File(folder.getRoot(), "icons/g" + i + ".png").toPath(), PNG);
        }
        GameUtil.getInstance().setContext(app);
        // With the agreement saved, MainGameActivity does not open the agreement page.
        GameUtil.getInstance().saveUserAgreementStaus();
        // Installed two days ago, matrix last shown a day ago: it is due now.
        setDays(2, 1);
        // 加载动画是无尽的循环: 让帧只随时钟走, 并断开循环 (Robolectric 会给已移除的视图继续放动画)
        ShadowChoreographer.setPaused(true);
        MainGameActivity activity = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        activity.findViewById(R.id.loading_img_effect_ani).getAnimation().setAnimationListener(null);

        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BMatrixDialog);
        Dialog matrix = ShadowDialog.getLatestDialog();
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.matrix_list)).getChildCount());
        GridView grid = matrix.findViewById(R.id.juzhen_grid);
        assertEquals(9, grid.getAdapter().getCount());
        // Without this, the GridView creates no child views to inspect.
        shadowOf(grid).populateItems();
        ImageView icon = grid.getChildAt(0).findViewById(R.id.itme_icon);
        TestSupport.waitFor(() -> icon.getDrawable() != null);

        // 一天一次, 安装当天不弹
        UIHelper.ShowBMatrixDialog(activity);
        // Installed today: not shown, although the flag is a day old.
        setDays(0, 1);
        UIHelper.ShowBMatrixDialog(activity);
        assertSame(matrix, ShadowDialog.getLatestDialog());
    }

    @Test
    public void collectHistoryAndShortcut() throws Exception {
        DWebView page = Robolectric.buildActivity(StartGameActivity.class).setup().get().dwebView;
        JSONArray list = games("a:g1", "a:g2", "b:g3");
        call(page, "setNavigateList", new JSONObject().put("datas", list));
        install("g1");
        install("g2");
        // 大厅页面点一个游戏 (JsApi 建好两秒内的启动会被忽略, 按墙上时钟算)
        Thread.sleep(2100);
        call(page, "ad.setMinigameList", new JSONObject().put("data", game("a:g1").toString()));
        // 先等图标下好, 否则标题层同时再下同一个文件, 两个任务在 FileDownloader 里互相卡住
        TestSupport.waitForDownloads(() -> new File(app.getFilesDir(), "icons/g1.png").exists());
        call(page, "runMiniGame", new JSONObject().put("gameid", "g1"));
        shadowOf(Looper.getMainLooper()).idle();
        MiniGamePortrait game = Robolectric.buildActivity(MiniGamePortrait.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // 抽屉里推荐游戏的图标都下好 (同一图标同时下两次, Downloader 会一直占着名额)
        TestSupport.waitForDownloads(() -> List.of("g1", "g2", "g3").stream().allMatch(id -> new File(app.getFilesDir(), "jzs/" + id + ".png").exists()));

        game.findViewById(R.id.btn_game_panel_more).performClick();
        OptionsDialog options = (OptionsDialog) ShadowDialog.getLatestDialog();
        ImageView collect = options.findViewById(R.id.btn_add_collect);
        collect.performClick();
        // The icon switches to the collected picture.
        assertEquals(R.drawable.collected, shadowOf(collect.getDrawable()).getCreatedFromResId());
        // Each collect is reported once to the server as an add_log line.
        TestSupport.waitFor(() -> collectReports() == 1);
        assertTrue(server.received.toString().contains("\"yy_game_name\":\"g1\""));
        collect.performClick();
        assertEquals(R.drawable.collect, shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertFalse(GameUtil.getInstance().isGameCollect("g1"));

        // 加到桌面: 固定快捷方式, 并收藏; 标题层再点不再上报
        options.findViewById(R.id.btn_add_desktop).performClick();
        assertTrue(GameUtil.getInstance().isGameCollect("g1"));
        TestSupport.waitFor(() -> collectReports() == 2);
        game.findViewById(R.id.collect_add).performClick();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(MiniGamePortrait.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("g1", shortcut.getStringExtra("gameid"));
        assertEquals("100000", shortcut.getStringExtra("userid"));
        // Clicking collect_add on a game that is already collected adds no report.
        assertEquals(2, collectReports());

        // 新进程里点快捷方式: 从大厅进的游戏还没有历史, 游戏界面照样打开, 抽屉的推荐游戏来自存下的列表;
        // 桌面 (launcher3) 已有它的快捷方式, 收藏过的游戏不再显示标题层
        Robolectric.buildContentProvider(Launcher.class).create("com.android.launcher3.settings");
        MiniGamePortrait screen = fromShortcut(shortcut);
        assertEquals(View.GONE, screen.findViewById(R.id.collect_layer).getVisibility());
        DWebView gamePage = screen.findViewById(R.id.webview);
        assertEquals("file://" + app.getFilesDir() + "/games/g1/test.html", TestSupport.shadow(gamePage).getLastLoadedUrl());
        // Three games, taken from the stored list.
        assertEquals(3, ((LinearLayout) screen.findViewById(R.id.matrix_list)).getChildCount());
        // 游戏页面跳转别的游戏, 记入历史
        for (String id : new String[]{"g1", "g2", "g1"}) {
            callAsync(gamePage, "navigateTo", new JSONObject().put("gameid", id).put("url", "").put("extraData", "").put("list", list.toString()), "cb");
            // Confirm each jump.
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        }
        // 再从快捷方式进: 列表按历史重建, 新的在前, 不重复, 然后是存下的列表里的其他游戏
        fromShortcut(shortcut);
        List<String> ids = new ArrayList<>();
        for (GameInfo info : DataManager.getInstance().getGameList()) {
            ids.add(info.getId());
        }
        // History first, newest first: g1, g2, without the repeated g1. Then g3 from the stored
        // list.
        assertEquals(List.of("g1", "g2", "g3"), ids);
    }

    /** 桌面的快捷方式表, 只有 游戏g1 */
    public static class Launcher extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives as long as the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE favorites (title TEXT, iconResource TEXT)");
            db.execSQL("INSERT INTO favorites VALUES ('游戏g1', NULL)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("favorites", columns, where, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    private MiniGamePortrait fromShortcut(Intent shortcut) throws Exception {
        // Resetting the singletons stands in for a new process.
        TestSupport.resetSingletons();
        return Robolectric.buildActivity(MiniGamePortrait.class, shortcut).setup().get();
    }

    private int collectReports() {
        int n = 0;
        // The server adds to this list from its own thread, so read it while holding the list's
        // lock.
        synchronized (server.received) {
            for (String line : server.received) {
                // Only add_log lines are collect reports.
                n += line.startsWith("add_log ") ? 1 : 0;
            }
        }
        return n;
    }

    /** 页面调用 Java, 返回 data */
    private static Object call(DWebView webView, String method, JSONObject data) throws Exception {
        // A null data is sent as a JSON null, not left out.
        return new JSONObject(TestSupport.call(webView, method, new JSONObject().put("data", data == null ? JSONObject.NULL : data).toString())).opt("data");
    }

    private static void callAsync(DWebView webView, String method, JSONObject data, String cb) throws Exception {
        TestSupport.call(webView, method, new JSONObject().put("data", data).put("_dscbstub", cb).toString());
        TestSupport.lastJs(webView);
    }

    /** "type:id" 的游戏, 图标放在替身上 */
    private JSONObject game(String typeId) throws Exception {
        String[] p = typeId.split(":");
        // The icon file is written where the server serves it.
        Files.write(new File(folder.getRoot(), "icons/" + p[1] + ".png").toPath(), PNG);
        return new JSONObject().put("id", p[1]).put("name", "游戏" + p[1]).put("imgurl", server.url() + "/icons/" + p[1] + ".png")
                .put("downUrl", server.url() + "/games/" + p[1] + ".zip").put("version", "1").put("type", p[0]);
    }

    private JSONArray games(String... typeIds) throws Exception {
        JSONArray list = new JSONArray();
        for (String typeId : typeIds) {
            list.put(game(typeId));
        }
        return list;
    }

    /** 已装好的游戏 (下载解压后的样子) */
    private void install(String id) throws Exception {
        File dir = new File(app.getFilesDir(), "games/" + id);
        dir.mkdirs();
        // The game's entry page, as left after downloading and unzipping.
        Files.write(new File(dir, "test.html").toPath(), "<html></html>".getBytes());
        // Version "1" matches the version the game helpers serve, so the game counts as up to
        // date.
        GameUtil.getInstance().setGameVersion(id, "1");
    }

    /** 安装日在 installDaysAgo 天前, 上次弹矩阵在 flagDaysAgo 天前 */
    private void setDays(int installDaysAgo, int flagDaysAgo) {
        LocalStorageHelp storage = LocalStorageHelp.getInstance(app, "100000", "100000");
        // Both values are epoch milliseconds, stored under the keys the app reads.
        storage.setItem("FIRST_OPPEN_TIME_01", String.valueOf(System.currentTimeMillis() - installDaysAgo * DAY));
        storage.setItem("TIME_DAY_FLAG", String.valueOf(System.currentTimeMillis() - flagDaysAgo * DAY));
    }



}
