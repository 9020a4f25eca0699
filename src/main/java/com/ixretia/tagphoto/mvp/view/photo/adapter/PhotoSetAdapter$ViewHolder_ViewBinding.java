/*
 * Binds the add-photo cell of PhotoSetAdapter. The constructor finds the container view, failing
 * if it is missing, and sends debounced clicks to the holder's onClick; unbind drops the listener
 * and can run only once.
 */
package com.ixretia.tagphoto.mvp.view.photo.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class PhotoSetAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotoSetAdapter.ViewHolder target;

  private View flContainer;

  public PhotoSetAdapter$ViewHolder_ViewBinding(final PhotoSetAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fl_container, "method 'onClick'");
    flContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The holder has no bound fields, so unbind only clears target and the container listener.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    flContainer.setOnClickListener(null);
    flContainer = null;
  }
}
