// Stand-in for the com.imnjh.imagepicker image picker (not served by any registry): its global configuration.
package com.imnjh.imagepicker;

/**
 * Set once at start-up through SImagePicker.init.
 */
public class PickerConfig {
    private final ImageLoader mImageLoader;

    private PickerConfig(Builder builder) {
        mImageLoader = builder.mImageLoader;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static class Builder {
        private ImageLoader mImageLoader;

        public Builder setImageLoader(ImageLoader imageLoader) {
            mImageLoader = imageLoader;
            return this;
        }

        public PickerConfig build() {
            return new PickerConfig(this);
        }
    }
}
