/*
 * Forwards ad show, button-click and show-end events to an analytics class that is looked up by
 * name through reflection. If that class or method cannot be found, or the invocation throws, the
 * event is dropped and a debug log line is written.
 */
package com.calsanex.libs.ads.util;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class BehaviorAnalysis {
	private static final String TT_ANALYSIS_CLASS = "com.calsanex.libs.ttmonitor.DataAnalysis";

	/**
	 * Resolves a public method by its exact parameter types, creates a fresh instance through the
	 * no-arg constructor and invokes the method on it. Returns the method's result, or null on any
	 * failure.
	 */
	public static Object call(String className,String methodName,Class<?>[] paramClass,Object... args) {
		try {
			Class<?> cls = Class.forName(className);
			Method m = cls.getMethod(methodName,paramClass);
			// A new target object is created for every event, so no instance state carries over
			// from one event to the next.
			Object obj = cls.newInstance();
			return m.invoke(obj, args);
		} catch (Exception e) {
			Log.d("ReflectionCall", "ERR: BehaviorAnalysis className :" + className+" m:"+methodName);
			return null;
		}
	}

	// 广告播放完毕行为
	public static void onAdShowEnd(String adPlatform, String fromUnitId,
								   String adTypeRemark, String placeId,
								   HashMap<String, Object> ext) {
		// The parameter classes must match the target's declared signature exactly; for example, a
		// method declared with Map instead of HashMap would not be found.
		call(TT_ANALYSIS_CLASS,"onAdShowEnd",
				new Class[]{String.class,String.class,String.class,String.class,HashMap.class},
				adPlatform,fromUnitId,adTypeRemark,placeId,ext);
	}

	// 广告按钮点击行为
	public static void onAdButtonClick(String adPlatform,
									   String fromUnitId, String adTypeRemark, HashMap<String, Object> ext) {
		call(TT_ANALYSIS_CLASS,"onAdButtonClick",
				new Class[]{String.class,String.class,String.class,HashMap.class},
				adPlatform,fromUnitId,adTypeRemark,ext);
	}

	// 广告显示行为
	public static void onAdShow(String adPlatform, String fromUnitId,
								String adTypeRemark, HashMap<String, Object> ext) {
		call(TT_ANALYSIS_CLASS,"onAdShow",
				new Class[]{String.class,String.class,String.class,HashMap.class},
				adPlatform,fromUnitId,adTypeRemark,ext);
	}


}
