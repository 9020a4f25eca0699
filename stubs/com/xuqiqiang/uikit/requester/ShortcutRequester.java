// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): asks the launcher to pin
// a home-screen shortcut.
package com.xuqiqiang.uikit.requester;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

public class ShortcutRequester {

    /**
     * Asks the launcher to pin shortcut id (label, icon) that opens cls with extras. listener gets
     * whether the launcher took the request.
     */
    public static void requestPinShortcut(Context context, String id, String label, Class<?> cls,
                                          int iconResId, Bundle extras, OnPinShortcutListener listener) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Toast.makeText(context, "当前桌面不支持添加快捷方式", Toast.LENGTH_SHORT).show();
            listener.onResult(false);
            return;
        }
        Intent intent = new Intent(context, cls).setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, iconResId))
                .setIntent(intent)
                .build();
        boolean success;
        try {
            success = ShortcutManagerCompat.requestPinShortcut(context, info, null);
        } catch (IllegalStateException e) {
            // the launcher refuses requests from an app that is not in the foreground
            success = false;
        }
        listener.onResult(success);
    }

    public interface OnPinShortcutListener {
        void onResult(boolean success);
    }
}
