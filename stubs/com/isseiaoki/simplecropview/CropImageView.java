// Stand-in for the com.isseiaoki.simplecropview crop view (not served by any registry): an ImageView with a crop frame.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the image fitted to the view with a crop frame over it. The frame is moved by dragging
 * inside it and resized by dragging a corner, keeping the mode's aspect ratio (none in FREE).
 * getCroppedBitmap cuts the frame's area out of the image at the image's own resolution.
 */
public class CropImageView extends ImageView {

    public enum CropMode {FIT_IMAGE, FREE, SQUARE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16, CUSTOM}

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mImageRect = new RectF();
    private final RectF mFrame = new RectF();
    private final float mDensity;
    private CropMode mCropMode = CropMode.FREE;
    private int mCustomRatioX = 1;
    private int mCustomRatioY = 1;
    private boolean mFrameValid;
    /**
     * Touch state: -1 none, 0 moving the frame, 1..4 dragging the corner LT, RT, LB, RB.
     */
    private int mHandle = -1;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
        mFrameValid = false;
        invalidate();
    }

    /**
     * Switches to CUSTOM with the ratio ratioX:ratioY.
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        mCustomRatioX = ratioX;
        mCustomRatioY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mFrameValid = false;
    }

    /**
     * Returns the framed part of the image, or null when no bitmap is shown.
     */
    public Bitmap getCroppedBitmap() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || !updateFrame()) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        float scale = bitmap.getWidth() / mImageRect.width();
        int x = Math.max(0, Math.round((mFrame.left - mImageRect.left) * scale));
        int y = Math.max(0, Math.round((mFrame.top - mImageRect.top) * scale));
        int w = Math.max(1, Math.min(Math.round(mFrame.width() * scale), bitmap.getWidth() - x));
        int h = Math.max(1, Math.min(Math.round(mFrame.height() * scale), bitmap.getHeight() - y));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /**
     * Width over height of the frame, or 0 for no fixed ratio.
     */
    private float ratio() {
        switch (mCropMode) {
            case FIT_IMAGE:
                return mImageRect.width() / mImageRect.height();
            case SQUARE:
                return 1f;
            case RATIO_4_3:
                return 4f / 3;
            case RATIO_3_4:
                return 3f / 4;
            case RATIO_16_9:
                return 16f / 9;
            case RATIO_9_16:
                return 9f / 16;
            case CUSTOM:
                return (float) mCustomRatioX / mCustomRatioY;
            default:
                return 0f;
        }
    }

    /**
     * Finds where the image is drawn; when that changed or the mode changed, the frame becomes the
     * largest centred rectangle of the mode's ratio. Returns false while no image is laid out.
     */
    private boolean updateFrame() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return false;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        if (!rect.equals(mImageRect)) {
            mImageRect.set(rect);
            mFrameValid = false;
        }
        if (!mFrameValid) {
            mFrameValid = true;
            mFrame.set(mImageRect);
            float ratio = ratio();
            if (ratio > 0) {
                float w = Math.min(mImageRect.width(), mImageRect.height() * ratio);
                float h = w / ratio;
                mFrame.inset((mImageRect.width() - w) / 2, (mImageRect.height() - h) / 2);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updateFrame()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mFrame.top, mPaint);
        canvas.drawRect(mImageRect.left, mFrame.bottom, mImageRect.right, mImageRect.bottom, mPaint);
        canvas.drawRect(mImageRect.left, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, mImageRect.right, mFrame.bottom, mPaint);
        mPaint.setColor(Color.WHITE);
        float corner = 6 * mDensity;
        for (int i = 1; i <= 4; i++) {
            float cx = i % 2 == 1 ? mFrame.left : mFrame.right;
            float cy = i <= 2 ? mFrame.top : mFrame.bottom;
            canvas.drawRect(cx - corner, cy - corner, cx + corner, cy + corner, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        canvas.drawRect(mFrame, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!updateFrame()) {
                    return false;
                }
                mHandle = -1;
                float touch = 24 * mDensity;
                for (int i = 1; i <= 4; i++) {
                    float cx = i % 2 == 1 ? mFrame.left : mFrame.right;
                    float cy = i <= 2 ? mFrame.top : mFrame.bottom;
                    if (Math.abs(x - cx) < touch && Math.abs(y - cy) < touch) {
                        mHandle = i;
                    }
                }
                if (mHandle == -1 && mFrame.contains(x, y)) {
                    mHandle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHandle == 0) {
                    float dx = Math.max(mImageRect.left - mFrame.left, Math.min(x - mLastX, mImageRect.right - mFrame.right));
                    float dy = Math.max(mImageRect.top - mFrame.top, Math.min(y - mLastY, mImageRect.bottom - mFrame.bottom));
                    mFrame.offset(dx, dy);
                } else if (mHandle > 0) {
                    dragCorner(x, y);
                }
                invalidate();
                break;
            default:
                mHandle = -1;
                break;
        }
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * Moves the dragged corner to (x, y) while the opposite corner stays put.
     */
    private void dragCorner(float x, float y) {
        boolean left = mHandle % 2 == 1;
        boolean top = mHandle <= 2;
        float ax = left ? mFrame.right : mFrame.left;
        float ay = top ? mFrame.bottom : mFrame.top;
        float maxW = left ? ax - mImageRect.left : mImageRect.right - ax;
        float maxH = top ? ay - mImageRect.top : mImageRect.bottom - ay;
        float min = Math.min(48 * mDensity, Math.min(maxW, maxH));
        float w = Math.max(min, Math.min(left ? ax - x : x - ax, maxW));
        float h = Math.max(min, Math.min(top ? ay - y : y - ay, maxH));
        float ratio = ratio();
        if (ratio > 0) {
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        mFrame.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }
}
