// Stand-in for the EpMedia (VideoHandle) FFmpeg video editor (not served by any registry): the input video of an edit.
package VideoHandle;

/**
 * Names the input file. This stand-in has no FFmpeg, so edits such as rotation are not applied.
 */
public class EpVideo {
    private final String mVideoPath;

    public EpVideo(String videoPath) {
        mVideoPath = videoPath;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    /**
     * Would rotate by the given degrees and mirror when isFlip; without FFmpeg the video is left
     * as it is (see EpEditor).
     */
    public EpVideo rotation(int rotation, boolean isFlip) {
        return this;
    }
}
