package com.cyletec.librxpermission;

import android.Manifest;
import android.app.Activity;

import com.xuqiqiang.uikit.requester.PermissionRequester;

/**
 * Runtime permission requests with a yes/no answer. The uikit PermissionRequester asks the user
 * and, on a denial, explains which permission (the quoted name, e.g. "「存储」") is missing.
 */
public final class RxPermissionUtils {

    private RxPermissionUtils() {
    }

    public interface OnPermissionListener {
        void onResult(boolean granted);
    }

    /**
     * Read and write access to external storage.
     */
    public static void storage(Activity activity, OnPermissionListener listener) {
        requestPermissions(activity, "「存储」", listener,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The listener hears true only when every permission is granted.
     */
    public static void requestPermissions(Activity activity, String name, OnPermissionListener listener,
                                          String... permissions) {
        PermissionRequester.requestForce(activity, name, new PermissionRequester.OnSimplePermissionListener() {
            @Override
            public void onRequestPermission(boolean granted) {
                if (listener != null) {
                    listener.onResult(granted);
                }
            }
        }, permissions);
    }
}
