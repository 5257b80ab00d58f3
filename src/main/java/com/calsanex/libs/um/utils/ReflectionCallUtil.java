/*
 * Forwards register or login events to another module's class by its name through
 * BehaviorAnalysis.call, so this code builds without a compile-time dependency on that module.
 */
package com.calsanex.libs.um.utils;

import com.calsanex.libs.ads.util.BehaviorAnalysis;

/**
 * 通过反射调用头条监测模块 (ttmonitor), 模块不存在时由 BehaviorAnalysis.call 记录日志并跳过
 */
public class ReflectionCallUtil {
    private static final String TT_ANALYSIS_CLASS = "com.calsanex.libs.ttmonitor.DataAnalysis";

    // 注册(登录)行为: 方式 与 是否成功
    public static void onEventRegister(String method, boolean isSuccess) {
        // The Class array names the parameter types, primitive boolean rather than Boolean, that
        // identify the target method.
        BehaviorAnalysis.call(TT_ANALYSIS_CLASS, "onEventRegister",
                new Class[]{String.class, boolean.class}, method, isSuccess);
    }
}
