/*
 * Connects PhotoHueActivity's four view fields and its bt_ok click handler to views found under a
 * root view, and unbind undoes this. By default the root is the activity window's decor view. Each
 * lookup requires its id to exist, so a layout that lacks one fails while binding rather than
 * later. bt_ok is kept in a field so that unbind can remove its listener.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

import org.wysaid.view.ImageGLSurfaceView;

public class PhotoHueActivity_ViewBinding implements Unbinder {
    private PhotoHueActivity target;

    private View btOk;

    public PhotoHueActivity_ViewBinding(PhotoHueActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PhotoHueActivity_ViewBinding(final PhotoHueActivity target, View source) {
        this.target = target;

        View view;
        target.glPhoto = Utils.findRequiredViewAsType(source, R.id.gl_photo, "field 'glPhoto'", ImageGLSurfaceView.class);
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        target.tvIntensity = Utils.findRequiredViewAsType(source, R.id.tv_intensity, "field 'tvIntensity'", TextView.class);
        target.sbIntensity = Utils.findRequiredViewAsType(source, R.id.sb_intensity, "field 'sbIntensity'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.bt_ok, "method 'onOk'");
        btOk = view;
        // Clicks are debounced, so a quick double tap does not call onOk twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOk();
            }
        });
    }

    /**
     * A second call throws IllegalStateException because target is already null. The method clears
     * the fields and removes the click listener, so bt_ok no longer reaches the activity.
     */
    @Override
    public void unbind() {
        PhotoHueActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.glPhoto = null;
        target.rvList = null;
        target.tvIntensity = null;
        target.sbIntensity = null;

        btOk.setOnClickListener(null);
        btOk = null;
    }
}
