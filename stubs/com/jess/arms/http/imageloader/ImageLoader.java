// Stand-in for the MVPArms framework (com.jess.arms, not served by any registry): loads an image into a view with Glide.
package com.jess.arms.http.imageloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jess.arms.http.imageloader.glide.ImageConfigImpl;

/**
 * Calls Glide directly, whereas MVPArms hands the config to a swappable loading strategy.
 */
public class ImageLoader {

    public void loadImage(@NonNull Context context, @NonNull ImageConfigImpl config) {
        if (config.getImageView() == null) {
            throw new IllegalArgumentException("ImageConfigImpl has no imageView");
        }
        RequestOptions options = new RequestOptions();
        if (config.getPlaceholder() != 0) {
            options = options.placeholder(config.getPlaceholder());
        }
        if (config.isCenterCrop()) {
            options = options.centerCrop();
        }
        if (config.isCircle()) {
            options = options.circleCrop();
        }
        Glide.with(context).load(config.getUrl()).apply(options).into(config.getImageView());
    }
}
