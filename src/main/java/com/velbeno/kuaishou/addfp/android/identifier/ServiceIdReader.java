package com.velbeno.kuaishou.addfp.android.identifier;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ServiceIdReader
{
    private String[] serviceNames = null;
    private String[] interfaceNames = null;
    private final Class serviceManagerClass = loadServiceManagerClass();
    public TelephonyIdReader telephony = new TelephonyIdReader(this);
    private ServiceFallback fallback = new ServiceFallback(this);
    static Context appContext;

    private ServiceIdReader()
    {
    }

    ServiceIdReader(byte unused)
    {
        this();
    }

    final Parcel transactService(String serviceName, String transactionName, Parcel data, Parcel reply)
    {
        String interfaceDescriptor = queryInterfaceDescriptor(serviceName);
        if ((interfaceDescriptor != null) && (transactionName != null))
        {
            Object serviceIBinder = null;
            int transactionCode = -1;
            try
            {
                Class serviceManager = this.serviceManagerClass;
                Method getService = serviceManager.getDeclaredMethod("getService", new Class[]{String.class});
                serviceIBinder = getService.invoke(null, new Object[]{serviceName});

                String className = interfaceDescriptor + "$Stub";
                Class clazz = Class.forName(className);
                Field transactionField = clazz.getDeclaredField(transactionName);
                transactionField.setAccessible(true);
                transactionCode = transactionField.getInt(null);
            }
            catch (Throwable error)
            {
                ErrorLogger.log(error);
                transactionCode = -1;
            }
            if ((serviceIBinder != null) && (transactionCode >= 0)) {
                try
                {
                    ((IBinder)serviceIBinder).transact(transactionCode, data, reply, 0);
                }
                catch (Throwable e)
                {
                    ErrorLogger.log(e);
                }
                return reply;
            }
        }
        return null;
    }

    public static ServiceIdReader getInstance(Context context)
    {
        appContext = context;
        return InstanceHolder.INSTANCE;
    }

    String queryInterfaceDescriptor(String serviceName)
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Object serviceIBinder;
        String interfaceDescriptor = null;
        try
        {
            Class serviceManager = this.serviceManagerClass;
            Method getService = serviceManager.getDeclaredMethod("getService", new Class[]{String.class});
            serviceIBinder = getService.invoke(null, new Object[]{serviceName});
            // INTERFACE_TRANSACTION: the binder replies with its interface descriptor
            ((IBinder)serviceIBinder).transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0);
            interfaceDescriptor = reply.readString();
        }
        catch (Throwable error)
        {
            ErrorLogger.log(error);
        }
        finally
        {
            data.recycle();
            reply.recycle();
        }
        return interfaceDescriptor;
    }

    private static Class loadServiceManagerClass()
    {
        Class serviceManagerClass;
        try
        {
            serviceManagerClass = Class.forName("android.os.ServiceManager");
        }
        catch (ClassNotFoundException error)
        {
            ErrorLogger.log(error);
            serviceManagerClass = null;
        }
        return serviceManagerClass;
    }

}
