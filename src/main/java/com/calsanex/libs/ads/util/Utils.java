/*
 * Reads one application meta-data entry from the manifest and returns it as a string.
 */
package com.calsanex.libs.ads.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
    /**
     * Returns null when there is no meta-data bundle, the key is absent, the value is neither
     * Integer nor String, or the package lookup fails.
     */
    public static String getMetaValue(Context context,String name){
        System.out.println("println getMetaValue name:" + name);
        String value = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            Object obj = applicationInfo.metaData == null ? null : applicationInfo.metaData.get(name);
            // Numeric manifest values come back as Integer rather than String, so a value of 12345
            // is turned into "12345".
            if(obj instanceof Integer){
                Integer intObj = (Integer) obj;
                value = String.valueOf(intObj.longValue());
                System.out.println("println getMetaValue value:" + value);
            }else if(obj instanceof String){
                value = String.valueOf(obj);
                System.out.println("println getMetaValue value:" + value);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        return value;
    }

}
