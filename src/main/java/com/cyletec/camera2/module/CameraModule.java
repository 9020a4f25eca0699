package com.cyletec.camera2.module;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.cyletec.camera2.CameraView;

/**
 * A way of using the camera (photo, video) that a CameraView drives: the view attaches the
 * module, then starts and stops it with its own resume and pause. All calls and camera callbacks
 * run on the main thread.
 */
public abstract class CameraModule {
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected CameraView mCameraView;
    protected boolean mPreviewing;

    /**
     * Called by the CameraView this module is shown in, with null when it is replaced.
     */
    public void attach(CameraView cameraView) {
        mCameraView = cameraView;
    }

    /**
     * Opens the camera, or restarts the preview when the preview surface has just become
     * available.
     */
    public abstract void start();

    /**
     * Closes the camera.
     */
    public abstract void stop();

    /**
     * Height over width of the preview on a portrait screen, e.g. 4/3.
     */
    public abstract float getAspectRatio();

    /**
     * The view this module is shown in, or null.
     */
    public CameraView getCameraView() {
        return mCameraView;
    }

    /**
     * True once preview frames are going to the screen.
     */
    public boolean isPreviewing() {
        return mPreviewing;
    }

    /**
     * The picture now shown by the preview, scaled to the given width, or null when nothing is
     * shown. Call on the main thread.
     */
    public Bitmap getPreviewFrame(int width) {
        if (mCameraView == null || width <= 0) {
            return null;
        }
        TextureView textureView = mCameraView.getTextureView();
        if (!textureView.isAvailable() || textureView.getWidth() == 0) {
            return null;
        }
        int height = Math.max(1, width * textureView.getHeight() / textureView.getWidth());
        return textureView.getBitmap(width, height);
    }
}
