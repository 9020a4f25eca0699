/*
 * Looks up each of RecycleActivity's views by id under a root view, stores them in the activity's
 * fields, and routes clicks on the cancel and select-all buttons to the activity's handlers. Every
 * lookup is required, so the constructor fails if any id is absent from the inflated layout.
 * unbind undoes all of it exactly once.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.imnjh.imagepicker.widget.CheckBox;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.cyletec.librecyclerview.DataListView;

public class RecycleActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already released.
   */
  private RecycleActivity target;

  /**
   * Kept only so unbind can detach this button's click listener.
   */
  private View btSelectCancel;

  private View btSelectAll;

  public RecycleActivity_ViewBinding(RecycleActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public RecycleActivity_ViewBinding(final RecycleActivity target, View source) {
    this.target = target;

    View view;
    target.mDataListView = Utils.findRequiredViewAsType(source, R.id.data_list, "field 'mDataListView'", DataListView.class);
    target.rvEdit = Utils.findRequiredViewAsType(source, R.id.rv_edit, "field 'rvEdit'", RecyclerView.class);
    target.dividerEdit = Utils.findRequiredView(source, R.id.divider_edit, "field 'dividerEdit'");
    target.mPhotoViewer = Utils.findRequiredViewAsType(source, R.id.photo_viewer, "field 'mPhotoViewer'", PhotoViewer.class);
    target.mTitleSelect = Utils.findRequiredView(source, R.id.title_select, "field 'mTitleSelect'");
    target.tvSelectTitle = Utils.findRequiredViewAsType(source, R.id.tv_select_title, "field 'tvSelectTitle'", TextView.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'cbSelectAll'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.bt_select_cancel, "method 'onSelectCancel'");
    btSelectCancel = view;
    // ButterKnife's debouncing listener filters out repeat clicks that arrive together, so one tap
    // does not run onSelectCancel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_select_all, "method 'onSelectAll'");
    btSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAll();
      }
    });
  }

  @Override
  public void unbind() {
    RecycleActivity target = this.target;
    // A second call fails here instead of dereferencing the button fields that the first call
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDataListView = null;
    target.rvEdit = null;
    target.dividerEdit = null;
    target.mPhotoViewer = null;
    target.mTitleSelect = null;
    target.tvSelectTitle = null;
    target.cbSelectAll = null;

    // Listeners are detached before the references are dropped, so the buttons no longer call into
    // the released activity.
    btSelectCancel.setOnClickListener(null);
    btSelectCancel = null;
    btSelectAll.setOnClickListener(null);
    btSelectAll = null;
  }
}
