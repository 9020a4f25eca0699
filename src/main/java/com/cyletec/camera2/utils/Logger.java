package com.cyletec.camera2.utils;

import android.util.Log;

/**
 * Debug log of the camera library. It is silent until Properties.debug(true) turns it on.
 */
public final class Logger {
    private static boolean sDebug;

    private Logger() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }
}
