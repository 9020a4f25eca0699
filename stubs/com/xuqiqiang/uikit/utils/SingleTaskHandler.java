// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): a handler that keeps only the latest posted task.
package com.xuqiqiang.uikit.utils;

import android.os.Handler;
import android.os.Looper;

/** Posting a task drops the one still waiting, so only the last request runs. */
public class SingleTaskHandler {

    private final Handler mHandler;

    public SingleTaskHandler(Looper looper) {
        mHandler = new Handler(looper);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(task, delayMillis);
    }

    public void removeCallbacksAndMessages(Object token) {
        mHandler.removeCallbacksAndMessages(token);
    }
}
