// Stand-in for the com.imnjh.imagepicker image picker (not served by any registry): the loader the app plugs in.
package com.imnjh.imagepicker;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads images into the picker's views. Width and height of 0 mean "no resize"; blur is a radius.
 */
public interface ImageLoader {
    void bindImage(ImageView imageView, Uri uri, int width, int height, int blur);

    void bindImage(ImageView imageView, Uri uri, int width, int height);

    void bindImage(ImageView imageView, Uri uri);

    ImageView createImageView(Context context);

    ImageView createFakeImageView(Context context);
}
