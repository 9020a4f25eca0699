package com.cyletec.camera2;

import com.cyletec.camera2.utils.Logger;

/**
 * Settings shared by the camera modules of a screen. The modules also keep the current camera
 * (front or back) and flash mode here, so a new module goes on with them.
 */
public class Properties {
    private boolean mFrontCamera;
    private boolean mNeedThumbnail;
    private String mSavePath;
    private String mFlashMode = "off";

    /**
     * Turns the camera library's debug log on or off (for the whole process).
     */
    public Properties debug(boolean debug) {
        Logger.setDebug(debug);
        return this;
    }

    /**
     * True opens the front camera, false the back camera.
     */
    public Properties cameraDevice(boolean front) {
        mFrontCamera = front;
        return this;
    }

    /**
     * Whether RecordListener.onComplete gets a small bitmap of the result.
     */
    public Properties needThumbnail(boolean needThumbnail) {
        mNeedThumbnail = needThumbnail;
        return this;
    }

    /**
     * The directory that photos and videos are saved into.
     */
    public Properties savePath(String savePath) {
        mSavePath = savePath;
        return this;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    public boolean isNeedThumbnail() {
        return mNeedThumbnail;
    }

    public String getFlashMode() {
        return mFlashMode;
    }

    public Properties flashMode(String flashMode) {
        mFlashMode = flashMode;
        return this;
    }
}
