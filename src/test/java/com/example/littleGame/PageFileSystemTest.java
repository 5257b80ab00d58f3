package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.example.littleGame.utils.LocalStorage;
import com.example.littleGame.utils.LocalStorageHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.api.GameServer;
import wendu.dsbridge.DWebView;

// J5: 页面的文件系统 (大厅页面经 _dsbridge 调用)
@RunWith(RobolectricTestRunner.class)
public class PageFileSystemTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private DWebView web;
    private String files;
    private int cb;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        resetStorage();
        // The API server gets its own subfolder, so the CDN root in the download test is a
        // separate folder.
        server = TestSupport.startServer(folder.newFolder("api"));
        StartGameActivity hall = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        web = hall.dwebView;
        files = hall.getFilesDir().getPath();
    }

    /** LocalStorageHelp 的单例也会留到下一个测试: 关库并清掉 */
    static void resetStorage() throws Exception {
        Field instance = LocalStorageHelp.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        Object help = instance.get(null);
        // Only an existing instance is handled. Its database is destroyed before the singleton is
        // dropped, so the next test reopens it.
        if (help != null) {
            Field storage = LocalStorageHelp.class.getDeclaredField("mLocalStorage");
            storage.setAccessible(true);
            ((LocalStorage) storage.get(help)).destroy();
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 同步调用, 返回 data 的 JSON 文本 */
    private String sync(String method, String data) throws Exception {
        String ret = TestSupport.call(web, method, "{\"data\":" + data + "}");
        assertTrue(ret, ret.startsWith("{\"code\":0,\"data\":"));
        // Strips the 17-character prefix {"code":0,"data": and the closing brace. Paths come back
        // with escaped slashes, which are unescaped here.
        return ret.substring(17, ret.length() - 1).replace("\\/", "/");
    }

    /** 异步调用, 返回页面回调收到的值 */
    private String async(String method, String data) throws Exception {
        // A fresh callback name per call means the wait matches this call's reply and not an
        // earlier one.
        String name = "cb" + (++cb);
        TestSupport.call(web, method, "{\"data\":" + data + ",\"_dscbstub\":\"" + name + "\"}");
        String head = "try{window[\"" + name + "\"](";
        TestSupport.waitForDownloads(() -> {
            String js = TestSupport.lastJs(web);
            // The reply is complete only once the JS calls this callback and reaches ");delete".
            return js != null && js.startsWith(head) && js.contains(");delete");
        });
        String js = TestSupport.lastJs(web);
        // The value is the argument text between the opening "(" and ");delete".
        return js.substring(head.length(), js.indexOf(");delete"));
    }

    @Test
    public void pageWritesReadsCopiesAndDeletesFiles() throws Exception {
        assertEquals("true", sync("makeDir", "{\"path\":\"wx://user\"}"));
        assertEquals("true", sync("writeFileSync", "{\"path\":\"wx://user/a.txt\",\"data\":\"héllo\",\"encoding\":\"utf-8\"}"));
        // Reads come back with a trailing newline added to the text.
        assertEquals("\"héllo\\n\"", sync("readFileSync", "{\"name\":\"wx://user/a.txt\"}"));
        assertEquals("true", async("writeFile", "{\"path\":\"wx://user/b.txt\",\"data\":\"b\",\"encoding\":\"utf-8\"}"));
        assertEquals("\"b\\n\"", async("readFile", "{\"name\":\"wx://user/b.txt\",\"encoding\":\"utf-8\"}"));
        // copyFile and saveFile answer with an empty string on success.
        assertEquals("\"\"", async("copyFile", "{\"srcPath\":\"wx://user/a.txt\",\"destPath\":\"wx://user/c.txt\"}"));
        assertEquals("\"\"", async("saveFile", "{\"srcPath\":\"wx://user/b.txt\",\"destPath\":\"wx://user/d.txt\"}"));
        assertEquals("\"héllo\\n\"", sync("readFileSync", "{\"name\":\"wx://user/c.txt\"}"));
        assertEquals("true", async("deleteFile", "{\"name\":\"wx://user/c.txt\"}"));
        assertEquals("false", sync("exists", "{\"name\":\"wx://user/c.txt\"}"));
        assertEquals("true", sync("exists", "{\"name\":\"wx://user/d.txt\"}"));
        // copyFile 留下源文件, saveFile 把它移走
        assertEquals("true", sync("exists", "{\"name\":\"wx://user/a.txt\"}"));
        assertEquals("false", sync("exists", "{\"name\":\"wx://user/b.txt\"}"));
    }

    @Test
    public void pathsOfEachKindAreMapped() throws Exception {
        assertEquals("\"" + files + "/caches/100000/a.txt\"", sync("getRealPath", "{\"path\":\"wx://cache/a.txt\"}"));
        assertEquals("\"" + files + "/users/100000/a.txt\"", sync("getRealPath", "{\"path\":\"wx://user/a.txt\"}"));
        assertEquals("\"" + files + "/games/100000/a/b.txt\"", sync("getRealPath", "{\"path\":\"a/b.txt\"}"));
        assertEquals("\"/data/local/x.txt\"", sync("getRealPath", "{\"path\":\"/data/local/x.txt\"}"));
        // 相对路径落在 games/<游戏>/ 下, getFileSizes 与 delMemorys 管整个 games
        assertEquals("true", sync("makeDir", "{\"path\":\"a\"}"));
        // makeDir answers false when the directory already exists.
        assertEquals("false", sync("makeDir", "{\"path\":\"a\"}"));
        assertEquals("true", sync("writeFileSync", "{\"path\":\"a/b.txt\",\"data\":\"12345\",\"encoding\":\"utf-8\"}"));
        assertTrue(new File(files, "games/100000/a/b.txt").isFile());
        // getFileSizes reports 5 bytes for "12345", summed over all of games.
        assertEquals("5", async("getFileSizes", "{}"));
        assertEquals("true", async("delMemorys", "{}"));
        assertEquals("false", sync("exists", "{\"name\":\"a/b.txt\"}"));
        assertEquals("0", async("getFileSizes", "{}"));
        // delMemorys answers false when there is nothing left to delete.
        assertEquals("false", async("delMemorys", "{}"));
        // fileExists 查 users/<游戏>/<编号>
        assertEquals("false", sync("fileExists", "{\"fileName\":7}"));
        // The user directory is created first because writes fail when the directory is missing.
        new File(files, "users/100000").mkdirs();
        // "utf8" is accepted as well as "utf-8". Below, "UTF8" shows the case is ignored.
        assertEquals("true", sync("writeFileSync", "{\"path\":\"wx://user/7\",\"data\":\"7\",\"encoding\":\"utf8\"}"));
        assertEquals("true", sync("fileExists", "{\"fileName\":7}"));
    }

    @Test
    public void onlyUtf8IsWritten() throws Exception {
        new File(files, "users/100000").mkdirs();
        assertEquals("false", sync("writeFileSync", "{\"path\":\"wx://user/a.bin\",\"data\":\"x\",\"encoding\":\"binary\"}"));
        assertEquals("false", async("writeFile", "{\"path\":\"wx://user/b.txt\",\"data\":\"x\",\"encoding\":\"ascii\"}"));
        assertEquals("false", sync("exists", "{\"name\":\"wx://user/a.bin\"}"));
        assertEquals("false", sync("exists", "{\"name\":\"wx://user/b.txt\"}"));
        assertEquals("true", async("writeFile", "{\"path\":\"wx://user/c.txt\",\"data\":\"x\",\"encoding\":\"UTF8\"}"));
        // 目录不存在时写不成
        assertEquals("false", sync("writeFileSync", "{\"path\":\"wx://cache/none/d.txt\",\"data\":\"x\",\"encoding\":\"utf-8\"}"));
    }

    @Test
    public void downloadsGoToTheirPathAndUnzip() throws Exception {
        File root = folder.newFolder("cdn");
        List<String> asked = new CopyOnWriteArrayList<>();
        // The CDN records each request's path and its v parameter. Server threads add to the list,
        // hence the concurrent list.
        GameServer cdn = new GameServer(root) {
            @Override
            public Response serve(IHTTPSession session) {
                asked.add(session.getUri() + " v=" + session.getParms().get("v"));
                return super.serve(session);
            }
        };
        try {
            Files.write(new File(root, "pic.png").toPath(), "PNG".getBytes());
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
                zip.putNextEntry(new ZipEntry("in/z.txt"));
                zip.write("zipped".getBytes());
            }
            // 文件名路径: 存为该文件, 请求带 ?v=<版本>
            sync("updateAppVersionCode", "{\"version_code\":7}");
            assertEquals("\"p.png\"", async("downloadFile", "{\"url\":\"" + cdn.url() + "/pic.png\",\"path\":\"wx://cache/p.png\"}"));
            assertEquals("\"PNG\\n\"", sync("readFileSync", "{\"name\":\"wx://cache/p.png\"}"));
            // zip 或目录路径: 存进 wx://cache, 不带版本
            assertEquals("\"pack.zip\"", async("downloadFile", "{\"url\":\"" + cdn.url() + "/pack.zip\",\"path\":\"\"}"));
            // A TreeSet sorts the requests, so their arrival order does not matter.
            assertEquals("[/pack.zip v=null, /pic.png v=7]", new TreeSet<>(asked).toString());
            // A successful unzip answers null. A missing source answers with a message instead.
            assertEquals("null", async("unzip", "{\"srcPath\":\"wx://cache/pack.zip\",\"destPath\":\"wx://user\"}"));
            assertEquals("\"zipped\\n\"", sync("readFileSync", "{\"name\":\"wx://user/in/z.txt\"}"));
            assertEquals("\"zip fail src file is NULL\"", async("unzip", "{\"srcPath\":\"wx://cache/none.zip\",\"destPath\":\"wx://user\"}"));
            // 服务器没有该文件
            assertEquals("null", async("downloadFile", "{\"url\":\"" + cdn.url() + "/none.png\",\"path\":\"wx://cache/n.png\"}"));
        } finally {
            cdn.stop();
        }
    }
}
