package com.ixretia.tagphoto.mvp.view.photo.component.filter.base;

import org.wysaid.view.ImageGLSurfaceView;

/**
 * A filter the CGE image view can run: it is described by a config string (steps that each start
 * with "@", e.g. "@adjust saturation 1.3 @blend multiply neutral_grey.png 40") and shown at an
 * intensity from 0 (the original) to 1 (the full filter).
 */
public abstract class BaseFilter {

    private float mIntensity = 1f;

    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }

    /**
     * The config string; empty for no change.
     */
    protected abstract String getConfig();

    /**
     * Has the view filter its image with this filter's config at its intensity.
     */
    public void applyFilterWithConfig(ImageGLSurfaceView view) {
        view.setFilterWithConfig(getConfig());
        view.setFilterIntensity(mIntensity);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{config='" + getConfig() + "', intensity=" + mIntensity + "}";
    }
}
