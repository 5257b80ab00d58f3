// Replacement of orhanobut Logger's DiskLogAdapter (com.orhanobut.logger) for running under Robolectric:
// 把日志交给 CsvFormatStrategy 写入文件。
package com.orhanobut.logger;

public class DiskLogAdapter {
    private final CsvFormatStrategy formatStrategy;

    public DiskLogAdapter(CsvFormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    void log(int priority, String message) {
        formatStrategy.log(priority, message);
    }
}
