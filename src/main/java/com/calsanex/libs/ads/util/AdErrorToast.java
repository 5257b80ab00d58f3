/*
 * Shows long debug toasts describing ad errors, but only after setToastDebug(true) and only when
 * the context is an Activity that is not finishing. Ad error codes are looked up in the ErrorDes
 * table, and unknown codes get a generic fallback description. The three show overloads differ
 * only in the label before the description: the adapter class's simple name, a scene string, or a
 * scene plus a caller-supplied description.
 */
package com.calsanex.libs.ads.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

public class AdErrorToast {
    /**
     * Shared by all three overloads and false by default, so every show call returns early until
     * debug toasts are switched on.
     */
    private static boolean IS_DEBUG_TOAST = false;

    public static void setToastDebug(boolean debug) {IS_DEBUG_TOAST = debug;}


    /**
     * adapter and adError are dereferenced without checks once the flag is on, so both must be
     * non-null then.
     */
    public static void show(Context context,AdError adError,Class<?> adapter) {
        if (context == null) return;
        if(!IS_DEBUG_TOAST){ return;}
        String adapterName = adapter.getSimpleName();
        String code = adError.getCode();
        // For example, code "2008" maps to its table entry, while a code such as "1234" that is
        // not a key gets the fallback text.
        String des = ErrorDes.containsKey(code)?ErrorDes.get(code):"其他类型错误";
        // The message reads "<label>, 错误描述:<description>".
        String toastMessage = String.format("%s, 错误描述:%s", adapterName, des);

        // A non-Activity context, such as the Application, shows nothing at all.
        if (context instanceof Activity) {
            boolean isFinish = ((Activity) context).isFinishing();
            if (!isFinish) {
                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            }
        }
    }


    public static void show(Context context,AdError adError,String scene) {
        if (context == null) return;
        if(!IS_DEBUG_TOAST){ return;}
        String code = adError.getCode();
        String des = ErrorDes.containsKey(code)?ErrorDes.get(code):"其他类型错误";
        String toastMessage = String.format("%s, 错误描述:%s", scene, des);
        if (context instanceof Activity) {
            boolean isFinish = ((Activity) context).isFinishing();
            if (!isFinish) {
                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            }
        }
    }


    public static void show(Context context,String des,String scene) {
        if (context == null) return;
        if(!IS_DEBUG_TOAST){ return;}
        String toastMessage = String.format("%s, 错误描述:%s", scene, des);
        if (context instanceof Activity) {
            boolean isFinish = ((Activity) context).isFinishing();
            if (!isFinish) {
                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keys are the string codes returned by AdError.getCode(). The double-brace initialiser fills
     * an anonymous HashMap subclass once, when the class loads.
     */
    public static final Map<String, String> ErrorDes = new HashMap<String, String>() {{
        put("4001", "三方广告源返回错误");
        put("4002", "Context的上下文已经被销毁");
        put("4003", "该广告位的状态已经关闭");
        put("4004", "该广告位没有在TopOn后台配置广告源的信息");
        put("4005", "展示上限、展示间隔，询价失败");
        put("4006", "三方广告源返回错误，4001");
        put("3003", "广告位与调用的API不匹配");
        put("3002", "空参数");
        put("3001", "参数错误");
        put("2009", "在一定时间间隔内广告位的加载次数达到上限");
        put("2008", "拉取广告过于频繁");
        put("2004", "当前广告位处于非展示时间段");
        put("9999", "一般是网络请求出现错误，检查网络状态是否正常");
    }};
}
