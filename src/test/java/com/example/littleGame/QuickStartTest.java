package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.anythink.core.api.ATSDK;
import com.calsanex.libs.ads.SplashAdActivity;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.txmjmxhc.R;
import com.example.littleGame.game.GameUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// J19: 测试启动页 (QuickStartGameActivity)
@RunWith(RobolectricTestRunner.class)
public class QuickStartTest {
    private Application app;
    private File zips;

    @Before
    public void setUp() throws Exception {
        // TestCommon keeps a static instance of its own that resetSingletons does not clear, so it
        // is nulled here by reflection.
        TestSupport.resetSingletons();
        Field instance = Class.forName("com.example.littleGame.tester.TestCommon").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // QuickStartGameActivity lists the .zip files found in this directory; zip() writes its
        // packages here.
        zips = app.getExternalFilesDir("littleGame");
        // The flag is static and would leak into later tests, so tearDown switches it back off.
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void tearDown() {
        // These debug switches are static; resetting them keeps later tests on normal ad
        // behaviour.
        ATSDK.setTestNoFill(false);
        AdErrorToast.setToastDebug(false);
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void listsTheZipsAndRunsOne() throws Exception {
        zip("b_game", "<html>portrait</html>");
        zip("a_game", "<html>landscape</html>");
        // A file without the .zip suffix must not show up, so the list holds 2 rows, not 3.
        assertTrue(new File(zips, "notes.txt").createNewFile());
        QuickStartGameActivity qa = Robolectric.buildActivity(QuickStartGameActivity.class).setup().get();
        ListView list = qa.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are sorted by name: a_game comes first even though it was written second.
        assertEquals("a_game.zip", list.getAdapter().getItem(0));

        // With no fill the splash ad fails to load, which is what makes the error toast checked
        // below appear.
        ATSDK.setTestNoFill(true);
        // Row 1 is b_game.
        press(list, 1);
        // The package is unzipped into files/games/<id>.
        assertTrue(new File(app.getFilesDir(), "games/b_game/test.html").isFile());
        Intent game = shadowOf(qa).getNextStartedActivity();
        assertEquals(MiniGamePortrait.class.getName(), game.getComponent().getClassName());

        // 调试模式: 开屏不看天数; 广告调试: 加载失败弹出提示
        MiniGamePortrait screen = Robolectric.buildActivity(MiniGamePortrait.class, game).setup().get();
        // The start of the splash screen is posted, so the main looper has to run before it can be
        // seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashAdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("错误描述"));
    }

    @Test
    public void clearCacheEmptiesGamesCachesAndUsers() throws Exception {
        zip("b_game", "<html></html>");
        zip("gone", "<html></html>");
        QuickStartGameActivity qa = Robolectric.buildActivity(QuickStartGameActivity.class).setup().get();
        ListView list = qa.findViewById(R.id.listview);
        // 列出后被删掉的包: 提示错误, 不启动游戏
        assertTrue(new File(zips, "gone.zip").delete());
        // Drains every start recorded so far, so the assertNull below only sees what this press
        // starts.
        while (shadowOf(qa).getNextStartedActivity() != null) { }
        // Row 1 is gone.zip (b_game sorts first).
        press(list, 1);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("gone.zip"));
        assertNull(shadowOf(qa).getNextStartedActivity());

        press(list, 0);
        File cache = new File(GameUtil.getInstance().parseRealPath("wx://cache/a.txt"));
        File user = new File(GameUtil.getInstance().parseRealPath("wx://user/b.txt"));
        // mkdirs() returns false for a directory that already exists, so this also requires the
        // directories to be new.
        assertTrue(cache.getParentFile().mkdirs() && cache.createNewFile());
        assertTrue(user.getParentFile().mkdirs() && user.createNewFile());
        qa.findViewById(R.id.btn_clear_cache).performClick();
        assertFalse(new File(app.getFilesDir(), "games").exists());
        assertFalse(cache.exists());
        assertFalse(user.exists());
    }

    private void zip(String id, String entry) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(zips, id + ".zip")))) {
            out.putNextEntry(new ZipEntry("test.html"));
            out.write(entry.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void press(ListView list, int position) {
        // getView with a null convertView inflates a fresh row; clicking its button runs the same
        // handler without laying out the list.
        list.getAdapter().getView(position, null, list).findViewById(R.id.btn).performClick();
    }
}
