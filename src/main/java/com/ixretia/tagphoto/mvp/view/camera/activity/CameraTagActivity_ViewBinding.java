/*
 * Connects a CameraTagActivity to its layout and undoes that link. The constructor looks up each
 * required view by id under the source view and stores it in the activity's fields. Clickable
 * views also get a debouncing listener that forwards to one of the activity's handler methods,
 * such as onLock or onOk. This object keeps its own reference to every view that has a listener.
 * unbind clears the activity's fields and detaches every listener, and it may run only once per
 * binding.
 */
package com.ixretia.tagphoto.mvp.view.camera.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixretia.tagphoto.R;
import com.xuqiqiang.uikit.view.PagerIndicator;

public class CameraTagActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind sets it to null. That null is how a second unbind is
   * detected and rejected.
   */
  private CameraTagActivity target;

  /**
   * Each field ending in View, and the similarly named fields below, keeps a view that has a
   * listener attached. This lets unbind detach the listener after it has nulled the activity's
   * copy of that view.
   */
  private View flDeleteTimeMaskView;

  private View btLockView;

  private View btAutoDelete;

  private View btTag;

  private View btDesc;

  /**
   * The views from here down have no matching activity field, so this object holds the only
   * reference to them that unbind can use.
   */
  private View bt_tag_close;

  private View bt_tag_add;

  private View bt_desc_cancel;

  private View bt_desc_ok;

  private View bt_ok;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set.
   * Otherwise every required lookup fails.
   */
  @UiThread
  public CameraTagActivity_ViewBinding(CameraTagActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups happen in a fixed order and stop at the first id that is missing, because
   * ButterKnife's findRequiredView throws an exception naming the quoted field or method.
   */
  @UiThread
  public CameraTagActivity_ViewBinding(final CameraTagActivity target, View source) {
    this.target = target;

    View view;
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraView'", SimpleDraweeView.class);
    target.rlTitle = Utils.findRequiredView(source, R.id.rl_title, "field 'rlTitle'");
    target.mCameraControl = Utils.findRequiredView(source, R.id.camera_control, "field 'mCameraControl'");
    target.llAllTags = Utils.findRequiredView(source, R.id.ll_all_tags, "field 'llAllTags'");
    target.vpAllTags = Utils.findRequiredViewAsType(source, R.id.vp_all_tags, "field 'vpAllTags'", ViewPager.class);
    target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mPagerIndicator'", PagerIndicator.class);
    target.rvSelectTags = Utils.findRequiredViewAsType(source, R.id.rv_select_tags, "field 'rvSelectTags'", RecyclerView.class);
    target.rvRecommendTags = Utils.findRequiredViewAsType(source, R.id.rv_recommend_tags, "field 'rvRecommendTags'", RecyclerView.class);
    target.rvDeleteTime = Utils.findRequiredViewAsType(source, R.id.rv_delete_date, "field 'rvDeleteTime'", RecyclerView.class);
    target.flDeleteTime = Utils.findRequiredView(source, R.id.fl_delete_date, "field 'flDeleteTime'");
    // The description mentions both the field and the method because this single view is both
    // stored on the activity and given a click handler.
    view = Utils.findRequiredView(source, R.id.fl_delete_date_mask, "field 'flDeleteTimeMask' and method 'onCloseAutoDelete'");
    target.flDeleteTimeMask = view;
    flDeleteTimeMaskView = view;
    // The listener captures the final target, not this.target. After unbind it would still call
    // into the activity, which is why unbind removes each listener explicitly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseAutoDelete();
      }
    });
    target.tvDeleteDay = Utils.findRequiredViewAsType(source, R.id.tv_delete_day, "field 'tvDeleteDay'", TextView.class);
    // Same pattern as above: store the view on the activity, keep a copy here, then route its
    // clicks to onLock.
    view = Utils.findRequiredView(source, R.id.bt_lock, "field 'btLock' and method 'onLock'");
    target.btLock = view;
    btLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLock();
      }
    });
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_auto_delete, "field 'btAutoDelete' and method 'onAutoDelete'");
    target.btAutoDelete = view;
    btAutoDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAutoDelete();
      }
    });
    target.ivAutoDelete = Utils.findRequiredViewAsType(source, R.id.iv_auto_delete, "field 'ivAutoDelete'", ImageView.class);
    target.llTags = Utils.findRequiredView(source, R.id.ll_tags, "field 'llTags'");
    view = Utils.findRequiredView(source, R.id.bt_tag, "field 'btTag' and method 'onTag'");
    target.btTag = view;
    btTag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTag();
      }
    });
    target.llTagsOption = Utils.findRequiredView(source, R.id.ll_tags_option, "field 'llTagsOption'");
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.llDesc = Utils.findRequiredView(source, R.id.ll_desc, "field 'llDesc'");
    target.etDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'etDesc'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_desc, "field 'btDesc' and method 'onDesc'");
    target.btDesc = view;
    btDesc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDesc();
      }
    });
    target.llDescTitle = Utils.findRequiredView(source, R.id.ll_desc_title, "field 'llDescTitle'");
    // This view is needed only for its click handler, so nothing is written to the activity.
    view = Utils.findRequiredView(source, R.id.bt_tag_close, "method 'onTagClose'");
    bt_tag_close = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTagClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_tag_add, "method 'onTagAdd'");
    bt_tag_add = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTagAdd();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_desc_cancel, "method 'onDescCancel'");
    bt_desc_cancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDescCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_desc_ok, "method 'onDescOk'");
    bt_desc_ok = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDescOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_ok, "method 'onOk'");
    bt_ok = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOk();
      }
    });
  }

  /**
   * Reverses the constructor. It first clears the activity's view fields and then detaches and
   * drops every listener view held here. A second call throws IllegalStateException, because
   * target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    CameraTagActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the rest of the work, and the local copy is used for the field
    // resets below.
    this.target = null;

    target.mCameraView = null;
    target.rlTitle = null;
    target.mCameraControl = null;
    target.llAllTags = null;
    target.vpAllTags = null;
    target.mPagerIndicator = null;
    target.rvSelectTags = null;
    target.rvRecommendTags = null;
    target.rvDeleteTime = null;
    target.flDeleteTime = null;
    target.flDeleteTimeMask = null;
    target.tvDeleteDay = null;
    target.btLock = null;
    target.ivLock = null;
    target.btAutoDelete = null;
    target.ivAutoDelete = null;
    target.llTags = null;
    target.btTag = null;
    target.llTagsOption = null;
    target.tvDesc = null;
    target.llDesc = null;
    target.etDesc = null;
    target.btDesc = null;
    target.llDescTitle = null;

    // Listeners are removed through this object's own references, because the activity's fields
    // were nulled just above.
    flDeleteTimeMaskView.setOnClickListener(null);
    flDeleteTimeMaskView = null;
    btLockView.setOnClickListener(null);
    btLockView = null;
    btAutoDelete.setOnClickListener(null);
    btAutoDelete = null;
    btTag.setOnClickListener(null);
    btTag = null;
    btDesc.setOnClickListener(null);
    btDesc = null;
    bt_tag_close.setOnClickListener(null);
    bt_tag_close = null;
    bt_tag_add.setOnClickListener(null);
    bt_tag_add = null;
    bt_desc_cancel.setOnClickListener(null);
    bt_desc_cancel = null;
    bt_desc_ok.setOnClickListener(null);
    bt_desc_ok = null;
    bt_ok.setOnClickListener(null);
    bt_ok = null;
  }
}
