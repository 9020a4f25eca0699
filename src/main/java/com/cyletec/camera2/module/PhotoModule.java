/*
 * Takes 4:3 still photos on top of the preview that SingleCameraModule runs. When the camera
 * opens, a JPEG ImageReader is made and handed to the session as the capture surface. takePicture
 * sends one still request into it and keeps the listener until the image arrives on the main
 * thread. onPictureTaken then writes the bytes to a file on a background thread, optionally builds
 * an upright thumbnail, and reports through the listener. Closing the camera while a photo is
 * pending ends it with onError, so the listener always gets an answer.
 */
package com.cyletec.camera2.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ExifInterface;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.util.Size;
import android.view.Surface;

import com.cyletec.camera2.Properties;
import com.cyletec.camera2.callback.RecordListener;
import com.cyletec.camera2.utils.JobExecutor;
import com.cyletec.camera2.utils.Logger;
import com.cyletec.camera2.utils.MediaFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Takes 4:3 photos: a still capture goes to a JPEG ImageReader, and the JPEG is written to the
 * save path as IMG_yyyyMMdd_HHmmss.jpg.
 */
public class PhotoModule extends SingleCameraModule {
    private static final String TAG = "PhotoModule";
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * Runs the file writing and thumbnail decoding off the main thread and brings their result
     * back to it.
     */
    private final JobExecutor mJobExecutor = new JobExecutor();
    /**
     * Exists only between onCameraOpened and onCameraClosed. While it is null, getCaptureSurface
     * gives no surface and takePicture refuses to shoot.
     */
    private ImageReader mImageReader;
    /**
     * The caller of the photo now in flight, or null. A non-null value is what blocks a second
     * takePicture until the image arrives or the camera closes.
     */
    private RecordListener mListener;

    public PhotoModule(Properties properties) {
        super(properties);
    }

    @Override
    public float getAspectRatio() {
        return 4 / 3f;
    }

    @Override
    protected Size getPreviewSize() {
        StreamConfigurationMap map = getStreamMap();
        // Picks the widest 4:3 preview size at most 1440 wide, e.g. 1440x1080. With no stream map,
        // chooseSize gets null and falls back to 1440x1080 as well.
        return chooseSize(map == null ? null : map.getOutputSizes(SurfaceTexture.class), 1440);
    }

    @Override
    protected void onCameraOpened() {
        StreamConfigurationMap map = getStreamMap();
        // Up to 4096 wide for the photo itself, e.g. 4032x3024 if the camera lists it. Without a
        // 4:3 match, the fallback is 4096x3072.
        Size size = chooseSize(map == null ? null : map.getOutputSizes(ImageFormat.JPEG), 4096);
        // Holds at most two images. Each one is closed right after its bytes are copied, so the
        // reader does not run out of buffers.
        mImageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireNextImage();
                if (image == null) {
                    return;
                }
                byte[] jpeg;
                try {
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    jpeg = new byte[buffer.remaining()];
                    buffer.get(jpeg);
                } finally {
                    image.close();
                }
                onPictureTaken(jpeg);
            }
        }, mMainHandler);
    }

    @Override
    protected void onCameraClosed() {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        // The listener is cleared before it is called, so an onError handler that calls
        // takePicture again is not turned away as a duplicate.
        if (mListener != null) {
            RecordListener listener = mListener;
            mListener = null;
            listener.onError("拍照已取消");
        }
    }

    @Override
    protected Surface getCaptureSurface() {
        // The camera session is built after onCameraOpened, so by then this returns the reader's
        // surface and the JPEG stream becomes part of the session.
        return mImageReader == null ? null : mImageReader.getSurface();
    }

    /**
     * Calls onShutter and sends a still capture; the photo then comes through onPictureTaken.
     * A call while a photo is on its way is ignored.
     */
    public void takePicture(RecordListener listener) {
        if (mListener != null) {
            return;
        }
        if (mSession == null || mImageReader == null) {
            listener.onError("相机未就绪");
            return;
        }
        try {
            // The still request copies the preview's focus mode, flash, digital zoom crop and
            // output orientation, so the photo matches what the preview shows and stands upright.
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            Integer afMode = mPreviewBuilder == null ? null : mPreviewBuilder.get(CaptureRequest.CONTROL_AF_MODE);
            if (afMode != null) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
            }
            applyFlash(builder);
            applyZoom(builder);
            builder.set(CaptureRequest.JPEG_ORIENTATION, getOutputOrientation());
            // The listener is stored before the capture is sent, because onImageAvailable may run
            // as soon as the request is queued and looks it up through onPictureTaken.
            mListener = listener;
            mCameraView.setUIClickable(false);
            listener.onShutter();
            mSession.capture(builder.build(), null, mMainHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Logger.d(TAG, "capture failed: " + e);
            // On failure the pending state and the busy UI are undone, so the next takePicture can
            // try again.
            mListener = null;
            mCameraView.setUIClickable(true);
            listener.onError("拍照失败");
        }
    }

    /**
     * The JPEG of the photo asked for by takePicture, from the ImageReader (a test hands one in
     * here). It is written on a background thread, then onComplete follows on the main thread.
     */
    void onPictureTaken(final byte[] jpeg) {
        // The listener is taken and cleared here on the main thread, before the file is written,
        // so a new photo can be asked for while this one is still being saved.
        final RecordListener listener = mListener;
        mListener = null;
        if (mCameraView != null) {
            mCameraView.setUIClickable(true);
        }
        if (listener == null) {
            return;
        }
        // The save path and thumbnail setting are read now, on the main thread, so the background
        // task does not look at Properties while it runs.
        final String dir = mProperties.getSavePath();
        final boolean needThumbnail = mProperties.isNeedThumbnail();
        mJobExecutor.execute(new JobExecutor.Task<File>() {
            // Written by run on the background thread and read by onMainThread afterwards. It
            // stays null when no thumbnail was asked for or decoding failed.
            private Bitmap mThumbnail;

            @Override
            public File run() {
                File file = MediaFunc.getOutputMediaFile(MediaFunc.MEDIA_TYPE_IMAGE, "IMG", dir);
                // No file could be made in dir. onMainThread turns the null into onError.
                if (file == null) {
                    return null;
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(jpeg);
                } catch (IOException e) {
                    Logger.d(TAG, "save failed: " + e);
                    // A partly written file is deleted so a failed save leaves nothing behind.
                    file.delete();
                    return null;
                }
                if (needThumbnail) {
                    mThumbnail = createThumbnail(file.getPath());
                }
                return file;
            }

            @Override
            public void onMainThread(File file) {
                if (file == null) {
                    listener.onError("保存照片失败");
                } else {
                    listener.onComplete(Uri.fromFile(file), file.getPath(), mThumbnail);
                }
            }
        });
    }

    /**
     * The photo decoded at about THUMBNAIL_SIZE pixels on its short side and turned upright as
     * its EXIF orientation says.
     */
    private static Bitmap createThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        // The sample size is doubled while the short side would still be at least THUMBNAIL_SIZE.
        // For a 4032x3024 photo, 3024 gives 2, 4, 8 (3024/8 = 378) and stops at 16 (189), so the
        // thumbnail is about 504x378.
        int sample = 1;
        while (shortSide / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // If the file cannot be decoded, this returns null and so does the thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled. Mirrored or missing orientation values
            // leave the bitmap as decoded.
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            // An unreadable EXIF block is logged, and the bitmap is returned unrotated.
            Logger.d(TAG, "exif: " + e);
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
