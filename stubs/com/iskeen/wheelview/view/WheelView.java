// Stand-in for the iskeen wheel picker (com.iskeen.wheelview, not served by any registry): a vertical wheel of items, drawn flat, that is dragged or flung and settles on one item.
package com.iskeen.wheelview.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.iskeen.pickerview.adapter.ArrayWheelAdapter;
import com.iskeen.wheelview.interfaces.IPickerViewData;

/**
 * The item in the middle row is the current one. Items are IPickerViewData (text plus an optional
 * image right of it) or anything else, shown through toString().
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int COLOR_CENTER = 0xff2a2a2a;
    private static final int COLOR_OUTER = 0xffa8a8a8;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    /**
     * Only works out where a fling ends; the movement itself is animated.
     */
    private final Scroller mScroller;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final SparseArray<Drawable> mImages = new SparseArray<>();
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;
    private ArrayWheelAdapter<?> mAdapter;
    /**
     * Scroll position in px: item i is in the middle at i * mItemHeight.
     */
    private float mOffset;
    private float mLastY;
    private boolean isCyclic = true;
    private boolean hasDividerLine = true;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mItemHeight = textSize * 2.2f;
        mLinePaint.setColor(0xffd5d5d5);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        stopAnimation();
        mOffset = clamp(mOffset);
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        int index = Math.round(mOffset / mItemHeight);
        return isCyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(index, count - 1));
    }

    public void setCurrentItem(int index) {
        stopAnimation();
        mOffset = clamp(index * mItemHeight);
        invalidate();
    }

    /**
     * Whether the first item follows the last one.
     */
    public void setCyclic(boolean cyclic) {
        int current = getCurrentItem();
        isCyclic = cyclic;
        setCurrentItem(current);
    }

    /**
     * Lines above and below the middle row.
     */
    public void setHasDividerLine(boolean hasDividerLine) {
        this.hasDividerLine = hasDividerLine;
        invalidate();
    }

    /**
     * In the original, options mode only changes how unit labels are drawn; this wheel draws no
     * labels, so it looks the same either way.
     */
    public void setIsOptions(boolean options) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mItemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (hasDividerLine) {
            canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
            canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
        }
        if (count == 0) {
            return;
        }
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float halfHeight = getHeight() / 2f;
        int first = (int) Math.floor(mOffset / mItemHeight);
        int half = (int) Math.ceil(halfHeight / mItemHeight) + 1;
        for (int i = first - half; i <= first + half; i++) {
            int index = isCyclic ? Math.floorMod(i, count) : i;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * mItemHeight - mOffset;
            float distance = Math.abs(y - centerY);
            int alpha = (int) (255 * Math.max(0f, 1f - distance / (halfHeight + mItemHeight / 2)));
            mTextPaint.setColor(distance < mItemHeight / 2 ? COLOR_CENTER : COLOR_OUTER);
            mTextPaint.setAlpha(alpha);
            Object item = mAdapter.getItem(index);
            String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item);
            Drawable image = item instanceof IPickerViewData ? getImage(((IPickerViewData) item).getRightImage()) : null;
            float textWidth = mTextPaint.measureText(text);
            float imageSize = mTextPaint.getTextSize();
            float gap = imageSize / 3;
            float x = (getWidth() - textWidth - (image != null ? gap + imageSize : 0)) / 2;
            canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2, mTextPaint);
            if (image != null) {
                int left = (int) (x + textWidth + gap);
                int top = (int) (y - imageSize / 2);
                image.setBounds(left, top, left + (int) imageSize, top + (int) imageSize);
                image.setAlpha(alpha);
                image.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset = clamp(mOffset + mLastY - event.getY());
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    int min = isCyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = isCyclic ? Integer.MAX_VALUE / 2 : (int) clamp(Float.MAX_VALUE);
                    mScroller.fling(0, (int) mOffset, 0, (int) -velocity, 0, 0, min, max);
                    int duration = mScroller.getDuration();
                    mScroller.forceFinished(true);
                    animateTo(mScroller.getFinalY(), Math.max(200, Math.min(duration, 1500)));
                } else {
                    animateTo(mOffset, 200);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves to the item nearest offset.
     */
    private void animateTo(float offset, int duration) {
        float target = clamp(Math.round(offset / mItemHeight) * mItemHeight);
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mOffset = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private float clamp(float offset) {
        if (isCyclic) {
            return offset;
        }
        return Math.max(0, Math.min(offset, Math.max(0, getItemsCount() - 1) * mItemHeight));
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private Drawable getImage(int resId) {
        if (resId == 0) {
            return null;
        }
        Drawable image = mImages.get(resId);
        if (image == null) {
            image = ContextCompat.getDrawable(getContext(), resId);
            if (image != null) {
                image = image.mutate();
                mImages.put(resId, image);
            }
        }
        return image;
    }
}
