/*
 * Looks up R.id.web_component in the activity's decor view and stores it in mSWebComponent. The
 * lookup fails if the view is missing or is not an SWebComponent. unbind clears the field and can
 * run only once.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;
import com.cyletec.html.components.SWebComponent;

public class UserVipActivity_ViewBinding implements Unbinder {
  private UserVipActivity target;

  public UserVipActivity_ViewBinding(UserVipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserVipActivity_ViewBinding(UserVipActivity target, View source) {
    this.target = target;

    target.mSWebComponent = Utils.findRequiredViewAsType(source, R.id.web_component, "field 'mSWebComponent'", SWebComponent.class);
  }

  @Override
  public void unbind() {
    UserVipActivity target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSWebComponent = null;
  }
}
