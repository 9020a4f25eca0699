// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): app context, main-thread handler and top-activity tracking.
package com.xuqiqiang.uikit.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static final MainHandler mMainHandler = new MainHandler();

    private static Application sApp;
    /** Started activities, the most recently resumed last. */
    private static final List<WeakReference<Activity>> sActivities = new ArrayList<>();

    /** Remembers the application and starts tracking its activities; later calls do nothing. */
    static synchronized void init(Context context) {
        if (sApp != null || context == null) return;
        sApp = (Application) context.getApplicationContext();
        sApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                moveToTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                moveToTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                remove(activity);
            }
        });
    }

    /**
     * The application given to Cache.initialize / ScreenUtils.initialize, or else the process's
     * current application (looked up through ActivityThread, as the platform keeps it there).
     */
    public static Application getApp() {
        if (sApp == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                init((Application) app);
            } catch (Exception e) {
                throw new IllegalStateException("No application context yet", e);
            }
        }
        return sApp;
    }

    /** The most recently resumed activity that is not finishing, or null. */
    public static Activity getTopActivity() {
        getApp();
        synchronized (Utils.class) {
            for (int i = sActivities.size() - 1; i >= 0; i--) {
                Activity activity = sActivities.get(i).get();
                if (activity != null && !activity.isFinishing()) return activity;
            }
        }
        return null;
    }

    public static Context getTopActivityOrApp() {
        Activity activity = getTopActivity();
        return activity != null ? activity : getApp();
    }

    private static synchronized void moveToTop(Activity activity) {
        remove(activity);
        sActivities.add(new WeakReference<>(activity));
    }

    private static synchronized void remove(Activity activity) {
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity a = sActivities.get(i).get();
            if (a == null || a == activity) sActivities.remove(i);
        }
    }

    /** Handler on the main looper. */
    public static class MainHandler extends Handler {

        MainHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Runs the task after the delay, and then only once the main thread has nothing else
         * queued (an idle handler), so it does not hold up drawing or input.
         */
        public void postDelayedTaskLowPriority(Runnable task, long delayMillis) {
            postDelayed(() -> Looper.myQueue().addIdleHandler(() -> {
                task.run();
                return false;
            }), delayMillis);
        }
    }
}
