/*
 * Wires EditPhotoActivity to its layout: it fills the photo and tool-list fields and attaches
 * debounced click handlers for the cancel and save buttons. unbind reverses this exactly once.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

@SuppressWarnings("unchecked")
public class EditPhotoActivity_ViewBinding implements Unbinder {
  private EditPhotoActivity target;

  private View btCancel;

  private View btSave;

  @UiThread
  public EditPhotoActivity_ViewBinding(EditPhotoActivity target) {
    // When no source view is given, the activity window's decor view serves as the root for every
    // lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditPhotoActivity_ViewBinding(final EditPhotoActivity target, View source) {
    this.target = target;

    View view;
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.rvEdit = Utils.findRequiredViewAsType(source, R.id.rv_edit, "field 'rvEdit'", RecyclerView.class);
    // The cancel button calls onBackPressed, so tapping it behaves exactly like the system back
    // key, including the discard dialog.
    view = Utils.findRequiredView(source, R.id.bt_cancel, "method 'onBackPressed'");
    btCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'onSave'");
    btSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSave();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPhotoActivity target = this.target;
    // A second unbind throws, because the target is nulled before the views are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.rvEdit = null;

    // Detaching the listeners stops the buttons from holding the activity through the anonymous
    // listeners.
    btCancel.setOnClickListener(null);
    btCancel = null;
    btSave.setOnClickListener(null);
    btSave = null;
  }
}
