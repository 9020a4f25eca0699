package com.ixretia.tagphoto.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's side of a widget update by provider: every placed widget of that provider gets
 * the views, as the system's widget service does. Robolectric's shadow leaves this call out.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetLauncher extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
