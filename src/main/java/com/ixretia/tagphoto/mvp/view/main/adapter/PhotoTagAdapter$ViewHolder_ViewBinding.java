/*
 * Connects PhotoTagAdapter.ViewHolder to its item view by finding tvName and routing clicks on
 * fl_container to the holder's onClick and onLongClick. Repeated taps are debounced. unbind clears
 * the field and both listeners, and it may run only once per binding.
 */
package com.ixretia.tagphoto.mvp.view.main.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class PhotoTagAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotoTagAdapter.ViewHolder target;

  private View flContainerView;

  public PhotoTagAdapter$ViewHolder_ViewBinding(final PhotoTagAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // This throws at bind time, naming the field, if the layout lacks tv_name.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    View view;
    // Both listeners share this one lookup, and it throws if fl_container is missing.
    view = Utils.findRequiredView(source, R.id.fl_container, "method 'onClick' and method 'onLongClick'");
    flContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The holder's return value decides whether the long press is consumed.
        return target.onLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoTagAdapter.ViewHolder target = this.target;
    // A second unbind fails fast because the target reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;

    flContainerView.setOnClickListener(null);
    flContainerView.setOnLongClickListener(null);
    flContainerView = null;
  }
}
