package com.ixretia.tagphoto.mvp.view.photo.component.filter.origin;

import com.ixretia.tagphoto.mvp.view.photo.component.filter.base.BaseFilter;

/**
 * Brightness, contrast and saturation adjustments. Brightness 0, contrast 1 and saturation 1
 * leave the image as it is; brightness is added to each channel as a fraction of full scale
 * (0.3 adds 30%), contrast scales the distance from mid-grey and saturation 0 is grey.
 */
public class ColorFilter extends BaseFilter {

    private float mBrightness = 0f;
    private float mContrast = 1f;
    private float mSaturation = 1f;

    public float getBrightness() {
        return mBrightness;
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    public float getContrast() {
        return mContrast;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    /**
     * One "@adjust" step per value that differs from neutral, e.g. "@adjust brightness 0.2".
     */
    @Override
    protected String getConfig() {
        StringBuilder config = new StringBuilder();
        if (mBrightness != 0f) {
            config.append("@adjust brightness ").append(mBrightness).append(' ');
        }
        if (mContrast != 1f) {
            config.append("@adjust contrast ").append(mContrast).append(' ');
        }
        if (mSaturation != 1f) {
            config.append("@adjust saturation ").append(mSaturation).append(' ');
        }
        return config.toString().trim();
    }
}
