// Stand-in for the org.wysaid CGE filter engine (not served by any registry): loads filter textures from the app's assets.
package org.wysaid.myUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.wysaid.nativePort.CGENativeLibrary;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads texture NAME from the asset folder given here, e.g. "filter/NAME".
 */
public class LoadAssetsImageCallback implements CGENativeLibrary.LoadImageCallback {
    private final Context mContext;
    private final String mDirectory;

    public LoadAssetsImageCallback(Context context, String directory) {
        // The engine keeps the callback statically, so it must not hold an activity.
        mContext = context.getApplicationContext();
        mDirectory = directory;
    }

    @Override
    public Bitmap loadImage(String name, Object arg) {
        try (InputStream in = mContext.getAssets().open(mDirectory + "/" + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
