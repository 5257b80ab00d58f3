package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calsanex.txmjmxhc.R;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.LocalStorageHelp;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.lang.reflect.Field;

import example.api.GameServer;
import wendu.dsbridge.DWebView;

// J18: 自带游戏 (MainGameActivity)
@RunWith(RobolectricTestRunner.class)
public class MainGameTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Drop the LocalStorageHelp singleton so store() opens one bound to this test's files.
        Field storage = LocalStorageHelp.class.getDeclaredField("_instance");
        storage.setAccessible(true);
        storage.set(null, null);
        server = TestSupport.startServer(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        // 加载界面的循环动画: 按真机的方式只在绘制时推进 (Robolectric 默认连已移除的 view 也推进)
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void tearDown() {
        server.stop();
        // Restore the global default so other test classes keep Robolectric's usual animation
        // behaviour.
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void agreementFirstThenTheBundledGameInstallsAndLoads() throws Exception {
        server.addGame("1", "g1", "G1", "1");
        // No agreement is stored yet, so the first thing started is the agreement screen, and the
        // game is not installed before it is accepted.
        ActivityController<MainGameActivity> controller = Robolectric.buildActivity(MainGameActivity.class).setup();
        MainGameActivity main = controller.get();
        Intent agreement = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PermissionActivityLand.class.getName(), agreement.getComponent().getClassName());
        assertFalse(new File(app.getFilesDir(), "games/puddle_jumper_yy").exists());

        // Accepting the agreement is what triggers the install and the page load.
        shadowOf(main).receiveResult(agreement, Activity.RESULT_OK, null);
        DWebView webView = loaded(main);
        assertEquals("file://" + app.getFilesDir() + "/games/puddle_jumper_yy/test.html", TestSupport.shadow(webView).getLastLoadedUrl());
        assertTrue(new File(app.getFilesDir(), "games/puddle_jumper_yy/test.html").isFile());
        // 线上包且 dc_pb_store_and_juzhen 为 0: 抽屉矩阵
        TestSupport.waitFor(() -> main.findViewById(R.id.matrix_parent) != null);

        // 新的一天: 下载提示, 按钮经 goToMarket 开始下载
        View tips = main.findViewById(R.id.dowloadErgeTips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        main.findViewById(R.id.download_btn).performClick();
        // Run the posted work so the tips are hidden and the toast is shown before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());

        // 回到大厅
        main.findViewById(R.id.btn_game_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartGameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // webgl 丢失 -> 回到前台时重新加载
        TestSupport.call(webView, "setWebGlLost", "{\"data\":{}}");
        // A pause and resume stands in for returning to the foreground. It must cause exactly one
        // reload.
        controller.pause().resume();
        assertEquals(1, TestSupport.shadow(webView).getReloadInvocations());
    }

    @Test
    public void installOnlyWhenTheMd5ChangesAndServerFlags() throws Exception {
        // The agreement is already accepted, so the loop below drains every started activity and
        // none may be the agreement screen.
        store().setItem("UserAgreementStaus", "1");
        server.dynamicCfg.put("dc_pb_store_and_juzhen", 1);
        // "1" makes the new-day download prompt due. The dc_pb_store_and_juzhen flag of 1 must
        // still suppress it.
        store().setItem("TIME_DAY_FLAG", "1");
        MainGameActivity main = start();
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains("PermissionActivityLand"));
        }
        loaded(main);
        // dc_pb_store_and_juzhen 为 1: 没有矩阵, 新的一天也不提示下载
        assertEquals(View.GONE, main.findViewById(R.id.dowloadErgeTips).getVisibility());
        // 非线上包: 没有矩阵
        server.isShow = false;
        server.dynamicCfg.clear();
        loaded(start());

        // md5 未变: 不重新安装; md5 变了: 重新安装
        File marker = new File(app.getFilesDir(), "games/puddle_jumper_yy/marker");
        // The marker lives inside the installed game directory. It disappears only if a reinstall
        // replaces that directory.
        assertTrue(marker.createNewFile());
        loaded(start());
        assertTrue(marker.exists());
        // A stored md5 that differs from the bundled one forces the next start to reinstall.
        store().setItem("firstGameMd5", "old");
        loaded(start());
        assertFalse(marker.exists());
        // None of these starts may have requested the full game list.
        for (String request : server.received) {
            assertFalse(request, request.startsWith("get_all_yy_games"));
        }

        // 服务器不在: 游戏照样加载, 没有回大厅按钮; 新的一天的下载提示没有下载链接 (J21 goToMarket)
        server.stop();
        store().setItem("TIME_DAY_FLAG", "1");
        main = start();
        loaded(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_game_home).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dowloadErgeTips).getVisibility());
        main.findViewById(R.id.download_btn).performClick();
        assertEquals("错误:下载链接为空！", ShadowToast.getTextOfLatestToast());
    }

    private LocalStorageHelp store() {
        // Both ids are 100000, the app's own store, which holds the agreement, md5 and day flags.
        return LocalStorageHelp.getInstance(app, "100000", "100000");
    }

    private MainGameActivity start() throws Exception {
        // Each start resets the singletons as a fresh launch would, while files and the store stay
        // on disk.
        TestSupport.resetSingletons();
        return Robolectric.buildActivity(MainGameActivity.class).setup().get();
    }

    private static DWebView loaded(MainGameActivity main) throws InterruptedException {
        DWebView webView = main.findViewById(R.id.webview);
        // The load is asynchronous, so poll until the web view has recorded a URL.
        TestSupport.waitFor(() -> TestSupport.shadow(webView).getLastLoadedUrl() != null);
        // The home button is checked only when the login succeeded.
        if (DataManager.getInstance().isAndroidLogin()) {
            assertEquals(View.VISIBLE, main.findViewById(R.id.btn_game_home).getVisibility());
        }
        return webView;
    }
}
