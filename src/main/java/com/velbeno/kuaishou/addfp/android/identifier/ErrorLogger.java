/*
 * Logs any Throwable at warning level under the IdentifierReader tag for this package.
 */
package com.velbeno.kuaishou.addfp.android.identifier;

import android.util.Log;

final class ErrorLogger
{
    private static final String TAG = "IdentifierReader";

    static void log(Throwable error)
    {
        Log.w(TAG, error);
    }
}
