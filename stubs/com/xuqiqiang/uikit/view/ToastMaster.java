// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): one toast at a time, from any thread.
package com.xuqiqiang.uikit.view;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.xuqiqiang.uikit.utils.Utils;

/** A new message replaces the toast still on screen. */
public class ToastMaster {

    private static Toast sToast;

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String message) {
        Context app = context.getApplicationContext();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Utils.mMainHandler.post(() -> show(app, message));
        } else {
            show(app, message);
        }
    }

    private static void show(Context context, String message) {
        if (sToast != null) sToast.cancel();
        sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
