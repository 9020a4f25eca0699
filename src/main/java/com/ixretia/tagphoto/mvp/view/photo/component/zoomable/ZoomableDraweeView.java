package com.ixretia.tagphoto.mvp.view.photo.component.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;

/**
 * A Drawee view whose image can be zoomed (1x to 3x) with two fingers and, once zoomed, moved with
 * one or two fingers. The zoom is a Matrix applied when drawing; the image never leaves the view
 * edges and stays centred along a side where it is smaller than the view. Binding a new image
 * resets the zoom. Taps go to the listener given to setTapListener.
 */
public class ZoomableDraweeView extends GenericDraweeView {

    private static final float MAX_SCALE = 3f;

    private final Matrix mTransform = new Matrix();
    private final float[] mValues = new float[9];
    private final RectF mBounds = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private GestureDetector mTapDetector;
    private float mLastFocusX;
    private float mLastFocusY;

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        mTapDetector = new GestureDetector(getContext(), listener);
    }

    /**
     * The current zoom, 1 when not zoomed.
     */
    public float getScale() {
        mTransform.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Zooms to scale (kept within 1..3) keeping the view point (focusX, focusY) in place as far as
     * the edges allow. Scale 1 shows the whole image again.
     */
    public void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.min(MAX_SCALE, scale);
        if (scale <= 1f) {
            mTransform.reset();
        } else {
            float factor = scale / getScale();
            mTransform.postScale(factor, factor, focusX, focusY);
            limitTranslation();
        }
        invalidate();
    }

    @Override
    public void setController(DraweeController controller) {
        super.setController(controller);
        mTransform.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTapDetector != null) {
            mTapDetector.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        // The mean of the pointers that stay down; a lifting pointer is left out so the image
        // does not jump when one finger goes up.
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        float focusX = sumX / count;
        float focusY = sumY / count;
        if (action == MotionEvent.ACTION_MOVE && getScale() > 1f) {
            mTransform.postTranslate(focusX - mLastFocusX, focusY - mLastFocusY);
            limitTranslation();
            invalidate();
        }
        mLastFocusX = focusX;
        mLastFocusY = focusY;
        if (getScale() > 1f && getParent() != null) {
            // While zoomed, drags move the image rather than a scrolling parent.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /**
     * Moves the transform so the zoomed image covers the view where it is large enough, and is
     * centred where it is not.
     */
    private void limitTranslation() {
        getHierarchy().getActualImageBounds(mBounds);
        if (mBounds.isEmpty()) {
            mBounds.set(0, 0, getWidth(), getHeight());
        }
        mTransform.mapRect(mBounds);
        mTransform.postTranslate(offset(mBounds.left, mBounds.right, getWidth()),
                offset(mBounds.top, mBounds.bottom, getHeight()));
    }

    private static float offset(float start, float end, float size) {
        if (end - start < size) {
            return (size - end - start) / 2;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(mTransform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
