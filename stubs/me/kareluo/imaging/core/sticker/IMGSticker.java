// Stand-in for the me.kareluo.imaging image editor (not served by any registry): a selectable sticker on IMGView.
package me.kareluo.imaging.core.sticker;

public interface IMGSticker extends IMGStickerPortrait {
    boolean isShowing();

    void show();

    void dismiss();
}
