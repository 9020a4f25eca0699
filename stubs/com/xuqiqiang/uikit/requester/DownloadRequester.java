// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): downloads a file with
// the system DownloadManager and reports the finished file.
package com.xuqiqiang.uikit.requester;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public class DownloadRequester {

    /**
     * Saves the request's download to file (an existing file there is replaced); listener gets the
     * file's path once the download has succeeded.
     */
    public static void download(Context context, DownloadManager.Request request, File file,
                                OnDownloadListener listener) {
        Context appContext = context.getApplicationContext();
        if (file.exists()) {
            file.delete();
        }
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(file.getName());
        DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(request);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                appContext.unregisterReceiver(this);
                boolean succeeded = false;
                Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        succeeded = index >= 0 && cursor.getInt(index) == DownloadManager.STATUS_SUCCESSFUL;
                    }
                    cursor.close();
                }
                if (succeeded && listener != null) {
                    listener.onComplete(file.getAbsolutePath());
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * The last path segment of url, without query or fragment.
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return Uri.decode(path.substring(path.lastIndexOf('/') + 1));
    }

    public interface OnDownloadListener {
        void onComplete(String filePath);
    }
}
