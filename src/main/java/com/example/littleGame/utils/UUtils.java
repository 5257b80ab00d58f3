/*
 * Static Android helpers that build a JSON device profile, read manifest meta-data settings, open
 * app stores or installed apps, save images to the gallery, add home-screen shortcuts and open
 * permission settings screens. Until GameUtil reports the user agreement as confirmed,
 * get_android_info returns a reduced "temp_" profile. After that it returns the full one, and both
 * paths overwrite the shared static _openid. Shortcut creation starts at CreateShortCut, which
 * uses pinned shortcuts on API 26+ and otherwise a launcher broadcast that first checks the
 * launcher's favorites table through isShortCutExist. OpenPermissionPage picks a vendor-specific
 * settings screen by Build.BRAND, and each helper falls back to the app-details intent with the
 * same request code.
 */
package com.example.littleGame.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.NavigateData;
import com.example.littleGame.model.User;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class UUtils{

    /**
     * Holds the last Activity passed to checkWechatIsInstall or goToMarket; each call overwrites
     * it.
     */
    private static Activity app = null;

    /**
     * Store lookup table for goToMarket: a numeric path string indexes both arrays, so an entry's
     * package and activity class must sit at the same index in each.
     */
    public interface NavigateToConfig
    {
        /**
         * Index 0 is an empty entry; goToMarket never reads it, because it skips the lookup for
         * path "" or "0".
         */
        public static String[] packgeNames = {"", "com.tencent.android.qqdownloader", "cn.goapk.market"};
        public static String[] classNames = {"", "com.tencent.pangu.link.LinkProxyActivity", "com.anzhi.market.ui.AnzhiUriHandlerActivity"};
    }

    /**
     * Legacy launcher broadcast action; createShortCutLowApi sends it below API 26.
     */
    public static final String ACTION_ADD_SHORTCUT   = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Last open id produced by either get_android_info variant; the temp variant stores a value
     * prefixed with "temp_".
     */
    public static String _openid                     = "";
    private static final String TAG                  = "UUtils";

    /**
     * Builds the reduced profile used before agreement: a "temp_"-prefixed ANDROID_ID as openid
     * plus fixed channel and app id, OS and device fields, with no hardware identifiers, MAC or
     * network type.
     */
    public static String get_android_info_temp(Context context){
        User user = new User();
        // The key is Settings.Secure.ANDROID_ID, so a device whose id reads "abc" gets the openid
        // "temp_abc".
        _openid = "temp_" + Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        user.setOpenid(_openid);
        user.setChannel("vivo");
        user.setApp_id("617");
        user.setSdkver(Build.VERSION.SDK);
        String ver = Build.VERSION.RELEASE;
        // The "+hm" suffix marks devices where isHarmonyOs finds its marker class, e.g. release
        // "10" is sent as "10+hm".
        if (isHarmonyOs()) {
            ver = ver + "+hm";
        }
        user.setOsver(ver);
        user.setModel(Build.MODEL);
        user.setBrand(Build.BRAND);
        String jsonStr = JSON.toJSONString(user);
        Log.d(TAG, "get_android_info_temp" + jsonStr);
        return jsonStr;
    }
    /**
     * Picks the profile by consent state: the temp profile before agreement, otherwise the full
     * profile with type 0, which keeps the openid in the JSON.
     */
    public static String get_android_info(Context context){
        if (GameUtil.getInstance().isConfirmUserAgreement() == false){
            return get_android_info_temp(context);
        }else{
            return get_android_info(context, 0);
        }
    }
    /**
     * Full profile: openid from GetDeviceId, telephony device id in the idfa field, wlan0 MAC, OS
     * and model fields and current network type, serialized with fastjson.
     */
    public static String get_android_info(Context context, int type){
        User user = new User();

        _openid = GetDeviceId.getDeviceId(context);
        // Type 1 blanks the openid in the output JSON only; _openid is still updated above.
        if (type == 1) {
            user.setOpenid("");
        } else {
            user.setOpenid(_openid);
        }
        user.setChannel("vivo");
        user.setApp_id("617");
        // Preset to "" so the field stays empty if the telephony lookup below throws.
        user.setIdfa("");
        try {
            String deviceId = "";

            // 检查READ_PHONE_STATE权限是否已经授予
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // 如果已授权
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Reached only with READ_PHONE_STATE granted; without it deviceId stays "". Any
                // exception from this block is logged and idfa keeps whatever was last set.
                deviceId = tm.getDeviceId();
            }

            user.setIdfa(deviceId);
        } catch (Exception ex) {
            Log.d(TAG, "get_android_info: ", ex);
        }
        // Returns "02:00:00:00:00:00" when no wlan0 interface is found, or "" when its hardware
        // address is null.
        user.setMac(getMacAddress());
        user.setSdkver(Build.VERSION.SDK);
        String ver = Build.VERSION.RELEASE;
        if (isHarmonyOs()) {
            ver = ver + "+hm";
        }
        user.setOsver(ver);
        user.setModel(Build.MODEL);
        user.setBrand(Build.BRAND);
        // One of "NONE", "WIFI", "4G", "3G", "2G" or "NO DISPLAY".
        user.setNet(getNetworkType(context));
        String jsonStr = JSON.toJSONString(user);
        Log.d(TAG, "get_android_info" + jsonStr);
        return jsonStr;
    }
    /**
     * Classifies the active network by type and, for mobile, by subtype and roaming state.
     */
    public static String getNetworkType(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        // No active network, e.g. airplane mode, gives "NONE"; connected types other than Wi-Fi
        // and mobile also keep the "NONE" default.
        if(info == null){
            return "NONE";
        }
        String getNetType = "NONE";
        int netType = info.getType();

        if (netType == ConnectivityManager.TYPE_WIFI) {
            getNetType = "WIFI";
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            int netSubtype = info.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Every generation label requires not roaming, so LTE while roaming falls through to
            // "NO DISPLAY".
            if (netSubtype == TelephonyManager.NETWORK_TYPE_LTE && !mTelephony.isNetworkRoaming()) {
                getNetType = "4G";
            } else if ((netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
                    || netSubtype == TelephonyManager.NETWORK_TYPE_HSDPA
                    || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_0) && !mTelephony.isNetworkRoaming()) {
                getNetType = "3G";
            } else if ((netSubtype == TelephonyManager.NETWORK_TYPE_GPRS
                    || netSubtype == TelephonyManager.NETWORK_TYPE_EDGE
                    || netSubtype == TelephonyManager.NETWORK_TYPE_CDMA) && !mTelephony.isNetworkRoaming()) {
                getNetType = "2G";
            } else {
                // Also covers mobile subtypes not listed, e.g. HSPA or HSPAP, even when not
                // roaming.
                getNetType = "NO DISPLAY";
            }
        }
        return getNetType;
    }


    /**
     * Finds the interface named wlan0 and formats its hardware address as colon-separated
     * uppercase hex.
     */
    public static String getMacAddress() {
        String macAddress = "02:00:00:00:00:00";

        try {
             List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
             for (NetworkInterface intf : interfaces) {
                 // The name match ignores case; every other interface is skipped, so a device
                 // without wlan0 reaches the default below.
                 if (!intf.getName().equalsIgnoreCase("wlan0")) {
                     continue;
                 }
                 StringBuilder buf = new StringBuilder();
                 byte[] bArry = intf.getHardwareAddress();
                 // A wlan0 whose address cannot be read returns "" rather than the default string.
                 if (bArry == null) {
                     return "";
                 }
                 for (byte b : bArry) {
                     // Each byte becomes two hex digits and a colon; bytes {0x0A, 0xFF} give
                     // "0A:FF:", and the trailing colon is removed next, leaving "0A:FF".
                     buf.append(String.format("%02X:", b));
                 }
                 if (buf.length() > 0) {
                     buf.deleteCharAt(buf.length() - 1);
                 }
                 return buf.toString();
             }
        } catch (Exception ignored) { }
        // Reached when no interface is named wlan0 or when enumeration throws.
        return macAddress;
    }

     
    /**
     * Reads one application meta-data entry from the manifest and returns it as a string, or null
     * if it is missing or of another type.
     */
    public static String getMetaValue(Context context, String metaKey) {
    	System.out.println("println getMetaValue name:" + metaKey);
        Bundle metaData = null;
        String metaValue = null;
        String rtv = null;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
            	Object obj = metaData.get(metaKey);
            	// Integer values become decimal text, e.g. a value stored as 617 returns "617";
            	// booleans, floats and other types leave rtv null.
            	if (obj instanceof Integer) {
                    metaValue = String.valueOf(((Integer)obj).longValue()); 
                    System.out.println("println getMetaValue value:" + metaValue);
                    rtv = metaValue;
                }
                else if (obj instanceof String) {
                    metaValue = String.valueOf(obj); 
                    System.out.println("println getMetaValue value:" + metaValue);
                    rtv = metaValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null also covers a failed package lookup, since the exception is only printed.
        return rtv;
    }
    
    /**
     * Prints only non-null, non-empty messages, with a "println " prefix.
     */
    public static void log(String msg){
    	if(msg!=null&&!msg.isEmpty()){
    		System.out.println("println "+ msg);
    	}
    	
    }
    /**
     * Skips output when obj is null; otherwise appends obj serialized by fastjson after a colon.
     */
    public static void log(String msg, Object obj){
    	if(obj!=null){
    		System.out.println("println "+ msg+":"+JSON.toJSONString(obj));
    	}
    	
    }
    /**
     * Both objects must be non-null; their JSON forms are joined by ";;;".
     */
    public static void log(String msg, Object obj, Object obj1){
    	if(obj!=null&&obj1!=null){
    		System.out.println("println "+ msg + ":"+JSON.toJSONString(obj) + ";;;"+JSON.toJSONString(obj1));
    	}
    	
    }
    
    /**
     * Same lookup with "" as the default.
     */
    public static String getRealCfgVal(Context context, String keyName) {
    	return getRealCfgVal(context, keyName, "");
    }
    
    /**
     * Cached value of the is_TopOn_test meta-data; it stays null and is re-read on each call while
     * that entry is absent.
     */
    private static String is_TopOn_test;
    public static String getRealCfgVal(Context context, String keyName, String defVal) {
    	// Loaded lazily on the first call, so later manifest reads reuse it.
    	if (is_TopOn_test == null)
    		is_TopOn_test = getMetaValue(context, "is_TopOn_test");
    	// With the flag "1", a key "banner_id" is read as "banner_id_test"; any other value, or
    	// none, reads the key unchanged.
    	String realKeyName = "1".equals(is_TopOn_test) ? keyName + "_test" : keyName;
    	String cfgVal = getMetaValue(context, realKeyName);
    	// Both a missing entry (null) and an empty string fall back to defVal.
    	if (TextUtils.isEmpty(cfgVal))
    		cfgVal = defVal;
        return cfgVal;
    }
    
	/**
	 * Linear scan of PackageManager.getInstalledPackages(0) for an exact package-name match.
	 */
	public static boolean isInstallApp(Context context, String packageName) {  
      //获取packagemanager  
      final PackageManager packageManager = context.getPackageManager();  
      //获取所有已安装程序的包信息  
      List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);  
      for (int i = 0; i < installedPackages.size(); i++) {  
          PackageInfo info = installedPackages.get(i);  
          if (info.packageName.equals(packageName)) {  
              return true;  
          }  
      }  
      return false;  
  }
	    
    /**
     * Returns whether package "com.tencent.mm" is installed; when it is not, it builds a status
     * map and hands its JSON to sendPayResult before returning false.
     */
    public static boolean checkWechatIsInstall(Context context) {
    	// The cast requires an Activity; any other Context throws ClassCastException.
    	app = (Activity)context;
        boolean isinstall = isInstallApp(context, "com.tencent.mm");
        if (isinstall == false) {
        	Map<String, String> result = new HashMap<String, String>();
            // The payload has two keys, "resultStatus" set to "2000" and "memo" set to the Chinese
            // message, serialized as one JSON object.
            result.put("resultStatus", "2000");
            result.put("memo", "未安装微信。");
            String userResult = JSON.toJSONString(result);
    		sendPayResult(app, userResult);
    		return false;
        }else{
            return true;
        }
    }
	    
    /**
     * Opens packageName if it is installed; otherwise opens its store details page, optionally
     * routed to a specific store app chosen by path.
     */
    public static void goToMarket(Activity activity, String packageName, String path, String extraData) {
    	app = activity;
        PackageManager mPackageManager = activity.getPackageManager();
        Intent mLaunchIntent =
                mPackageManager.getLaunchIntentForPackage(packageName);

        // An installed target launches directly and is recorded with navigateType 2; the flags
        // start it in its own task, resetting that task if needed.
        if (mLaunchIntent != null) {
            // 应用市场调回去，打开应用
        	UUtils.sendNacigateData(packageName, path, extraData, 2);
        	mLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(mLaunchIntent);
        } else {
        	Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // path must parse to 0, 1 or 2 here, because it indexes both NavigateToConfig arrays;
            // "" and "0" skip the lookup.
            if (path.equals("") == false && path.equals("0") == false) {
            	String pkgName = UUtils.NavigateToConfig.packgeNames[Integer.parseInt(path)];
            	String clsName = UUtils.NavigateToConfig.classNames[Integer.parseInt(path)];
            	if (pkgName != null || clsName != null) {
            		// The explicit store component is set only if that store package is installed,
            		// so an absent store leaves the generic market intent.
            		if (UUtils.isInstallApp(activity, pkgName))
            			intent.setClassName(pkgName, clsName);
                }
            }

            try {	
            	// Recorded with navigateType 1 before the store activity starts; a missing store
            	// activity is caught and only printed.
            	UUtils.sendNacigateData(packageName, path, extraData, 1);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Packs the navigation target, path, extra data and type (1 for a store page, 2 for a direct
     * launch in goToMarket) into a NavigateData.
     */
    public static void sendNacigateData(String appId, String path, String extraData, int navigateType){
        NavigateData data = new NavigateData();
        data.setAppId(appId);
        data.setPath(path);
        data.setExtraData(extraData);
        data.setNavigateType(navigateType);
        JSON.toJSONString(data);
    }

	/**
	 * Replaces the primary clipboard with clip as plain text under the label "Label".
	 */
	public static void setPtimatyClip (Context context, String clip) {
		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData mClipData = ClipData.newPlainText("Label",clip);
		cm.setPrimaryClip(mClipData);
	}
	/**
	 * Returns 1 when the file at albumPath decodes and is saved to the gallery, 0 otherwise; the
	 * input stream is closed by try-with-resources.
	 */
	public static int saveAlbum(Context context, String albumPath){
        try (FileInputStream fis = new FileInputStream(albumPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            // A file that does not decode as an image gives a null bitmap and skips the save,
            // returning 0.
            boolean isSuccess = bitmap != null && saveImageToGallery(context, bitmap);
            if(isSuccess){
                return 1;
            }else{
            	return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
	
	/**
	 * Writes bmp as PNG into a fixed folder under the external storage root, then broadcasts a
	 * media scan for the new file.
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bmp) {  
        //首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dearxy";
        File appDir = new File(storePath);
        // The mkdir result is unchecked; if the folder cannot be created, opening the output
        // stream throws and the method returns false.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Names use the current time in milliseconds, e.g. 1700000000000.png, so saves within the
        // same millisecond share a file name.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        boolean isCompress = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            isCompress = bmp.compress(Bitmap.CompressFormat.PNG, 60, fos);
            // The stream is flushed and closed before the scan broadcast so the scanner sees the
            // complete file.
            fos.flush();
            fos.close();

            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            // The scan broadcast is sent even if compress returned false; the return value below
            // reports that outcome.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The result depends only on whether PNG compression succeeded, since I/O errors already
        // returned false.
        if (isCompress) {
            return true;
        } else {
        	return false;
        }
    }
    
    public static void sendPayResult(Activity activity, String result){
    }
    /**
     * True only when the top activity of the first running task is the given StartGameActivity
     * class in package "com.example.crosswalk".
     */
    public static boolean checkMainActivityLaunch(Context context) {
        boolean isMainLaunch = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Requests at most one task, the most recent, so only its top activity is checked.
        List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
        if (appTask.size() > 0) {
            ComponentName component = appTask.get(0).topActivity;
            if ("com.example.crosswalk".equals(component.getPackageName())) {
                String mainPackageName = "com.example.littleGame.StartGameActivity";
                if (mainPackageName.equals(component.getClassName())) {
                    isMainLaunch = true;
                }
            }
        }
        return isMainLaunch;
    }
	//判断是否有网络
    public static boolean isNetworkAvailable(Activity activity) {
        // Uses the application context so the check does not depend on the Activity's state.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    System.out.println(i + "===状态===" + networkInfo[i].getState());
                    System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        // Returns on the first network in CONNECTED state, after printing each
                        // entry's state and type name up to that point.
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public static void notificationLoadScene(Context context){
    }
    
    public static void notificationLogoShowOver() {
    }

    /**
     * Chooses the shortcut path by API level: pinned shortcuts from API 26 (O), the launcher
     * broadcast below it.
     */
    public static void CreateShortCut(Context context) throws FileNotFoundException {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createShortCut(context);
        }else{
            createShortCutLowApi(context);
        }
    }

    /**
     * Requests a pinned shortcut that starts the portrait or landscape game activity with the
     * current game id and user id.
     */
    public static void createShortCut(Context context) throws FileNotFoundException {
        Intent intent = null;

        // Screen direction 1 selects the portrait activity; any other value selects landscape.
        if (GameUtil.getInstance().getScreenDir() == 1) {
            intent = new Intent(context, MiniGamePortrait.class);
        } else {
            intent = new Intent(context, MiniGameLandscape.class);
        }
        intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
        intent.putExtra("gameid", GameUtil.getInstance().getAppId());
        intent.putExtra("userid", GameUtil.getInstance().getUserId());

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // Without pin support the method stops here, adding no shortcut.
        if(!shortcutManager.isRequestPinShortcutSupported()){
            // The toast is shown only for a live Activity context, so a finishing Activity or a
            // non-Activity context returns silently.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                Toast.makeText(context.getApplicationContext(), "暂不支持创建快捷方式", Toast.LENGTH_LONG)
                        .show();
            }
            return;
        }



        // Listens for the same action that the PendingIntent passed to requestPinShortcut
        // broadcasts once the launcher confirms the pin.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        }, new IntentFilter("com.deniu.shortcut.create"));

        String iconPath = GameUtil.getInstance().getIconPath();
        Bitmap bitmap = null;
        Icon mIcon = null;
        // Any failure to open or decode the icon file, including a null bitmap rejected by
        // Icon.createWithBitmap, aborts before the pin request.
        try (FileInputStream in = new FileInputStream(iconPath)) {
            bitmap = BitmapFactory.decodeStream(in);
            mIcon = Icon.createWithBitmap(bitmap);
        } catch (Exception exception){
            exception.printStackTrace();
            return;
        }

        // The game's display name is used for both the long and the short label.
        GameInfo gameInfo = DataManager.getInstance().getGameInfo( GameUtil.getInstance().getAppId() );

        // The shortcut id is the game's app id, so repeated requests for the same game reuse one
        // id.
        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, GameUtil.getInstance().getAppId())
                .setLongLabel(gameInfo.getName())
                .setShortLabel(gameInfo.getName())
                .setIcon(mIcon)
                .setIntent(intent)
                .build();

        // FLAG_UPDATE_CURRENT with request code 0 makes repeated calls reuse and refresh a single
        // PendingIntent for the callback action.
        shortcutManager.requestPinShortcut(shortcutInfo,
                PendingIntent.getBroadcast(context, 0,new Intent("com.deniu.shortcut.create"),PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
    }
    /**
     * Adds a shortcut below API 26 through the launcher broadcast, after checking the launcher's
     * favorites table for an existing entry with the game's name.
     */
    public static void createShortCutLowApi(Context context) throws FileNotFoundException {
        try{
            // Detection uses the game name as the title; if the launcher provider cannot be
            // queried, this returns false and the broadcast is sent anyway.
            if(isShortCutExist(context, GameUtil.getInstance().getGameName()) ){
                Log.w(TAG, "shortcut already exist.");
                return;
            }
            Intent intent = null;
            if (GameUtil.getInstance().getScreenDir() == 1) {
                intent = new Intent(context, MiniGamePortrait.class);
            } else {
                intent = new Intent(context, MiniGameLandscape.class);
            }

            intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
            intent.putExtra("gameid", GameUtil.getInstance().getAppId());
            intent.putExtra("userid", GameUtil.getInstance().getUserId());

            String iconPath = GameUtil.getInstance().getIconPath();
            FileInputStream in = new FileInputStream(iconPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            Intent addBookMarkIntent = new Intent(ACTION_ADD_SHORTCUT);
            // Asks the launcher not to add a second shortcut with the same name and intent.
            addBookMarkIntent.putExtra("duplicate", false);
            addBookMarkIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, GameUtil.getInstance().getGameName());
            addBookMarkIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            addBookMarkIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(addBookMarkIntent);

            // Stores isFirst=false in preferences named after the package; commit writes
            // synchronously before returning.
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            sp.edit().putBoolean("isFirst", false).commit();
        }catch (Exception exception){
            exception.printStackTrace();
            Logger.e("createShortCutLowApi:Error",exception);
        }

    }

    /**
     * Queries the launcher favorites URI from getAuthority for a row whose title equals title; a
     * null context or an empty title returns false without querying.
     */
    public static boolean isShortCutExist(final Context ctx, final String title) {
        boolean result = false;
        if (null == ctx || TextUtils.isEmpty(title)) {
            return result;
        }
        // getAuthority always returns a non-empty content URI, so the emptiness check never skips
        // the query.
        final String AUTHORITY = getAuthority();
        final ContentResolver resolver = ctx.getContentResolver();
        if (!TextUtils.isEmpty(AUTHORITY)) {
            try {
                Uri uri = Uri.parse(AUTHORITY);
                Cursor c = resolver.query(uri, new String[]{"title", "iconResource"},
                        "title=?", new String[]{title}, null);
                // moveToFirst succeeds only if the query returned at least one row; a null cursor
                // means false.
                if (c != null && c.moveToFirst()) {
                    result = true;
                }
                if (c != null) {
                    c.close();
                }
            }catch (Exception e){
                Log.e(TAG, "isShortCutExist:" + e.getMessage() );
                Logger.e("isShortCutExist", e);
            }
        }
        return result;
    }

    /**
     * Finds the home app through a CATEGORY_HOME resolve and returns the authority of its first
     * provider whose read permission matches the launcher READ_SETTINGS pattern, or null.
     */
    public static String getAuthorityFromPermission(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(mainIntent, 0);
        // No activity handles the home intent, so there is no launcher package to inspect.
        if (resolveInfo == null) {
            return null;
        }
        String authority = null;
        List<ProviderInfo> resolves = packageManager.queryContentProviders(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.applicationInfo.uid, PackageManager.GET_PROVIDERS);
        if (resolves != null) {
            for (int i = 0; i < resolves.size(); i++) {
                ProviderInfo providerInfo = resolves.get(i);
                // Pattern.matches must match the whole string, e.g.
                // "com.android.launcher.permission.READ_SETTINGS" matches while a permission
                // ending "READ_SETTINGS2" does not.
                if (providerInfo.readPermission != null && Pattern.matches(".*launcher.*READ_SETTINGS", providerInfo.readPermission)) {
                    authority = providerInfo.authority;
                    break;
                }
            }
        }
        return authority;
    }

    /**
     * Checks the favorites table of the provider found by the permission scan, then falls back to
     * the version-based URI in isShortCutExist.
     */
    public static boolean hasShortcut(Context context, String titleName) {
        final ContentResolver cr = context.getContentResolver();
        // Scans every installed package's providers for the launcher READ_SETTINGS permission; if
        // none matches, AUTHORITY is null and the URI below contains "null".
        final String AUTHORITY = getAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        boolean result = false;
        try {
            Cursor c = cr.query(CONTENT_URI, new String[]{"title"},
                    "title=?", new String[]{titleName}, null);
            // Any row with the exact title counts as an existing shortcut.
            if (c != null && c.getCount() > 0) {
                result = true;
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("hasShortcut:Error",e);
        }

        // The second lookup runs only when the first found nothing or its query threw.
        if (!result) {
            result = isShortCutExist(context, titleName);
        }
        return result;
    }

    /**
     * Returns the authority of the first provider, in installed-package order, whose read or write
     * permission equals permission exactly.
     */
    private static String getAuthorityFromPermission(Context context, String permission) {
        if (permission == null) return null;
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packInfos != null) {
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        // Each provider's read permission is checked before its write permission;
                        // a match on either ends the search.
                        if (permission.equals(provider.readPermission))
                            return provider.authority;
                        if (permission.equals(provider.writePermission))
                            return provider.authority;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 按系统版本拼出桌面快捷方式的查询地址
     */
    public static String getAuthority() {
        int sdkInt = Build.VERSION.SDK_INT;
        StringBuilder sb = new StringBuilder();
        sb.append("content://");

        // Only levels below FROYO (8) use the original launcher authority.
        if (sdkInt < Build.VERSION_CODES.FROYO) {    //2.2以下
            sb.append("com.android.launcher.settings");
        } else if (sdkInt <= Build.VERSION_CODES.KITKAT) {    //2.2-4.4
            sb.append("com.android.launcher2.settings");
        } else if (sdkInt > Build.VERSION_CODES.KITKAT) {   //4.4+
            sb.append("com.android.launcher3.settings");
        }
        sb.append("/favorites?notify=true");
        return sb.toString();
    }

    /**
     * 打开权限查看界面
     * @param context 上下文
     */
    public static void OpenPermissionPage(Activity context) {
        // Every path, including the vendor helpers and their fallbacks, starts its activity with
        // request code 0x5324, so onActivityResult can recognise the return from any of them.
        String brand = Build.BRAND;
        // The brand is lowercased before each comparison, so "Xiaomi" and "XIAOMI" both match.
        if (TextUtils.equals(brand.toLowerCase(), "redmi")
                || TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
            gotoMiuiPermission(context);//小米
        } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
            gotoMeizuPermission(context);
        } else if (TextUtils.equals(brand.toLowerCase(), "huawei")|| TextUtils.equals(brand.toLowerCase(), "honor")) {
            gotoHuaweiPermission(context);
        }else if (TextUtils.equals(brand.toLowerCase(), "vivo")) {
            gotoVivoPermission(context);
        }else if (TextUtils.equals(brand.toLowerCase(), "oppo")) {
            gotoOppoPermission(context);
        }
        else {
            //其他手机直接弹到应用详情界面
            context.startActivityForResult(getAppDetailSettingIntent(context), 0x5324);
        }
    }

    /**
     * 跳转到miui的权限管理页面
     */
    public static void gotoMiuiPermission(Activity context) {
        // Tries the PermissionsEditorActivity component, then AppPermissionsEditorActivity, then
        // the standard app-details screen; each step runs only if the previous launch threw.
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivityForResult(localIntent, 0x5324);
        } catch (Exception e) {
            // Same action and extra as above, with only the activity class name changed.
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivityForResult(localIntent, 0x5324);
            } catch (Exception e1) {
                context.startActivityForResult(getAppDetailSettingIntent(context), 0x5324);
            }
        }
    }

    /**
     * 华为的权限管理页面
     */
    private static void gotoHuaweiPermission(Activity context) {
        // Launches the explicit permission-manager component; if it is missing, the thrown
        // exception leads to the app-details screen.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            context.startActivityForResult(intent, 0x5324);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivityForResult(getAppDetailSettingIntent(context), 0x5324);
        }

    }

    /**
     * 跳转到魅族的权限管理系统
     */
    private static void gotoMeizuPermission(Activity context) {
        // Starts the SHOW_APPSEC action with a packageName extra; a failed launch falls back to
        // the app-details screen.
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.calsanex.txmjmxhc");
            context.startActivityForResult(intent, 0x5324);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivityForResult(getAppDetailSettingIntent(context), 0x5324);
        }
    }

    /**
     * vivo的权限管理页面
     */
    private static void gotoVivoPermission(Activity context) {
        // Models containing "Y85" but not "Y85A", or containing "vivo Y53L", get the tab activity
        // with tabId "1"; all others get the soft-permission detail activity.
        try {
            if ((Build.MODEL.contains("Y85") && !Build.MODEL.contains("Y85A")) || Build.MODEL.contains("vivo Y53L")) {
                Intent intent = new Intent();
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
                intent.putExtra("packagename", context.getPackageName());
                intent.putExtra("tabId", "1");
                context.startActivityForResult(intent, 0x5324);
            } else {
                Intent intent = new Intent();
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.setAction("secure.intent.action.softPermissionDetail");
                intent.putExtra("packagename", context.getPackageName());
                context.startActivityForResult(intent, 0x5324);
            }
        } catch (Exception e) {
            context.startActivityForResult(getAppDetailSettingIntent(context), 0x5324);
        }
    }

    /**
     * Opens the explicit permission-manager component with a packageName extra, falling back to
     * the app-details screen if that component is not found.
     */
    public static void gotoOppoPermission(Activity context)
    {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "com.calsanex.txmjmxhc");
            ComponentName comp = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
            intent.setComponent(comp);
            context.startActivityForResult(intent,0x5324);
        } catch (Exception e) {
            context.startActivityForResult(getAppDetailSettingIntent(context), 0x5324);
        }
    }

    /**
     * 获取应用详情页面intent
     */
    private static Intent getAppDetailSettingIntent(Activity context) {
        // Builds the app-details intent for this package; both version branches together cover
        // every SDK level.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 (GINGERBREAD) the public APPLICATION_DETAILS_SETTINGS action takes a
        // "package:" URI; older levels address the settings class directly with a package-name
        // extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return localIntent;
    }

    /**
     * Returns true when the ohos Ability class loads and its class loader has no parent; a missing
     * class returns false.
     */
    public static boolean isOhos() {
        try {

            Class<?> cls = Class.forName("ohos.aafwk.ability.Ability");

            // The class loader is printed before the check; a null loader also returns false.
            ClassLoader abilityClassLoader = cls.getClassLoader();

            System.out.println("abilityClassLoader: " + abilityClassLoader);



            // 判断ClassLoader是否为BootstrapClassLoader

            if (abilityClassLoader != null && abilityClassLoader.getParent() == null) {

                // Bootstrap ClassLoader是顶层ClassLoader，没有父ClassLoader

                return true;

            } else {

                return false;

            }

        } catch (ClassNotFoundException e) {
            return false;
        }

    }

    /**
     * True whenever the ohos HarmonyApplication class can be loaded, with no class loader check;
     * get_android_info uses it for the "+hm" suffix.
     */
    public static boolean isHarmonyOs() {
        try {
            Class.forName("ohos.abilityshell.HarmonyApplication");
            return true;
        } catch (ClassNotFoundException ignored) {
        }
        return false;
    }


}
