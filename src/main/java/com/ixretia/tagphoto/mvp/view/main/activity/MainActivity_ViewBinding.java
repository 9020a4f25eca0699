/*
 * Wires MainActivity's view fields and click handlers to the views in a source hierarchy, and
 * tears them down again in unbind. The constructor looks up each id with findRequiredView or
 * findRequiredViewAsType, which throw if the id is absent or the view has the wrong class. It then
 * attaches debouncing listeners that forward to the activity's on* methods. Every clickable view
 * is also kept in a private field here, so unbind can remove its listener after the activity's
 * fields are cleared. PhotoSelectActivity_ViewBinding extends this class and reaches this code
 * through super.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.imnjh.imagepicker.widget.CheckBox;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.mvp.view.main.component.TouchViewPager;
import com.xuqiqiang.scalebox.ScaleBox;
import com.xuqiqiang.uikit.view.LoadingView;
import com.xuqiqiang.uikit.view.PagerIndicator;

import org.angmarch.views.NiceSpinner;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Each private View field below holds one view that got a click listener. The nine from
   * btSwitchView onward have no matching activity field, so these fields are the only references
   * unbind has to them.
   */
  private View btTagOpenView;

  private View btTagResetView;

  private View flSelectTagsView;

  private View btCameraView;

  private View btSwitchView;

  private View btSortTimeView;

  private View btSortUsageView;

  private View btAvatarView;

  private View btDeleteTimeCancelView;

  private View btSelectCancelView;

  private View btSelectAllView;

  private View btSearchView;

  private View btImportView;

  /**
   * The single-argument form binds against the activity window's decor view, so each id is
   * searched for across the whole window hierarchy.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it holds the found view just long enough to store it and
    // attach its listener.
    View view;
    // The AsType lookups also cast the view and fail if the view at the id is not of the given
    // class; for example, rl_photos must be a ScaleBox.
    target.mScaleBox = Utils.findRequiredViewAsType(source, R.id.rl_photos, "field 'mScaleBox'", ScaleBox.class);
    target.mPhotoViewer = Utils.findRequiredViewAsType(source, R.id.photo_viewer, "field 'mPhotoViewer'", PhotoViewer.class);
    // findRequiredView does no cast, so fields bound this way, such as mTitleSelect, flDeleteTime,
    // llRecommendTags and llAllTags, receive the view as a plain View.
    target.mTitleSelect = Utils.findRequiredView(source, R.id.title_select, "field 'mTitleSelect'");
    target.vpEdit = Utils.findRequiredViewAsType(source, R.id.vp_edit, "field 'vpEdit'", TouchViewPager.class);
    target.flDeleteTime = Utils.findRequiredView(source, R.id.fl_delete_time, "field 'flDeleteTime'");
    target.rvDeleteTime = Utils.findRequiredViewAsType(source, R.id.rv_delete_time, "field 'rvDeleteTime'", RecyclerView.class);
    target.tvSelectTitle = Utils.findRequiredViewAsType(source, R.id.tv_select_title, "field 'tvSelectTitle'", TextView.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.llRecommendTags = Utils.findRequiredView(source, R.id.ll_recommend_tags, "field 'llRecommendTags'");
    target.rvRecommendTags = Utils.findRequiredViewAsType(source, R.id.rv_recommend_tags, "field 'rvRecommendTags'", RecyclerView.class);
    target.llAllTags = Utils.findRequiredView(source, R.id.ll_all_tags, "field 'llAllTags'");
    // The description names both the field and the method, so a missing bt_tag_open reports both
    // bindings in its error message.
    view = Utils.findRequiredView(source, R.id.bt_tag_open, "field 'btTagOpen' and method 'onTagOpen'");
    target.btTagOpen = view;
    btTagOpenView = view;
    // DebouncingOnClickListener filters out rapid repeat taps before forwarding to the activity
    // method; the same pattern repeats for every clickable id below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTagOpen();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_tag_reset, "field 'btTagReset' and method 'onTagReset'");
    target.btTagReset = view;
    btTagResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTagReset();
      }
    });
    target.vpAllTags = Utils.findRequiredViewAsType(source, R.id.vp_all_tags, "field 'vpAllTags'", ViewPager.class);
    target.rvSelectTags = Utils.findRequiredViewAsType(source, R.id.rv_select_tags, "field 'rvSelectTags'", RecyclerView.class);
    // This id is bound both as a field and as a click target that calls onSelectTagsClick, so a
    // layout change here affects both.
    view = Utils.findRequiredView(source, R.id.fl_select_tags, "field 'flSelectTags' and method 'onSelectTagsClick'");
    target.flSelectTags = view;
    flSelectTagsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectTagsClick();
      }
    });
    target.spaceSelectTags = Utils.findRequiredViewAsType(source, R.id.space_select_tags, "field 'spaceSelectTags'", ViewGroup.class);
    target.flTitleContainer = Utils.findRequiredView(source, R.id.fl_title_container, "field 'flTitleContainer'");
    target.nsType = Utils.findRequiredViewAsType(source, R.id.ns_type, "field 'nsType'", NiceSpinner.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'cbSelectAll'", CheckBox.class);
    target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mPagerIndicator'", PagerIndicator.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
    // The ivSwitchMask field is filled from the fl_switch_mask id without a cast, while ivSwitch
    // on the next line must be an ImageView.
    target.ivSwitchMask = Utils.findRequiredView(source, R.id.fl_switch_mask, "field 'ivSwitchMask'");
    target.ivSwitch = Utils.findRequiredViewAsType(source, R.id.iv_switch, "field 'ivSwitch'", ImageView.class);
    // bt_camera is stored as a field and also wired to onCamera. PhotoSelectActivity only sets
    // this view GONE, so the listener attached here stays in place.
    view = Utils.findRequiredView(source, R.id.bt_camera, "field 'btCamera' and method 'onCamera'");
    target.btCamera = view;
    btCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCamera();
      }
    });
    target.llFilterMenu = Utils.findRequiredView(source, R.id.ll_filter_menu, "field 'llFilterMenu'");
    target.ivTagOpen = Utils.findRequiredViewAsType(source, R.id.iv_tag_open, "field 'ivTagOpen'", ImageView.class);
    target.tvSortTime = Utils.findRequiredViewAsType(source, R.id.tv_sort_time, "field 'tvSortTime'", TextView.class);
    target.tvSortUsage = Utils.findRequiredViewAsType(source, R.id.tv_sort_usage, "field 'tvSortUsage'", TextView.class);
    // From here on, ids are bound only for their click handler: the activity gets no field for
    // them, and the private field is the only reference kept.
    view = Utils.findRequiredView(source, R.id.bt_switch, "method 'onSwitch'");
    btSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_sort_time, "method 'onSortTime'");
    btSortTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_sort_usage, "method 'onSortUsage'");
    btSortUsageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortUsage();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_avatar, "method 'onAvatar'");
    btAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_delete_time_cancel, "method 'onDeleteTimeCancel'");
    btDeleteTimeCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteTimeCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_select_cancel, "method 'onSelectCancel'");
    btSelectCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_select_all, "method 'onSelectAll'");
    btSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_search, "method 'onSearch'");
    btSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_import, "method 'onImport'");
    btImportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImport();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target first means a repeated call fails at this check instead of working on views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are nulled so the activity no longer holds these views after
    // unbind; any later read of them in the activity gets null.
    target.mScaleBox = null;
    target.mPhotoViewer = null;
    target.mTitleSelect = null;
    target.vpEdit = null;
    target.flDeleteTime = null;
    target.rvDeleteTime = null;
    target.tvSelectTitle = null;
    target.mAppBarLayout = null;
    target.mToolbar = null;
    target.llRecommendTags = null;
    target.rvRecommendTags = null;
    target.llAllTags = null;
    target.btTagOpen = null;
    target.btTagReset = null;
    target.vpAllTags = null;
    target.rvSelectTags = null;
    target.flSelectTags = null;
    target.spaceSelectTags = null;
    target.flTitleContainer = null;
    target.nsType = null;
    target.cbSelectAll = null;
    target.mPagerIndicator = null;
    target.mLoadingView = null;
    target.ivSwitchMask = null;
    target.ivSwitch = null;
    target.btCamera = null;
    target.llFilterMenu = null;
    target.ivTagOpen = null;
    target.tvSortTime = null;
    target.tvSortUsage = null;

    // Listeners are removed through the private copies because the matching activity fields, where
    // they exist, have just been set to null.
    btTagOpenView.setOnClickListener(null);
    btTagOpenView = null;
    btTagResetView.setOnClickListener(null);
    btTagResetView = null;
    flSelectTagsView.setOnClickListener(null);
    flSelectTagsView = null;
    btCameraView.setOnClickListener(null);
    btCameraView = null;
    btSwitchView.setOnClickListener(null);
    btSwitchView = null;
    btSortTimeView.setOnClickListener(null);
    btSortTimeView = null;
    btSortUsageView.setOnClickListener(null);
    btSortUsageView = null;
    btAvatarView.setOnClickListener(null);
    btAvatarView = null;
    btDeleteTimeCancelView.setOnClickListener(null);
    btDeleteTimeCancelView = null;
    btSelectCancelView.setOnClickListener(null);
    btSelectCancelView = null;
    btSelectAllView.setOnClickListener(null);
    btSelectAllView = null;
    btSearchView.setOnClickListener(null);
    btSearchView = null;
    btImportView.setOnClickListener(null);
    btImportView = null;
  }
}
