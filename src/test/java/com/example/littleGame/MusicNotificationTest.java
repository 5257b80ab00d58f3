package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanex.txmjmxhc.R;
import com.example.littleGame.service.MusicService;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import example.api.GameServer;

// J17: 音乐通知栏 (se.StartService / SendSongsName / SendPlayStatus / EndService)
@RunWith(RobolectricTestRunner.class)
public class MusicNotificationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private Application app;
    private ActivityController<StartGameActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.startServer(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(StartGameActivity.class).setup();
        // Drain the services started while the hall was set up, so start() sees only the one
        // started by StartService.
        while (shadowOf(app).getNextStartedService() != null) { }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsReachThePage() throws Exception {
        // The server serves the temporary folder root, so this 4x4 PNG is reachable as /cover.png.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "cover.png"));
        MusicService service = start();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        se("SendSongsName", "{\"name\":\"小星星\",\"pic\":\"" + server.url() + "/cover.png\"}");
        se("SendPlayStatus", "{\"state\":true}");
        // The cover is fetched in the background. Wait until the notification view holds a bitmap.
        TestSupport.waitFor(() -> ((ImageView) notification().findViewById(R.id.music_cover)).getDrawable() instanceof BitmapDrawable);
        View view = notification();
        assertEquals("小星星", ((TextView) view.findViewById(R.id.music_name)).getText().toString());
        // A play state of true shows the pause icon.
        assertEquals(R.drawable.music_pause, shadowOf(((ImageView) view.findViewById(R.id.music_play)).getDrawable()).getCreatedFromResId());

        // 通知栏按钮 -> 大厅 -> 页面; 上一首/下一首也告诉服务
        assertTrue(press(R.id.music_pre).contains("\"method\":\"servicesPre\""));
        // Previous is sent to the service as user action 0 and next as 2.
        assertEquals(0, lastUserAction());
        assertTrue(press(R.id.music_play).contains("\"method\":\"servicesPlayOrPause\""));
        assertTrue(press(R.id.music_next).contains("\"method\":\"servicesNext\""));
        assertEquals(2, lastUserAction());

        se("EndService", "{}");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(nm()).getAllNotifications().isEmpty());
    }

    @Test
    public void nothingBeforeStartAndOneCallPerPressAfterARestart() throws Exception {
        // StartService 之前的发送被忽略
        se("SendSongsName", "{\"name\":\"a\",\"pic\":\"\"}");
        se("SendPlayStatus", "{\"state\":true}");
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(sent.getAction(), sent.getAction().startsWith("com.example.littleGame.music."));
        }
        assertNull(shadowOf(app).getNextStartedService());

        MusicService first = start();
        se("EndService", "{}");
        assertTrue(shadowOf(first).isStoppedBySelf());
        // 结束后按钮不再到页面
        String before = TestSupport.lastJs(controller.get().dwebView);
        // Imitates a notification button broadcast arriving after EndService. The page must
        // receive no new JS.
        app.sendBroadcast(new Intent(MusicService.MAIN_UPDATE_UI + "3").putExtra(MusicService.UPDATE_ACTION, 2));
        assertEquals(before, TestSupport.lastJs(controller.get().dwebView));

        // 重新开始后, 每次按钮只到页面一次
        MusicService second = start();
        se("SendSongsName", "{\"name\":\"b\",\"pic\":\"\"}");
        int id = callbackId(press(R.id.music_play));
        // Consecutive callback ids prove each press reaches the page once. A receiver left over
        // from the first run would add an extra call in between.
        assertEquals(id + 1, callbackId(press(R.id.music_next)));

        // 大厅销毁时服务结束, 按钮的接收器随之注销
        controller.pause().stop().destroy();
        TestSupport.lastJs(controller.get().dwebView);
        assertTrue(shadowOf(second).isStoppedBySelf());
        // Destroying the hall must unregister every MusicReceiver, not only stop the service.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver instanceof StartGameActivity.MusicReceiver));
    }

    private MusicService start() throws Exception {
        se("StartService", "{}");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1.
        return Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1).get();
    }

    private void se(String method, String data) throws Exception {
        TestSupport.call(controller.get().dwebView, "se." + method, "{\"data\":" + data + "}");
        TestSupport.lastJs(controller.get().dwebView);
    }

    private NotificationManager nm() {
        return app.getSystemService(NotificationManager.class);
    }

    private View notification() {
        // The first notification's RemoteViews are inflated into a throwaway parent so their views
        // can be inspected.
        return shadowOf(nm()).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
    }

    private String press(int button) {
        notification().findViewById(button).performClick();
        return TestSupport.lastJs(controller.get().dwebView);
    }

    private int lastUserAction() {
        int action = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The last matching broadcast wins. The result is -1 if none was sent.
            if (MusicService.ACTION.equals(sent.getAction())) {
                action = sent.getIntExtra(MusicService.KEY_USR_ACTION, -1);
            }
        }
        return action;
    }

    private static int callbackId(String js) {
        Matcher m = Pattern.compile("\"callbackId\":(\\d+)").matcher(js);
        // Fails with the JS text when the reply carries no callback id.
        assertTrue(js, m.find());
        return Integer.parseInt(m.group(1));
    }
}
