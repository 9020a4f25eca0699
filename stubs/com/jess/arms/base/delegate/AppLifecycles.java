// Stand-in for the MVPArms framework (com.jess.arms, not served by any registry): start-up work a ConfigModule hands to the Application.
package com.jess.arms.base.delegate;

import android.app.Application;

import androidx.annotation.NonNull;

public interface AppLifecycles {
    void onCreate(@NonNull Application application);
}
