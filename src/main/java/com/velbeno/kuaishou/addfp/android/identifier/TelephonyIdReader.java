package com.velbeno.kuaishou.addfp.android.identifier;

import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;

public final class TelephonyIdReader
{

    private final String phoneServiceName;
    private ServiceIdReader reader;

    public TelephonyIdReader(ServiceIdReader serviceIdReader)
    {
        this.reader = serviceIdReader;
        this.phoneServiceName = "iphonesubinfo";
    }

    /**
     * 通过aidl获取字符串数据
     * @param transactionName 事务字段名
     * @param phoneServiceName 服务名称
     * @return 数据
     */
    private String transactString(String transactionName, String phoneServiceName)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return "";

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        String result = "";
        String interfaceDescriptor = this.reader.queryInterfaceDescriptor(phoneServiceName);
        if (TextUtils.isEmpty(interfaceDescriptor)) {
            reply.recycle();
            data.recycle();
            return "";
        }

        data.writeInterfaceToken(interfaceDescriptor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            data.writeString(ServiceIdReader.appContext.getPackageName());
        final Parcel replyData = this.reader.transactService(phoneServiceName, transactionName, data, reply);

        if (replyData != null) {
            try {
                replyData.readException();
            } catch (SecurityException securityException) {
                reply.recycle();
                data.recycle();
                return "";
            }
            result = replyData.readString();
        }

        reply.recycle();
        data.recycle();
        return result;

    }

    public final String getDeviceId()
    {
        return transactString("TRANSACTION_getDeviceId", phoneServiceName);
    }

    public final String getIccSerialNumber()
    {
        return transactString("TRANSACTION_getIccSerialNumber", this.phoneServiceName);
    }

}
