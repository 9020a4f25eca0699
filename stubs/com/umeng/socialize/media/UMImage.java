// Stand-in for the com.umeng.socialize share service (not served by any registry): a shared image.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An image given as a bitmap, a drawable resource, or a local file path (a web address has no
 * image data here, so it is shared as a link).
 */
public class UMImage extends BaseMediaObject {

    public enum CompressStyle {
        /** Shrinks the longer side to at most 1280 pixels. */
        SCALE,
        /** Keeps the size and lowers the JPEG quality to 80. */
        QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.QUALITY;

    private final Context mContext;
    private final Bitmap mBitmap;
    private final int mResId;

    public UMImage(Context context, String pathOrUrl) {
        this(context, pathOrUrl, null, 0);
    }

    public UMImage(Context context, int resId) {
        this(context, null, null, resId);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(context, null, bitmap, 0);
    }

    private UMImage(Context context, String pathOrUrl, Bitmap bitmap, int resId) {
        super(pathOrUrl);
        mContext = context;
        mBitmap = bitmap;
        mResId = resId;
    }

    /**
     * Writes the image, compressed as compressStyle says, to a JPEG in the app's cache folder and
     * returns it; null when there is no image data.
     */
    public File toFile() throws IOException {
        Bitmap bitmap = mBitmap;
        if (bitmap == null && mResId != 0) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), mResId);
        } else if (bitmap == null && getUrl() != null && new File(getUrl()).isFile()) {
            bitmap = BitmapFactory.decodeFile(getUrl());
        }
        if (bitmap == null) {
            return null;
        }
        int quality = 95;
        if (compressStyle == CompressStyle.SCALE) {
            float scale = 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
        } else {
            quality = 80;
        }
        File dir = new File(mContext.getCacheDir(), "share");
        dir.mkdirs();
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file;
    }
}
