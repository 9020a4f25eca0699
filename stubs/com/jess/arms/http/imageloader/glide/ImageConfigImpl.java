// Stand-in for the MVPArms framework (com.jess.arms, not served by any registry): what to load, where, and how (placeholder, centre crop, circle).
package com.jess.arms.http.imageloader.glide;

import android.widget.ImageView;

/**
 * Keeps only url, view, placeholder, centre crop and circle, whereas the MVPArms config also
 * carries options such as an error image and a cache strategy.
 */
public final class ImageConfigImpl {
    private final String mUrl;
    private final ImageView mImageView;
    private final int mPlaceholder;
    private final boolean isCenterCrop;
    private final boolean isCircle;

    private ImageConfigImpl(Builder builder) {
        mUrl = builder.mUrl;
        mImageView = builder.mImageView;
        mPlaceholder = builder.mPlaceholder;
        isCenterCrop = builder.isCenterCrop;
        isCircle = builder.isCircle;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getUrl() {
        return mUrl;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * A drawable resource shown while loading; 0 means none.
     */
    public int getPlaceholder() {
        return mPlaceholder;
    }

    public boolean isCenterCrop() {
        return isCenterCrop;
    }

    public boolean isCircle() {
        return isCircle;
    }

    public static final class Builder {
        private String mUrl;
        private ImageView mImageView;
        private int mPlaceholder;
        private boolean isCenterCrop;
        private boolean isCircle;

        private Builder() {
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder imageView(ImageView imageView) {
            mImageView = imageView;
            return this;
        }

        public Builder placeholder(int placeholder) {
            mPlaceholder = placeholder;
            return this;
        }

        public Builder isCenterCrop(boolean isCenterCrop) {
            this.isCenterCrop = isCenterCrop;
            return this;
        }

        public Builder isCircle(boolean isCircle) {
            this.isCircle = isCircle;
            return this;
        }

        public ImageConfigImpl build() {
            return new ImageConfigImpl(this);
        }
    }
}
