// Stand-in for the EpMedia (VideoHandle) FFmpeg video editor (not served by any registry): its progress listener.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onError();

    /** Progress from 0 to 1. */
    void onProgress(float progress);
}
