package com.ixretia.tagphoto.mvp.view.main.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the zoom-level grids of PhotoListHelper and turns a pinch into scale callbacks. The ratio
 * it reports counts levels from the start of the pinch: positive when the fingers close (more
 * columns), negative when they spread, one level for every SPAN_STEP of the start span.
 */
public class PhotoBox extends FrameLayout {
    private static final float SPAN_STEP = 0.4f;

    private final int mTouchSlop;
    private OnScaleListener mOnScaleListener;
    private VelocityTracker mVelocityTracker;
    /**
     * The touch stream belongs to a pinch from its start until every finger is up.
     */
    private boolean isTakenOver;
    /**
     * Two fingers are down and a pinch starts once their distance changes by the touch slop.
     */
    private boolean isArmed;
    private boolean isScaling;
    /**
     * The listener has finished preparing (its onScaleStart callback ran).
     */
    private boolean isReady;
    private boolean isEndPending;
    private float mStartSpan;
    private float mRatio;

    public PhotoBox(Context context) {
        this(context, null);
    }

    public PhotoBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScaleListener(OnScaleListener listener) {
        mOnScaleListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnScaleListener == null) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            isTakenOver = false;
            isArmed = false;
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.clear();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        boolean wasTakenOver = isTakenOver;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!isScaling && !isEndPending) {
                    mStartSpan = getSpan(ev);
                    isArmed = mStartSpan > 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isArmed && !isScaling && ev.getPointerCount() >= 2
                        && Math.abs(getSpan(ev) - mStartSpan) > mTouchSlop) {
                    startScale((ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
                }
                if (isScaling && ev.getPointerCount() >= 2) {
                    onScale(getSpan(ev));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (ev.getPointerCount() <= 2) {
                    isArmed = false;
                    endScale();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isArmed = false;
                endScale();
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            default:
                break;
        }
        if (!isTakenOver) {
            return super.dispatchTouchEvent(ev);
        }
        if (!wasTakenOver) {
            // The grids lose the gesture they started.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isTakenOver = false;
        }
        return true;
    }

    /**
     * Distance between the first two fingers.
     */
    private static float getSpan(MotionEvent ev) {
        if (ev.getPointerCount() < 2) {
            return 0;
        }
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    private void startScale(float x, float y) {
        isScaling = true;
        isTakenOver = true;
        isReady = false;
        mRatio = 0;
        mOnScaleListener.onScaleStart(x, y, () -> {
            isReady = true;
            // The pinch ended while the listener was still preparing.
            if (isEndPending) {
                isEndPending = false;
                mOnScaleListener.onScaleEnd(mRatio);
            }
        });
    }

    private void onScale(float span) {
        mRatio = (1f - span / mStartSpan) / SPAN_STEP;
        if (!isReady) {
            return;
        }
        float velocityX = 0;
        float velocityY = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            velocityX = mVelocityTracker.getXVelocity();
            velocityY = mVelocityTracker.getYVelocity();
        }
        mOnScaleListener.onScaleLevels(mRatio, velocityX, velocityY);
    }

    private void endScale() {
        if (!isScaling) {
            return;
        }
        isScaling = false;
        if (isReady) {
            mOnScaleListener.onScaleEnd(mRatio);
        } else {
            isEndPending = true;
        }
    }

    public interface OnScaleListener {
        /**
         * A pinch starts at (x, y) in this box. Further calls wait until callBack has run.
         */
        void onScaleStart(float x, float y, Runnable callBack);

        /**
         * Single-step form: scale in -1..1 from the current level to a neighbour. PhotoBox reports
         * through onScaleLevels, which covers several levels.
         */
        void onScale(float scale, float velocityY);

        /**
         * The pinch has moved: radio counts levels from its start.
         */
        void onScaleLevels(float radio, float velocityX, float velocityY);

        /**
         * The pinch is over at radio.
         */
        void onScaleEnd(float radio);
    }
}
