/*
 * Looks up PhotoSetActivity's rvPhoto and llDelete under a root view, by default the window's
 * decor view, and stores them in its fields. unbind sets both fields back to null. A second unbind
 * throws IllegalStateException.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class PhotoSetActivity_ViewBinding implements Unbinder {
    private PhotoSetActivity target;

    @UiThread
    public PhotoSetActivity_ViewBinding(PhotoSetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhotoSetActivity_ViewBinding(PhotoSetActivity target, View source) {
        this.target = target;

        // findRequired calls throw when the id is absent, naming the field in the message.
        target.rvPhoto = Utils.findRequiredViewAsType(source, R.id.rv_photo, "field 'rvPhoto'", RecyclerView.class);
        target.llDelete = Utils.findRequiredView(source, R.id.ll_delete, "field 'llDelete'");
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoSetActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvPhoto = null;
        target.llDelete = null;
    }
}
