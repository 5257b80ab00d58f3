/*
 * Holds a final reference to the ServiceIdReader it was built with and exposes nothing else.
 */
package com.velbeno.kuaishou.addfp.android.identifier;

/**
 * 读取失败时的备用入口: 目前只持有所属的 ServiceIdReader, 项目中没有调用它的地方
 */
final class ServiceFallback
{
    private final ServiceIdReader reader;

    ServiceFallback(ServiceIdReader reader)
    {
        this.reader = reader;
    }
}
