package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsanex.txmjmxhc.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.utils.LocalStorageHelp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import example.api.GameServer;

// J3: 运行小游戏. LoadingDialog 的光效动画一轮接一轮: 不暂停 Choreographer 时 idleFor 停不下来;
// quit() 移走视图后 Robolectric 仍把动画跑完 (真机上离开窗口的动画被丢掉), 所以 quit() 之后不再空转主线程。
@RunWith(RobolectricTestRunner.class)
public class RunMiniGameTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private Application app;
    private StartGameActivity hall;
    private long hallCreated;

    /** 单例, 存储的静态实例; 暂停 Choreographer (两个测试类共用) */
    static Application reset() throws Exception {
        TestSupport.resetSingletons();
        // Without this, the LoadingDialog glow animation keeps scheduling frames and idleFor never
        // returns (see the class comment).
        ShadowChoreographer.setPaused(true);
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() throws Exception {
        app = reset();
        server = TestSupport.startServer(folder.getRoot());
        hall = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        // Taken after setup(), so it is no earlier than the moment the bridge was created;
        // waitPastGuard measures from here.
        hallCreated = System.currentTimeMillis();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void runMiniGameDownloadsUnzipsAndStartsTheGame() throws Exception {
        zip("frog_yy", "<html>frog</html>");
        catalogue("frog_yy", server.url() + "/games/frog_yy.zip");
        // 30 天前玩过的游戏: 按游戏时间排序后仍在最前 (空间不够时先删它)
        LocalStorageHelp store = LocalStorageHelp.getInstance(app, "100000", "100000");
        // 30L keeps the product in long: 30 * 86400000 = 2,592,000,000 does not fit in an int.
        store.setItem("GAME_PLAY_INFO", "[{\"gameId\":\"old_yy\",\"playTime\":" + (System.currentTimeMillis() - 30L * 86400000) + "}]");
        // Without the wait, the first run() would fall inside the 2 second guard and be ignored.
        waitPastGuard(); // JsApi 创建后 2 秒内的调用被忽略
        run("frog_yy");
        ViewGroup loading = hall.findViewById(R.id.loading_parent);
        assertEquals(1, loading.getChildCount());
        assertEquals("正在下载...", ((TextView) hall.findViewById(R.id.loading_label)).getText().toString());
        ProgressBar bar = hall.findViewById(R.id.pb_main_download);
        run("frog_yy"); // 2 秒内的第二次: 忽略
        // The ignored call must not add a second loading view.
        assertEquals(1, loading.getChildCount());

        assertEquals(MiniGamePortrait.class.getName(), awaitGame().getComponent().getClassName());
        assertEquals(0, loading.getChildCount());
        // The bar holds an int, so the last float is truncated: 99.7 would show as 99.
        assertEquals((int) progressSent(), bar.getProgress()); // 进度条停在最后一个进度
        assertNull(shadowOf(hall).getNextStartedActivity());
        assertTrue(new File(app.getFilesDir(), "games/frog_yy/test.html").isFile());
        // The temporary download folder is removed once the package is unzipped.
        assertFalse(new File(app.getFilesDir(), "caches/frog_yy").exists());
        assertEquals("4", GameUtil.getInstance().getGameVersion("frog_yy"));
        assertEquals("1", store.getItem("GAME_PLAY_COUNT"));
        String info = store.getItem("GAME_PLAY_INFO");
        // Entries are ordered by play time, oldest first, so old_yy stays ahead of frog_yy.
        assertTrue(info, info.contains("\"gameId\":\"frog_yy\"") && info.indexOf("old_yy") < info.indexOf("frog_yy"));
    }

    @Test
    public void downloadGameFileNotFoundLandscapeAndAssetPackage() throws Exception {
        zip("lion_yy", "<html><!-- landscape --></html>");
        catalogue("lion_yy", server.url() + "/games/lion_yy.zip");
        downloadGameFile("ghost_yy"); // 不在 CDN 上
        // A failed download is only visible as this toast, so the wait polls for it.
        TestSupport.waitForDownloads(() -> "安装包下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading layer stays up and no game screen starts.
        assertEquals(View.VISIBLE, hall.findViewById(R.id.loading_layer).getVisibility());
        assertNull(shadowOf(hall).getNextStartedActivity());
        assertFalse(new File(app.getFilesDir(), "games/ghost_yy/test.html").exists());

        downloadGameFile("lion_yy");
        assertEquals(MiniGameLandscape.class.getName(), awaitGame().getComponent().getClassName());
        progressSent();
        assertEquals("4", GameUtil.getInstance().getGameVersion("lion_yy"));

        // assets 里的包: 不下载, 直接解压启动
        catalogue("puddle_jumper_yy", "https://cdn.games.example/puddle_jumper_yy.zip");
        waitPastGuard();
        run("puddle_jumper_yy");
        // No download is involved, so the start is already recorded when run() returns; no waiting
        // is needed.
        assertEquals(MiniGameLandscape.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(app.getFilesDir(), "games/puddle_jumper_yy/test.html").isFile());
        assertEquals("4", GameUtil.getInstance().getGameVersion("puddle_jumper_yy"));
        // Only the two games that actually started are counted; the failed ghost_yy is not.
        assertEquals("2", LocalStorageHelp.getInstance(app, "100000", "100000").getItem("GAME_PLAY_COUNT"));
    }

    /** Downloader 交给 LoadingDialog 的进度 (它也记进日志) 都是 0..100 的百分数, 至少一个大于 0; 返回最后一个 */
    private static float progressSent() {
        List<String> progress = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Downloader")) {
            if (item.msg.startsWith("progress: ")) {
                progress.add(item.msg.substring("progress: ".length()));
            }
        }
        // Fails when no progress was logged or none of it moved past 0.
        return TestSupport.assertPercents(progress);
    }

    /** 大厅页面先告诉 Java 游戏列表 */
    private void catalogue(String id, String url) throws Exception {
        TestSupport.call(hall.dwebView, "setNavigateList", "{\"data\":{\"datas\":[{\"id\":\"" + id + "\",\"name\":\"" + id
                + "\",\"imgurl\":\"\",\"downUrl\":\"" + url + "\",\"version\":\"4\",\"type\":\"1\"}]}}");
    }

    private void run(String id) throws Exception {
        TestSupport.call(hall.dwebView, "runMiniGame", "{\"data\":{\"gameid\":\"" + id + "\"}}");
    }

    private void downloadGameFile(String id) throws Exception {
        TestSupport.call(hall.dwebView, "downloadGameFile", "{\"data\":{\"gameid\":\"" + id + "\",\"url\":\"" + server.url()
                + "/games/" + id + ".zip\",\"path\":\"\"}}");
    }

    private void waitPastGuard() throws InterruptedException {
        // 2100 ms is the 2 s guard plus 100 ms of margin; max(0, ...) avoids a negative sleep,
        // which Thread.sleep rejects.
        Thread.sleep(Math.max(0, hallCreated + 2100 - System.currentTimeMillis()));
    }

    private Intent awaitGame() throws InterruptedException {
        Intent[] started = new Intent[1];
        TestSupport.waitForDownloads(() -> (started[0] = shadowOf(hall).getNextStartedActivity()) != null);
        return started[0];
    }


    private void zip(String id, String testHtml) throws Exception {
        File file = new File(folder.getRoot(), "games/" + id + ".zip");
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("test.html"));
            out.write(testHtml.getBytes("utf-8"));
            // 3 MB 压不小的资源: 下载分多次读到, 途中有进度
            byte[] res = new byte[3 * 1024 * 1024];
            // Random bytes hardly compress, so the zip stays about 3 MB; the fixed seed makes
            // every run produce the same file.
            new Random(1).nextBytes(res);
            out.putNextEntry(new ZipEntry("res.bin"));
            out.write(res);
        }
    }
}
