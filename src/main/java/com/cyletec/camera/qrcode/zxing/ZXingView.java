package com.cyletec.camera.qrcode.zxing;

/**
 * The listeners of QR code scanning.
 */
public final class ZXingView {
    private ZXingView() {
    }

    public interface QRCodeListener {
        /**
         * The text of a QR code found in the preview, on the main thread.
         */
        void onScanQRCodeSuccess(String result);

        /**
         * The preview turned dark (or bright again).
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);
    }

    /**
     * Lets the scanner zoom in on a QR code too small to read. Zoom runs from 0 to 1.
     */
    public interface ZoomListener {
        float getCameraZoom();

        void setCameraZoom(float zoom);
    }
}
