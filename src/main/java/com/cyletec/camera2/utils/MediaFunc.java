package com.cyletec.camera2.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names new media files.
 */
public final class MediaFunc {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private MediaFunc() {
    }

    /**
     * Returns a file in dir named prefix_yyyyMMdd_HHmmss with ".jpg" for type 1 and ".mp4"
     * otherwise, e.g. IMG_20240131_093015.jpg. A name already taken gets "_1", "_2"... appended.
     * The directory is created; null means it could not be.
     */
    public static File getOutputMediaFile(int type, String prefix, String dir) {
        if (dir == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        String name = prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String ext = type == MEDIA_TYPE_IMAGE ? ".jpg" : ".mp4";
        File file = new File(folder, name + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + ext);
        }
        return file;
    }
}
