package com.example.littleGame.service.myWebSite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.littleGame.game.GameUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本地静态文件服务器 (H5 游戏用)：127.0.0.1 上的空闲端口，
 * 根目录是当前游戏的目录 games/<gameid>/，所以 "/index.html" 就是游戏入口
 */
public class myAndServer {
    private static final String TAG = "myAndServer";

    public interface myAndServerListerner {
        void onStarted();
        void onStopped();
        void onException(Exception e);
    }

    // NanoHTTPD 自带表里没有的类型
    private static final Map<String, String> MIME = new HashMap<>();
    static {
        // Keys are lowercase extensions without the dot.
        MIME.put("json", "application/json");
        MIME.put("wasm", "application/wasm");
        MIME.put("wav", "audio/wav");
        MIME.put("webp", "image/webp");
        MIME.put("atlas", "text/plain");
    }

    private myAndServerListerner listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private NanoHTTPD server;
    /**
     * Stays 0 until initServer finds a port; GetCurPort returns 0 before that.
     */
    private int port = 0;

    // 回调都放到主线程
    public void setContext(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setListerner(myAndServerListerner listener) {
        this.listener = listener;
    }

    /** 确定游戏目录并找一个空闲端口，之后每次启动都用这个端口 */
    public void initServer() {
        String gamePath = GameUtil.getInstance().getRealFilePath("games");
        // An empty path stops setup. server stays null, so StartServer and StopServer then do
        // nothing.
        if (gamePath.length() == 0) {
            notifyException(new IOException("游戏目录不存在"));
            return;
        }
        final File root = new File(gamePath);
        // Port 0 lets the system choose a free port. The socket closes at once and only the number
        // is kept.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            notifyException(e);
            return;
        }
        // Bound to loopback only.
        server = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return serveFile(root, session.getUri());
            }
        };
    }

    public void StartServer() {
        // No-op before initServer or while the server is already running.
        if (server == null || server.isAlive()) {
            return;
        }
        try {
            // Daemon threads do not keep the process alive.
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            notifyException(e);
            return;
        }
        Log.d(TAG, "本地服务器启动 端口:" + port);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStarted();
                }
            }
        });
    }

    public void StopServer() {
        if (server == null || !server.isAlive()) {
            return;
        }
        server.stop();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStopped();
                }
            }
        });
    }

    public Integer GetCurPort() {
        return port;
    }

    private void notifyException(final Exception e) {
        Log.e(TAG, "本地服务器异常", e);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onException(e);
                }
            }
        });
    }

    private static NanoHTTPD.Response serveFile(File root, String uri) {
        try {
            // A null URI maps to the root, which then serves index.html.
            File file = new File(root, uri == null ? "" : uri);
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            // 只给游戏目录里的文件
            String rootPath = root.getCanonicalPath() + File.separator;
            // A directory without index.html, or any missing file, gives 404.
            if (!file.getCanonicalPath().startsWith(rootPath) || !file.isFile()) {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
                        NanoHTTPD.MIME_PLAINTEXT, "Not Found");
            }
            String name = file.getName();
            // With no dot, lastIndexOf is -1 and the whole name becomes the extension. "app.JSON"
            // gives "json"; "LICENSE" gives "license".
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            String mime = MIME.containsKey(ext) ? MIME.get(ext) : NanoHTTPD.getMimeTypeForFile(name);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime,
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            // The exception text becomes the 500 body.
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                    NanoHTTPD.MIME_PLAINTEXT, e.toString());
        }
    }
}
