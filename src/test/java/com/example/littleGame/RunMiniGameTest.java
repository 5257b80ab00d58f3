package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsanex.txmjmxhc.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.utils.LocalStorageHelp;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.shadows.ShadowToast;

import example.api.GameServer;

// J3: 运行小游戏 (runMiniGame / downloadGameFile)
// LoadingDialog 的光效动画每 800ms 一轮地重新开始: 不暂停 Choreographer 时 Robolectric 在一帧里推进时钟, idleFor 就停不下来;
// 加载界面被 quit() 移走后, Robolectric 还会让离开窗口的动画跑完 (真机上离开窗口的动画直接丢掉), 下一轮找不到视图。
// 所以这里暂停 Choreographer, 并且在 quit() 之后不再长时间空转主线程。
@RunWith(RobolectricTestRunner.class)
public class RunMiniGameTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private Application app;
    private StartGameActivity hall;
    private long hallCreated;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Field storage = LocalStorageHelp.class.getDeclaredField("_instance");
        storage.setAccessible(true);
        storage.set(null, null);
        ShadowChoreographer.setPaused(true);
        server = TestSupport.startServer(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        hall = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        hallCreated = System.currentTimeMillis();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void runMiniGameDownloadsUnzipsAndStartsTheGame() throws Exception {
        zip("frog_yy", "<html><body>frog</body></html>");
        catalogue("frog_yy", server.url() + "/games/frog_yy.zip");
        // JsApi 创建后 2 秒内的调用被忽略
        waitPastGuard(hallCreated);

        run("frog_yy");
        ViewGroup loadingParent = hall.findViewById(R.id.loading_parent);
        assertEquals(1, loadingParent.getChildCount());
        assertEquals("正在下载...", ((TextView) hall.findViewById(R.id.loading_label)).getText().toString());
        run("frog_yy"); // 2 秒内的第二次: 忽略
        assertEquals(1, loadingParent.getChildCount());

        Intent game = awaitGame();
        assertEquals(MiniGamePortrait.class.getName(), game.getComponent().getClassName());
        assertEquals(0, loadingParent.getChildCount());
        assertNull(shadowOf(hall).getNextStartedActivity());
        assertTrue(new File(app.getFilesDir(), "games/frog_yy/test.html").isFile());
        assertFalse(new File(app.getFilesDir(), "caches/frog_yy").exists());
        assertEquals("4", GameUtil.getInstance().getGameVersion("frog_yy"));
        LocalStorageHelp store = LocalStorageHelp.getInstance(app, "100000", "100000");
        assertEquals("1", store.getItem("GAME_PLAY_COUNT"));
        assertTrue(store.getItem("GAME_PLAY_INFO").contains("\"gameId\":\"frog_yy\""));
    }

    @Test
    public void downloadGameFileNotFoundAndAssetPackage() throws Exception {
        zip("lion_yy", "<html><!-- landscape --></html>");
        catalogue("lion_yy", server.url() + "/games/lion_yy.zip");
        // 页面自己下载: 包不在 CDN 上 → 提示, 不启动
        downloadGameFile("ghost_yy", server.url() + "/games/ghost_yy.zip");
        awaitService();
        TestSupport.waitFor(() -> "安装包下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, hall.findViewById(R.id.loading_layer).getVisibility());
        assertNull(shadowOf(hall).getNextStartedActivity());
        assertFalse(new File(app.getFilesDir(), "games/ghost_yy/test.html").exists());

        // 入口里有 landscape → 横屏界面
        downloadGameFile("lion_yy", server.url() + "/games/lion_yy.zip");
        assertEquals(MiniGameLandscape.class.getName(), awaitGame().getComponent().getClassName());
        assertEquals("4", GameUtil.getInstance().getGameVersion("lion_yy"));

        // assets 里带着的包: 不下载, 直接解压启动
        catalogue("puddle_jumper_yy", "https://cdn.games.example/puddle_jumper_yy.zip");
        waitPastGuard(hallCreated);
        run("puddle_jumper_yy");
        assertEquals(MiniGameLandscape.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(app.getFilesDir(), "games/puddle_jumper_yy/test.html").isFile());
        assertEquals("4", GameUtil.getInstance().getGameVersion("puddle_jumper_yy"));
        assertEquals("2", LocalStorageHelp.getInstance(app, "100000", "100000").getItem("GAME_PLAY_COUNT"));
    }

    /** 页面先告诉 Java 游戏列表 (大厅页面的 setNavigateList) */
    private void catalogue(String id, String url) throws Exception {
        TestSupport.call(hall.dwebView, "setNavigateList", "{\"data\":{\"datas\":[{\"id\":\"" + id + "\",\"name\":\"" + id
                + "\",\"imgurl\":\"\",\"downUrl\":\"" + url + "\",\"version\":\"4\",\"type\":\"1\"}]}}");
    }

    private void run(String id) throws Exception {
        TestSupport.call(hall.dwebView, "runMiniGame", "{\"data\":{\"gameid\":\"" + id + "\"}}");
    }

    private void downloadGameFile(String id, String url) throws Exception {
        TestSupport.call(hall.dwebView, "downloadGameFile", "{\"data\":{\"gameid\":\"" + id + "\",\"url\":\"" + url + "\",\"path\":\"\"}}");
    }

    private void waitPastGuard(long since) throws InterruptedException {
        long left = since + 2100 - System.currentTimeMillis();
        if (left > 0) {
            Thread.sleep(left);
        }
    }

    /** 主机的部分: FileDownloader 的服务 (同一个沙盒里之前的测试可能已经连上) */
    private void awaitService() throws InterruptedException {
        TestSupport.waitFor(() -> FileDownloader.getImpl().isServiceConnected() || shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
        }
    }

    private Intent awaitGame() throws InterruptedException {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            awaitService();
        }
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(hall).getNextStartedActivity()) != null);
        return started[0];
    }

    private void zip(String id, String testHtml) throws Exception {
        File file = new File(folder.getRoot(), "games/" + id + ".zip");
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("test.html"));
            out.write(testHtml.getBytes("utf-8"));
        }
    }
}
