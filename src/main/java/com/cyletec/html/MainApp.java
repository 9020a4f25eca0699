/*
 * Sets up the Cache utility with the application context and the "/html_framework" path when the
 * process starts.
 */
package com.cyletec.html;

import android.app.Application;

import com.xuqiqiang.uikit.utils.Cache;

public class MainApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Cache.initialize(getApplicationContext(), "/html_framework");
    }

}
