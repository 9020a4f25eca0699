// Stand-in for the me.kareluo.imaging image editor (not served by any registry): the editing canvas.
package me.kareluo.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.kareluo.imaging.core.IMGMode;
import me.kareluo.imaging.core.IMGPath;
import me.kareluo.imaging.core.IMGText;
import me.kareluo.imaging.core.sticker.IMGStickerPortrait;

/**
 * Shows a bitmap fitted to the view. In DOODLE mode a touch draws a pen stroke (a fully
 * transparent pen colour erases earlier pen strokes); in MOSAIC mode it uncovers a pixelated copy
 * of the image. Text stickers sit on top as child views. Strokes are kept in image pixels, so
 * saveBitmap draws everything at the image's own resolution.
 */
public class IMGView extends FrameLayout {

    public interface PathCallback {
        void onPathDone(IMGPath path);
    }

    private final List<IMGPath> mDoodles = new ArrayList<>();
    private final List<IMGPath> mMosaics = new ArrayList<>();
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mMosaicPaint = new Paint();
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mImage;
    /**
     * The image shrunk so that each pixel becomes one mosaic block when drawn back at full size.
     */
    private Bitmap mMosaicImage;
    private IMGMode mMode = IMGMode.NONE;
    private int mPenColor = Color.RED;
    private float mPenWidth = 20f;
    private boolean mAutoRecycle = true;
    private IMGPath mCurrent;
    private boolean mMoved;
    private PathCallback mPathCallback;
    private IMGStickerPortrait.Callback mTextCallback;

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Unfiltered scaling turns each pixel of the shrunk image into a sharp block.
        mMosaicPaint.setFilterBitmap(false);
        mMosaicPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImage = bitmap;
        int block = Math.max(8, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 48);
        mMosaicImage = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / block),
                Math.max(1, bitmap.getHeight() / block), true);
        updateMatrix();
        invalidate();
    }

    public void setMode(IMGMode mode) {
        mMode = mode;
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    /**
     * Width in view pixels of strokes started from now on.
     */
    public void setPenWidth(float width) {
        mPenWidth = width;
    }

    /**
     * Whether the image bitmap is recycled when the view leaves its window.
     */
    public void setAutoRecycle(boolean autoRecycle) {
        mAutoRecycle = autoRecycle;
    }

    public void setPathCallback(PathCallback callback) {
        mPathCallback = callback;
    }

    /**
     * Told about text stickers; it is registered with every sticker added after this call.
     */
    public void setTextCallback(IMGStickerPortrait.Callback callback) {
        mTextCallback = callback;
    }

    public void addDoodle(IMGPath path) {
        mDoodles.add(path);
        invalidate();
    }

    public void addMosaic(IMGPath path) {
        mMosaics.add(path);
        invalidate();
    }

    /**
     * Removes and returns the last pen stroke, or null when there is none.
     */
    public IMGPath undoDoodle() {
        return undo(mDoodles);
    }

    /**
     * Removes and returns the last mosaic stroke, or null when there is none.
     */
    public IMGPath undoMosaic() {
        return undo(mMosaics);
    }

    private IMGPath undo(List<IMGPath> paths) {
        if (paths.isEmpty()) {
            return null;
        }
        invalidate();
        return paths.remove(paths.size() - 1);
    }

    /**
     * Adds a selected text sticker in the middle of the view.
     */
    public void addStickerText(IMGText text) {
        IMGStickerTextView sticker = new IMGStickerTextView(getContext());
        sticker.onText(text);
        sticker.registerCallback(mTextCallback);
        addView(sticker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
        sticker.show();
    }

    void dismissStickers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof IMGStickerTextView) {
                ((IMGStickerTextView) child).dismiss();
            }
        }
    }

    /**
     * A new bitmap of the image's size with the mosaic, the pen strokes and the text stickers
     * drawn on it, or null when no image is set.
     */
    public Bitmap saveBitmap() {
        if (mImage == null) {
            return null;
        }
        dismissStickers();
        Bitmap result = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawImage(canvas);
        canvas.concat(mInverse);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof IMGStickerTextView) {
                TextView textView = ((IMGStickerTextView) child).getTextView();
                canvas.save();
                canvas.translate(child.getX() + textView.getLeft(), child.getY() + textView.getTop());
                textView.draw(canvas);
                canvas.restore();
            }
        }
        return result;
    }

    private void updateMatrix() {
        if (mImage == null) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, mImage.getWidth(), mImage.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mMatrix.invert(mInverse);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAutoRecycle && mImage != null) {
            mImage.recycle();
            mImage = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mImage == null) {
            return;
        }
        canvas.save();
        canvas.concat(mMatrix);
        drawImage(canvas);
        canvas.restore();
    }

    /**
     * Draws the image and its strokes in image pixel coordinates.
     */
    private void drawImage(Canvas canvas) {
        int w = mImage.getWidth();
        int h = mImage.getHeight();
        canvas.drawBitmap(mImage, 0, 0, mBitmapPaint);
        int layer = canvas.saveLayer(0, 0, w, h, null);
        for (IMGPath path : mMosaics) {
            drawStroke(canvas, path, Color.BLACK);
        }
        if (mCurrent != null && mCurrent.getMode() == IMGMode.MOSAIC) {
            drawStroke(canvas, mCurrent, Color.BLACK);
        }
        canvas.drawBitmap(mMosaicImage, null, new RectF(0, 0, w, h), mMosaicPaint);
        canvas.restoreToCount(layer);

        layer = canvas.saveLayer(0, 0, w, h, null);
        for (IMGPath path : mDoodles) {
            drawStroke(canvas, path, path.getColor());
        }
        if (mCurrent != null && mCurrent.getMode() == IMGMode.DOODLE) {
            drawStroke(canvas, mCurrent, mCurrent.getColor());
        }
        canvas.restoreToCount(layer);
    }

    private void drawStroke(Canvas canvas, IMGPath path, int color) {
        boolean erase = Color.alpha(color) == 0;
        mStrokePaint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        mStrokePaint.setColor(color);
        mStrokePaint.setStrokeWidth(path.getWidth());
        canvas.drawPath(path.getPath(), mStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dismissStickers();
        }
        if (mImage == null || mMode == IMGMode.NONE) {
            return super.onTouchEvent(event);
        }
        float[] point = {event.getX(), event.getY()};
        mInverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(point[0], point[1]);
                mCurrent = new IMGPath(path, mMode, mPenColor, mPenWidth / mMatrix.mapRadius(1f));
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent != null) {
                    mCurrent.getPath().lineTo(point[0], point[1]);
                    mMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrent != null && mMoved) {
                    (mCurrent.getMode() == IMGMode.DOODLE ? mDoodles : mMosaics).add(mCurrent);
                    if (mPathCallback != null) {
                        mPathCallback.onPathDone(mCurrent);
                    }
                }
                mCurrent = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                mCurrent = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
