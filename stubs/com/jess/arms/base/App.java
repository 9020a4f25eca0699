// Stand-in for the MVPArms framework (com.jess.arms, not served by any registry): an Application that holds the app component.
package com.jess.arms.base;

import androidx.annotation.NonNull;

import com.jess.arms.di.component.AppComponent;

public interface App {
    @NonNull
    AppComponent getAppComponent();
}
