package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.calsanex.libs.um.MyFileProvider;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import example.api.GameServer;

// J21: 下载安装包 (ad.downLoadApk)
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private Application app;
    private StartGameActivity hall;
    private int calls;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.startServer(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        hall = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        // Drain the activities started during setup, so the install intent is the next one seen
        // later.
        while (shadowOf(hall).getNextStartedActivity() != null) { }
        // FileProvider 按 authority 缓存根目录; 每个测试的 filesDir 不同, 清掉上一个测试的
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void downloadsTheApkAndAsksToInstallIt() throws Exception {
        byte[] apk = apk((byte) 7);
        List<String> js = download(server.url() + "/erge.apk");
        // 进度 (0..100 的百分数, 至少一个大于 0), 然后 "true"
        List<String> progress = new ArrayList<>();
        // Every value except the last is a progress value.
        for (String value : js.subList(0, js.size() - 1)) {
            progress.add(value.substring("progress ".length()));
        }
        TestSupport.assertPercents(progress);
        assertEquals("true", js.get(js.size() - 1));
        File temp = new File(app.getFilesDir(), "App/download/temp.apk");
        assertArrayEquals(apk, Files.readAllBytes(temp.toPath()));
        Intent install = shadowOf(hall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI points at temp.apk through the fileprovider1 authority, under "download".
        assertEquals("content://com.calsanex.txmjmxhc.fileprovider1/download/temp.apk", install.getData().toString());
        // 安装器经 MyFileProvider 读到的就是下载的包
        Robolectric.buildContentProvider(MyFileProvider.class).create();
        try (Cursor c = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("temp.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aFailedDownloadAnswersFalseAndAnOldTempFileIsReplaced() throws Exception {
        List<String> js = download(server.url() + "/missing.apk");
        assertEquals("[false]", js.toString());
        assertNull(shadowOf(hall).getNextStartedActivity());

        // 一天内的 temp.apk 照用, 超过一天的重新下载
        File temp = new File(app.getFilesDir(), "App/download/temp.apk");
        // A temp.apk written just now is under a day old.
        byte[] old = new byte[]{1, 2, 3};
        Files.write(temp.toPath(), old);
        byte[] apk = apk((byte) 9);
        assertEquals("[true]", download(server.url() + "/erge.apk").toString());
        // The fresh file is kept, although the server now has a different package.
        assertArrayEquals(old, Files.readAllBytes(temp.toPath()));
        // Two days old, so the next download replaces it.
        assertTrue(temp.setLastModified(System.currentTimeMillis() - 2 * 86400000L));
        download(server.url() + "/erge.apk");
        assertArrayEquals(apk, Files.readAllBytes(temp.toPath()));
    }

    private byte[] apk(byte mark) throws Exception {
        // 3 MiB of zeros. The last byte marks which package was served, so two downloads can be
        // told apart.
        byte[] apk = new byte[3 * 1024 * 1024];
        apk[apk.length - 1] = mark;
        Files.write(new File(folder.getRoot(), "erge.apk").toPath(), apk);
        return apk;
    }

    // 页面的调用; 收集送回这个回调的值 (进度前加 "progress "), 直到最后一次
    private List<String> download(String url) throws Exception {
        // Each call uses its own callback name, so JavaScript from an earlier call is never
        // counted.
        String cb = "cb" + (++calls);
        TestSupport.call(hall.dwebView, "ad.downLoadApk", "{\"data\":{\"url\":\"" + url + "\"},\"_dscbstub\":\"" + cb + "\"}");
        List<String> seen = new ArrayList<>();
        String js = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                // Robolectric does not run started services, so the download service is created
                // and started by hand.
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            // Run one main-thread task at a time, so each progress callback is seen before the
            // next overwrites it.
            shadowOf(Looper.getMainLooper()).runOneTask();
            String last = TestSupport.shadow(hall.dwebView).getLastEvaluatedJavascript();
            // The same JavaScript can stay last across loop turns; count it once.
            if (last != null && last.startsWith("try{window[\"" + cb + "\"](\"") && !last.equals(js)) {
                js = last;
                String value = last.replaceAll(".*?\\(\"(.*?)\"\\);.*", "$1");
                // Only the final callback deletes itself; progress callbacks keep the window
                // function.
                if (last.contains("delete")) {
                    seen.add(value);
                    return seen;
                }
                seen.add("progress " + value);
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                // While idle, wait briefly so the download thread can move on.
                Thread.sleep(2);
            }
        }
        // Fails after 10 s, showing the values seen so far.
        throw new AssertionError("timed out: " + seen);
    }
}
