package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.calsanex.txmjmxhc.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import example.api.GameServer;

// J1: 启动与大厅
@RunWith(RobolectricTestRunner.class)
public class HallStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Clear the singletons first so login state and the push token from an earlier test cannot
        // satisfy this test's waits.
        TestSupport.resetSingletons();
        server = TestSupport.startServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherStartsTheHall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(StartGameActivity.class, launcher);
        // Makes the server's login reply report a non-online build, so isOnlineVersion is expected
        // to be false further down.
        server.isShow = false;

        // Only create() runs here, because the splash timer runs on real time and the splash must
        // still be visible when it is checked.
        ActivityController<StartGameActivity> controller = Robolectric.buildActivity(StartGameActivity.class, launch).create();
        StartGameActivity hall = controller.get();
        // 启动图的计时器按真实时间走: 在 onCreate 之后立刻看
        assertEquals(View.VISIBLE, hall.findViewById(R.id.log).getVisibility());
        controller.start().postCreate(null).resume().visible();

        assertEquals("file:///android_asset/index.html", TestSupport.shadow(hall.dwebView).getLastLoadedUrl());
        // Every bridge method must answer with code 0. They all get the same payload.
        for (String method : new String[]{"getPushToken", "ls.getLength", "ad.get_android_info", "se.EndService"}) {
            assertTrue(method, TestSupport.call(hall.dwebView, method, "{\"data\":{\"isHasOpenId\":\"0\"}}").contains("\"code\":0"));
        }
        // 推送 token 到 DataManager, 服务器的登录回复设置 is_show
        TestSupport.waitFor(() -> !DataManager.getInstance().getPushToken().isEmpty() && DataManager.getInstance().isAndroidLogin());
        assertFalse(GameUtil.getInstance().isOnlineVersion());
        // 两秒后隐藏启动图
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> hall.findViewById(R.id.log).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void otherProcessGetsItsOwnWebViewDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageName() + ":push";
        // Lists the current pid under "<package>:push", so the new application sees itself running
        // in a process other than the main one.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null)));
        MyApplication other = new MyApplication();
        // Application.attach is hidden, so it is called by reflection to give the new instance a
        // base context before onCreate.
        ReflectionHelpers.callInstanceMethod(Application.class, other, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
        other.onCreate();
        Class<?> factory = Class.forName("android.webkit.WebViewFactory");
        assertEquals(name, ReflectionHelpers.getStaticField(factory, "sDataDirectorySuffix"));
        // The static suffix is cleared so it does not carry into later tests.
        ReflectionHelpers.setStaticField(factory, "sDataDirectorySuffix", null);
    }
}
