package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.utils.CountGameTime;
import com.example.littleGame.utils.LocalStorageHelp;

import java.util.List;
import java.util.stream.Collectors;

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

import example.api.GameServer;

// J20: 统计 (TalkingData 事件, 页面日志, H5 游戏的显示/隐藏日志, 每天的游戏时长)
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        HallRulesTest.resetStore();
        server = TestSupport.startServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> events() {
        return ShadowLog.getLogsForTag("TCAgent").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** 服务器收到的 add_userkey_log 的内容 */
    private List<JSONObject> keyLogs() {
        // Server threads add to this list, so reading it is done under its lock.
        synchronized (server.received) {
            // 16 is the length of "add_userkey_log " including the trailing space.
            return server.received.stream().filter(r -> r.startsWith("add_userkey_log "))
                    .map(r -> JSON.parseObject(r.substring(16))).collect(Collectors.toList());
        }
    }

    /** 像 runMiniGame 那样: 先定下当前游戏, 再打开竖屏游戏界面 */
    private ActivityController<MiniGamePortrait> game(String id) {
        // The context and the current game id must be in place before the screen is created, or
        // the game is not known when it starts.
        GameUtil.getInstance().setContext(app);
        GameUtil.getInstance().setAppId(id);
        return Robolectric.buildActivity(MiniGamePortrait.class).setup();
    }

    @Test
    public void hallAndPageEventsReachTalkingData() throws Exception {
        ActivityController<StartGameActivity> hall = Robolectric.buildActivity(StartGameActivity.class).setup();
        // A first start also logs the device brand once.
        assertTrue(events().containsAll(List.of("onEvent 儿歌主进程 / 启动", "onEvent 设备数据 / " + Build.BRAND,
                "onEvent 儿歌主进程 / 应用启动成", "onEvent 儿歌主进程 / 前台")));
        String ret = TestSupport.call(hall.get().dwebView, "ad.add_userlog_erge",
                "{\"data\":{\"content\":\"{\\\"level\\\":3}\",\"evnet_id\":\"儿歌\",\"event_label\":\"播放 完成\"}}");
        assertTrue(ret, ret.contains("\"code\":0"));
        // The space in the label is dropped in the logged event.
        assertTrue(events().contains("onEvent 儿歌 / 播放完成 {\"level\":3}"));
        hall.pause().stop().destroy();
        assertTrue(events().containsAll(List.of("onEvent 儿歌主进程 / 进入后台", "onEvent 儿歌主进程 / 退出应用")));
        // 第二次启动不再是新用户
        ShadowLog.clear();
        Robolectric.buildActivity(StartGameActivity.class).setup().pause().stop().destroy();
        assertTrue(events().contains("onEvent 儿歌主进程 / 启动"));
        // The device event is only sent the first time.
        assertFalse(events().contains("onEvent 设备数据 / " + Build.BRAND));
    }

    @Test
    public void h5ScreenLogsStayTimeAndGameTimeCountsPerDay() throws Exception {
        // 昨天玩过的时长不算在今天
        LocalStorageHelp.getInstance(app, "100000", "100000")
                .setItem("CountData", "{\"gameList2\":{\"2000-01-01\":{\"song_h5yy\":500}}}");
        ActivityController<MiniGamePortrait> game = game("song_h5yy");
        TestSupport.waitFor(() -> keyLogs().size() == 1);
        assertEquals("onshow", keyLogs().get(0).getString("content"));
        // Stay time is measured by the wall clock, so a real sleep is needed.
        Thread.sleep(1200);
        game.pause();
        TestSupport.waitFor(() -> keyLogs().size() == 2);
        JSONObject hide = keyLogs().get(1);
        assertEquals("onhide", hide.getString("content"));
        assertEquals(1, hide.getIntValue("app_type"));
        long stay = hide.getLongValue("stayorleave_second");
        // Milliseconds: at least the 1200 ms slept, with 60 s as an upper bound.
        assertTrue(String.valueOf(stay), stay >= 1200 && stay < 60000);
        // Stored in whole seconds: 1234 ms counts as 1; the 500 from the earlier date is not
        // included.
        assertEquals(stay / 1000, CountGameTime.getInstance().getGameTime("song_h5yy"));
        // 回到游戏: onshow 带着离开的时长
        Thread.sleep(1200);
        game.resume();
        TestSupport.waitFor(() -> keyLogs().size() == 3);
        assertEquals("onshow", keyLogs().get(2).getString("content"));
        // The onshow after coming back carries the time spent away.
        assertTrue(keyLogs().get(2).getLongValue("stayorleave_second") >= 1200);
        game.pause().stop().destroy();
        // Destroying the screen gives a fourth log.
        TestSupport.waitFor(() -> keyLogs().size() == 4);

        // 非 H5 游戏: 不发日志, 时长照记
        server.received.clear();
        // puzzle is expected to be treated as a non-H5 game, so no logs are sent for it.
        ActivityController<MiniGamePortrait> other = game("puzzle");
        Thread.sleep(1100);
        other.pause();
        // 1100 ms of play gives at least 1 second.
        assertTrue(CountGameTime.getInstance().getGameTime("puzzle") >= 1);
        other.stop().destroy();
        // Gives any late log time to arrive before the check that none came.
        Thread.sleep(300);
        assertTrue(keyLogs().isEmpty());
    }
}
