/*
 * Binds a PhotoViewer's view fields and click handlers to views found under a source view, and
 * tears them down again. The constructor looks up each required view by id and casts it where a
 * type is given. It stores the view in the target's field and, for clickable views, installs a
 * debouncing listener that calls a target method, keeping its own reference to that view. unbind()
 * clears the target's fields and then detaches every listener through those kept references, so it
 * must run once, after construction. tvDesc, btAddDesc and btDetailDesc all forward to onDesc.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class PhotoViewer_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as already cleared.
   */
  private PhotoViewer target;

  /**
   * Views this object put listeners on, kept so unbind can remove them, including four views the
   * target has no field for.
   */
  private View btTagDeleteView;
  private View btShowPhotoInfoView;
  private View tvDescView;
  private View btAddDescView;
  private View llDetailMaskView;
  private View btDeleteTimeCancelView;
  private View btPhotoBackView;
  private View btDetailDescView;
  private View btHidePhotoInfoView;

  /**
   * Searches the target's own hierarchy; passing target as the source compiles only because
   * PhotoViewer is itself a View.
   */
  public PhotoViewer_ViewBinding(PhotoViewer target) {
    this(target, target);
  }

  /**
   * Each lookup fails at once if the id is absent or the type is wrong, and the quoted description
   * names the field or method in that failure.
   */
  public PhotoViewer_ViewBinding(final PhotoViewer target, View source) {
    this.target = target;

    target.vpEdit = Utils.findRequiredViewAsType(source, R.id.vp_edit, "field 'vpEdit'", TouchViewPager.class);
    target.flDeleteTime = Utils.findRequiredView(source, R.id.fl_delete_time, "field 'flDeleteTime'");
    target.rvDeleteTime = Utils.findRequiredViewAsType(source, R.id.rv_delete_time, "field 'rvDeleteTime'", RecyclerView.class);
    target.rvTags = Utils.findRequiredViewAsType(source, R.id.rv_tags, "field 'rvTags'", RecyclerView.class);
    target.flPhotoSet = Utils.findRequiredViewAsType(source, R.id.fl_photo_set, "field 'flPhotoSet'", ViewGroup.class);
    // Reused for every clickable view so its reference can be both stored and given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.bt_tag_delete, "field 'btTagDelete' and method 'showDeleteOption'");
    target.btTagDelete = view;
    btTagDeleteView = view;
    // DebouncingOnClickListener drops clicks that follow too closely on one already handled, so a
    // double tap calls showDeleteOption once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDeleteOption();
      }
    });
    target.tvTagDelete = Utils.findRequiredViewAsType(source, R.id.tv_tag_delete, "field 'tvTagDelete'", TextView.class);
    target.rvDetailTags = Utils.findRequiredViewAsType(source, R.id.rv_detail_tags, "field 'rvDetailTags'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_show_photo_info, "field 'btShowPhotoInfo' and method 'onShowPhotoInfo'");
    target.btShowPhotoInfo = view;
    btShowPhotoInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPhotoInfo();
      }
    });
    target.llPhotoInfo = Utils.findRequiredView(source, R.id.ll_photo_info, "field 'llPhotoInfo'");
    // Found once as a plain View for the listener, then cast separately for the typed field.
    view = Utils.findRequiredView(source, R.id.tv_desc, "field 'tvDesc' and method 'onDesc'");
    target.tvDesc = Utils.castView(view, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    tvDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDesc();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_add_desc, "field 'btAddDesc' and method 'onDesc'");
    target.btAddDesc = view;
    btAddDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDesc();
      }
    });
    target.tvDetailDesc = Utils.findRequiredViewAsType(source, R.id.tv_detail_desc, "field 'tvDetailDesc'", TextView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'tvFileName'", TextView.class);
    target.tvFileTime = Utils.findRequiredViewAsType(source, R.id.tv_file_time, "field 'tvFileTime'", TextView.class);
    target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'tvFileSize'", TextView.class);
    target.tvFileType = Utils.findRequiredViewAsType(source, R.id.tv_file_type, "field 'tvFileType'", TextView.class);
    target.tvFileDevice = Utils.findRequiredViewAsType(source, R.id.tv_file_device, "field 'tvFileDevice'", TextView.class);
    target.flFileSize = Utils.findRequiredView(source, R.id.fl_file_size, "field 'flFileSize'");
    view = Utils.findRequiredView(source, R.id.ll_detail_mask, "field 'llDetailMask' and method 'onDetailMask'");
    target.llDetailMask = view;
    llDetailMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDetailMask();
      }
    });
    target.tvTitleDetailDesc = Utils.findRequiredViewAsType(source, R.id.tv_title_detail_desc, "field 'tvTitleDetailDesc'", TextView.class);
    target.tvTitleDetailTags = Utils.findRequiredViewAsType(source, R.id.tv_title_detail_tags, "field 'tvTitleDetailTags'", TextView.class);
    // Only a listener is bound here; the target keeps no field for this button.
    view = Utils.findRequiredView(source, R.id.bt_delete_time_cancel, "method 'onDeleteTimeCancel'");
    btDeleteTimeCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteTimeCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_photo_back, "method 'hide'");
    btPhotoBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hide();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_detail_desc, "method 'onDesc'");
    btDetailDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDesc();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_hide_photo_info, "method 'onHidePhotoInfo'");
    btHidePhotoInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHidePhotoInfo();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoViewer target = this.target;
    // A second unbind fails here rather than dereferencing cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so a repeat call is caught by the check above.
    this.target = null;

    target.vpEdit = null;
    target.flDeleteTime = null;
    target.rvDeleteTime = null;
    target.rvTags = null;
    target.flPhotoSet = null;
    target.btTagDelete = null;
    target.tvTagDelete = null;
    target.rvDetailTags = null;
    target.btShowPhotoInfo = null;
    target.llPhotoInfo = null;
    target.tvDesc = null;
    target.btAddDesc = null;
    target.tvDetailDesc = null;
    target.tvFileName = null;
    target.tvFileTime = null;
    target.tvFileSize = null;
    target.tvFileType = null;
    target.tvFileDevice = null;
    target.flFileSize = null;
    target.llDetailMask = null;
    target.tvTitleDetailDesc = null;
    target.tvTitleDetailTags = null;

    // The anonymous listeners capture target, so removing them stops these views from keeping the
    // viewer reachable.
    btTagDeleteView.setOnClickListener(null);
    btTagDeleteView = null;
    btShowPhotoInfoView.setOnClickListener(null);
    btShowPhotoInfoView = null;
    tvDescView.setOnClickListener(null);
    tvDescView = null;
    btAddDescView.setOnClickListener(null);
    btAddDescView = null;
    llDetailMaskView.setOnClickListener(null);
    llDetailMaskView = null;
    btDeleteTimeCancelView.setOnClickListener(null);
    btDeleteTimeCancelView = null;
    btPhotoBackView.setOnClickListener(null);
    btPhotoBackView = null;
    btDetailDescView.setOnClickListener(null);
    btDetailDescView = null;
    btHidePhotoInfoView.setOnClickListener(null);
    btHidePhotoInfoView = null;
  }
}
