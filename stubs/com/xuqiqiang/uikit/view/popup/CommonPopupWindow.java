// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): a popup window built
// from a layout, which dims the activity behind it while it shows.
package com.xuqiqiang.uikit.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Wraps a PopupWindow rather than extending it: android-all also has a public
 * showAtLocation(IBinder, ...), which would make showAtLocation(findViewById(...), ...) ambiguous.
 */
public class CommonPopupWindow {
    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final int mBackgroundColor;
    private final float mBackgroundLevel;
    private ColorDrawable mDim;
    private final View.OnLayoutChangeListener mDimResizer = (v, l, t, r, b, ol, ot, or, ob) -> {
        if (mDim != null) {
            mDim.setBounds(0, 0, r - l, b - t);
        }
    };

    private CommonPopupWindow(Builder builder) {
        mContext = builder.mContext;
        mBackgroundColor = builder.mBackgroundColor;
        mBackgroundLevel = builder.mBackgroundLevel;
        View view = LayoutInflater.from(mContext).inflate(builder.mLayoutResId, null);
        mPopupWindow = new PopupWindow(view, builder.mWidth, builder.mHeight, true);
        if (builder.mAnimationStyle != 0) {
            mPopupWindow.setAnimationStyle(builder.mAnimationStyle);
        }
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        if (mBackgroundLevel > 0 && mContext instanceof Activity) {
            // the content view is attached exactly while the popup shows
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    dimBackground();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    clearBackground();
                }
            });
        }
        if (builder.mViewInterface != null) {
            builder.mViewInterface.getChildView(view, builder.mLayoutResId);
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopupWindow.setOnDismissListener(listener);
    }

    private void dimBackground() {
        clearBackground();
        View decor = ((Activity) mContext).getWindow().getDecorView();
        mDim = new ColorDrawable(mBackgroundColor);
        mDim.setAlpha((int) (255 * Math.min(1f, mBackgroundLevel)));
        mDim.setBounds(0, 0, decor.getWidth(), decor.getHeight());
        decor.getOverlay().add(mDim);
        decor.addOnLayoutChangeListener(mDimResizer);
    }

    private void clearBackground() {
        if (mDim != null) {
            View decor = ((Activity) mContext).getWindow().getDecorView();
            decor.removeOnLayoutChangeListener(mDimResizer);
            decor.getOverlay().remove(mDim);
            mDim = null;
        }
    }

    public interface ViewInterface {
        /**
         * Called once with the inflated layout, when the popup is created.
         */
        void getChildView(View view, int layoutResId);
    }

    public static class Builder {
        private final Context mContext;
        private int mLayoutResId;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mAnimationStyle;
        private int mBackgroundColor = Color.BLACK;
        private float mBackgroundLevel;
        private ViewInterface mViewInterface;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setView(int layoutResId) {
            mLayoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /**
         * While the popup shows, the activity is covered with color at this opacity (0..1).
         */
        public Builder setBackGroundLevel(int color, float level) {
            mBackgroundColor = color;
            mBackgroundLevel = level;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            mAnimationStyle = animationStyle;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface viewInterface) {
            mViewInterface = viewInterface;
            return this;
        }

        public CommonPopupWindow create() {
            return new CommonPopupWindow(this);
        }
    }
}
