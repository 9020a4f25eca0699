/*
 * Tracks the downloads that want a dialog or a notification in sDownloadBeans, keyed by config id,
 * and keeps their open dialogs and last-posted notification states in two side maps. attach starts
 * tracking and opens the dialog, update repaints the dialog and the notification, and complete and
 * detach end tracking and ask DownloadCache to save. The DownloadConfig object decides ownership:
 * update, complete and detach do nothing unless the config passed is the very object stored under
 * its id. Late calls from a replaced task therefore cannot touch the task that replaced it.
 * Controller turns dialog button presses into calls on the config.
 */
package com.selbeto.xsdk.downloadmanager.core;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.selbeto.xsdk.downloadmanager.beans.DownloadBean;
import com.selbeto.xsdk.downloadmanager.ui.DownloadDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloads shown to the user (with a dialog or a notification), by id. These are the ones
 * DownloadCache saves and restores. Everything here runs on the main thread.
 */
public class DownloadUIManager {

    private static final String CHANNEL_ID = "download";
    private static final String NOTIFICATION_TAG = "download";

    /**
     * Read by DownloadCache on its own thread, hence concurrent.
     */
    public static final Map<Integer, DownloadBean> sDownloadBeans = new ConcurrentHashMap<>();

    /**
     * Open dialogs by id; an entry is removed by dismissDialog or by the dialog's own dismiss
     * listener.
     */
    private static final Map<Integer, DownloadDialog> sDialogs = new HashMap<>();
    /**
     * Last "status:percent" key posted for each id, which notify uses to skip repeats.
     */
    private static final Map<Integer, String> sNotified = new HashMap<>();

    private DownloadUIManager() {
    }

    /**
     * Takes a starting download under management. Returns false when another task for the same
     * URL and path is still running; that one's dialog is shown again.
     */
    static boolean attach(DownloadConfig config) {
        // With nothing to show, the task is never tracked, so isAttached stays false and later
        // update, complete and detach calls for it return at once.
        if (!config.isShowDialog() && !config.isShowNotification()) {
            return true;
        }
        int id = config.getId();
        DownloadBean old = sDownloadBeans.get(id);
        // The same id held by a different config object means a second task for the same download.
        if (old != null && old.getDownloadConfig() != config) {
            if (old.getDownloadConfig().isRunning()) {
                showDialog(old);
                return false;
            }
            // A predecessor that is no longer running is dropped: its dialog closes and its bean
            // is overwritten below.
            dismissDialog(id);
        }
        // Attaching the same config twice reuses its bean, and showDialog's check keeps its open
        // dialog.
        DownloadBean bean = old != null && old.getDownloadConfig() == config ? old
                : new DownloadBean(config, new Controller(config));
        sDownloadBeans.put(id, bean);
        showDialog(bean);
        return true;
    }

    static boolean isAttached(DownloadConfig config) {
        DownloadBean bean = sDownloadBeans.get(config.getId());
        return bean != null && bean.getDownloadConfig() == config;
    }

    /**
     * Shows the current state in the dialog and the notification.
     */
    static void update(DownloadConfig config) {
        if (!isAttached(config)) {
            return;
        }
        DownloadDialog dialog = sDialogs.get(config.getId());
        if (dialog != null) {
            dialog.update(config.fileSize, config.downloadedSize, config.speed, config.status);
        }
        notify(config);
    }

    static void complete(DownloadConfig config) {
        if (!isAttached(config)) {
            return;
        }
        // Posted before sNotified is cleared, so the final notification stays up after tracking
        // ends.
        notify(config);
        int id = config.getId();
        dismissDialog(id);
        sNotified.remove(id);
        sDownloadBeans.remove(id);
        DownloadCache.getInstance().saveForHighPriority();
    }

    /**
     * Forgets the download: dialog and notification go, and it is no longer saved.
     */
    static void detach(DownloadConfig config) {
        if (!isAttached(config)) {
            return;
        }
        int id = config.getId();
        dismissDialog(id);
        // Unlike complete, detach also cancels the notification.
        NotificationManager nm = notificationManager(config);
        if (nm != null) {
            nm.cancel(NOTIFICATION_TAG, id);
        }
        sNotified.remove(id);
        sDownloadBeans.remove(id);
        DownloadCache.getInstance().saveForHighPriority();
    }

    private static void showDialog(DownloadBean bean) {
        DownloadConfig config = bean.getDownloadConfig();
        int id = config.getId();
        // One dialog per id; a second call while one is open does nothing.
        if (!config.isShowDialog() || sDialogs.containsKey(id)) {
            return;
        }
        Context context = config.getContext();
        // A dialog needs a live Activity; with any other context only the notification can show.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        DownloadDialog dialog = new DownloadDialog(context, config.name, config.isCanPause(), bean);
        dialog.setOnDismissListener(d -> {
            // Removes the entry only if it still points at this dialog, so a late dismiss of an
            // old dialog cannot drop a newer one under the same id.
            if (sDialogs.get(id) == d) {
                sDialogs.remove(id);
            }
        });
        sDialogs.put(id, dialog);
        dialog.show();
        // Filled in after show, because the buttons exist only once the dialog has been created,
        // and this also sets the pause button's label.
        dialog.update(config.fileSize, config.downloadedSize, config.speed, config.status);
    }

    private static void dismissDialog(int id) {
        DownloadDialog dialog = sDialogs.remove(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static NotificationManager notificationManager(DownloadConfig config) {
        Context context = config.getContext();
        return context == null ? null
                : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void notify(DownloadConfig config) {
        if (!config.isShowNotification()) {
            return;
        }
        NotificationManager nm = notificationManager(config);
        if (nm == null) {
            return;
        }
        int id = config.getId();
        // A stopped download leaves no notification, and forgetting its key lets a later run post
        // again.
        if (config.status == DownloadBean.STATUS_STOP) {
            nm.cancel(NOTIFICATION_TAG, id);
            sNotified.remove(id);
            return;
        }
        Context context = config.getContext().getApplicationContext();
        // Example: 2,500,000 of 5,000,000 bytes gives 250,000,000 / 5,000,000 = 50; an unknown
        // size (0) gives -1.
        int percent = config.fileSize > 0 ? (int) (config.downloadedSize * 100 / config.fileSize) : -1;
        String text = DownloadDialog.describe(context, config.fileSize, config.downloadedSize,
                config.speed, config.status);
        // The system drops frequent updates, so only a change of status or percent is posted.
        String key = config.status + ":" + percent;
        // Speed changes alone leave the key the same, so they never reach the notification.
        if (key.equals(sNotified.get(id))) {
            return;
        }
        sNotified.put(id, key);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed by the platform and keeps the
            // user's settings for it.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Only a running download is ongoing, which means it can't be swiped away; in other states
        // a tap clears it.
        boolean running = config.status == DownloadBean.STATUS_START;
        builder.setContentTitle(config.name)
                .setContentText(text)
                .setSmallIcon(config.status == DownloadBean.STATUS_COMPLETE
                        ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setOnlyAlertOnce(true)
                .setOngoing(running)
                .setAutoCancel(!running);
        if (running || config.status == DownloadBean.STATUS_PAUSE) {
            // A percent of -1 shows an indeterminate bar at 0; errors and completed downloads show
            // no bar.
            builder.setProgress(100, Math.max(percent, 0), percent < 0);
        }
        nm.notify(NOTIFICATION_TAG, id, builder.build());
    }

    /**
     * What the dialog's buttons do to the download (DownloadBean records the status after).
     */
    private static class Controller implements DownloadDialog.OnDownloadDialogListener {
        private final DownloadConfig mConfig;

        Controller(DownloadConfig config) {
            mConfig = config;
        }

        /**
         * The positive button closes the dialog when this returns true; the back-key path ignores
         * the value.
         */
        @Override
        public boolean onMoveToBack() {
            // The download goes on; the dialog closes.
            return true;
        }

        @Override
        public void onPause() {
            mConfig.pause();
        }

        @Override
        public void onResume() {
            mConfig.resume();
        }

        @Override
        public void onStop() {
            mConfig.stop();
        }

        @Override
        public void onRemove() {
            // Reached from the cancel button after the dialog has dismissed itself; detach clears
            // the notification and the tracking.
            detach(mConfig);
        }
    }
}
