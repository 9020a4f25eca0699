/*
 * Provides a default download listener that logs every event and adds user-facing handling for two
 * of them. On an error, if the network is up the failure is treated as a storage-permission
 * problem: the permission settings page opens and a toast asks for storage access. Without a
 * network, a network-disabled toast appears instead. On completion the downloaded file is opened.
 * DownloadCache.restore attaches this listener to every restored download.
 */
package com.selbeto.xsdk.downloadmanager.core;

import android.content.Context;
import android.util.Log;

import com.selbeto.xsdk.downloadmanager.R;
import com.selbeto.xsdk.downloadmanager.utils.Utils;
import com.xuqiqiang.uikit.utils.DeviceUtils;
import com.xuqiqiang.uikit.utils.PermissionPageUtils;
import com.xuqiqiang.uikit.view.ToastMaster;

public class BaseDownloadListener implements OnDownloadListener {

    private static final String TAG = "BaseDownloadListener";

    private Context mContext;

    public BaseDownloadListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onStart(long totalSize) {
        Log.i(TAG, "onStart:" + totalSize);
    }

    @Override
    public void onError(String msg) {
        Log.e(TAG, "onError:" + msg);
        // An error while the network is available is assumed to come from missing storage
        // permission.
        if (DeviceUtils.isNetworkAvailable(mContext)) {
            // Wrapped so that a failure to open the settings page still lets the toast below
            // appear.
            try {
                new PermissionPageUtils(mContext).jumpPermissionPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastMaster.showToast(mContext, "下载出错，请开启存储权限");
        } else {
            ToastMaster.showToast(mContext, R.string.network_disabled);
        }
    }

    @Override
    public void onComplete(String path, long time, long downloadedSize) {
        Log.i(TAG, "OnDownloadComplete time:" + time + ", downloadedSize:" + downloadedSize);
        // path is the location of the finished file, which is handed to Utils.openFile.
        Utils.openFile(mContext, path);
    }

    @Override
    public void onPaused(long fileSize, long downloadedSize) {
        Log.i(TAG, "onPaused fileSize:" + fileSize + ", downloadedSize:" + downloadedSize);
    }

    @Override
    public void onProcess(long fileSize, long downloadedSize, double speed) {
        // Called repeatedly while downloading; it only logs and leaves speed unused.
        Log.i(TAG, "onProcess fileSize:" + fileSize + ", downloadedSize:" + downloadedSize);
    }
}
