/*
 * Writes a debug log line; the empty-string prefix makes a null message log as "null".
 */
package com.selrelix.syamekon.util;

import android.util.Log;

public class AppLog {

    public static void log(String tag, String msg) {
        Log.d(tag, "" + msg);
    }
}
