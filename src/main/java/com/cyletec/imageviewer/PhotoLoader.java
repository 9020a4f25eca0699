package com.cyletec.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * The image shown where a photo is not loaded (yet).
 */
public final class PhotoLoader {
    private static final int PLACEHOLDER_COLOR = 0xFF2B3232;
    private static Bitmap sPlaceholder;

    private PhotoLoader() {
    }

    /**
     * A flat dark 3:4 bitmap, made once and shared, so it is immutable.
     */
    public static synchronized Bitmap getPlaceholder(Context context) {
        if (sPlaceholder == null) {
            int[] colors = new int[30 * 40];
            Arrays.fill(colors, PLACEHOLDER_COLOR);
            sPlaceholder = Bitmap.createBitmap(colors, 30, 40, Bitmap.Config.ARGB_8888);
        }
        return sPlaceholder;
    }
}
