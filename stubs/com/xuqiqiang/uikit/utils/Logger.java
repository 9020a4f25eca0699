// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): thin wrapper over android.util.Log.
package com.xuqiqiang.uikit.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
