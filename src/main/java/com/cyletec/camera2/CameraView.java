package com.cyletec.camera2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyletec.camera2.callback.CameraDelegate;
import com.cyletec.camera2.module.CameraModule;
import com.cyletec.camera2.widget.CoverBlurView;
import com.cyletec.camera2.widget.IFocusView;
import com.cyletec.camera2.widget.IVideoTimer;
import com.cyletec.camera2.widget.VideoTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera preview: a TextureView that the current CameraModule draws into, with an optional
 * cover (a blurred last frame while modules or cameras change) and focus view above it. The
 * camera is open between onResume and onPause. It passes what the module reports on to its
 * delegates.
 */
public class CameraView extends FrameLayout implements CameraDelegate, TextureView.SurfaceTextureListener {
    private final TextureView mTextureView;
    private final List<CameraDelegate> mDelegates = new ArrayList<>();
    private CameraModule mCameraModule;
    private CoverBlurView mCoverView;
    private boolean mCoverOnSwitch;
    private boolean mCoverShowing;
    private View mFocusView;
    private VideoTimer mVideoTimer;
    private boolean mResumed;
    private final Runnable mUpdateSize = new Runnable() {
        @Override
        public void run() {
            updateSize();
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addDelegate(CameraDelegate delegate) {
        mDelegates.add(delegate);
    }

    /**
     * Makes module the current one: the old one is closed (behind the cover), the new one opens
     * when the view is resumed, and the delegates are asked to fit the preview to its aspect
     * ratio.
     */
    public void setCameraModule(CameraModule module) {
        if (module == mCameraModule) {
            return;
        }
        if (mCameraModule != null) {
            showCover(false);
            mCameraModule.stop();
            mCameraModule.attach(null);
        }
        mCameraModule = module;
        if (module == null) {
            return;
        }
        module.attach(this);
        removeCallbacks(mUpdateSize);
        post(mUpdateSize);
        if (mResumed) {
            module.start();
        }
    }

    /**
     * The cover shows over the preview while the module changes; with coverCameraSwitch also
     * while the camera switches between back and front.
     */
    public void setCoverView(CoverBlurView coverView, boolean coverCameraSwitch) {
        if (mCoverView != null) {
            removeView(mCoverView);
        }
        mCoverView = coverView;
        mCoverOnSwitch = coverCameraSwitch;
        mCoverShowing = false;
        coverView.setVisibility(GONE);
        addView(coverView, indexOfChild(mTextureView) + 1,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The focus indicator shown where the preview is tapped.
     */
    public <T extends View & IFocusView> void setFocusView(T focusView) {
        if (mFocusView != null) {
            removeView(mFocusView);
        }
        mFocusView = focusView;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP);
        addView(focusView, params);
        focusView.hide();
    }

    public void setVideoTimer(VideoTimer videoTimer) {
        mVideoTimer = videoTimer;
    }

    public void onResume() {
        mResumed = true;
        if (mCameraModule != null) {
            mCameraModule.start();
        }
    }

    public void onPause() {
        mResumed = false;
        if (mCameraModule != null) {
            mCameraModule.stop();
        }
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    public IFocusView getFocusView() {
        return (IFocusView) mFocusView;
    }

    public IVideoTimer getVideoTimer() {
        return mVideoTimer;
    }

    /**
     * Covers the preview until the next frame of the current module arrives. forSwitch tells a
     * switch of camera, which is covered only if setCoverView asked for it.
     */
    public void showCover(boolean forSwitch) {
        if (mCoverView == null || mCameraModule == null || (forSwitch && !mCoverOnSwitch)) {
            return;
        }
        mCoverView.show(mCameraModule);
        mCoverShowing = true;
    }

    private void updateSize() {
        if (mCameraModule == null) {
            return;
        }
        View parent = (View) getParent();
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth()
                : getResources().getDisplayMetrics().widthPixels;
        int height = Math.round(width * mCameraModule.getAspectRatio());
        if (!updateUiSize(width, height)) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                setLayoutParams(params);
            }
        }
        if (mFocusView != null) {
            ((IFocusView) mFocusView).initFocusArea(width, height);
        }
    }

    @Override
    public void onZoomChanged(float zoom, float maxZoom) {
        for (CameraDelegate delegate : mDelegates) {
            delegate.onZoomChanged(zoom, maxZoom);
        }
    }

    @Override
    public void setUIClickable(boolean clickable) {
        for (CameraDelegate delegate : mDelegates) {
            delegate.setUIClickable(clickable);
        }
    }

    /**
     * True when a delegate laid the preview out.
     */
    @Override
    public boolean updateUiSize(int width, int height) {
        boolean handled = false;
        for (CameraDelegate delegate : mDelegates) {
            handled |= delegate.updateUiSize(width, height);
        }
        return handled;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mResumed && mCameraModule != null) {
            mCameraModule.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mCameraModule != null) {
            mCameraModule.stop();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mCoverShowing && mCameraModule != null && mCameraModule.isPreviewing()) {
            mCoverShowing = false;
            mCoverView.hide(mCameraModule);
        }
    }
}
