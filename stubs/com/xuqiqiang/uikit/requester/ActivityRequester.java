// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): runs work when an
// activity is destroyed.
package com.xuqiqiang.uikit.requester;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityRequester {

    /**
     * Runs runnable once, when activity is destroyed (at once if it already is).
     */
    public static void postOnDestroyed(Activity activity, Runnable runnable) {
        if (activity.isDestroyed()) {
            runnable.run();
            return;
        }
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    runnable.run();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
