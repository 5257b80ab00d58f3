/*
 * Sets up Umeng push. preInit configures the ACCS channel and Umeng, and in a non-main process
 * goes straight on to init; in the main process it leaves init to the caller. init registers the
 * device with PushAgent, installs message and click handlers that log, and forwards the device
 * token to the stored CompletionHandler. In the main process it also registers the Xiaomi, Huawei,
 * OPPO and vivo channels. The vendor credentials and the token callback live in static fields, so
 * setDeviceChannelArgs and setDeviceTokenCallback must run before init for their values to be
 * used.
 */
package com.calsanex.libs.um;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

import wendu.dsbridge.CompletionHandler;

public class PushHelper {
  private static String TAG = PushHelper.class.getSimpleName();
  /**
   * The vendor credentials start empty, and registerDeviceChannel passes whatever is stored at
   * that moment, so the Xiaomi and OPPO registrars receive empty strings if setDeviceChannelArgs
   * has not run first.
   */
  private static String PUSH_XIAOMI_ID = "";
  private static String PUSH_XIAOMI_KEY = "";
  private static String PUSH_OPPO_KEY = "";
  private static String PUSH_OPPO_SECRET = "";
  /**
   * Receives the device token when registration succeeds; while it is null, the token is only
   * logged.
   */
  private static CompletionHandler<String> handler;

  public static void setDeviceChannelArgs(String appId, String appKey, String pushKey,
      String pushSecret) {
    PUSH_XIAOMI_ID = appId;
    PUSH_XIAOMI_KEY = appKey;
    PUSH_OPPO_KEY = pushKey;
    PUSH_OPPO_SECRET = pushSecret;
  }

  public static void setDeviceTokenCallback(CompletionHandler<String> handler) {
    PushHelper.handler = handler;
  }

  /**
   * The ACCS setup is wrapped in a try block, so a failure there is only printed and
   * UMConfigure.preInit still runs. The key gets the "umeng:" prefix, and the config is tagged
   * "default", the same tag given to TaobaoRegister.
   */
  public static void preInit(Context context, String UM_KEY, String UM_SECRET, String channel) {
    try {
      AccsClientConfig.Builder ab = new AccsClientConfig.Builder();
      ab.setAppKey("umeng:" + UM_KEY);
      ab.setAppSecret(UM_SECRET);
      ab.setTag("default");
      ACCSClient.init(context, ab.build());

      TaobaoRegister.setAccsConfigTag(context, "default");
    } catch (Exception e) {
      e.printStackTrace();
    }
    UMConfigure.preInit(context, UM_KEY, channel);

    // A non-main process initializes here at once; the main process waits for an explicit init
    // call, which ShareUtil.initUM makes on a background thread.
    if (!isMainProcess(context)) {
      init(context, UM_KEY, UM_SECRET, channel);
    }
  }

  public static void init(Context context, String UM_KEY, String UM_SECRET, String channel) {
    UMConfigure.init(context, UM_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, UM_SECRET);
    PushAgent mPushAgent = PushAgent.getInstance(context);

    pushAdvancedFunction(context);

    // register reports asynchronously. On success the token goes to handler if one is set; on
    // failure only the code and description are logged, so handler is never completed.
    mPushAgent.register(new IUmengRegisterCallback() {

      @Override
      public void onSuccess(String deviceToken) {
        Log.i(TAG, "deviceToken --> " + deviceToken);
        if (handler != null)
          handler.complete(deviceToken);
      }

      @Override
      public void onFailure(String errCode, String errDesc) {
        Log.e(TAG, "register failure：--> " + "code:" + errCode + ",desc:" + errDesc);
      }
    });

    // Vendor channels are registered only in the main process, using the credentials stored by
    // setDeviceChannelArgs.
    if (isMainProcess(context))
      registerDeviceChannel(context);
  }

  private static void registerDeviceChannel(Context context) {
    MiPushRegistar.register(context, PUSH_XIAOMI_ID, PUSH_XIAOMI_KEY);
    // Huawei registration takes an Application, so the application context is cast to one.
    HuaWeiRegister.register((Application) context.getApplicationContext());
    OppoRegister.register(context, PUSH_OPPO_KEY, PUSH_OPPO_SECRET);
    VivoRegister.register(context);
  }

  public static boolean isMainProcess(Context context) {
    if (UMUtils.isMainProgress(context)) {
      return true;
    }

    return false;
  }

  /**
   * Sets the displayed notification number to 0. Each installed handler first calls super, which
   * keeps the SDK's default handling, and then logs the raw message.
   */
  public static void pushAdvancedFunction(Context context) {
    PushAgent mPushAgent = PushAgent.getInstance(context);
    mPushAgent.setDisplayNotificationNumber(0);
    UmengMessageHandler messageHandler = new UmengMessageHandler() {
      @Override
      public void dealWithNotificationMessage(Context context, UMessage msg) {

        super.dealWithNotificationMessage(context, msg);
        Log.i(TAG, "notification receiver:" + msg.getRaw().toString());
      }

      @Override
      public void dealWithCustomMessage(Context context, UMessage msg) {
        super.dealWithCustomMessage(context, msg);
        Log.i(TAG, "custom receiver:" + msg.getRaw().toString());
      }
    };
    mPushAgent.setMessageHandler(messageHandler);

    UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {
      @Override
      public void openActivity(Context context, UMessage msg) {
        super.openActivity(context, msg);
        Log.i(TAG, "click openActivity: " + msg.getRaw().toString());
      }

      @Override
      public void launchApp(Context context, UMessage msg) {
        super.launchApp(context, msg);
        Log.i(TAG, "click launchApp: " + msg.getRaw().toString());
      }

      @Override
      public void dismissNotification(Context context, UMessage msg) {
        super.dismissNotification(context, msg);
        Log.i(TAG, "click dismissNotification: " + msg.getRaw().toString());
      }
    };

    mPushAgent.setNotificationClickHandler(clickHandler);
  }
}
