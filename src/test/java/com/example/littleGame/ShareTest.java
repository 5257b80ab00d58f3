package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calsanex.txmjmxhc.R;
import com.example.littleGame.game.GameConst;
import com.example.littleGame.game.GameUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import example.api.GameServer;
import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

// J12: 分享 (页面的 share, 游戏界面更多面板的分享)
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.startServer(folder.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // The board click is static; clearing it keeps the next test's share board from being
        // clicked automatically.
        ShareAction.setTestBoardClick(null);
        server.stop();
    }


    @Test
    public void pageShareBoardDismissedAnswersFalse() throws Exception {
        StartGameActivity hall = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        DWebView web = hall.dwebView;
        // The call is accepted at once with code 0; the share result comes back later as JS to the
        // cbShare callback.
        String ret = TestSupport.call(web, "share", "{\"data\":{\"title\":\"T\",\"text\":\"C\",\"imgUrl\":\"http://i/p.png\"},\"_dscbstub\":\"cbShare\"}");
        assertTrue(ret, ret.contains("\"code\":0"));
        String js = TestSupport.lastJs(web);
        // With no board click set, the board is dismissed and the page gets false.
        assertTrue(js, js.contains("window[\"cbShare\"](false)"));
        // 面板上选了平台: 只由分享的结果回答一次
        List<Boolean> answers = new ArrayList<>();
        // SHARE_MEDIA.WEIXIN is picked on the board, so the answer comes from the share attempt.
        ShareAction.setTestBoardClick(SHARE_MEDIA.WEIXIN);
        hall.openShareBoard("T", "C", "http://i/p.png", new CompletionHandler<Boolean>() {
            public void complete(Boolean v) { answers.add(v); }
            public void complete() { }
            public void setProgressData(Boolean v) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one answer, false: picking a platform must not also send a dismissed answer.
        assertEquals("[false]", answers.toString());
    }

    @Test
    public void optionsDialogSharesDefaultTextsAndIcon() throws Exception {
        // 大厅运行游戏 g1 (GameUtil._runGame 不带附加数据启动游戏界面)
        Robolectric.buildActivity(StartGameActivity.class).setup();
        // The current game must be set before the game screen is created.
        GameUtil.getInstance().setAppId("g1");
        MiniGamePortrait game = Robolectric.buildActivity(MiniGamePortrait.class).setup().get();
        // 更多 → 分享, 面板上点微信: 分享失败 (没有微信)
        ShareAction.setTestBoardClick(SHARE_MEDIA.WEIXIN);
        game.findViewById(R.id.btn_game_panel_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareAction");
        assertEquals(1, shared.size());
        // The log line reads "share WEIXIN: <title> | <content> | <icon>"; the regex escapes the
        // pipe, which would otherwise mean alternation.
        String[] parts = shared.get(0).msg.substring("share WEIXIN: ".length()).split(" \\| ");
        // The title is one of SHARE_TILES; its index picks the matching entry in SHARE_CONTENTS.
        int idx = Arrays.asList(GameConst.SHARE_TILES).indexOf(parts[0]);
        assertTrue(shared.get(0).msg, idx >= 0);
        assertEquals(GameConst.SHARE_CONTENTS[idx], parts[1]);
        assertEquals(GameUtil.getInstance().getIconPath(), parts[2]);
        // The exact platform name and text are checked.
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
    }
}
