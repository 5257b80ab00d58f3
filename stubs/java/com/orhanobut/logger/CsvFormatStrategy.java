// Replacement of orhanobut Logger's CsvFormatStrategy (com.orhanobut.logger) for running under Robolectric:
// 同步追加 CSV 行（时间,级别,标签,内容）到 <filesDir>/logger/logs.csv，MemoryStatistics 从这个目录读取。
package com.orhanobut.logger;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CsvFormatStrategy {
    private final File file;
    private final String tag;

    private CsvFormatStrategy(Builder builder) {
        file = new File(new File(builder.context.getFilesDir(), "logger"), "logs.csv");
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    synchronized void log(int priority, String message) {
        String time = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // 一条日志一行：换行换成 <br>
        String text = String.valueOf(message).replace("\r\n", " <br> ").replace("\n", " <br> ");
        File folder = file.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Writes synchronously to one growing logs.csv. The library's CsvFormatStrategy writes on
        // a background handler thread and rolls over to numbered logs_N.csv files.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(time + "," + level(priority) + "," + tag + "," + text + "\n");
        } catch (IOException e) {
            Log.e("CsvFormatStrategy", "写日志文件失败", e);
        }
    }

    /**
     * WARN, VERBOSE and ASSERT are written as INFO here, whereas the library writes each level's
     * own name.
     */
    private static String level(int priority) {
        switch (priority) {
            case Log.DEBUG:
                return "DEBUG";
            case Log.ERROR:
                return "ERROR";
            default:
                return "INFO";
        }
    }

    public static class Builder {
        private Context context;
        private String tag = "Logger";

        private Builder() {
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public CsvFormatStrategy build() {
            return new CsvFormatStrategy(this);
        }
    }
}
