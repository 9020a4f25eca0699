/*
 * A Fresco postprocessor that blurs each decoded bitmap in place when the radius is positive. For
 * sources whose path ends in .mp4, it also saves a copy of the frame as a JPEG in the cache
 * directory. The save runs on the shared GlobalConfiguration executor. The file name joins the
 * source's short name with width, height and radius, the same key that FrescoImageLoader.bindImage
 * looks up before decoding the video again.
 */
package com.ixretia.tagphoto.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.ixretia.tagphoto.app.GlobalConfiguration;
import com.cyletec.camera2.utils.BlurryUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.StringUtils;

import java.io.File;

public class BlurPostprocessor extends BasePostprocessor {
    private Uri mUri;
    private int mWidth;
    private int mHeight;
    private int mRadius;

    public BlurPostprocessor(Uri uri, int width, int height, int radius) {
        this.mUri = uri;
        this.mWidth = width;
        this.mHeight = height;
        this.mRadius = radius;
    }


    @Override
    public String getName() {
        return "blurPostprocessor";
    }

    @Override
    public void process(Bitmap bitmap) {
        // The blur changes the pipeline's bitmap directly, so the displayed image and any saved
        // frame are both blurred.
        if (mRadius > 0) BlurryUtils.blurBitmap(bitmap, mRadius);
        String filePath = mUri.getPath();
        if (filePath != null && filePath.endsWith(".mp4")) {
            // The pipeline owns the bitmap once process returns, so the frame is saved from a copy.
            Bitmap frame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            GlobalConfiguration.mExecutorService.execute(() -> {
                String name = StringUtils.getShortName(filePath);
                String path = Cache.getRealFilePath("/cache") + File.separator + name
                        + "_" + mWidth + "_" + mHeight + "_" + mRadius + ".jpg";
                File file = new File(path);
                // An existing file for the same name, size and radius is kept, so repeat binds do
                // not rewrite it.
                if (!file.exists()) {
                    Cache cache = Cache.getInstance();
                    try {
                        // If the write fails to open or to complete, the partial file is deleted
                        // so no broken entry is found later. saveWrite in the finally block closes
                        // the write on every path.
                        if (!cache.initWrite(path) || !cache.writeBitmap(frame)) {
                            file.delete();
                        }
                    } finally {
                        cache.saveWrite();
                    }
                }
            });
        }
    }

}
