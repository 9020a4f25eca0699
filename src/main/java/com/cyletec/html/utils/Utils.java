/*
 * Opens a local file in another app chosen by its MIME type, and turns any failure into a log
 * entry and a toast.
 */
package com.cyletec.html.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.xuqiqiang.uikit.utils.MimeUtils;
import com.xuqiqiang.uikit.view.ToastMaster;

import java.io.File;

public final class Utils {

    private static final String TAG = "html";

    private Utils() {
    }

    /**
     * 打开文件: ACTION_VIEW through the app's FileProvider (authority "<package>.fileProvider").
     */
    public static void openFile(Context context, String path) {
        // The broad catch covers FileProvider rejecting a path outside its configured roots and
        // startActivity finding no app for the type; both end in the toast.
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a context that is not an activity start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, MimeUtils.getMIMEType(file));
            } else {
                intent.setDataAndType(Uri.fromFile(file), MimeUtils.getMIMEType(file));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openFile " + path, e);
            // The toast says the file cannot be opened.
            ToastMaster.showToast(context, "无法打开文件");
        }
    }
}
