package com.cyletec.camera2.callback;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Results of a photo or a recording, all on the main thread.
 */
public interface RecordListener {
    /**
     * The photo is being taken.
     */
    void onShutter();

    /**
     * The file is saved at path; thumbnail is null unless Properties.needThumbnail(true) and it
     * could be made.
     */
    void onComplete(Uri uri, String path, Bitmap thumbnail);

    void onError(String message);

    void onVideoStart();

    void onVideoStop();
}
