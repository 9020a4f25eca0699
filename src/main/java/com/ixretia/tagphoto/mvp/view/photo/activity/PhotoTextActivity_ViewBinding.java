/*
 * Looks up PhotoTextActivity's canvas and colour group, and wires the add-text and OK buttons to
 * onAddText and onOk. It uses DebouncingOnClickListener, which ignores rapid repeat clicks. unbind
 * nulls the fields, removes both click listeners, and throws if called a second time.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

import me.kareluo.imaging.view.IMGColorGroup;
import me.kareluo.imaging.view.IMGView;

public class PhotoTextActivity_ViewBinding implements Unbinder {
    private PhotoTextActivity target;

    private View btAddText;
    private View btOk;

    @UiThread
    public PhotoTextActivity_ViewBinding(PhotoTextActivity target) {
        // The default root is the window's decor view, so the layout must already be set when this
        // runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhotoTextActivity_ViewBinding(final PhotoTextActivity target, View source) {
        this.target = target;

        target.mImgView = Utils.findRequiredViewAsType(source, R.id.image_canvas, "field 'mImgView'", IMGView.class);
        target.mColorGroup = Utils.findRequiredViewAsType(source, R.id.cg_colors, "field 'mColorGroup'", IMGColorGroup.class);

        View view;
        // The button views are kept in fields only so that unbind can remove their listeners.
        view = Utils.findRequiredView(source, R.id.bt_add_text, "method 'onAddText'");
        btAddText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAddText();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_ok, "method 'onOk'");
        btOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onOk();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoTextActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgView = null;
        target.mColorGroup = null;

        btAddText.setOnClickListener(null);
        btAddText = null;
        btOk.setOnClickListener(null);
        btOk = null;
    }
}
