/*
 * Drives one camera2 device through a fixed chain on the main thread: start opens the camera,
 * onOpened lets the subclass make its surfaces, and createSession builds a session from the
 * preview, record and capture surfaces. onConfigured then starts the repeating preview request.
 * stop, switchCamera and device errors all go through closeCamera, which tears the chain down.
 * mActive, mOpening and the counter mSessionId let callbacks that arrive late see that their
 * camera or session is no longer wanted and close it. Flash, zoom and tap-to-focus change the
 * shared preview builder and resend it as the repeating request.
 */
package com.cyletec.camera2.module;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;
import android.view.Display;
import android.view.Surface;

import com.cyletec.camera2.Properties;
import com.cyletec.camera2.utils.Logger;
import com.cyletec.camera2.widget.IFocusView;
import com.cyletec.camera2.widget.IVideoTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera (back or front) through android.hardware.camera2: opens it, runs the preview into
 * the CameraView's TextureView, and handles flash, zoom, tap to focus and switching between the
 * back and front camera. Subclasses add the surfaces that take photos or record video.
 */
public abstract class SingleCameraModule extends CameraModule {
    private static final String TAG = "SingleCameraModule";
    /**
     * After a tap to focus, continuous focus comes back after this many ms.
     */
    private static final int FOCUS_HOLD_MS = 3000;

    /**
     * Shared with the other modules of the screen. Facing and flash mode are written back here, so
     * a later module opens the same camera with the same flash.
     */
    protected final Properties mProperties;
    protected CameraCharacteristics mCharacteristics;
    protected CameraDevice mCameraDevice;
    protected CameraCaptureSession mSession;
    protected CaptureRequest.Builder mPreviewBuilder;
    private CameraManager mCameraManager;
    private Surface mPreviewSurface;
    /**
     * True between start and stop. An onOpened or onConfigured that arrives after stop sees false
     * and closes what it was given.
     */
    private boolean mActive;
    /**
     * True while openCamera waits for its callback, so a second start does not open the camera
     * twice.
     */
    private boolean mOpening;
    /**
     * True only when the preview builder has the preview or record surface as a target. Without
     * one, setRepeating and tap-to-focus do nothing, because a request with no target would be
     * rejected.
     */
    private boolean mHasRepeatingTarget;
    /**
     * Raised by each createSession and closeCamera. A session callback holding an older number
     * knows it is stale.
     */
    private int mSessionId;
    /**
     * A value from 0 to 1 on the scale that getZoomRatio maps onto 1x up to the camera's maximum
     * digital zoom.
     */
    private float mZoom;
    /**
     * Set by a tap to focus. While it is set, the capture callback watches the autofocus state to
     * tell the focus view whether focusing succeeded.
     */
    private boolean mFocusPending;
    private final Runnable mResumeAutoFocus = new Runnable() {
        @Override
        public void run() {
            resumeAutoFocus();
        }
    };

    protected SingleCameraModule(Properties properties) {
        mProperties = properties;
    }

    /**
     * Size of the preview buffer as the sensor gives it (landscape).
     */
    protected abstract Size getPreviewSize();

    /**
     * A surface that still captures go to, or null.
     */
    protected Surface getCaptureSurface() {
        // Subclasses that take stills, such as PhotoModule, return their reader's surface here. It
        // joins the session but is never a repeating target.
        return null;
    }

    /**
     * A surface that records along with the preview, or null.
     */
    protected Surface getRecordSurface() {
        return null;
    }

    /**
     * The continuous focus mode of the preview.
     */
    protected int getAfMode() {
        // applyAfMode falls back to CONTROL_AF_MODE_AUTO when the camera does not list this mode.
        return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    }

    /**
     * Called when the camera has opened, before the session starts.
     */
    protected void onCameraOpened() {
    }

    /**
     * Called when a session is ready and its repeating request has started.
     */
    protected void onSessionConfigured() {
    }

    /**
     * Called after the camera was closed.
     */
    protected void onCameraClosed() {
    }

    @Override
    public void start() {
        mActive = true;
        // The device is already open, e.g. the TextureView's surface has just come back, so only
        // the session is rebuilt. While an open is pending, nothing is done, and onOpened builds
        // the session itself.
        if (mCameraDevice != null) {
            createSession();
        } else if (!mOpening) {
            openCamera();
        }
    }

    @Override
    public void stop() {
        // mActive is cleared first, so an open still in flight closes its device in onOpened
        // instead of keeping it.
        mActive = false;
        closeCamera();
    }

    public boolean isFrontCamera() {
        return mProperties.isFrontCamera();
    }

    /**
     * One of "off", "on", "auto" and "torch".
     */
    public String getFlashMode() {
        return mProperties.getFlashMode();
    }

    public void setFlashMode(String flashMode) {
        // The mode is stored even when no camera is open, so the next session picks it up in
        // startRepeating. A live preview is updated by resending the repeating request.
        mProperties.flashMode(flashMode);
        if (mPreviewBuilder != null) {
            applyFlash(mPreviewBuilder);
            setRepeating();
        }
    }

    /**
     * Zoom from 0 (none) to 1 (the camera's largest digital zoom).
     */
    public void setCameraZoom(float zoom) {
        // Clamped first, e.g. 1.3 becomes 1 and -0.2 becomes 0. The delegates get the resulting
        // ratio, e.g. zoom 0.5 with a maximum of 4 gives 1 + 0.5 * 3 = 2.5.
        mZoom = Math.max(0f, Math.min(1f, zoom));
        if (mCharacteristics == null) {
            return;
        }
        if (mPreviewBuilder != null) {
            applyZoom(mPreviewBuilder);
            setRepeating();
        }
        if (mCameraView != null) {
            mCameraView.onZoomChanged(getZoomRatio(), getMaxZoom());
        }
    }

    /**
     * Focuses and meters on the point x, y of the CameraView and shows the focus view there.
     * Continuous focus comes back after FOCUS_HOLD_MS.
     */
    public void onTouchToFocus(float x, float y) {
        if (mSession == null || mPreviewBuilder == null || !mHasRepeatingTarget) {
            return;
        }
        IFocusView focusView = mCameraView.getFocusView();
        if (focusView != null) {
            focusView.moveToPosition(x, y);
            focusView.startFocus();
        }
        MeteringRectangle[] regions = getMeteringRegions(x, y);
        if (regions != null) {
            // Regions are set only for the kinds of metering (AF, AE) the camera says it supports,
            // since it reports a region count of 0 otherwise.
            if (getMaxRegions(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
            }
            if (getMaxRegions(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
                mPreviewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, regions);
            }
        }
        // One capture switches to AUTO focus with a START trigger. The trigger is reset to IDLE
        // before the repeating request is resent, so each preview frame does not start focusing
        // again.
        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        try {
            // mCaptureCallback watches this capture and the following preview frames for the lock
            // state that answers the tap.
            mSession.capture(mPreviewBuilder.build(), mCaptureCallback, mMainHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Logger.d(TAG, "focus failed: " + e);
        }
        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        setRepeating();
        mFocusPending = true;
        // Any earlier timer is dropped, so repeated taps keep focus held for FOCUS_HOLD_MS after
        // the last tap.
        mMainHandler.removeCallbacks(mResumeAutoFocus);
        mMainHandler.postDelayed(mResumeAutoFocus, FOCUS_HOLD_MS);
    }

    /**
     * Reopens with the other camera. False when the camera is not open or there is no other one.
     */
    public boolean switchCamera() {
        if (mCameraDevice == null) {
            return false;
        }
        boolean front = !isFrontCamera();
        // The other camera is looked up before anything changes, so a device with one camera is
        // left open and unchanged.
        if (findCamera(front) == null) {
            return false;
        }
        mProperties.cameraDevice(front);
        // The view is asked for its cover before the preview closes. mActive stays true, so the
        // onOpened of the new camera keeps it.
        mCameraView.showCover(true);
        closeCamera();
        openCamera();
        return true;
    }

    private void openCamera() {
        mCameraManager = (CameraManager) mCameraView.getContext().getSystemService(Context.CAMERA_SERVICE);
        String id = findCamera(mProperties.isFrontCamera());
        // If the requested facing is missing, the other one is used. The facing actually opened is
        // then written back into Properties.
        if (id == null) {
            id = findCamera(!mProperties.isFrontCamera());
        }
        if (id == null) {
            Logger.d(TAG, "no camera");
            return;
        }
        try {
            mCharacteristics = mCameraManager.getCameraCharacteristics(id);
            Integer facing = mCharacteristics.get(CameraCharacteristics.LENS_FACING);
            mProperties.cameraDevice(facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT);
            mOpening = true;
            // The UI stays unclickable until the session is configured or the open fails.
            mCameraView.setUIClickable(false);
            mCameraManager.openCamera(id, mStateCallback, mMainHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            mOpening = false;
            mCameraView.setUIClickable(true);
            Logger.d(TAG, "open camera " + id + " failed: " + e);
        }
    }

    /**
     * The id of the first front (or back) camera, or null.
     */
    private String findCamera(boolean front) {
        int wanted = front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            CameraManager manager = (CameraManager) mCameraView.getContext().getSystemService(Context.CAMERA_SERVICE);
            // Returns the first match in the order the camera manager lists the ids. Errors while
            // listing are logged and give null.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == wanted) {
                    return id;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            Logger.d(TAG, "camera list: " + e);
        }
        return null;
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mOpening = false;
            // The module was stopped or detached while the camera was opening, so the new device
            // is closed at once.
            if (!mActive || mCameraView == null) {
                camera.close();
                return;
            }
            Logger.d(TAG, "opened camera " + camera.getId());
            mCameraDevice = camera;
            // Each newly opened camera starts without zoom.
            mZoom = 0f;
            // Called before createSession, so a subclass can make surfaces here that
            // getCaptureSurface and getRecordSurface then return to the session.
            onCameraOpened();
            IVideoTimer videoTimer = mCameraView.getVideoTimer();
            if (videoTimer != null) {
                videoTimer.refresh(isFrontCamera());
            }
            createSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            onClosedByDevice(camera);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Logger.d(TAG, "camera error " + error);
            onClosedByDevice(camera);
        }
    };

    private void onClosedByDevice(CameraDevice camera) {
        mOpening = false;
        // When the current device fails, closeCamera clears everything and runs onCameraClosed. A
        // device that this module no longer holds is only closed.
        if (camera == mCameraDevice) {
            closeCamera();
        } else {
            camera.close();
        }
        if (mCameraView != null) {
            mCameraView.setUIClickable(true);
        }
    }

    /**
     * Starts a session with the preview (when the TextureView has its surface) and the subclass's
     * capture and record surfaces.
     */
    protected void createSession() {
        if (mCameraDevice == null || mCameraView == null) {
            return;
        }
        // The old session and preview surface are released before new ones are made from the same
        // texture.
        closeSession();
        List<Surface> surfaces = new ArrayList<>();
        SurfaceTexture texture = mCameraView.getTextureView().getSurfaceTexture();
        if (texture != null) {
            Size size = getPreviewSize();
            // Makes the texture's buffers match the chosen preview size rather than the view's
            // size.
            texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            mPreviewSurface = new Surface(texture);
            surfaces.add(mPreviewSurface);
        }
        Surface record = getRecordSurface();
        if (record != null) {
            surfaces.add(record);
        }
        Surface capture = getCaptureSurface();
        if (capture != null) {
            surfaces.add(capture);
        }
        if (surfaces.isEmpty()) {
            return;
        }
        // If createSession runs twice, e.g. as session 1 and then 2, the onConfigured of session 1
        // sees mSessionId 2 and closes its session.
        final int sessionId = ++mSessionId;
        try {
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    if (sessionId != mSessionId || !mActive || mCameraDevice == null) {
                        session.close();
                        return;
                    }
                    mSession = session;
                    startRepeating();
                    mCameraView.setUIClickable(true);
                    onSessionConfigured();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Logger.d(TAG, "session configure failed");
                    // Only the current session gives the UI back. A stale failure has already been
                    // replaced by a newer session.
                    if (sessionId == mSessionId && mCameraView != null) {
                        mCameraView.setUIClickable(true);
                    }
                }
            }, mMainHandler);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Logger.d(TAG, "create session failed: " + e);
        }
    }

    private void startRepeating() {
        try {
            Surface record = getRecordSurface();
            // The record template is used when a record surface is present, so recording and
            // preview share one repeating request.
            mPreviewBuilder = mCameraDevice.createCaptureRequest(record != null
                    ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
        } catch (CameraAccessException e) {
            Logger.d(TAG, "preview request failed: " + e);
            return;
        }
        mHasRepeatingTarget = false;
        if (mPreviewSurface != null) {
            mPreviewBuilder.addTarget(mPreviewSurface);
            mHasRepeatingTarget = true;
        }
        // The capture surface is left out on purpose, so stills are taken only by explicit capture
        // requests.
        Surface record = getRecordSurface();
        if (record != null) {
            mPreviewBuilder.addTarget(record);
            mHasRepeatingTarget = true;
        }
        applyAfMode(mPreviewBuilder);
        applyFlash(mPreviewBuilder);
        applyZoom(mPreviewBuilder);
        setRepeating();
        // Previewing only counts frames going to the screen. A session that only records is not
        // previewing.
        mPreviewing = mPreviewSurface != null;
    }

    protected void setRepeating() {
        if (mSession == null || mPreviewBuilder == null || !mHasRepeatingTarget) {
            return;
        }
        try {
            mSession.setRepeatingRequest(mPreviewBuilder.build(), mCaptureCallback, mMainHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Logger.d(TAG, "repeating request failed: " + e);
        }
    }

    protected void closeSession() {
        // Cleared first, so isPreviewing is false as soon as the session starts closing.
        mPreviewing = false;
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
    }

    protected void closeCamera() {
        mMainHandler.removeCallbacks(mResumeAutoFocus);
        mFocusPending = false;
        // Raising the id makes any session still being configured close itself in onConfigured.
        mSessionId++;
        closeSession();
        // Dropping the builder makes setFlashMode, setCameraZoom and tap-to-focus skip the request
        // while no camera is open.
        mPreviewBuilder = null;
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
            // Subclasses are told only when a device was really open, not on a stop while closed.
            onCameraClosed();
        }
    }

    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                       TotalCaptureResult result) {
            if (!mFocusPending || mCameraView == null) {
                return;
            }
            Integer state = result.get(CaptureResult.CONTROL_AF_STATE);
            IFocusView focusView = mCameraView.getFocusView();
            if (state == null || focusView == null) {
                return;
            }
            // Only a locked result ends the wait. Scanning states keep mFocusPending set until a
            // lock or the FOCUS_HOLD_MS timer clears it.
            if (state == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                mFocusPending = false;
                focusView.focusSuccess();
            } else if (state == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                mFocusPending = false;
                focusView.focusError();
            }
        }
    };

    private void resumeAutoFocus() {
        mFocusPending = false;
        IFocusView focusView = mCameraView == null ? null : mCameraView.getFocusView();
        if (focusView != null) {
            focusView.hide();
        }
        if (mPreviewBuilder == null) {
            return;
        }
        // The tap's regions are cleared only where they could have been set, and the subclass's
        // continuous focus mode comes back through applyAfMode.
        if (getMaxRegions(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
        }
        if (getMaxRegions(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
        }
        applyAfMode(mPreviewBuilder);
        setRepeating();
    }

    private int getMaxRegions(CameraCharacteristics.Key<Integer> key) {
        Integer max = mCharacteristics.get(key);
        return max == null ? 0 : max;
    }

    /**
     * A region a tenth of the crop region wide around the point x, y of the view, turned back
     * from the screen into the sensor's orientation (and mirrored back for the front camera).
     */
    private MeteringRectangle[] getMeteringRegions(float x, float y) {
        Rect crop = getCropRegion();
        if (crop == null || mCameraView.getWidth() == 0 || mCameraView.getHeight() == 0) {
            return null;
        }
        // Worked example: a 1080x1440 view tapped at (540, 360) gives u 0.5 and v 0.25. A back
        // camera at 90 degrees maps that to sx 0.25 and sy 0.5. With a 4000x3000 crop at 0,0, the
        // region is 400x300 at (800, 1350).
        float u = x / mCameraView.getWidth();
        float v = y / mCameraView.getHeight();
        if (isFrontCamera()) {
            // The front preview is mirrored on screen, so the horizontal position is flipped back
            // first.
            u = 1 - u;
        }
        float sx, sy;
        switch (getSensorOrientation()) {
            case 90:
                sx = v;
                sy = 1 - u;
                break;
            case 180:
                sx = 1 - u;
                sy = 1 - v;
                break;
            case 270:
                sx = 1 - v;
                sy = u;
                break;
            default:
                sx = u;
                sy = v;
                break;
        }
        int halfW = crop.width() / 20;
        int halfH = crop.height() / 20;
        int cx = crop.left + (int) (sx * crop.width());
        int cy = crop.top + (int) (sy * crop.height());
        // The square is shifted, not shrunk, to stay inside the crop. A tap at the far right edge
        // gives left = crop.right - 2 * halfW.
        int left = Math.max(crop.left, Math.min(cx - halfW, crop.right - 2 * halfW));
        int top = Math.max(crop.top, Math.min(cy - halfH, crop.bottom - 2 * halfH));
        return new MeteringRectangle[]{new MeteringRectangle(left, top, 2 * halfW, 2 * halfH,
                MeteringRectangle.METERING_WEIGHT_MAX - 1)};
    }

    private void applyAfMode(CaptureRequest.Builder builder) {
        int[] modes = mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        int mode = getAfMode();
        boolean supported = false;
        if (modes != null) {
            for (int m : modes) {
                supported |= m == mode;
            }
        }
        builder.set(CaptureRequest.CONTROL_AF_MODE, supported ? mode : CaptureRequest.CONTROL_AF_MODE_AUTO);
    }

    /**
     * Sets the exposure and flash modes for the current flash mode. A camera without a flash
     * gets "off".
     */
    protected void applyFlash(CaptureRequest.Builder builder) {
        Boolean available = mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // Any other mode string, including "off", leaves AE on with the flash off. "torch" keeps
        // normal auto-exposure and turns the light on steadily.
        String mode = Boolean.TRUE.equals(available) ? getFlashMode() : "off";
        int aeMode = CaptureRequest.CONTROL_AE_MODE_ON;
        int flashMode = CaptureRequest.FLASH_MODE_OFF;
        if ("on".equals(mode)) {
            aeMode = CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
        } else if ("auto".equals(mode)) {
            aeMode = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
        } else if ("torch".equals(mode)) {
            flashMode = CaptureRequest.FLASH_MODE_TORCH;
        }
        builder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
        builder.set(CaptureRequest.FLASH_MODE, flashMode);
    }

    protected void applyZoom(CaptureRequest.Builder builder) {
        Rect crop = getCropRegion();
        // Without an active array size the crop is left unset, so zoom has no effect on that
        // camera.
        if (crop != null) {
            builder.set(CaptureRequest.SCALER_CROP_REGION, crop);
        }
    }

    private float getMaxZoom() {
        Float max = mCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // A missing maximum, or one below 1, becomes 1. getZoomRatio is then always 1 and the crop
        // is the whole sensor.
        return max == null || max < 1f ? 1f : max;
    }

    private float getZoomRatio() {
        return 1f + mZoom * (getMaxZoom() - 1f);
    }

    /**
     * The centre of the active sensor area, shrunk by the zoom ratio; null when the camera does
     * not tell its active area.
     */
    private Rect getCropRegion() {
        Rect active = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (active == null) {
            return null;
        }
        float ratio = getZoomRatio();
        // Example: a 4000x3000 active array at ratio 2 gives a 2000x1500 crop starting at (1000,
        // 750).
        int w = (int) (active.width() / ratio);
        int h = (int) (active.height() / ratio);
        int left = active.left + (active.width() - w) / 2;
        int top = active.top + (active.height() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    private int getSensorOrientation() {
        Integer orientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        return orientation == null ? 0 : orientation;
    }

    /**
     * Degrees clockwise that a saved picture must be turned to stand upright for the current
     * screen rotation, e.g. 90 for a back camera held in portrait.
     */
    protected int getOutputOrientation() {
        Display display = mCameraView.getDisplay();
        int rotation = display == null ? Surface.ROTATION_0 : display.getRotation();
        int screen = rotation == Surface.ROTATION_90 ? 90
                : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        int sensor = getSensorOrientation();
        // For the back camera, the screen rotation is subtracted: sensor 90 and screen 270 give
        // (90 - 270 + 360) % 360 = 180. For the front camera it is added: sensor 270 and screen 90
        // give 0.
        return isFrontCamera() ? (sensor + screen) % 360 : (sensor - screen + 360) % 360;
    }

    protected StreamConfigurationMap getStreamMap() {
        return mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    }

    /**
     * The largest size of the module's aspect ratio (landscape, e.g. 1440x1080 for 4:3) at most
     * maxWidth wide; without a match, maxWidth at that ratio.
     */
    protected Size chooseSize(Size[] sizes, int maxWidth) {
        float ratio = getAspectRatio();
        Size best = null;
        if (sizes != null) {
            for (Size size : sizes) {
                // The ratio may be off by up to 1% of the height. For 4:3, 1920x1440 matches
                // exactly and 1920x1080 is 480 off, so it is skipped.
                boolean sameRatio = Math.abs(size.getWidth() - size.getHeight() * ratio) <= size.getHeight() * 0.01f;
                if (sameRatio && size.getWidth() <= maxWidth
                        && (best == null || size.getWidth() > best.getWidth())) {
                    best = size;
                }
            }
        }
        // The fallback is built from the ratio, e.g. a max width of 1440 at 4:3 gives 1440x1080.
        return best != null ? best : new Size(maxWidth, Math.round(maxWidth / ratio));
    }
}
