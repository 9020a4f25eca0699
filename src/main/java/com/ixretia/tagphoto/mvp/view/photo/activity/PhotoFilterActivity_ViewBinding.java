/*
 * Connects PhotoFilterActivity's four view fields and its two button handlers to views found under
 * a root view, and unbind undoes this. The one-argument constructor uses the activity window's
 * decor view as the root. Each lookup requires its id, so a layout that lacks one fails during
 * binding. bt_ok gets a click listener that calls onOk, and bt_origin gets a touch listener that
 * forwards to onOrigin. Both buttons are kept in fields so that unbind can detach them.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

import org.wysaid.view.ImageGLSurfaceView;

public class PhotoFilterActivity_ViewBinding implements Unbinder {
    private PhotoFilterActivity target;

    private View btOk;

    private View btOrigin;

    public PhotoFilterActivity_ViewBinding(PhotoFilterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PhotoFilterActivity_ViewBinding(final PhotoFilterActivity target, View source) {
        this.target = target;

        View view;
        target.glPhoto = Utils.findRequiredViewAsType(source, R.id.gl_photo, "field 'glPhoto'", ImageGLSurfaceView.class);
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        target.tvIntensity = Utils.findRequiredViewAsType(source, R.id.tv_intensity, "field 'tvIntensity'", TextView.class);
        target.sbIntensity = Utils.findRequiredViewAsType(source, R.id.sb_intensity, "field 'sbIntensity'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.bt_ok, "method 'onOk'");
        btOk = view;
        // Clicks go through a debouncing listener, so rapid repeated taps do not each call onOk.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOk();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_origin, "method 'onOrigin'");
        btOrigin = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                // The touch listener returns whatever onOrigin returns, which decides whether the
                // event is consumed.
                return target.onOrigin(p0, p1);
            }
        });
    }

    /**
     * Only one call is allowed: a second call throws IllegalStateException because target is
     * already null. The method clears the activity's fields and removes both listeners, so the
     * views no longer reach the activity.
     */
    @Override
    public void unbind() {
        PhotoFilterActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.glPhoto = null;
        target.rvList = null;
        target.tvIntensity = null;
        target.sbIntensity = null;

        btOk.setOnClickListener(null);
        btOk = null;
        btOrigin.setOnTouchListener(null);
        btOrigin = null;
    }
}
