/*
 * Extends MainActivity's binding with the two views that only PhotoSelectActivity declares. The
 * constructor lets the parent bind everything first and then fills this class's fields. unbind
 * clears its own fields and then hands off to the parent.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import android.view.View;
import android.view.ViewStub;

import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class PhotoSelectActivity_ViewBinding extends MainActivity_ViewBinding {
  /**
   * Kept apart from the parent's private target, so each level checks and clears its own
   * reference.
   */
  private PhotoSelectActivity target;

  public PhotoSelectActivity_ViewBinding(PhotoSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PhotoSelectActivity_ViewBinding(PhotoSelectActivity target, View source) {
    super(target, source);

    this.target = target;

    // bt_camera is bound again because the subclass field hides MainActivity's; the parent has
    // already attached the onCamera listener.
    target.btCamera = Utils.findRequiredView(source, R.id.bt_camera, "field 'btCamera'");
    target.vsSelectAllBottom = Utils.findRequiredViewAsType(source, R.id.vs_select_all_bottom, "field 'vsSelectAllBottom'", ViewStub.class);
  }

  @Override
  public void unbind() {
    PhotoSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btCamera = null;
    target.vsSelectAllBottom = null;

    super.unbind();
  }
}
