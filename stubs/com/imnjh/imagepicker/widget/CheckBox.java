// Stand-in for the com.imnjh.imagepicker image picker (not served by any registry): its round check mark view.
package com.imnjh.imagepicker.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A display-only check mark: a white ring when unchecked, a filled circle in the theme's accent
 * colour with a white tick when checked. Clicks are handled by whoever owns it.
 */
public class CheckBox extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTick = new Path();
    private final int mCheckedColor;
    private boolean mChecked;
    /**
     * 0 shows the unchecked state, 1 the checked one; animated in between.
     */
    private float mProgress;
    private ValueAnimator mAnimator;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        mCheckedColor = a.getColor(0, 0xFF1E88E5);
        a.recycle();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mChecked = checked;
        float target = checked ? 1f : 0f;
        if (animate && mProgress != target) {
            mAnimator = ValueAnimator.ofFloat(mProgress, target).setDuration(200);
            mAnimator.addUpdateListener(animation -> {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
            mAnimator.start();
        } else {
            mProgress = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        float stroke = radius / 6f;
        mPaint.setStrokeWidth(stroke);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x33000000);
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (mProgress > 0) {
            mPaint.setColor(mCheckedColor);
            canvas.drawCircle(cx, cy, radius * mProgress, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius - stroke / 2, mPaint);
        if (mProgress > 0) {
            mTick.reset();
            mTick.moveTo(cx - radius * 0.45f, cy);
            mTick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            mTick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setAlpha((int) (255 * mProgress));
            canvas.drawPath(mTick, mPaint);
        }
    }
}
