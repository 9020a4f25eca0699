// Stand-in for the org.wysaid CGE filter engine (not served by any registry): a plain View that shows the filtered image, not a GL surface.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.wysaid.nativePort.CGENativeLibrary;

/**
 * Holds a copy of the image, filters it with the config and intensity it is given (see
 * CGENativeLibrary for the config format) and draws the result. The "surface" counts as created
 * once the view is attached to a window.
 */
public class ImageGLSurfaceView extends View {

    public enum DisplayMode {DISPLAY_SCALE_TO_FILL, DISPLAY_ASPECT_FIT}

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bitmap);
    }

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();
    private Bitmap mImage;
    private Bitmap mResult;
    private String mConfig;
    private float mIntensity = 1f;
    private DisplayMode mDisplayMode = DisplayMode.DISPLAY_SCALE_TO_FILL;
    private OnSurfaceCreatedCallback mSurfaceCreatedCallback;

    public ImageGLSurfaceView(Context context) {
        super(context);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the callback on attach, or soon if the view is attached already.
     */
    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        mSurfaceCreatedCallback = callback;
        if (callback != null && isAttachedToWindow()) {
            post(callback::surfaceCreated);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSurfaceCreatedCallback != null) {
            mSurfaceCreatedCallback.surfaceCreated();
        }
    }

    /**
     * The bitmap is copied, as a texture upload would, so the caller may release it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mImage = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        render();
    }

    public void setFilterWithConfig(String config) {
        mConfig = config;
        render();
    }

    /**
     * 0 shows the original, 1 the full filter.
     */
    public void setFilterIntensity(float intensity) {
        mIntensity = intensity;
        render();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Hands a new copy of the filtered image (the caller owns it), or null when no image is set.
     */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        callback.get(mResult == null ? null : mResult.copy(Bitmap.Config.ARGB_8888, false));
    }

    private void render() {
        if (mImage == null) {
            return;
        }
        if (mResult != null) {
            mResult.recycle();
        }
        mResult = CGENativeLibrary.filterImage_MultipleEffects(mImage, mConfig, mIntensity);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mResult == null) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, mResult.getWidth(), mResult.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()),
                mDisplayMode == DisplayMode.DISPLAY_ASPECT_FIT ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
        canvas.drawBitmap(mResult, mMatrix, mPaint);
    }
}
