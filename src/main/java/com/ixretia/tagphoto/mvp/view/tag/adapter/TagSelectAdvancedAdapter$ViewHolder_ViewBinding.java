/*
 * Butter Knife binding for TagSelectAdvancedAdapter.ViewHolder. The name text view is an optional
 * lookup, and clicks on the required container go to the holder's onClick through a debouncing
 * listener. unbind clears both the field and the listener.
 */
package com.ixretia.tagphoto.mvp.view.tag.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class TagSelectAdvancedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TagSelectAdvancedAdapter.ViewHolder target;

  private View flContainer;

  public TagSelectAdvancedAdapter$ViewHolder_ViewBinding(final TagSelectAdvancedAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Optional lookup, so tvName stays null when the layout has no tv_name view; the adapter
    // checks for that case.
    target.tvName = Utils.findOptionalViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_container, "method 'onClick'");
    flContainer = view;
    // Butter Knife's debouncing listener drops a click that arrives while an earlier click is
    // still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    TagSelectAdvancedAdapter.ViewHolder target = this.target;
    // A second unbind fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;

    flContainer.setOnClickListener(null);
    flContainer = null;
  }
}
