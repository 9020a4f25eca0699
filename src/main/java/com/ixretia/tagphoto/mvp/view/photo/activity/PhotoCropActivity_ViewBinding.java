/*
 * Binds PhotoCropActivity's crop view and radio list from a view tree and routes OK clicks to
 * onOk. unbind reverses this once and detaches the click listener.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.isseiaoki.simplecropview.CropImageView;
import com.ixretia.tagphoto.R;

public class PhotoCropActivity_ViewBinding implements Unbinder {
  private PhotoCropActivity target;

  /**
   * Kept only so unbind can remove the click listener later.
   */
  private View btOk;

  @UiThread
  public PhotoCropActivity_ViewBinding(PhotoCropActivity target) {
    // Uses the window's decor view as the root, so the ids are looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoCropActivity_ViewBinding(final PhotoCropActivity target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the id is missing or the view has another type, and the quoted text
    // names the member in that error.
    target.mCropView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'mCropView'", CropImageView.class);
    target.rvRadio = Utils.findRequiredViewAsType(source, R.id.rv_radio, "field 'rvRadio'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_ok, "method 'onOk'");
    btOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOk();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoCropActivity target = this.target;
    // A second unbind fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCropView = null;
    target.rvRadio = null;

    btOk.setOnClickListener(null);
    btOk = null;
  }
}
