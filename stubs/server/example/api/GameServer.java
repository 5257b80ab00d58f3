// 替身 (stand-in) of the game's server (https://api.example) and its CDN, for runs and tests on 127.0.0.1.
// It answers the calls of HttpUtils (login, game list, logs) and serves the files (zip packages, icons)
// that the runner or the test puts under its folder.
package example.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import fi.iki.elonen.NanoHTTPD;

public class GameServer extends NanoHTTPD {
    private final File root;
    // 登录返回的 is_show 和 dynamic_cfg
    public boolean isShow = true;
    public final Map<String, Object> dynamicCfg = new LinkedHashMap<>();
    // 游戏列表: type -> list of {game_name, real_name, pic_url, down_url, version}
    private final Map<String, List<Map<String, String>>> categorys = new LinkedHashMap<>();
    // 收到的请求: "act body"
    public final List<String> received = new ArrayList<>();

    public GameServer(File root) throws IOException {
        super("127.0.0.1", 0);
        this.root = root;
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** 把 root 下的 games/<id>.zip 和 icons/<id>.png 加到游戏列表 */
    public void addGame(String type, String id, String realName, String version) {
        Map<String, String> game = new HashMap<>();
        game.put("game_name", id);
        game.put("real_name", realName);
        game.put("pic_url", url() + "/icons/" + id + ".png");
        game.put("down_url", url() + "/games/" + id + ".zip");
        game.put("version", version);
        categorys.computeIfAbsent(type, k -> new ArrayList<>()).add(game);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            if (Method.POST.equals(session.getMethod())) {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                String act = session.getParms().get("act");
                synchronized (received) {
                    received.add(act + " " + files.get("postData"));
                }
                return json(answer(act));
            }
            File file = new File(root, session.getUri());
            if (!file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
            String range = session.getHeaders().get("range");
            if (range != null && range.startsWith("bytes=")) {
                // 分段请求 (FileDownloader 先试 bytes=0-0): 像 CDN 一样回答 206 和 Content-Range
                String[] bounds = range.substring("bytes=".length()).split("-", -1);
                long start = Long.parseLong(bounds[0]);
                long end = bounds[1].isEmpty() ? file.length() - 1 : Math.min(Long.parseLong(bounds[1]), file.length() - 1);
                FileInputStream in = new FileInputStream(file);
                in.skip(start);
                Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "application/octet-stream", in, end - start + 1);
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + file.length());
                return response;
            }
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(file), file.length());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private JSONObject answer(String act) {
        JSONObject ret = new JSONObject();
        ret.put("errcode", 0);
        JSONObject data = new JSONObject();
        if ("yykj_login_android".equals(act)) {
            JSONObject cfg = new JSONObject();
            cfg.put("dynamic_cfg", new JSONObject(dynamicCfg));
            data.put("is_show", isShow);
            data.put("cfg", cfg);
            ret.put("erge_download_url", url() + "/erge.apk");
            ret.put("erge_package_name", "com.example.erge");
        } else if ("get_all_yy_games".equals(act)) {
            JSONObject list = new JSONObject();
            for (Map.Entry<String, List<Map<String, String>>> e : categorys.entrySet()) {
                JSONObject category = new JSONObject();
                category.put("list", e.getValue());
                list.put(e.getKey(), category);
            }
            data.put("categorys", list);
        }
        ret.put("data", data);
        return ret;
    }

    private Response json(Object body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", JSON.toJSONString(body));
    }
}
