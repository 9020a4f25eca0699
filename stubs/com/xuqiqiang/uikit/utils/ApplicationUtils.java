// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): installed-package queries.
package com.xuqiqiang.uikit.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationUtils {

    /** This app's versionName, or "" if it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
