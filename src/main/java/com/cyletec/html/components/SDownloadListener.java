/*
 * Handles WebView download requests by deriving a file name, asking the user to confirm in a
 * dialog that shows the size when known, requesting storage permissions, and then queueing the
 * file in the public Downloads folder. onDownloadStart drives this flow and calls startDownload
 * only after permission is granted. startDownload copies the user agent and the WebView's cookies
 * onto a DownloadManager request and opens the finished file through Utils once the download
 * callback reports its path.
 */
package com.cyletec.html.components;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.cyletec.html.utils.Utils;
import com.xuqiqiang.uikit.requester.DownloadRequester;
import com.xuqiqiang.uikit.requester.PermissionRequester;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import java.io.File;

public class SDownloadListener implements DownloadListener {
    private static final String TAG = "LightningDownloader";
    private final Context mContext;

    public SDownloadListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent,
                                final String contentDisposition,
                                final String mimetype, final long contentLength) {
        Log.i(TAG, "onDownloadStart: ------>" + url);
        // guessFileName combines the URL, the Content-Disposition header and the MIME type; the
        // fallback from the URL is used only when that yields an empty name.
        String tempFileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        if (TextUtils.isEmpty(tempFileName)) {
            tempFileName = DownloadRequester.getFileName(url);
        }
        final String fileName = tempFileName;
        String temp = null;
        // contentLength is 0 or negative when the server sends no length, so fileSize stays null
        // and the dialog leaves out the size suffix.
        if (contentLength > 0) {
            temp = "(" + Formatter.formatFileSize(mContext, contentLength) + ")";
        }
        final String fileSize = temp;
        BaseDialog.show(mContext, "下载", "是否下载" + fileName + "？"
                        + (TextUtils.isEmpty(fileSize) ? "" : fileSize),
                dialog -> {
                    PermissionRequester.requestForce(mContext, "「存储」",
                            new PermissionRequester.OnSimplePermissionListener() {
                                @Override
                                public void onRequestPermission(boolean granted) {
                                    if (granted) {
                                        startDownload(url, fileName, userAgent, mimetype);
                                    }
                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    return true;
                }, null);

    }

    final void startDownload(String url, String fileName, String userAgent, String mimetype) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .addRequestHeader("User-Agent", userAgent).setMimeType(mimetype);
        // DownloadManager makes its own HTTP request, so the WebView session's cookies are copied
        // in; without them a file behind a login would be requested anonymously.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookies)) {
            request.addRequestHeader("Cookie", cookies);
        }
        // The target file, Downloads/fileName.
        File destination = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        // The application context keeps the queued download and its completion callback from
        // depending on the Activity passed to the constructor.
        DownloadRequester.download(mContext.getApplicationContext(), request, destination,
                filePath -> Utils.openFile(mContext.getApplicationContext(), filePath));
    }

}
