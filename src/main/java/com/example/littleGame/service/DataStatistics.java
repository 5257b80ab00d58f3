/*
 * Sends a custom analytics event with one label through TCAgent, passing the arguments unchanged.
 */
package com.example.littleGame.service;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

// 数据统计 (TalkingData 自定义事件)
public class DataStatistics {
    public static void onPushData(Context context, String event, String label) {
        TCAgent.onEvent(context, event, label);
    }
}
