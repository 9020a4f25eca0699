/*
 * Draws a ring sized from the screen density and runs it through a focus cycle with view property
 * animations. startFocus shows it enlarged at full opacity and shrinks it to normal size,
 * focusSuccess or focusError recolours it and fades it, and hide removes it at once. initFocusArea
 * stores the preview size that resetToDefaultPosition uses to centre the ring.
 */
package com.cyletec.camera2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A focus ring: white and shrinking while focusing, green when focused, red when focus failed;
 * after a result it fades out.
 */
public class FocusView extends View implements IFocusView {
    private static final int COLOR_FOCUSING = Color.WHITE;
    private static final int COLOR_SUCCESS = 0xFF4CAF50;
    private static final int COLOR_ERROR = 0xFFF44336;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private int mPreviewWidth;
    private int mPreviewHeight;

    public FocusView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The radius is 36dp, e.g. 72 px at density 2, which makes the view 144 x 144 px.
        mRadius = (int) (36 * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setColor(COLOR_FOCUSING);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always a square exactly as wide as the
        // ring.
        setMeasuredDimension(mRadius * 2, mRadius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is inset by the stroke width so that the stroke, drawn centred on the path,
        // is not clipped at the view's edges.
        canvas.drawCircle(mRadius, mRadius, mRadius - mPaint.getStrokeWidth(), mPaint);
    }

    @Override
    public void startFocus() {
        animate().cancel();
        mPaint.setColor(COLOR_FOCUSING);
        setAlpha(1f);
        // The ring starts 30% larger so the animation below shrinks it to normal size over 300 ms.
        setScaleX(1.3f);
        setScaleY(1.3f);
        setVisibility(VISIBLE);
        invalidate();
        // The view's animator keeps the 800 ms start delay set by showResult, so it must be set
        // back to 0 here.
        animate().scaleX(1f).scaleY(1f).setStartDelay(0).setDuration(300).start();
    }

    @Override
    public void focusSuccess() {
        showResult(COLOR_SUCCESS);
    }

    @Override
    public void focusError() {
        showResult(COLOR_ERROR);
    }

    private void showResult(int color) {
        mPaint.setColor(color);
        invalidate();
        // Cancelling stops a shrink still running, and the scale is then set to 1 so a result that
        // comes mid-shrink shows at full size.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        animate().alpha(0f).setStartDelay(800).setDuration(300).start();
    }

    @Override
    public void hide() {
        animate().cancel();
        setVisibility(GONE);
    }

    /**
     * Centres the ring on x, y of the preview.
     */
    @Override
    public void moveToPosition(float x, float y) {
        // Translation is relative to the layout position, so x, y land at the ring's centre when
        // the view sits at the preview's origin.
        setTranslationX(x - mRadius);
        setTranslationY(y - mRadius);
    }

    @Override
    public void resetToDefaultPosition() {
        // Before initFocusArea both sizes are 0, so the ring is centred on 0, 0.
        moveToPosition(mPreviewWidth / 2f, mPreviewHeight / 2f);
    }

    @Override
    public void initFocusArea(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        resetToDefaultPosition();
    }
}
