/*
 * Binds the rvList field of ShortcutSceneMenu to the rv_list view in its popup layout and clears
 * it on unbind. No clicks are bound here; item taps go through the adapter. Calling unbind twice
 * throws IllegalStateException.
 */
package com.ixretia.tagphoto.mvp.view.user.component;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class ShortcutSceneMenu_ViewBinding implements Unbinder {
    private ShortcutSceneMenu target;


    public ShortcutSceneMenu_ViewBinding(ShortcutSceneMenu target, View source) {
        this.target = target;

        // Fails if the layout has no rv_list or that view is not a RecyclerView.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ShortcutSceneMenu target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvList = null;

    }
}
