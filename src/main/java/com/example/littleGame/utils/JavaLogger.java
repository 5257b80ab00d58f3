/*
 * Attaches a disk log adapter to the Logger library that writes CSV-formatted entries tagged
 * custom, but only when GameUtil.isNeedJavaLogFile returns true for the given context.
 */
package com.example.littleGame.utils;

import android.content.Context;

import com.example.littleGame.game.GameUtil;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;

public class JavaLogger {
    public static void initLogger(Context context) {
        if(GameUtil.isNeedJavaLogFile(context)){
            CsvFormatStrategy formatStrategy = CsvFormatStrategy.newBuilder()
                    .tag("custom")
                    .context(context)
                    .build();
            Logger.addLogAdapter(new DiskLogAdapter(formatStrategy));
        }
    }
}
