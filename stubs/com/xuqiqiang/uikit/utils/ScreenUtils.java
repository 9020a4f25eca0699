// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): screen and window sizes.
package com.xuqiqiang.uikit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * getWidth/getHeight are the whole display (status and navigation bars included);
 * getWindowWidth/getWindowHeight are the area the app gets.
 */
public class ScreenUtils {

    public static void initialize(Activity activity) {
        Utils.init(activity);
    }

    private static Display display(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private static Point realSize() {
        Point size = new Point();
        display(Utils.getApp()).getRealSize(size);
        return size;
    }

    private static Point windowSize() {
        Point size = new Point();
        display(Utils.getApp()).getSize(size);
        return size;
    }

    public static int getWidth() {
        return realSize().x;
    }

    public static int getHeight() {
        return realSize().y;
    }

    public static int getWindowWidth() {
        return windowSize().x;
    }

    public static int getWindowHeight() {
        return windowSize().y;
    }

    /** Height taken by a navigation bar at the bottom of the activity's display, or 0 if it takes none. */
    public static int getNavigationBarHeightIfRoom(Activity activity) {
        Display display = display(activity);
        Point real = new Point();
        Point size = new Point();
        display.getRealSize(real);
        display.getSize(size);
        return Math.max(0, real.y - size.y);
    }
}
