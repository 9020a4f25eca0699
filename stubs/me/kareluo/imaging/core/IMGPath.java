// Stand-in for the me.kareluo.imaging image editor (not served by any registry): one finished stroke.
package me.kareluo.imaging.core;

import android.graphics.Path;

/**
 * A stroke in image pixel coordinates, with its width in image pixels.
 */
public class IMGPath {
    private final Path mPath;
    private final IMGMode mMode;
    private final int mColor;
    private final float mWidth;

    public IMGPath(Path path, IMGMode mode, int color, float width) {
        mPath = path;
        mMode = mode;
        mColor = color;
        mWidth = width;
    }

    public Path getPath() {
        return mPath;
    }

    public IMGMode getMode() {
        return mMode;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }
}
