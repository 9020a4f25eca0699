/*
 * Wires a CropRadioAdapter row to its views. The constructor looks up the mode icon and the cell
 * button in the inflated row, failing if either is missing, and routes debounced cell clicks to
 * the holder's onClick. unbind reverses all of this and may run only once.
 */
package com.ixretia.tagphoto.mvp.view.photo.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class CropRadioAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CropRadioAdapter.ViewHolder target;

  private View btCell;

  public CropRadioAdapter$ViewHolder_ViewBinding(final CropRadioAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.ivMode = Utils.findRequiredViewAsType(source, R.id.iv_mode, "field 'ivMode'", ImageView.class);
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
    CropRadioAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMode = null;

    btCell.setOnClickListener(null);
    btCell = null;
  }
}
