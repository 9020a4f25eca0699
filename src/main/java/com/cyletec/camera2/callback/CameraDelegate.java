package com.cyletec.camera2.callback;

/**
 * What a CameraView tells the screen that hosts it.
 */
public interface CameraDelegate {
    /**
     * The zoom ratio changed, e.g. 2.5 of at most 4.
     */
    void onZoomChanged(float zoom, float maxZoom);

    /**
     * False while the camera is busy (opening, switching, taking a photo), true when it is ready.
     */
    void setUIClickable(boolean clickable);

    /**
     * The preview wants width x height pixels (its aspect ratio is the current module's). Return
     * true when the screen has laid the preview out itself; otherwise the view sizes itself.
     */
    boolean updateUiSize(int width, int height);
}
