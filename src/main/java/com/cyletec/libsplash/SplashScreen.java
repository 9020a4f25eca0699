package com.cyletec.libsplash;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A splash that covers the whole window of an activity, from before its content is set until
 * hide is called: a white layer with an image in the middle, on top of everything in the decor
 * view, taking all touches.
 */
public final class SplashScreen {
    private static final String TAG_SPLASH = "com.cyletec.libsplash.SplashScreen";

    private SplashScreen() {
    }

    /**
     * @param imageRes the drawable shown in the middle; 0 shows the app's icon
     */
    public static void show(Activity activity, int imageRes) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.findViewWithTag(TAG_SPLASH) != null) {
            return;
        }
        FrameLayout splash = new FrameLayout(activity);
        splash.setTag(TAG_SPLASH);
        splash.setBackgroundColor(Color.WHITE);
        splash.setClickable(true);
        ImageView image = new ImageView(activity);
        image.setImageResource(imageRes != 0 ? imageRes : activity.getApplicationInfo().icon);
        splash.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        decor.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void hide(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View splash = decor.findViewWithTag(TAG_SPLASH);
        if (splash != null) {
            decor.removeView(splash);
        }
    }
}
