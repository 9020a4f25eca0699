/*
 * Downloads one URL to a file with OkHttp and reports start, progress, pause, completion and
 * errors to an OnDownloadListener. The same class first serves as a builder whose options can
 * become defaults, and create() turns it into the task. The public control calls hop to the main
 * thread, where they launch or cancel a Worker on a new thread. Each Worker waits for the previous
 * thread, streams into path.tmp and posts its events back. The main-thread handlers drop events
 * from stale workers by comparing them with mWorker and mLastWorker. DownloadUIManager tracks the
 * attached tasks, and DownloadCache persists them.
 */
package com.selbeto.xsdk.downloadmanager.core;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.selbeto.xsdk.downloadmanager.beans.DownloadBean;
import com.xuqiqiang.uikit.view.ToastMaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download: a fluent builder (newDownloadConfig() ... create()) and the task itself
 * (start, pause, resume, stop, remove). Data goes to "path.tmp" on a background thread and is
 * renamed to path when complete; a resumed run asks for the rest with a Range header. Listener
 * callbacks and all state changes happen on the main thread.
 * <p>
 * Non-transient fields are saved as JSON by DownloadCache, so a restored config can be started
 * again.
 */
public class DownloadConfig {

    private static final String TAG = "DownloadConfig";
    /**
     * Bytes read and written per loop turn, and so the smallest step at which progress can move.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Milliseconds the worker sleeps before each automatic retry.
     */
    private static final long RETRY_DELAY = 1000;

    /**
     * Shared by runOnMain and Worker.post, so every event handler and state change runs on the
     * main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Application sApplication;
    /**
     * Template options copied by newDownloadConfig; set only by defaultConfig.
     */
    private static DownloadConfig sDefault;
    /**
     * Built lazily by the synchronized client() and shared by all workers, with a 15 s connect
     * timeout and a 30 s read timeout.
     */
    private static OkHttpClient sClient;

    // Options.
    private boolean showDialog = true;
    private boolean showNotification = true;
    private boolean canPause = true;
    private boolean showInfo = true;
    private boolean isWifiRequired;
    /**
     * For a known size, progress is posted every size/100 bytes; 0 or less switches to time-based
     * progress.
     */
    private int callbackProgressCount = 100;
    private int minIntervalUpdateSpeed = 400;
    /**
     * 0 by default: the first network failure ends the run with an error.
     */
    private int autoRetryTimes;
    private String url;
    /**
     * Only create() reads this, and it always clears the flag on the task it returns.
     */
    private boolean pathAsDirectory;
    private String userAgent;

    // State, read and written by DownloadBean.
    public String name;
    public String path;
    public long fileSize;
    public long downloadedSize;
    public double speed;
    /**
     * Written on the main thread and read by the worker's run() when it decides whether a
     * cancelled run deletes its partial file.
     */
    public volatile int status = DownloadBean.STATUS_CREATE;

    private transient Context mContext;
    private transient OnDownloadListener mListener;
    /**
     * The running worker; null while paused, stopped, failed or done.
     */
    private transient Worker mWorker;
    /**
     * The last worker launched, whose final event may still be on its way after a pause.
     */
    private transient Worker mLastWorker;
    /**
     * The thread of the last launch; the next Worker joins it, so two runs never write the same
     * .tmp at once.
     */
    private transient Thread mThread;

    private DownloadConfig() {
        // Stays null when init has not been called yet; start() fills it in later.
        mContext = sApplication;
    }

    /**
     * Remembers the application, the context of configs given none.
     */
    public static void init(Application application) {
        sApplication = application;
    }

    /**
     * A new builder with the options saved by defaultConfig(), or the built-in ones.
     */
    public static DownloadConfig newDownloadConfig() {
        DownloadConfig config = new DownloadConfig();
        if (sDefault != null) {
            // Only the options are copied, never url, path, name or progress.
            config.copyOptions(sDefault);
        }
        return config;
    }

    /**
     * Makes this builder's options the defaults of every later newDownloadConfig().
     */
    public void defaultConfig() {
        DownloadConfig config = new DownloadConfig();
        // A copy is stored, so later changes to this builder do not alter the defaults.
        config.copyOptions(this);
        sDefault = config;
    }

    public DownloadConfig context(Context context) {
        mContext = context;
        return this;
    }

    public DownloadConfig showDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public DownloadConfig showNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadConfig canPause(boolean canPause) {
        this.canPause = canPause;
        return this;
    }

    /**
     * Toasts when the download starts and when it completes.
     */
    public DownloadConfig showInfo(boolean showInfo) {
        this.showInfo = showInfo;
        return this;
    }

    /**
     * When set, the download fails unless the device is on Wi-Fi.
     */
    public DownloadConfig isWifiRequired(boolean isWifiRequired) {
        this.isWifiRequired = isWifiRequired;
        return this;
    }

    /**
     * The most onProcess calls for a file of known size.
     */
    public DownloadConfig callbackProgressCount(int callbackProgressCount) {
        this.callbackProgressCount = callbackProgressCount;
        return this;
    }

    /**
     * Milliseconds over which the speed is measured (and, for an unknown size, between onProcess
     * calls).
     */
    public DownloadConfig minIntervalUpdateSpeed(int minIntervalUpdateSpeed) {
        this.minIntervalUpdateSpeed = minIntervalUpdateSpeed;
        return this;
    }

    /**
     * Network failures are retried this many times, each from where the data stopped.
     */
    public DownloadConfig autoRetryTimes(int autoRetryTimes) {
        this.autoRetryTimes = autoRetryTimes;
        return this;
    }

    public DownloadConfig url(String url) {
        this.url = url;
        return this;
    }

    /**
     * @param pathAsDirectory true when path is a folder; the file is then named by name(), or by
     *                        the last segment of the URL.
     */
    public DownloadConfig path(String path, boolean pathAsDirectory) {
        this.path = path;
        this.pathAsDirectory = pathAsDirectory;
        return this;
    }

    public DownloadConfig name(String name) {
        this.name = name;
        return this;
    }

    public DownloadConfig userAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * A task of its own with this builder's options, state and target path, so one builder can
     * create several downloads.
     */
    public DownloadConfig create() {
        DownloadConfig task = new DownloadConfig();
        task.copyOptions(this);
        task.mContext = mContext;
        task.url = url;
        task.userAgent = userAgent;
        task.name = name;
        task.path = path;
        task.fileSize = fileSize;
        task.downloadedSize = downloadedSize;
        task.status = status;
        // With no name, a folder path or an empty path takes the last URL segment, and a file path
        // takes the file's own name.
        if (TextUtils.isEmpty(task.name)) {
            task.name = pathAsDirectory || TextUtils.isEmpty(path) ? fileNameOf(url) : new File(path).getName();
        }
        if (pathAsDirectory && !TextUtils.isEmpty(path)) {
            task.path = new File(path, task.name).getPath();
        }
        // The task's path is its file, also when it is created again after a restore.
        task.pathAsDirectory = false;
        return task;
    }

    /**
     * Starts with the default listener, which opens the finished file.
     */
    public void start() {
        Context context = mContext != null ? mContext : sApplication;
        // Throws on the calling thread, before any hop to the main thread.
        if (context == null) {
            throw new IllegalStateException("DownloadConfig.init or context() must come first");
        }
        start(new BaseDownloadListener(context));
    }

    public void start(OnDownloadListener listener) {
        runOnMain(() -> {
            // The listener is replaced before the running check, so start on a running task only
            // swaps the listener.
            mListener = listener;
            if (mContext == null) {
                mContext = sApplication;
            }
            if (mWorker != null) {
                return;
            }
            // An empty URL or path fails at once through the listener and is never attached or
            // saved.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
                status = DownloadBean.STATUS_ERROR;
                if (mListener != null) {
                    mListener.onError("url or path is empty");
                }
                return;
            }
            // When DownloadUIManager.attach refuses, the start is dropped with only a log line and
            // no listener call.
            if (!DownloadUIManager.attach(this)) {
                Log.w(TAG, "already downloading " + url);
                return;
            }
            // A complete or stopped task starts from zero. A paused or failed task keeps its
            // sizes, and its worker resumes from the length of the .tmp file.
            if (status == DownloadBean.STATUS_COMPLETE || status == DownloadBean.STATUS_STOP) {
                fileSize = 0;
                downloadedSize = 0;
            }
            launch();
            if (showInfo && mContext != null) {
                ToastMaster.showToast(mContext, "开始下载：" + name);
            }
        });
    }

    public void pause() {
        runOnMain(() -> {
            if (mWorker == null) {
                return;
            }
            // Passing false keeps the .tmp. Clearing mWorker at once makes later progress from
            // that worker count for nothing, while its final event still arrives through
            // mLastWorker.
            mWorker.cancel(false);
            mWorker = null;
            status = DownloadBean.STATUS_PAUSE;
            speed = 0;
            DownloadUIManager.update(this);
        });
    }

    /**
     * Continues a paused or failed download from where its data stopped.
     */
    public void resume() {
        runOnMain(() -> {
            // Needs a listener from an earlier start, ignores a complete task and, unlike start,
            // does not attach again.
            if (mWorker != null || status == DownloadBean.STATUS_COMPLETE || mListener == null) {
                return;
            }
            launch();
            DownloadUIManager.update(this);
        });
    }

    /**
     * Cancels the download and deletes its partial data.
     */
    public void stop() {
        runOnMain(() -> {
            if (mWorker != null) {
                // Passing true has the worker delete the .tmp when it ends; setting STOP before
                // that makes its complete or error event be ignored.
                mWorker.cancel(true);
                mWorker = null;
            }
            status = DownloadBean.STATUS_STOP;
            downloadedSize = 0;
            speed = 0;
            if (path != null) {
                // Also covers a paused or failed task that has no worker left to delete the file.
                new File(path + ".tmp").delete();
            }
            DownloadUIManager.update(this);
        });
    }

    /**
     * Stops the download and forgets it (no longer shown nor saved).
     */
    public void remove() {
        runOnMain(() -> {
            // Already on the main thread here, so stop() runs inline and finishes before detach.
            stop();
            DownloadUIManager.detach(this);
        });
    }

    boolean isRunning() {
        return mWorker != null;
    }

    int getId() {
        // Built from url and path only, so two tasks with the same pair share an id.
        return (url + "|" + path).hashCode();
    }

    Context getContext() {
        return mContext;
    }

    boolean isShowDialog() {
        return showDialog;
    }

    boolean isShowNotification() {
        return showNotification;
    }

    boolean isCanPause() {
        return canPause;
    }

    private void copyOptions(DownloadConfig from) {
        // Copies the option flags and pathAsDirectory; url, userAgent, name, path and state are
        // copied separately in create().
        showDialog = from.showDialog;
        showNotification = from.showNotification;
        canPause = from.canPause;
        showInfo = from.showInfo;
        isWifiRequired = from.isWifiRequired;
        callbackProgressCount = from.callbackProgressCount;
        minIntervalUpdateSpeed = from.minIntervalUpdateSpeed;
        autoRetryTimes = from.autoRetryTimes;
        pathAsDirectory = from.pathAsDirectory;
    }

    private void launch() {
        status = DownloadBean.STATUS_START;
        speed = 0;
        // The Worker is built before mThread is replaced, so it gets the previous thread to join.
        // Its field initialisers snapshot url, path and the options right now. fileSize lets a 416
        // answer on a full .tmp count as done.
        mWorker = new Worker(mThread, fileSize);
        mLastWorker = mWorker;
        mThread = new Thread(mWorker, "download-" + name);
        mThread.start();
    }

    private void save(boolean highPriority) {
        // Only attached tasks are saved; start, pause and error save with high priority, progress
        // with low.
        if (!DownloadUIManager.isAttached(this)) {
            return;
        }
        if (highPriority) {
            DownloadCache.getInstance().saveForHighPriority();
        } else {
            DownloadCache.getInstance().saveForLowPriority();
        }
    }

    // Worker events, run on the main thread. Start and progress count only from the running
    // worker. The final event of the last worker still counts after a pause, since the run may
    // have ended before the pause reached it.

    private void onWorkerStart(Worker w, long total, long downloaded) {
        // Progress and start from a paused or replaced worker are dropped here.
        if (w != mWorker) {
            return;
        }
        fileSize = total;
        downloadedSize = downloaded;
        mListener.onStart(total);
        DownloadUIManager.update(this);
        save(true);
    }

    private void onWorkerProgress(Worker w, long total, long downloaded, double speed) {
        if (w != mWorker) {
            return;
        }
        fileSize = total;
        downloadedSize = downloaded;
        this.speed = speed;
        mListener.onProcess(total, downloaded, speed);
        DownloadUIManager.update(this);
        save(false);
    }

    private void onWorkerComplete(Worker w, long time, long total) {
        // Accepted from the last worker even after a pause, since the file may already have been
        // renamed, but never after stop.
        if (w != mLastWorker || status == DownloadBean.STATUS_STOP) {
            return;
        }
        mWorker = null;
        status = DownloadBean.STATUS_COMPLETE;
        fileSize = total;
        downloadedSize = total;
        speed = 0;
        DownloadUIManager.complete(this);
        if (showInfo && mContext != null) {
            ToastMaster.showToast(mContext, "下载完成：" + name);
        }
        mListener.onComplete(path, time, total);
    }

    private void onWorkerError(Worker w, String msg) {
        if (w != mLastWorker || status == DownloadBean.STATUS_STOP) {
            return;
        }
        // The error was posted before a pause reached the main thread: pause then set PAUSE and
        // cleared mWorker. The run is reported as paused, with whatever the .tmp holds.
        if (mWorker == null && status == DownloadBean.STATUS_PAUSE) {
            onWorkerPaused(w, new File(path + ".tmp").length());
            return;
        }
        mWorker = null;
        status = DownloadBean.STATUS_ERROR;
        speed = 0;
        DownloadUIManager.update(this);
        save(true);
        mListener.onError(msg);
    }

    private void onWorkerPaused(Worker w, long downloaded) {
        // A resume between the pause and this event sets mWorker again, so the late pause report
        // is dropped.
        if (w != mLastWorker || mWorker != null || status != DownloadBean.STATUS_PAUSE) {
            return;
        }
        downloadedSize = downloaded;
        DownloadUIManager.update(this);
        save(true);
        mListener.onPaused(fileSize, downloaded);
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the action runs inline and its effect is visible when the call
        // returns; from other threads it is queued and the call returns first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    private static String fileNameOf(String url) {
        if (TextUtils.isEmpty(url)) {
            // A timestamped fallback for an empty URL.
            return "unknown_" + System.currentTimeMillis();
        }
        String clean = url;
        int cut = clean.indexOf('?');
        if (cut >= 0) {
            clean = clean.substring(0, cut);
        }
        cut = clean.indexOf('#');
        if (cut >= 0) {
            clean = clean.substring(0, cut);
        }
        String last = clean.substring(clean.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(last) ? "unknown_" + System.currentTimeMillis() : last;
    }

    /**
     * An HTTP answer that retrying will not change.
     */
    private static class HttpStatusException extends IOException {
        /**
         * run() never retries this type; a failure to create the target folder uses it too.
         */
        HttpStatusException(String message) {
            super(message);
        }
    }

    /**
     * One run of the download on its own thread. Options are read when the run is created.
     */
    private class Worker implements Runnable {
        private final Thread mPrevious;
        private final long mKnownSize;
        private final String mUrl = url;
        private final String mUserAgent = userAgent;
        private final File mTarget = new File(path);
        private final File mTmp = new File(path + ".tmp");
        private final int mProgressCount = callbackProgressCount;
        /**
         * At least 1 ms, so the speed division in download() never divides by zero.
         */
        private final int mSpeedInterval = Math.max(1, minIntervalUpdateSpeed);
        private final int mRetryTimes = autoRetryTimes;
        private final boolean mWifiRequired = isWifiRequired;
        /**
         * Without a context, isOnWifi returns false, so a Wi-Fi-only run fails.
         */
        private final Context mAppContext = mContext == null ? null : mContext.getApplicationContext();

        /**
         * Set on the main thread by cancel and read on the worker thread, hence volatile.
         */
        private volatile boolean mCancelled;
        private volatile boolean mDeleteOnCancel;
        private volatile Call mCall;

        /**
         * Kept across retries, so each worker posts one start event however many attempts it
         * makes.
         */
        private boolean mStarted;
        private long mTotal;
        private long mDownloaded;

        Worker(Thread previous, long knownSize) {
            mPrevious = previous;
            mKnownSize = knownSize;
        }

        void cancel(boolean delete) {
            // The flag is written before mCancelled, so a worker that sees mCancelled also sees
            // it. Cancelling the call makes a blocked execute or read throw, which run() treats as
            // cancellation.
            mDeleteOnCancel = delete;
            mCancelled = true;
            Call call = mCall;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public void run() {
            // An earlier run of this download may still be closing its file.
            if (mPrevious != null) {
                try {
                    // Waits until the previous run has deleted, renamed or stopped writing its
                    // .tmp.
                    mPrevious.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            long begin = System.currentTimeMillis();
            // Wi-Fi is checked once per run, not before each retry.
            if (mWifiRequired && !isOnWifi()) {
                post(() -> onWorkerError(this, "当前不是WiFi网络"));
                return;
            }
            int retries = 0;
            while (true) {
                try {
                    download();
                    break;
                } catch (IOException e) {
                    // An exception caused by cancel ends the loop without an error event.
                    if (mCancelled) {
                        break;
                    }
                    Log.w(TAG, "download " + mUrl + " failed", e);
                    // With mRetryTimes 2, the first two failures see retries 0 and 1 and retry;
                    // the third sees 2 and fails, so there are three attempts in all.
                    if (e instanceof HttpStatusException || retries++ >= mRetryTimes) {
                        String msg = e.getMessage() == null ? e.toString() : e.getMessage();
                        post(() -> onWorkerError(this, msg));
                        return;
                    }
                    try {
                        Thread.sleep(RETRY_DELAY);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            if (mCancelled) {
                // STOP also counts, since stop may arrive after the cancel flags were set without
                // delete.
                if (mDeleteOnCancel || status == DownloadBean.STATUS_STOP) {
                    mTmp.delete();
                } else {
                    long downloaded = mTmp.length();
                    post(() -> onWorkerPaused(this, downloaded));
                }
                return;
            }
            // The old target is removed first, because renameTo can fail when the destination
            // exists.
            if (mTarget.exists()) {
                mTarget.delete();
            }
            if (!mTmp.renameTo(mTarget)) {
                post(() -> onWorkerError(this, "无法保存文件：" + mTarget));
                return;
            }
            // Measured after the join, so it covers attempts and retry sleeps but not waiting for
            // the previous run.
            long time = System.currentTimeMillis() - begin;
            long total = mTarget.length();
            post(() -> onWorkerComplete(this, time, total));
        }

        private void download() throws IOException {
            File parent = mTarget.getAbsoluteFile().getParentFile();
            // Thrown as HttpStatusException so a missing folder is not retried.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new HttpStatusException("无法创建目录：" + parent);
            }
            // Resuming relies only on the .tmp length, never on downloadedSize.
            long offset = mTmp.isFile() ? mTmp.length() : 0;
            Request.Builder builder = new Request.Builder().url(mUrl);
            if (!TextUtils.isEmpty(mUserAgent)) {
                builder.header("User-Agent", mUserAgent);
            }
            if (offset > 0) {
                builder.header("Range", "bytes=" + offset + "-");
            }
            Call call = client().newCall(builder.build());
            // The call is stored before the flag check, so a cancel either finds the call to
            // cancel or is seen here.
            mCall = call;
            if (mCancelled) {
                return;
            }
            try (Response response = call.execute()) {
                int code = response.code();
                // 416 on a range request: a .tmp as long as the known size is complete, and run()
                // renames it. Otherwise the .tmp is deleted and a plain IOException spends one
                // retry starting from zero.
                if (code == 416 && offset > 0) {
                    if (offset == mKnownSize) {
                        // The partial file already holds everything.
                        mTotal = offset;
                        mDownloaded = offset;
                        reportStart();
                        return;
                    }
                    mTmp.delete();
                    throw new IOException("HTTP 416, starting over");
                }
                if (!response.isSuccessful()) {
                    throw new HttpStatusException("HTTP " + code);
                }
                // A server that ignores Range sends the whole file again.
                boolean append = offset > 0 && code == 206;
                if (!append) {
                    offset = 0;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("empty response");
                }
                long length = body.contentLength();
                // An unknown length gives total 0, which switches to time-based progress and skips
                // the short-body check at the end.
                mTotal = length >= 0 ? offset + length : 0;
                mDownloaded = offset;
                reportStart();
                // Example: 10,000,000 bytes with count 100 gives a progress post every 100,000
                // bytes.
                long step = mTotal > 0 && mProgressCount > 0 ? mTotal / mProgressCount : 0;
                long lastReportSize = mDownloaded;
                long lastReportTime = System.currentTimeMillis();
                long speedTime = lastReportTime;
                long speedSize = mDownloaded;
                double currentSpeed = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                try (InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(mTmp, append)) {
                    int n;
                    while (!mCancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        mDownloaded += n;
                        long now = System.currentTimeMillis();
                        if (now - speedTime >= mSpeedInterval) {
                            // Bytes per millisecond: 400,000 bytes over 400 ms gives 1000.
                            currentSpeed = (mDownloaded - speedSize) / (double) (now - speedTime);
                            speedTime = now;
                            speedSize = mDownloaded;
                        }
                        boolean due = step > 0 ? mDownloaded - lastReportSize >= step
                                : now - lastReportTime >= mSpeedInterval;
                        if (due) {
                            lastReportSize = mDownloaded;
                            lastReportTime = now;
                            // Copied into locals so the posted lambda carries the values of this
                            // moment.
                            long total = mTotal;
                            long downloaded = mDownloaded;
                            double s = currentSpeed;
                            post(() -> onWorkerProgress(this, total, downloaded, s));
                        }
                    }
                }
                // A body shorter than its announced length counts as a network failure, so a retry
                // resumes from the .tmp length.
                if (!mCancelled && mTotal > 0 && mDownloaded < mTotal) {
                    throw new IOException("connection closed at " + mDownloaded + " of " + mTotal);
                }
            }
        }

        private void reportStart() {
            // Called before streaming and in the complete-416 case; the guard keeps it to once per
            // worker.
            if (mStarted) {
                return;
            }
            mStarted = true;
            long total = mTotal;
            long downloaded = mDownloaded;
            post(() -> onWorkerStart(this, total, downloaded));
        }

        private boolean isOnWifi() {
            if (mAppContext == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Uses the older NetworkInfo API; any active network of another type, or none, counts
            // as not Wi-Fi.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        }

        private void post(Runnable runnable) {
            // Always queues, even on the main thread, so events arrive in posting order after any
            // control calls already queued.
            sMainHandler.post(runnable);
        }
    }
}
