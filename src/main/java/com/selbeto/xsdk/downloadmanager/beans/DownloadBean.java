/*
 * Keeps a download's state inside its DownloadConfig and exposes that state through getters and
 * setters. Because the state lives in the config, it is also what DownloadCache serializes. The
 * six status constants are the values written into config.status. The class also acts as the
 * download dialog's listener: each dialog action is first forwarded to the wrapped listener, then
 * the config's status, progress and speed are updated to match.
 */
package com.selbeto.xsdk.downloadmanager.beans;

import com.selbeto.xsdk.downloadmanager.core.DownloadCache;
import com.selbeto.xsdk.downloadmanager.core.DownloadConfig;
import com.selbeto.xsdk.downloadmanager.ui.DownloadDialog;

public class DownloadBean implements DownloadDialog.OnDownloadDialogListener {

    /**
     * These ints are stored in config.status and end up in the saved JSON, so renumbering them
     * changes what restored data means.
     */
    public static final int STATUS_CREATE = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_STOP = 4;
    public static final int STATUS_COMPLETE = 5;

    /**
     * Setters write straight into this config object, so every holder of the same config reference
     * sees the change.
     */
    private DownloadConfig mDownloadConfig;
    private DownloadDialog.OnDownloadDialogListener listener;

    public DownloadBean(DownloadConfig downloadConfig,
                        DownloadDialog.OnDownloadDialogListener listener) {
        this.mDownloadConfig = downloadConfig;
        this.listener = listener;
    }

    public DownloadConfig getDownloadConfig() {
        return mDownloadConfig;
    }

    public String getName() {
        return mDownloadConfig.name;
    }

    public String getFilePath() {
        return mDownloadConfig.path;
    }

    public long getFileSize() {
        return mDownloadConfig.fileSize;
    }

    public void setFileSize(long size) {
        mDownloadConfig.fileSize = size;
    }

    public long getDownloadedSize() {
        return mDownloadConfig.downloadedSize;
    }

    public void setDownloadedSize(long size) {
        mDownloadConfig.downloadedSize = size;
    }

    public double getSpeed() {
        return mDownloadConfig.speed;
    }

    public void setSpeed(double speed) {
        mDownloadConfig.speed = speed;
    }

    public int getStatus() {
        return mDownloadConfig.status;
    }

    /**
     * COMPLETE forces progress to full: with fileSize 1000 and downloadedSize 980, downloadedSize
     * becomes 1000 and speed becomes 0. PAUSE and ERROR only zero the speed. CREATE, START and
     * STOP leave sizes and speed unchanged.
     */
    public void setStatus(int status) {
        mDownloadConfig.status = status;
        if (status == STATUS_COMPLETE) {
            mDownloadConfig.downloadedSize = mDownloadConfig.fileSize;
            mDownloadConfig.speed = 0;
        } else if (status == STATUS_PAUSE
                || status == STATUS_ERROR) {
            mDownloadConfig.speed = 0;
        }
    }

    @Override
    public boolean onMoveToBack() {
        // Returns whatever the wrapped listener decides; listener must be non-null for this and
        // every other callback.
        return listener.onMoveToBack();
    }

    @Override
    public void onPause() {
        listener.onPause();
        // The status changes after the listener call, so the listener still sees the previous
        // status.
        mDownloadConfig.status = STATUS_PAUSE;
    }

    @Override
    public void onResume() {
        listener.onResume();
        mDownloadConfig.status = STATUS_START;
    }

    @Override
    public void onStop() {
        listener.onStop();
        mDownloadConfig.status = STATUS_STOP;
        // Unlike pause, stop discards progress, so the stored state shows the download starting
        // again from zero.
        mDownloadConfig.downloadedSize = 0;
        mDownloadConfig.speed = 0;
    }

    @Override
    public void onRemove() {
        listener.onRemove();
        // A download that is already paused or stopped only needs its state saved. Otherwise
        // onStop runs, which calls listener.onStop after onRemove and resets the progress.
        if (mDownloadConfig.status == STATUS_PAUSE
                || mDownloadConfig.status == STATUS_STOP) {
            DownloadCache.getInstance().saveForHighPriority();
        } else {
            onStop();
        }
    }
}
