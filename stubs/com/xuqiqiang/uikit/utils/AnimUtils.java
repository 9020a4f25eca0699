// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): short fade animations.
package com.xuqiqiang.uikit.utils;

import android.view.View;

public class AnimUtils {

    private static final long DURATION = 300;

    /** Makes the view visible and fades it in. */
    public static void show(View view) {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(DURATION).start();
    }

    /** Fades the view out and then removes it from the layout (GONE). */
    public static void hide(View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION)
                .withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    public static void setAlpha(View view, float alpha) {
        view.animate().cancel();
        view.animate().alpha(alpha).setDuration(DURATION).start();
    }
}
