/*
 * Attaches the description input of PhotoDescActivity from a view tree and clears it again on
 * unbind, which may run only once.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class PhotoDescActivity_ViewBinding implements Unbinder {
  private PhotoDescActivity target;

  @UiThread
  public PhotoDescActivity_ViewBinding(PhotoDescActivity target) {
    // Binds against the decor view, so the lookup covers the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoDescActivity_ViewBinding(PhotoDescActivity target, View source) {
    this.target = target;

    target.etDescInput = Utils.findRequiredViewAsType(source, R.id.et_desc_input, "field 'etDescInput'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoDescActivity target = this.target;
    // A repeated unbind throws because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etDescInput = null;
  }
}
