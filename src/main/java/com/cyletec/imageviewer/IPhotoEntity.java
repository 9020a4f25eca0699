package com.cyletec.imageviewer;

/**
 * An item the viewer can show: an image, a video or anything else the loader knows by type.
 */
public interface IPhotoEntity {
    /**
     * Type of a video item; the viewer puts a play button on its page.
     */
    int TYPE_VIDEO = 1;

    String getFilePath();

    int getType();
}
