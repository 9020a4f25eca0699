package com.cyletec.camera2.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns touches on a view into a tap, a pinch or a horizontal swipe. A view that is not
 * clickable gets none of them.
 */
public class GestureTouchListener implements View.OnTouchListener {
    /**
     * A swipe counts when it crosses this part of the view's width.
     */
    private static final float SWIPE_FRACTION = 0.2f;

    private final GestureListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mScaling;
    private boolean mSwiping;
    private boolean mMoved;

    public GestureTouchListener(Context context, GestureListener listener) {
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mScaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mListener.onScale(detector.getScaleFactor() - 1f);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!v.isClickable()) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mScaling = false;
                mSwiping = false;
                mMoved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mSwiping) {
                    mSwiping = false;
                    mListener.onCancel();
                }
                mMoved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mMoved && Math.hypot(dx, dy) > mTouchSlop) {
                    mMoved = true;
                    mSwiping = !mScaling && Math.abs(dx) > Math.abs(dy);
                }
                if (mSwiping) {
                    mListener.onSwipe(dx / v.getWidth());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved && !mScaling) {
                    mListener.onClick(event.getX(), event.getY());
                } else if (mSwiping) {
                    float fraction = (event.getX() - mDownX) / v.getWidth();
                    if (fraction <= -SWIPE_FRACTION) {
                        mListener.onSwipeLeft();
                    } else if (fraction >= SWIPE_FRACTION) {
                        mListener.onSwipeRight();
                    } else {
                        mListener.onCancel();
                    }
                }
                mSwiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mListener.onCancel();
                }
                mSwiping = false;
                break;
            default:
                break;
        }
        return true;
    }

    public interface GestureListener {
        /**
         * A tap at x, y of the view.
         */
        void onClick(float x, float y);

        /**
         * A pinch step: the change of scale, e.g. 0.05 for 5% wider, negative when closing.
         */
        void onScale(float scaleDelta);

        /**
         * A horizontal swipe in progress: how far it has gone, as a part of the view's width
         * (negative to the left).
         */
        void onSwipe(float swipePercent);

        void onSwipeLeft();

        void onSwipeRight();

        /**
         * A swipe ended without going far enough.
         */
        void onCancel();
    }
}
