// Stand-in for the MVPArms framework (com.jess.arms, not served by any registry): an app's configuration, named in the manifest's meta-data with the value "ConfigModule".
package com.jess.arms.integration;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jess.arms.base.delegate.AppLifecycles;
import com.jess.arms.di.module.GlobalConfigModule;

import java.util.List;

public interface ConfigModule {
    /**
     * Sets the framework options (base URL, Gson) before the app component is built.
     */
    void applyOptions(@NonNull Context context, @NonNull GlobalConfigModule.Builder builder);

    /**
     * Adds work to run in Application.onCreate, after the app component is built.
     */
    void injectAppLifecycle(@NonNull Context context, @NonNull List<AppLifecycles> lifecycles);
}
