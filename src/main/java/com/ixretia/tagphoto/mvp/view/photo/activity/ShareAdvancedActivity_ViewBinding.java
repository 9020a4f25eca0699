/*
 * Connects ShareAdvancedActivity's bound fields and click handlers to the views in its layout, and
 * undoes that on unbind. The constructor looks up each field's view by id. It then sets debounced
 * click listeners on the lock, show-info and delete-time buttons, which call onLock, onShowInfo
 * and onDeleteTime. unbind clears the fields and removes those listeners.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class ShareAdvancedActivity_ViewBinding implements Unbinder {
  private ShareAdvancedActivity target;

  private View viewLock;
  private View viewShowInfo;
  private View viewDeleteTime;

  public ShareAdvancedActivity_ViewBinding(ShareAdvancedActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ShareAdvancedActivity_ViewBinding(final ShareAdvancedActivity target, View source) {
    this.target = target;

    View view;
    // The string names the field in the error raised when the view is missing or of another type.
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.rvPhotos = Utils.findRequiredViewAsType(source, R.id.rv_photos, "field 'rvPhotos'", RecyclerView.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
    target.ivShowInfo = Utils.findRequiredViewAsType(source, R.id.iv_show_info, "field 'ivShowInfo'", ImageView.class);
    target.tvDeleteTime = Utils.findRequiredViewAsType(source, R.id.tv_delete_time, "field 'tvDeleteTime'", TextView.class);
    target.llDelete = Utils.findRequiredView(source, R.id.ll_delete, "field 'llDelete'");
    view = Utils.findRequiredView(source, R.id.bt_lock, "method 'onLock'");
    // Each clicked view is kept so that unbind can remove its listener.
    viewLock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLock();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_show_info, "method 'onShowInfo'");
    viewShowInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_delete_time, "method 'onDeleteTime'");
    viewDeleteTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteTime();
      }
    });
  }

  @Override
  public void unbind() {
    ShareAdvancedActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInput = null;
    target.rvPhotos = null;
    target.ivLock = null;
    target.ivShowInfo = null;
    target.tvDeleteTime = null;
    target.llDelete = null;

    viewLock.setOnClickListener(null);
    viewLock = null;
    viewShowInfo.setOnClickListener(null);
    viewShowInfo = null;
    viewDeleteTime.setOnClickListener(null);
    viewDeleteTime = null;
  }
}
