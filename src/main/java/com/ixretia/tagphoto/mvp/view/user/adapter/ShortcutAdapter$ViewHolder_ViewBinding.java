/*
 * Attaches a ShortcutAdapter row's name and info text, type and arrow images, tag list and edit
 * button to the row holder. Every view must be in the layout, or the lookup fails. A debounced
 * click on the edit button calls the holder's onClick. unbind clears every field and the listener
 * and can run only once.
 */
package com.ixretia.tagphoto.mvp.view.user.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class ShortcutAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShortcutAdapter.ViewHolder target;

  private View editButtonView;

  public ShortcutAdapter$ViewHolder_ViewBinding(final ShortcutAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivType = Utils.findRequiredViewAsType(source, R.id.iv_type, "field 'ivType'", ImageView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.ivEnter = Utils.findRequiredViewAsType(source, R.id.iv_enter, "field 'ivEnter'", ImageView.class);
    // The tag list must be present because the holder's constructor sets its layout manager and
    // spacing straight after binding.
    target.rvTags = Utils.findRequiredViewAsType(source, R.id.rv_tags, "field 'rvTags'", RecyclerView.class);
    // The click handler sits on the edit button, not on the whole row.
    view = Utils.findRequiredView(source, R.id.bt_edit, "method 'onClick'");
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ShortcutAdapter.ViewHolder target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ivType = null;
    target.tvInfo = null;
    target.ivEnter = null;
    target.rvTags = null;

    // The button reference is kept only so its listener can be removed here.
    editButtonView.setOnClickListener(null);
    editButtonView = null;
  }
}
