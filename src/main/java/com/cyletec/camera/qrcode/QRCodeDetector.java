package com.cyletec.camera.qrcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cyletec.camera.qrcode.zxing.ZXingView;
import com.cyletec.camera2.CameraView;
import com.cyletec.camera2.module.SingleCameraModule;
import com.cyletec.camera2.utils.JobExecutor;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.detector.Detector;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Looks for QR codes in the camera preview: while spotting, it takes a preview frame from the
 * module every SPOT_INTERVAL_MS, decodes it with zxing on a background thread, and reports the
 * text, changes of brightness, and (when asked) marks where the code was found. A code found
 * but too small to read makes it zoom in a step.
 */
public class QRCodeDetector {
    private static final int FRAME_WIDTH = 480;
    private static final int SPOT_INTERVAL_MS = 300;
    /**
     * An average luminance (0-255) below this is dark.
     */
    private static final int DARK_LUMINANCE = 60;
    /**
     * A code narrower than this part of the frame is zoomed in on.
     */
    private static final float SMALL_CODE = 0.2f;
    private static final float ZOOM_STEP = 0.1f;

    private final Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final JobExecutor mJobExecutor = new JobExecutor();
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);
    private boolean mShowLocationPoint;
    private ZXingView.ZoomListener mZoomListener;
    private ZXingView.QRCodeListener mQRCodeListener;
    private SingleCameraModule mModule;
    private boolean mSpotting;
    private boolean mDecoding;
    private Boolean mDark;
    private LocationPointView mPointView;
    private final Runnable mSpot = new Runnable() {
        @Override
        public void run() {
            spot();
        }
    };

    public QRCodeDetector(Activity activity) {
        mActivity = activity;
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /**
     * Whether the finder patterns of a found code are marked on the preview.
     */
    public QRCodeDetector isShowLocationPoint(boolean show) {
        mShowLocationPoint = show;
        return this;
    }

    public QRCodeDetector setZoomListener(ZXingView.ZoomListener zoomListener) {
        mZoomListener = zoomListener;
        return this;
    }

    public QRCodeDetector setQRCodeListener(ZXingView.QRCodeListener qrCodeListener) {
        mQRCodeListener = qrCodeListener;
        return this;
    }

    /**
     * Starts (or goes on) looking for codes in the preview of module.
     */
    public void startSpot(SingleCameraModule module) {
        mModule = module;
        mSpotting = true;
        if (mPointView != null) {
            mPointView.setPoints(null);
        }
        mMainHandler.removeCallbacks(mSpot);
        mMainHandler.postDelayed(mSpot, SPOT_INTERVAL_MS);
    }

    public void pauseSpot() {
        mSpotting = false;
        mMainHandler.removeCallbacks(mSpot);
    }

    private void spot() {
        if (!mSpotting) {
            return;
        }
        if (mActivity.isDestroyed()) {
            pauseSpot();
            return;
        }
        mMainHandler.postDelayed(mSpot, SPOT_INTERVAL_MS);
        if (mDecoding || mModule == null || !mModule.isPreviewing()) {
            return;
        }
        final Bitmap frame = mModule.getPreviewFrame(FRAME_WIDTH);
        if (frame == null) {
            return;
        }
        mDecoding = true;
        mJobExecutor.execute(new JobExecutor.Task<Void>() {
            @Override
            public Void run() {
                byte[] luminance = toLuminance(frame);
                handleFrame(luminance, frame.getWidth(), frame.getHeight());
                frame.recycle();
                return null;
            }

            @Override
            public void onMainThread(Void result) {
                mDecoding = false;
            }
        });
    }

    /**
     * The luminance of each pixel, 0-255, row by row.
     */
    static byte[] toLuminance(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luminance = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            luminance[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
        }
        return luminance;
    }

    /**
     * The text of the QR code in a frame of luminance bytes (one per pixel, row by row), or null
     * when there is none that can be read.
     */
    String decode(byte[] luminance, int width, int height) {
        Result result = decode(toBinaryBitmap(luminance, width, height));
        return result == null ? null : result.getText();
    }

    /**
     * Works on one frame (on any thread) and reports on the main thread: brightness changes,
     * the text of a code while spotting, its location points, and a zoom step towards a code
     * too small to read.
     */
    void handleFrame(byte[] luminance, final int width, final int height) {
        final boolean dark = isDark(luminance);
        BinaryBitmap bitmap = toBinaryBitmap(luminance, width, height);
        Result result = decode(bitmap);
        final String text = result == null ? null : result.getText();
        final ResultPoint[] points = result != null ? result.getResultPoints() : locate(bitmap);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFrameResult(dark, text, points, width, height);
            }
        });
    }

    private void onFrameResult(boolean dark, String text, ResultPoint[] points, int width, int height) {
        if (mDark == null || mDark != dark) {
            mDark = dark;
            if (mQRCodeListener != null) {
                mQRCodeListener.onCameraAmbientBrightnessChanged(dark);
            }
        }
        if (!mSpotting) {
            return;
        }
        if (mShowLocationPoint) {
            showPoints(points, width, height);
        }
        if (text != null) {
            if (mQRCodeListener != null) {
                mQRCodeListener.onScanQRCodeSuccess(text);
            }
        } else if (points != null && points.length >= 2 && mZoomListener != null
                && ResultPoint.distance(points[0], points[1]) < width * SMALL_CODE) {
            float zoom = mZoomListener.getCameraZoom();
            if (zoom < 1f) {
                mZoomListener.setCameraZoom(Math.min(1f, zoom + ZOOM_STEP));
            }
        }
    }

    private static BinaryBitmap toBinaryBitmap(byte[] luminance, int width, int height) {
        return new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
    }

    private Result decode(BinaryBitmap bitmap) {
        try {
            return new QRCodeReader().decode(bitmap, mHints);
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * The finder patterns of a code that could not be read, or null.
     */
    private ResultPoint[] locate(BinaryBitmap bitmap) {
        try {
            return new Detector(bitmap.getBlackMatrix()).detect(mHints).getPoints();
        } catch (NotFoundException | FormatException e) {
            return null;
        }
    }

    private static boolean isDark(byte[] luminance) {
        long sum = 0;
        int count = 0;
        for (int i = 0; i < luminance.length; i += 8) {
            sum += luminance[i] & 0xff;
            count++;
        }
        return count > 0 && sum / count < DARK_LUMINANCE;
    }

    /**
     * Marks points (in frame pixels of a width x height frame) over the preview; null clears.
     */
    private void showPoints(ResultPoint[] points, int width, int height) {
        CameraView cameraView = mModule == null ? null : mModule.getCameraView();
        if (cameraView == null) {
            return;
        }
        if (mPointView == null) {
            mPointView = new LocationPointView(mActivity);
        }
        if (mPointView.getParent() != cameraView) {
            if (mPointView.getParent() != null) {
                ((ViewGroup) mPointView.getParent()).removeView(mPointView);
            }
            cameraView.addView(mPointView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        float[] xy = null;
        if (points != null) {
            xy = new float[points.length * 2];
            for (int i = 0; i < points.length; i++) {
                xy[2 * i] = points[i].getX() * cameraView.getWidth() / width;
                xy[2 * i + 1] = points[i].getY() * cameraView.getHeight() / height;
            }
        }
        mPointView.setPoints(xy);
    }

    private static class LocationPointView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mRadius;
        private float[] mPoints;

        LocationPointView(Context context) {
            super(context);
            mRadius = 5 * context.getResources().getDisplayMetrics().density;
            mPaint.setColor(Color.GREEN);
        }

        void setPoints(float[] points) {
            mPoints = points;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mPoints == null) {
                return;
            }
            for (int i = 0; i + 1 < mPoints.length; i += 2) {
                canvas.drawCircle(mPoints[i], mPoints[i + 1], mRadius, mPaint);
            }
        }
    }
}
