// Stand-in for the indi.liyi.viewer image viewer (not served by any registry): the loader a viewer asks for each page.
package indi.liyi.viewer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows the source of one viewer page in its image view and reports progress to the callback.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Object src, int position, ImageView imageView, LoadCallback callback);

    public interface LoadCallback {
        void onLoadStarted(Drawable placeholder);

        /**
         * Returns true when the callback has shown the bitmap itself; false leaves that to the
         * loader.
         */
        boolean onLoadSucceed(Bitmap bitmap);

        void onLoadFailed(Drawable error);
    }
}
