// Stand-in for the me.kareluo.imaging image editor (not served by any registry): what a touch on IMGView draws.
package me.kareluo.imaging.core;

public enum IMGMode {
    /** Touches draw nothing. */
    NONE,
    /** Touches draw pen strokes. */
    DOODLE,
    /** Touches uncover a pixelated copy of the image. */
    MOSAIC
}
