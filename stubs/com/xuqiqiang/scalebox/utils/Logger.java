// Stand-in for the com.xuqiqiang.scalebox pinch-zoom gallery (not served by any registry): its debug log.
package com.xuqiqiang.scalebox.utils;

import android.util.Log;

public final class Logger {
    private static final String TAG = "ScaleBox";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
