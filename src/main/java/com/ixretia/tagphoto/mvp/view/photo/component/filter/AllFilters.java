package com.ixretia.tagphoto.mvp.view.photo.component.filter;

import com.ixretia.tagphoto.mvp.view.photo.component.filter.origin.BlendFilter;

/**
 * The filters of the filter screen, in list order. The first one changes nothing (the original).
 * The list shows every entry but the last (see PhotoFilterAdapter.getItemCount).
 */
public class AllFilters {

    public static final BlendFilter[] FILTERS = {
            // original
            new BlendFilter(0f, 1f, 1f),
            // vivid
            new BlendFilter(0f, 1.1f, 1.4f),
            // black and white
            new BlendFilter(0f, 1.2f, 0f),
            // bright: a light grey screened over the image
            new BlendFilter(0.05f, 1f, 1f, "screen", "neutral_light.png", 35),
            // warm tint
            new BlendFilter(0f, 1f, 1.1f, "overlay", "tint_warm.png", 60),
            // cool tint
            new BlendFilter(0f, 1f, 1f, "overlay", "tint_cool.png", 60),
            // dark, muted: bright parts held down towards mid-grey
            new BlendFilter(0f, 1.1f, 0.8f, "darken", "neutral_grey.png", 50),
            // faded: a light grey mixed over a less saturated image
            new BlendFilter(0f, 0.9f, 0.7f, "mix", "neutral_light.png", 25),
    };
}
