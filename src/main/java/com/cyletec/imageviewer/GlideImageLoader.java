package com.cyletec.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import indi.liyi.viewer.ImageLoader;
import indi.liyi.viewer.ImageViewer;

import java.util.List;

/**
 * Loads viewer pages through Glide (see ImageUtils). Sources are an IPhotoEntity (its file; a
 * video also gets a play button) or anything whose toString() is a path or address.
 */
public class GlideImageLoader extends ImageLoader {

    protected OnItemButtonListener onItemButtonChangeListener;

    public void setOnItemButtonListener(OnItemButtonListener listener) {
        onItemButtonChangeListener = listener;
    }

    /**
     * The placeholder goes up only on the page the viewer opens on; other pages keep what they
     * show until the new bitmap arrives. Pages are decoded at about screen size.
     */
    @Override
    public void displayImage(Object src, int position, ImageView imageView, LoadCallback loadCallback) {
        String path;
        if (src instanceof IPhotoEntity) {
            IPhotoEntity photo = (IPhotoEntity) src;
            path = photo.getFilePath();
            if (photo.getType() == IPhotoEntity.TYPE_VIDEO) {
                ViewGroup button = createButton(imageView);
                ((ImageView) button.getChildAt(0)).setImageResource(android.R.drawable.ic_media_play);
                if (isCurrent(position) && onItemButtonChangeListener != null) {
                    onItemButtonChangeListener.onItemButtonChange(button);
                }
                button.setOnClickListener(v -> {
                    if (onItemButtonChangeListener != null) {
                        onItemButtonChangeListener.onPlay(button);
                    }
                });
            }
        } else {
            path = src == null ? null : src.toString();
        }
        Context context = imageView.getContext();
        if (position == ImageViewer.LOAD_OPEN && loadCallback != null) {
            loadCallback.onLoadStarted(getPlaceholder(context));
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ImageUtils.loadBitmap(context, path, metrics.widthPixels, metrics.heightPixels,
                bitmap -> onBitmapLoaded(imageView, null, position,
                        loadCallback, path, bitmap));
    }

    /**
     * Delivers the bitmap loaded from path for a page: to the callback, or into imageView when
     * the callback does not take it. A null bitmap reports the failure with the placeholder.
     * images is not read.
     */
    public void onBitmapLoaded(ImageView imageView, List images, int position,
                               LoadCallback loadCallback, String path, Bitmap bitmap) {
        if (bitmap == null) {
            if (loadCallback != null) {
                loadCallback.onLoadFailed(getPlaceholder(imageView.getContext()));
            }
        } else if (loadCallback == null || !loadCallback.onLoadSucceed(bitmap)) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public Drawable getPlaceholder(Context context) {
        return new BitmapDrawable(context.getResources(), PhotoLoader.getPlaceholder(context));
    }

    /**
     * Adds a round 56dp button, centred over the page that holds imageView, and returns it. Its
     * child 0 is the ImageView for the icon.
     */
    protected ViewGroup createButton(ImageView imageView) {
        Context context = imageView.getContext();
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        FrameLayout button = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0x80000000);
        button.setBackground(background);
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = size / 4;
        icon.setPadding(padding, padding, padding, padding);
        button.addView(icon, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (imageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) imageView.getParent()).addView(button,
                    new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        return button;
    }

    /**
     * Whether a load with this position code is for the page on screen.
     */
    private static boolean isCurrent(int position) {
        return position == ImageViewer.LOAD_OPEN || position == ImageViewer.LOAD_CURRENT;
    }

    public interface OnItemButtonListener {
        /**
         * The button on the page now on screen.
         */
        void onItemButtonChange(View button);

        void onPlay(View button);
    }
}
