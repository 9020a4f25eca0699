/*
 * Handles WebView download requests. It asks the user to confirm, showing the guessed file name
 * and size, forces a storage permission request, and only starts the download if permission is
 * granted. A single DownloadConfig is created per listener, adjusted by the chainable setters, and
 * reused for every download.
 */
package com.selbeto.xsdk.downloadmanager.utils;

import android.Manifest;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;

import com.selbeto.xsdk.downloadmanager.core.DownloadConfig;
import com.xuqiqiang.uikit.requester.PermissionRequester;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import java.io.File;

public class WebDownloadListener implements DownloadListener {

    private static final String TAG = "LightningDownloader";

    /**
     * This config is mutable and reused, so each startDownload overwrites the url, path, name and
     * user agent left by the previous one.
     */
    private final DownloadConfig mDownloadConfig;
    private final FragmentActivity mActivity;

    public WebDownloadListener(FragmentActivity activity) {
        mActivity = activity;
        mDownloadConfig = DownloadConfig.newDownloadConfig().context(activity).showNotification(true);
    }

    /**
     * Each setter changes the shared config and returns this, so calls can be chained.
     */
    public WebDownloadListener showDialog(boolean showDialog) {
        mDownloadConfig.showDialog(showDialog);
        return this;
    }

    public WebDownloadListener canPause(boolean canPause) {
        mDownloadConfig.canPause(canPause);
        return this;
    }

    public WebDownloadListener showInfo(boolean showInfo) {
        mDownloadConfig.showInfo(showInfo);
        return this;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        Log.i(TAG, "onDownloadStart: ------>" + url);
        final String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // URLUtil.guessFileName builds the name from the URL, Content-Disposition and MIME type;
        // an empty result falls back to a generic label.
        final String filename = TextUtils.isEmpty(name) ? "文件" : name;
        String size = null;
        // The size is appended only when the length is positive, so an unknown or zero length
        // shows just the question.
        if (contentLength > 0) {
            size = "(" + Formatter.formatFileSize(mActivity, contentLength) + ")";
        }
        String message = "是否下载" + filename + "？";
        BaseDialog.show(mActivity, "下载", message + (TextUtils.isEmpty(size) ? "" : size),
                new BaseDialog.OnDialogListener() {
            @Override
            public boolean onClick(DialogInterface dialog) {
                PermissionRequester.requestForce(mActivity, "存储",
                    new PermissionRequester.OnSimplePermissionListener() {
                        @Override
                        public void onRequestPermission(boolean granted) {
                            // If permission is denied, nothing is downloaded and no message is
                            // shown here.
                            if (granted) {
                                startDownload(url, filename, userAgent);
                            }
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                return true;
            }
        }, null);
    }

    private void startDownload(String url, String name, String userAgent) {
        // The file goes to "download/<name>" resolved by Cache.getRealFilePath. The WebView's user
        // agent is forwarded so the server sees the same client that asked for the file.
        mDownloadConfig.url(url)
                .path(Cache.getRealFilePath("download" + File.separator + name), false)
                .name(name)
                .userAgent(userAgent)
                .create().start();
    }
}
