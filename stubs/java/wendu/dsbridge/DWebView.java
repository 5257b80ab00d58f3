// Replacement of DSBridge's DWebView (wendu.dsbridge, X5 variant) for running under Robolectric:
// a JS bridge on the X5 WebView. 页面与 Java 之间的约定：
//   页面调 Java：_dsbridge.call("ns.method" 或 "method", '{"data":…,"_dscbstub":"cbName"}')，
//     同步返回 '{"code":0,"data":结果}'，找不到方法时 '{"code":-1,"message":…}'；
//     异步方法的结果经 evaluateJavascript 送回：try{window["cbName"](值);delete window["cbName"];}catch(e){}
//     （setProgressData 不删除 cbName）。
//   Java 调页面：window._handleMessageFromNative({"method":…,"callbackId":id,"data":[参数…]});
//     页面经 _dsbridge.returnValue('{"id":id,"data":…,"complete":true}') 返回值给 OnReturnValue。
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DWebView extends WebView {
    private static final String TAG = "DWebView";

    private final Map<String, Object> namespaces = new ConcurrentHashMap<>();
    private final Map<Integer, OnReturnValue> returnHandlers = new ConcurrentHashMap<>();
    private final AtomicInteger callId = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean backGroundPlay;

    /**
     * Registers only _dsbridge. DSBridge also adds its own _dsb namespace (dsinit,
     * hasNativeMethod, returnValue and others), so page calls to _dsb methods get code -1 here.
     */
    public DWebView(Context context) {
        super(context);
        addJavascriptInterface(new JsBridge(), "_dsbridge");
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new JsBridge(), "_dsbridge");
    }

    // 注册 Java 对象，namespace 为 null 时即 ""
    public void addJavascriptObject(Object object, String namespace) {
        if (object != null) {
            namespaces.put(namespace == null ? "" : namespace, object);
        }
    }

    // 后台播放：为 true 时 onPause() 不暂停页面
    public void SetBackGroundPlay(boolean play) {
        backGroundPlay = play;
    }

    @Override
    public void onPause() {
        if (!backGroundPlay) {
            super.onPause();
        }
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    /**
     * Sends the message to the page at once. DSBridge's DWebView queues calls made before the
     * page's dsinit and sends them only afterwards.
     */
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int id = callId.incrementAndGet();
        if (handler != null) {
            returnHandlers.put(id, handler);
        }
        JSONArray data = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                data.put(JSONObject.wrap(arg));
            }
        }
        String info = "{\"method\":" + toJs(method) + ",\"callbackId\":" + id + ",\"data\":" + unescape(data.toString()) + "}";
        runJs("window._handleMessageFromNative(" + info + ");");
    }

    // 值转成 JS 字面量（org.json 把 "/" 写成 "\/"，这里还原）
    private static String toJs(Object value) {
        String s = new JSONArray().put(JSONObject.wrap(value)).toString();
        return s == null ? "null" : unescape(s.substring(1, s.length() - 1));
    }

    private static String unescape(String json) {
        return json == null ? "null" : json.replace("\\/", "/");
    }

    // evaluateJavascript 只能在主线程调用
    private void runJs(final String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(js, null);
                }
            });
        }
    }

    private static Method findMethod(Object object, String name, Class<?>... types) {
        try {
            Method method = object.getClass().getMethod(name, types);
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                return method;
            }
        } catch (NoSuchMethodException ignored) {
        }
        return null;
    }

    // 以 "_dsbridge" 注册给页面的对象
    public class JsBridge {
        @JavascriptInterface
        public String call(final String fullName, String argJson) {
            String methodName = fullName;
            String namespace = "";
            int dot = methodName.lastIndexOf('.');
            if (dot >= 0) {
                namespace = methodName.substring(0, dot);
                methodName = methodName.substring(dot + 1);
            }
            JSONObject ret = new JSONObject();
            try {
                Object data = null;
                String cbName = null;
                if (argJson != null && !argJson.isEmpty()) {
                    JSONObject args = new JSONObject(argJson);
                    data = args.opt("data");
                    if (data == JSONObject.NULL) {
                        data = null;
                    }
                    cbName = args.optString("_dscbstub", null);
                }
                Object object = namespaces.get(namespace);
                Method method = null;
                boolean async = false;
                if (object != null) {
                    method = findMethod(object, methodName, Object.class, CompletionHandler.class);
                    async = method != null;
                    if (method == null) {
                        method = findMethod(object, methodName, Object.class);
                    }
                }
                if (method == null) {
                    String message = "找不到 JS 接口方法: " + fullName;
                    Log.e(TAG, message);
                    ret.put("code", -1);
                    ret.put("message", message);
                    return ret.toString();
                }
                Object result = async
                        ? method.invoke(object, data, new PageHandler(cbName))
                        : method.invoke(object, data);
                ret.put("code", 0);
                ret.put("data", JSONObject.wrap(result));
            } catch (InvocationTargetException e) {
                Log.e(TAG, "调用失败: " + methodName, e.getCause());
                putError(ret, String.valueOf(e.getCause()));
            } catch (Exception e) {
                Log.e(TAG, "调用失败: " + methodName, e);
                putError(ret, String.valueOf(e));
            }
            return ret.toString();
        }

        @JavascriptInterface
        public void returnValue(String json) {
            try {
                JSONObject obj = new JSONObject(json);
                int id = obj.getInt("id");
                OnReturnValue handler = returnHandlers.get(id);
                if (obj.optBoolean("complete", true)) {
                    returnHandlers.remove(id);
                }
                if (handler != null) {
                    Object data = obj.opt("data");
                    handler.onValue(data == JSONObject.NULL ? null : data);
                }
            } catch (JSONException e) {
                Log.e(TAG, "returnValue: " + json, e);
            }
        }

        private void putError(JSONObject ret, String message) {
            try {
                ret.put("code", -1);
                ret.put("message", message);
            } catch (JSONException ignored) {
            }
        }
    }

    // 异步方法的回调：把值送给页面的 cbName 函数
    private class PageHandler implements CompletionHandler<Object> {
        private final String cbName;

        PageHandler(String cbName) {
            this.cbName = cbName;
        }

        @Override
        public void complete(Object retValue) {
            send(retValue, true);
        }

        @Override
        public void complete() {
            send(null, true);
        }

        @Override
        public void setProgressData(Object value) {
            send(value, false);
        }

        private void send(Object value, boolean done) {
            if (cbName == null) {
                return;
            }
            String fn = "window[" + toJs(cbName) + "]";
            runJs("try{" + fn + "(" + toJs(value) + ");" + (done ? "delete " + fn + ";" : "") + "}catch(e){}");
        }
    }
}
