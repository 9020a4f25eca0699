package com.cyletec.camera2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cyletec.camera2.module.CameraModule;
import com.cyletec.camera2.utils.BlurryUtils;

/**
 * Covers the preview with a blurred copy of its last frame while the camera changes, and fades
 * out when the new preview runs.
 */
public class CoverBlurView extends ImageView implements ICoverView {
    /**
     * The frame is taken at this width, which also makes the blur cheap.
     */
    private static final int FRAME_WIDTH = 180;
    private static final int BLUR_RADIUS = 6;

    public CoverBlurView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * Shows the module's current frame, blurred. Without a frame nothing is shown.
     */
    @Override
    public void show(CameraModule cameraModule) {
        Bitmap frame = cameraModule.getPreviewFrame(FRAME_WIDTH);
        if (frame == null) {
            return;
        }
        BlurryUtils.blurBitmap(frame, BLUR_RADIUS);
        animate().cancel();
        setImageBitmap(frame);
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    @Override
    public void hide(final CameraModule cameraModule) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                setVisibility(GONE);
                setImageBitmap(null);
            }
        }).start();
    }
}
