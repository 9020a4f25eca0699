/*
 * Finds ShortcutActivity's data list, delete area and menu text by id under the given root and
 * stores them in the activity's fields. Every lookup is required; unbind nulls the fields and
 * refuses to run twice.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;
import com.cyletec.librecyclerview.DataListView;

public class ShortcutActivity_ViewBinding implements Unbinder {
  private ShortcutActivity target;

  public ShortcutActivity_ViewBinding(ShortcutActivity target) {
    // The decor view is the root, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ShortcutActivity_ViewBinding(ShortcutActivity target, View source) {
    this.target = target;

    target.mDataListView = Utils.findRequiredViewAsType(source, R.id.data_list, "field 'mDataListView'", DataListView.class);
    target.llDelete = Utils.findRequiredView(source, R.id.ll_delete, "field 'llDelete'");
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tvMenu'", TextView.class);
  }

  @Override
  public void unbind() {
    ShortcutActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDataListView = null;
    target.llDelete = null;
    target.tvMenu = null;
  }
}
