/*
 * Attaches an OptionAdapter row's views and a debounced click handler to the row holder. The two
 * text views and two images are optional, so a layout without one of them leaves that field null.
 * The container view is required and carries the click handler. unbind clears every field and the
 * listener and can run only once.
 */
package com.ixretia.tagphoto.mvp.view.user.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class OptionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OptionAdapter.ViewHolder target;

  private View containerView;

  public OptionAdapter$ViewHolder_ViewBinding(final OptionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Optional lookups: an absent view gives null rather than an error, which is why
    // onBindViewHolder checks each field.
    target.tvName = Utils.findOptionalViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivName = Utils.findOptionalViewAsType(source, R.id.iv_name, "field 'ivName'", ImageView.class);
    target.tvInfo = Utils.findOptionalViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.ivArrow = Utils.findOptionalViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    // Only the container is required, since the click handler needs it.
    view = Utils.findRequiredView(source, R.id.container, "method 'onClick'");
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    OptionAdapter.ViewHolder target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ivName = null;
    target.tvInfo = null;
    target.ivArrow = null;

    // The stored container reference lets the listener be detached so it no longer reaches the
    // cleared holder.
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
