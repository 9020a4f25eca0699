// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): dynamic shortcuts and
// removal of pinned ones.
package com.xuqiqiang.uikit.requester.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.Collections;

public class ShortcutUtils {

    /**
     * Adds (or updates) dynamic shortcut id of the launcher icon's menu, which opens cls with
     * action and extras. disabledMessage is shown if it is tapped after being disabled. Does
     * nothing before Android 7.1.
     */
    public static void addDynamicShortcut(Context context, String id, String label, String disabledMessage,
                                          String action, Class<?> cls, int iconResId, Bundle extras) {
        Intent intent = new Intent(context, cls).setAction(action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(label)
                .setLongLabel(label)
                .setDisabledMessage(disabledMessage)
                .setIcon(IconCompat.createWithResource(context, iconResId))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.addDynamicShortcuts(context, Collections.singletonList(info));
    }

    public static void removeDynamicShortcut(Context context, String id) {
        ShortcutManagerCompat.removeDynamicShortcuts(context, Collections.singletonList(id));
    }

    /**
     * Pinned shortcuts cannot be taken off the home screen by the app from Android 8.0 on: there
     * shortcut id is disabled (the launcher greys it out). Older launchers get the uninstall
     * broadcast for the shortcut named label that opens cls.
     */
    public static void removeShortcut(Context context, String id, String label, Class<?> cls) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null) {
                manager.disableShortcuts(Collections.singletonList(id));
            }
        } else {
            Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                    new Intent(context, cls).setAction(Intent.ACTION_VIEW));
            context.sendBroadcast(uninstall);
        }
    }
}
