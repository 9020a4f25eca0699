/*
 * Helpers for opening a downloaded file in another app and for setting the process-wide download
 * defaults. FileProvider4html calls init when the system creates the provider at app startup. init
 * registers the default DownloadConfig, then restores cached downloads 2 seconds later on a
 * Handler of the calling thread.
 */
package com.selbeto.xsdk.downloadmanager.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.selbeto.xsdk.downloadmanager.core.DownloadCache;
import com.selbeto.xsdk.downloadmanager.core.DownloadConfig;
import com.xuqiqiang.uikit.utils.MimeUtils;
import com.xuqiqiang.uikit.view.ToastMaster;

import java.io.File;

public final class Utils {

    private static final String TAG = "downloadmanager";

    private Utils() {

    }



    /**
     * 打开文件
     */
    public static void openFile(Context context, String downloadFilePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(downloadFilePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //SDK版本>=24时，使用FileProvider获取文件Uri
                Log.d(TAG, "openFile:" + context.getPackageName());
                Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                // setFlags replaces any earlier flags and addFlags then adds the read grant.
                // NEW_TASK allows starting from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileUri, MimeUtils.getMIMEType(file));
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), MimeUtils.getMIMEType(file));
            }
            context.startActivity(intent);
            Log.d(TAG, "openFile");
        } catch (Exception e) {
            e.printStackTrace();
            ToastMaster.showToast(context, "无法打开文件");
        }
    }

    public static void init(Context context) {
        Log.d("html", "init download");
        // The cast needs a context whose application context is an Application.
        DownloadConfig.init((Application) context.getApplicationContext());
        DownloadConfig.newDownloadConfig()
                .showNotification(true)
                .canPause(true)
                .isWifiRequired(false)
                .callbackProgressCount(300)
                .minIntervalUpdateSpeed(400)
                .autoRetryTimes(3)
                .defaultConfig();
        // new Handler() binds to the current thread's Looper, so init must run on a thread that
        // has one; the provider's onCreate runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadCache.getInstance().restore(context);
            }
        }, 2000);
    }

    /**
     * Creating this provider runs the download setup automatically; returning true reports that
     * the provider loaded.
     */
    public static final class FileProvider4html extends FileProvider {

        @Override
        public boolean onCreate() {
            Utils.init(getContext());
            return true;
        }
    }
}
