/*
 * Maps a mode string to one icon by an exact, case-sensitive string match. An unknown or null mode
 * throws before any icon is set, so the old icon stays. The constructor sets photo mode, so a new
 * button shows the photo icon before any setMode call.
 */
package com.ixretia.tagphoto.mvp.view.camera.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixretia.tagphoto.R;

/**
 * The capture button. Its mode picks the icon: "photo_mode" (take a photo), "video_mode" (start
 * recording) or "video_record_mode" (stop recording). It dims while pressed.
 */
public class ShutterButton extends AppCompatImageView {
    private static final String MODE_PHOTO = "photo_mode";
    private static final String MODE_VIDEO = "video_mode";
    private static final String MODE_VIDEO_RECORD = "video_record_mode";

    public ShutterButton(Context context) {
        this(context, null);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setMode(MODE_PHOTO);
    }

    public void setMode(String mode) {
        if (MODE_PHOTO.equals(mode)) {
            setImageResource(R.mipmap.icon_64_zhaoxiang);
        } else if (MODE_VIDEO.equals(mode)) {
            setImageResource(R.mipmap.icon_64_shexiang);
        } else if (MODE_VIDEO_RECORD.equals(mode)) {
            setImageResource(R.mipmap.icon_64_tingzhishexiang);
        } else {
            // There is no fallback icon, so a mode such as "Photo_Mode" or null fails here.
            throw new IllegalArgumentException("unknown shutter mode " + mode);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Alpha follows every change of the pressed state: 0.7 while held and back to 1 on
        // release.
        setAlpha(pressed ? 0.7f : 1f);
    }
}
