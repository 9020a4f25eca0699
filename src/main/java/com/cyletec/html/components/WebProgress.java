/*
 * Holds a progress clamped to 0..100 and draws a filled rectangle whose width is that share of the
 * view's width.
 */
package com.cyletec.html.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin horizontal page-load bar: fills from the left up to the progress and hides itself at 100.
 */
public class WebProgress extends View implements IProgressBar {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public WebProgress(Context context) {
        this(context, null);
    }

    public WebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF2257FF);
    }

    @Override
    public void setProgress(int newProgress) {
        // Out-of-range values are clamped, e.g. 120 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, newProgress));
        if (mProgress == 100) {
            setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division keeps partial widths, e.g. a width of 1080 at progress 45 gives 486 px.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
