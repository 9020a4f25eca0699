package com.ixretia.tagphoto.mvp.view.photo.component.filter.origin;

/**
 * Colour adjustments followed, optionally, by a texture from the "filter" assets blended over the
 * image: mode is one of mix, multiply, screen, overlay, darken, lighten, add, and percent (0..100)
 * is the texture's opacity.
 */
public class BlendFilter extends ColorFilter {

    private final String mMode;
    private final String mTexture;
    private final int mPercent;

    /**
     * Adjustments only, no texture.
     */
    public BlendFilter(float brightness, float contrast, float saturation) {
        this(brightness, contrast, saturation, null, null, 0);
    }

    public BlendFilter(float brightness, float contrast, float saturation,
                       String mode, String texture, int percent) {
        setBrightness(brightness);
        setContrast(contrast);
        setSaturation(saturation);
        mMode = mode;
        mTexture = texture;
        mPercent = percent;
    }

    @Override
    protected String getConfig() {
        String config = super.getConfig();
        if (mTexture == null) {
            return config;
        }
        String blend = "@blend " + mMode + " " + mTexture + " " + mPercent;
        return config.isEmpty() ? blend : config + " " + blend;
    }
}
