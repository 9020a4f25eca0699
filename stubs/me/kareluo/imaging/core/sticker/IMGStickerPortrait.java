// Stand-in for the me.kareluo.imaging image editor (not served by any registry): how a sticker reports to its owner.
package me.kareluo.imaging.core.sticker;

import android.view.View;

public interface IMGStickerPortrait {

    void registerCallback(Callback callback);

    interface Callback {
        /** The sticker got selected and shows its frame. */
        <V extends View & IMGSticker> void onShowing(V stickerView);

        /** The sticker lost its selection, or was removed. */
        <V extends View & IMGSticker> void onDismiss(V stickerView);

        /** Its remove button was tapped; returning false lets the sticker remove itself. */
        <V extends View & IMGSticker> boolean onRemove(V stickerView);

        /** The content of a selected sticker was tapped. */
        <V extends View & IMGSticker> void onContentTap(V stickerView);
    }
}
