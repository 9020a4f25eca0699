package com.cyletec.camera2.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one after another on a background thread and hands each result to the main thread.
 * The thread ends after 10 s without work.
 */
public class JobExecutor {
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mDestroyed;

    public JobExecutor() {
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public <T> void execute(final Task<T> task) {
        if (mDestroyed) {
            return;
        }
        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final T result = task.run();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mDestroyed) {
                                task.onMainThread(result);
                            }
                        }
                    });
                }
            });
        } catch (RejectedExecutionException e) {
            Logger.d("JobExecutor", "rejected: " + e);
        }
    }

    /**
     * Takes no new tasks. Queued tasks still run, but their onMainThread is no longer called.
     */
    public void destroy() {
        mDestroyed = true;
        mExecutor.shutdown();
    }

    public abstract static class Task<T> {
        /**
         * Runs on the background thread; the result goes to onMainThread.
         */
        public T run() {
            return null;
        }

        public void onMainThread(T result) {
        }
    }
}
