/*
 * Connects a CameraTagAdapter.ViewHolder to its row view. tv_name is stored in the holder's
 * tvName, and a click on fl_container calls the holder's onClick through a debouncing listener.
 * unbind clears tvName, detaches that listener, and throws if it is called a second time.
 */
package com.ixretia.tagphoto.mvp.view.camera.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class CameraTagAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CameraTagAdapter.ViewHolder target;

  /**
   * Kept so unbind can detach the click listener, because the holder has no field for this
   * container view.
   */
  private View flContainerView;

  @UiThread
  public CameraTagAdapter$ViewHolder_ViewBinding(final CameraTagAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fl_container, "method 'onClick'");
    flContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraTagAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;

    flContainerView.setOnClickListener(null);
    flContainerView = null;
  }
}
