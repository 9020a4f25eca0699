/*
 * Records video with MediaRecorder and toggles it from handleVideoRecording. startRecording
 * prepares a recorder and rebuilds the capture session. onSessionConfigured then starts the
 * recorder and the video timer. stopRecording tears everything down and reports the file, building
 * the thumbnail on a background job. The four fields are shared state: a non-null mRecorder with
 * mRecording false means a recorder is prepared but not yet started, and stop and switchCamera
 * check both fields.
 */
package com.cyletec.camera2.module;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;
import android.view.Surface;

import com.cyletec.camera2.Properties;
import com.cyletec.camera2.callback.RecordListener;
import com.cyletec.camera2.utils.JobExecutor;
import com.cyletec.camera2.utils.Logger;
import com.cyletec.camera2.utils.MediaFunc;
import com.cyletec.camera2.widget.IVideoTimer;

import java.io.File;
import java.io.IOException;

/**
 * Records 16:9 video with sound through MediaRecorder into the save path as
 * VID_yyyyMMdd_HHmmss.mp4.
 */
public class VideoModule extends SingleCameraModule {
    private static final String TAG = "VideoModule";

    /**
     * Builds thumbnails off the main thread; the listener's onComplete is then called on the main
     * thread.
     */
    private final JobExecutor mJobExecutor = new JobExecutor();
    private MediaRecorder mRecorder;
    private File mVideoFile;
    private RecordListener mListener;
    /**
     * Set only after mRecorder.start succeeds and cleared first thing in stopRecording.
     */
    private boolean mRecording;

    public VideoModule(Properties properties) {
        super(properties);
    }

    @Override
    public float getAspectRatio() {
        return 16 / 9f;
    }

    @Override
    protected Size getPreviewSize() {
        StreamConfigurationMap map = getStreamMap();
        return chooseSize(map == null ? null : map.getOutputSizes(SurfaceTexture.class), 1920);
    }

    @Override
    protected int getAfMode() {
        return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
    }

    @Override
    protected Surface getRecordSurface() {
        // Non-null only between a successful prepare in startRecording and releaseRecorder.
        return mRecorder == null ? null : mRecorder.getSurface();
    }

    /**
     * Starts recording, or stops it when it is running. Start: a session with the recorder's
     * surface is set up, then recording begins with onVideoStart. Stop: onVideoStop, then
     * onComplete with the file (or onError when nothing was recorded).
     */
    public void handleVideoRecording(RecordListener listener) {
        if (mRecording) {
            stopRecording(true);
        } else if (mRecorder == null) {
            startRecording(listener);
        }
    }

    /**
     * Not while recording.
     */
    @Override
    public boolean switchCamera() {
        // Refused from prepare until release, including the window before recording has actually
        // started.
        return mRecorder == null && super.switchCamera();
    }

    @Override
    public void stop() {
        if (mRecording) {
            // No preview restart, because super.stop follows.
            stopRecording(false);
        } else if (mRecorder != null) {
            releaseRecorder();
            // Prepared but never started, so the output file is discarded.
            mVideoFile.delete();
        }
        super.stop();
    }

    private void startRecording(RecordListener listener) {
        if (mCameraDevice == null) {
            listener.onError("相机未就绪");
            return;
        }
        File file = MediaFunc.getOutputMediaFile(MediaFunc.MEDIA_TYPE_VIDEO, "VID", mProperties.getSavePath());
        if (file == null) {
            listener.onError("无法创建视频文件");
            return;
        }
        StreamConfigurationMap map = getStreamMap();
        Size size = chooseSize(map == null ? null : map.getOutputSizes(MediaRecorder.class), 1920);
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(file.getPath());
            recorder.setVideoEncodingBitRate(10000000);
            recorder.setVideoFrameRate(30);
            recorder.setVideoSize(size.getWidth(), size.getHeight());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // MediaRecorder requires this order: sources before the output format, format before
            // the size and encoders, and everything before prepare.
            recorder.setOrientationHint(getOutputOrientation());
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            Logger.d(TAG, "prepare failed: " + e);
            recorder.release();
            file.delete();
            listener.onError("无法录制视频");
            return;
        }
        // State is assigned only after prepare succeeds, so a failure leaves the module idle.
        mRecorder = recorder;
        mVideoFile = file;
        mListener = listener;
        mCameraView.setUIClickable(false);
        createSession();
    }

    @Override
    protected void onSessionConfigured() {
        // Ignores sessions built without a pending recorder, such as plain preview or the rebuild
        // after a failed start, and ignores any session configured while already recording.
        if (mRecorder == null || mRecording) {
            return;
        }
        try {
            mRecorder.start();
        } catch (RuntimeException e) {
            Logger.d(TAG, "start failed: " + e);
            // Copied because releaseRecorder clears mListener.
            RecordListener listener = mListener;
            releaseRecorder();
            mVideoFile.delete();
            listener.onError("无法录制视频");
            // mRecorder is now null, so the rebuilt session carries no recorder surface.
            createSession();
            return;
        }
        mRecording = true;
        IVideoTimer videoTimer = mCameraView.getVideoTimer();
        if (videoTimer != null) {
            videoTimer.start();
        }
        mListener.onVideoStart();
    }

    private void stopRecording(boolean restartPreview) {
        mRecording = false;
        // Local copies survive releaseRecorder and are captured by the background task that runs
        // later.
        final RecordListener listener = mListener;
        final File file = mVideoFile;
        closeSession();
        boolean recorded = true;
        try {
            // Throws for a recording with no frames, which marks the recording as failed.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder throws when no frame was recorded, e.g. after a very short tap.
            recorded = false;
        }
        releaseRecorder();
        IVideoTimer videoTimer = mCameraView.getVideoTimer();
        if (videoTimer != null) {
            videoTimer.stop();
        }
        listener.onVideoStop();
        if (restartPreview) {
            createSession();
        }
        if (!recorded) {
            file.delete();
            listener.onError("录制时间太短");
            return;
        }
        // Read here on the calling thread and captured as final for the background task.
        final boolean needThumbnail = mProperties.isNeedThumbnail();
        mJobExecutor.execute(new JobExecutor.Task<Bitmap>() {
            @Override
            public Bitmap run() {
                if (!needThumbnail) {
                    return null;
                }
                try {
                    return ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                } catch (RuntimeException e) {
                    // A failed thumbnail still leads to onComplete, with a null bitmap.
                    return null;
                }
            }

            @Override
            public void onMainThread(Bitmap thumbnail) {
                listener.onComplete(Uri.fromFile(file), file.getPath(), thumbnail);
            }
        });
    }

    private void releaseRecorder() {
        // Also clears mListener, so callers that report afterwards must keep their own copy first.
        mRecorder.reset();
        mRecorder.release();
        mRecorder = null;
        mListener = null;
    }
}
