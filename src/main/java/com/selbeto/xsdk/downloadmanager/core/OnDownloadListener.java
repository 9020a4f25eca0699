package com.selbeto.xsdk.downloadmanager.core;

/**
 * Download callbacks, all delivered on the main thread. Sizes are in bytes (0 when the server
 * gives no length); speed is in bytes per millisecond.
 */
public interface OnDownloadListener {

    void onStart(long totalSize);

    void onError(String msg);

    /**
     * @param path           the finished file
     * @param time           milliseconds the last run took
     * @param downloadedSize size of the file
     */
    void onComplete(String path, long time, long downloadedSize);

    void onPaused(long fileSize, long downloadedSize);

    void onProcess(long fileSize, long downloadedSize, double speed);
}
