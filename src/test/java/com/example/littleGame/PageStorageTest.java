package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;

import java.io.File;
import java.lang.reflect.Field;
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

import example.api.GameServer;
import wendu.dsbridge.DWebView;

// J6: 页面的 localStorage (ls 命名空间)
@RunWith(RobolectricTestRunner.class)
public class PageStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private DWebView web;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Close and drop the storage singleton too, so every test opens the store fresh.
        PageFileSystemTest.resetStorage();
        server = TestSupport.startServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String ls(String method, String data) throws Exception {
        String ret = TestSupport.call(web, "ls." + method, "{\"data\":" + data + "}");
        assertTrue(ret, ret.startsWith("{\"code\":0,\"data\":"));
        // Strips the 17-character prefix {"code":0,"data": and the closing brace.
        return ret.substring(17, ret.length() - 1);
    }

    private void startHall() {
        web = Robolectric.buildActivity(StartGameActivity.class).setup().get().dwebView;
    }

    /** 游戏界面, 如大厅或快捷方式打开它那样带上 gameid 和 userid */
    private ActivityController<MiniGamePortrait> startGame(String gameid, String userid) throws Exception {
        List<GameInfo> list = new ArrayList<>();
        // The game list is filled first, as the hall would have done, so the activity starts with
        // a known game.
        list.add(new GameInfo(gameid, gameid, "", "", "1"));
        DataManager.getInstance().setGameList(list);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, MiniGamePortrait.class).putExtra("gameid", gameid).putExtra("userid", userid);
        ActivityController<MiniGamePortrait> game = Robolectric.buildActivity(MiniGamePortrait.class, intent).setup();
        // dwebView is private in MiniGamePortrait, so it is read by reflection.
        Field field = MiniGamePortrait.class.getDeclaredField("dwebView");
        field.setAccessible(true);
        web = (DWebView) field.get(game.get());
        return game;
    }

    @Test
    public void hallPageStoresItems() throws Exception {
        startHall();
        ls("setItem", "{\"key\":\"a\",\"value\":\"1\"}");
        assertEquals("\"1\"", ls("getItem", "{\"key\":\"a\"}"));
        ls("setItem", "{\"key\":\"a\",\"value\":\"2\"}");
        assertEquals("\"2\"", ls("getItem", "{\"key\":\"a\"}"));
        ls("removeItem", "{\"key\":\"a\"}");
        assertEquals("null", ls("getItem", "{\"key\":\"a\"}"));
    }

    @Test
    public void hallSharesTheAppsOwnStoreAndKeysRunInOrder() throws Exception {
        startHall();
        // 大厅页面用的是应用自己的 100000 库: 首次打开时间和登录回复的动态配置已在里面
        TestSupport.waitFor(() -> DataManager.getInstance().isAndroidLogin());
        assertEquals("2", ls("getLength", "{}"));
        // key(n) follows insertion order.
        assertEquals("\"FIRST_OPPEN_TIME_01\"", ls("key", "{\"key\":0}"));
        assertEquals("\"cacheLoginData\"", ls("key", "{\"key\":1}"));
        ls("setItem", "{\"key\":\"z\",\"value\":\"1\"}");
        assertEquals("3", ls("getLength", "{}"));
        assertEquals("\"z\"", ls("key", "{\"key\":2}"));
        // Indexes outside 0..length-1 give null, negative ones included.
        assertEquals("null", ls("key", "{\"key\":3}"));
        assertEquals("null", ls("key", "{\"key\":-1}"));
        ls("clear", "{}");
        assertEquals("0", ls("getLength", "{}"));
        assertEquals("null", ls("key", "{\"key\":0}"));
    }

    @Test
    public void keptPerGameAndUserAndAfterRestart() throws Exception {
        ActivityController<MiniGamePortrait> game = startGame("g1", "u1");
        ls("setItem", "{\"key\":\"k\",\"value\":\"g1u1\"}");
        game.pause().stop().destroy();
        game = startGame("g2", "u1");
        // A different game with the same user gets a separate store.
        assertEquals("null", ls("getItem", "{\"key\":\"k\"}"));
        game.pause().stop().destroy();
        game = startGame("g1", "u2");
        // The same game with a different user starts empty.
        assertEquals("0", ls("getLength", "{}"));
        ls("setItem", "{\"key\":\"k\",\"value\":\"g1u2\"}");
        assertEquals("\"g1u2\"", ls("getItem", "{\"key\":\"k\"}"));
        game.pause().stop().destroy();
        // 重启: 新的界面, 单例清空
        TestSupport.resetSingletons();
        PageFileSystemTest.resetStorage();
        startGame("g1", "u1");
        assertEquals("\"g1u1\"", ls("getItem", "{\"key\":\"k\"}"));
        // The length is 1 because u2's key lives in a different store.
        assertEquals("1", ls("getLength", "{}"));
        // Each game's store is a file under store/<game>.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "store/g1/jsb.sqlite").isFile());
    }
}
