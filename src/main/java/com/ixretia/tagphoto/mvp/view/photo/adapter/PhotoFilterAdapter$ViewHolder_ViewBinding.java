/*
 * Binds a PhotoFilterAdapter row. The constructor finds the rounded preview image and the name
 * label, failing if either view is missing or of another type, and forwards debounced clicks on
 * the cell button to the holder's onClick. unbind clears both fields and the click listener, and
 * can be called only once.
 */
package com.ixretia.tagphoto.mvp.view.photo.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class PhotoFilterAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotoFilterAdapter.ViewHolder target;

  private View btCell;

  public PhotoFilterAdapter$ViewHolder_ViewBinding(final PhotoFilterAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", RoundedImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_cell, "method 'onClick'");
    btCell = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoFilterAdapter.ViewHolder target = this.target;
    // target is nulled before the views are cleared, so a repeated unbind fails here instead of
    // touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.tvName = null;

    btCell.setOnClickListener(null);
    btCell = null;
  }
}
