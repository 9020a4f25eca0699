/*
 * Attaches a HelpAdapter row's two text views and a debounced click handler on its container view
 * to the row holder. Both text views and the container must be in the layout, or the lookup fails.
 * unbind clears the text fields and the listener and can run only once.
 */
package com.ixretia.tagphoto.mvp.view.user.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class HelpAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HelpAdapter.ViewHolder target;

  private View containerView;

  public HelpAdapter$ViewHolder_ViewBinding(final HelpAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // Required lookups: a missing or wrongly typed view fails at bind time instead of leaving the
    // field null.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.container, "method 'onClick'");
    containerView = view;
    // The debouncing listener drops rapid repeat taps and forwards one tap to the holder's
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    HelpAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvInfo = null;

    // The container is kept in its own field so its listener can be removed here.
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
