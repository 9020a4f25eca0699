// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): view layout, overlay and snapshot helpers.
package com.xuqiqiang.uikit.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class ViewUtils {

    private static ViewGroup topLayer(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /** Inflates the layout over the whole window (above the status bar too) and returns it. */
    public static View addTopView(Activity activity, int layoutRes) {
        ViewGroup parent = topLayer(activity);
        View view = LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        parent.addView(view);
        return view;
    }

    public static void addTopView(Activity activity, View view) {
        addTopView(activity, view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Adds the view over the whole window; its position there is in screen coordinates. */
    public static void addTopView(Activity activity, View view, FrameLayout.LayoutParams params) {
        removeView(view);
        topLayer(activity).addView(view, params);
    }

    /** Takes the view off its parent; during a layout pass, right after it, so the pass keeps its children. */
    public static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent.isInLayout()) {
                parent.post(() -> removeView(view));
            } else {
                parent.removeView(view);
            }
        }
    }

    /** Hides the status and navigation bars until the user swipes from an edge. */
    public static void fullScreenImmersive(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** A picture of the view at its current size; a view not laid out yet is measured at its wanted size. */
    public static Bitmap getViewBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return draw(view);
    }

    /** A picture of the view laid out at width x height; a view already that size is drawn as it is. */
    public static Bitmap getViewBitmap(View view, int width, int height) {
        if (view.getWidth() != width || view.getHeight() != height) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        return draw(view);
    }

    private static Bitmap draw(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Fills zone with the view's bounds on screen and returns it. */
    public static Rect getViewZone(View view, Rect zone) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        zone.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return zone;
    }

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            return;
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    public static void setMarginTop(View view, int top) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    public static void setMarginStart(View view, int start) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        params.setMarginStart(start);
        params.leftMargin = start;
        view.setLayoutParams(params);
    }

    private static ViewGroup.MarginLayoutParams marginParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) return (ViewGroup.MarginLayoutParams) params;
        return params == null ? new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT) : new ViewGroup.MarginLayoutParams(params);
    }
}
