package com.cyletec.camera2.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on external storage.
 */
public final class Storage {
    private Storage() {
    }

    /**
     * Bytes available on external storage, or -1 when it is not mounted or cannot be read.
     */
    public static long getAvailableSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
