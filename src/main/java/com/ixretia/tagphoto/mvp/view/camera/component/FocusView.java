/*
 * Shows a camera focus indicator as a square image view, twice a radius on each side, that
 * animates through fifteen mipmap frames on the main thread. Callers place it with moveToPosition
 * or resetToDefaultPosition, which centres it on the preview size stored by initFocusArea. Then
 * startFocus plays frames up to index 6, and focusSuccess or focusError play on to 14. The frame
 * index mIndex is shared by all of these: positioning resets it to 0, and finishing the last frame
 * wraps it back to 0.
 */
package com.ixretia.tagphoto.mvp.view.camera.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixretia.tagphoto.R;
import com.cyletec.camera2.utils.Logger;
import com.cyletec.camera2.widget.IFocusView;

public class FocusView extends AppCompatImageView implements IFocusView {
    private final String TAG = getClass().getSimpleName();
    /**
     * Bound to the main looper so that posted frame steps run where view setters may be called.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Bitmap mBitmaps[];
    private int mIndex;
    private int mRadius;
    private static final int mAnimDelay = 30;
    private static final int []mBitmapIds={
            R.mipmap.focus_00000,
            R.mipmap.focus_00001,
            R.mipmap.focus_00002,
            R.mipmap.focus_00003,
            R.mipmap.focus_00004,
            R.mipmap.focus_00005,
            R.mipmap.focus_00006,
            R.mipmap.focus_00007,
            R.mipmap.focus_00008,
            R.mipmap.focus_00009,
            R.mipmap.focus_00010,
            R.mipmap.focus_00011,
            R.mipmap.focus_00012,
            R.mipmap.focus_00013,
            R.mipmap.focus_00014,
    };
    private int previewWidth, previewHeight;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_XY);
        mRadius = context.getResources().getDimensionPixelSize(R.dimen.radius_outer);
    }

    public static RectF rectToRectF(Rect rect) {
        return new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is always 2*mRadius by 2*mRadius, whatever the parent allows, so offsetting by
        // mRadius centres it on a point.
        setMeasuredDimension(mRadius * 2, mRadius * 2);
    }

    private void play(final int targetIndex) {
        // Shows frame mIndex, then advances it, and reposts itself every 30 ms until mIndex passes
        // targetIndex; for example, play(6) from 0 shows frames 0 to 6 and leaves mIndex at 7.
        setImageResource(mBitmapIds[mIndex++]);
        if (mIndex <= targetIndex) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FocusView.this.play(targetIndex);
                }
            }, mAnimDelay);
        } else if(targetIndex == mBitmapIds.length - 1){
            mIndex = 0;
        }
    }

    @Override
    public void startFocus() {
        Logger.d(TAG, "startFocus");
        setVisibility(VISIBLE);
        // If the first stage hasn't reached frame 6, pending steps are cancelled and the run
        // continues from the current frame. Otherwise the call only makes the view visible.
        if (mIndex < 6) {
            mHandler.removeCallbacksAndMessages(null);
            play(6);
        }
    }

    @Override
    public void focusSuccess() {
        Logger.d(TAG, "focusSuccess");
        mHandler.removeCallbacksAndMessages(null);
        // Clamping a finished first stage (mIndex 7) back to 6 replays frame 6, then frames up to
        // 14 are shown and the index wraps to 0.
        if(mIndex > 6) mIndex = 6;
        play(14);
    }

    @Override
    public void focusError() {
        Logger.d(TAG, "focusError");
        mHandler.removeCallbacksAndMessages(null);
        if(mIndex > 6) mIndex = 6;
        play(14);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void moveToPosition(float positionX, float positionY) {
        mIndex = 0;
        // For example, a tap at (300, 400) with radius 60 translates the view to (240, 340).
        setTranslationX(positionX - mRadius);
        setTranslationY(positionY - mRadius);
        setVisibility(VISIBLE);
    }

    @Override
    public void resetToDefaultPosition() {
        mIndex = 0;
        // A 1080x1920 preview with radius 60 gives (480, 900). Visibility is left unchanged here.
        int positionX = previewWidth / 2 - mRadius;
        int positionY = previewHeight / 2 - mRadius;
        setTranslationX(positionX);
        setTranslationY(positionY);
    }

    @Override
    public void initFocusArea(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        Logger.d(TAG, "init focus view:" + this.previewWidth + "x" + this.previewHeight);
        resetToDefaultPosition();
    }
}
