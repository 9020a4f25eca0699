// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): runtime permission
// requests that insist until the user grants them or gives up.
package com.xuqiqiang.uikit.requester;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.xuqiqiang.uikit.view.dialog.BaseDialog;

public class PermissionRequester {

    /**
     * Asks for all permissions; name is what the prompt calls them (e.g. "「存储」"). After a denial
     * the user is asked again, or sent to the app's settings page once the system no longer shows
     * the request; listener gets true when all are granted and false when the user cancels.
     */
    public static void requestForce(Context context, String name, OnSimplePermissionListener listener,
                                    String... permissions) {
        if (isGranted(context, permissions)) {
            listener.onRequestPermission(true);
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            listener.onRequestPermission(false);
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        RequesterFragment.get(activity).requestPermissionsFor(permissions, (perms, grantResults) -> {
            if (isGranted(activity, permissions)) {
                listener.onRequestPermission(true);
                return;
            }
            boolean canAskAgain = false;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                        && activity.shouldShowRequestPermissionRationale(permission)) {
                    canAskAgain = true;
                }
            }
            String message = "需要" + name + "权限才能继续" + (canAskAgain ? "，是否重新授权？" : "，请在设置中开启");
            boolean retry = canAskAgain;
            BaseDialog.show(activity, "权限申请", message, dialog -> {
                if (retry) {
                    requestForce(activity, name, listener, permissions);
                } else {
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                    listener.onRequestPermission(false);
                }
                return true;
            }, dialog -> {
                listener.onRequestPermission(false);
                return true;
            });
        });
    }

    private static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface OnSimplePermissionListener {
        void onRequestPermission(boolean granted);
    }
}
