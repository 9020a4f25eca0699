/*
 * Connects the views of CameraActivity's layout to that activity's fields and click handlers
 * through ButterKnife helpers. Construction runs on the UI thread after inflation, looking up each
 * required id in turn, storing it (cast where a concrete type is needed) and attaching debouncing
 * click listeners that call the activity's methods. The ten views with listeners are also kept
 * here so unbind can detach them. unbind may run once: it nulls the activity fields and then
 * removes and drops every listener.
 */
package com.ixretia.tagphoto.mvp.view.camera.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.camera.component.IndicatorView;
import com.ixretia.tagphoto.mvp.view.camera.component.ShutterButton;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.cyletec.camera2.CameraView;
import com.cyletec.camera2.widget.VideoTimer;

/**
 * Single-use Unbinder: after unbind the object cannot bind again, and a second unbind throws.
 */
public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound-state flag checked by unbind; it is only cleared there.
   */
  private CameraActivity target;

  /**
   * This and the nine fields below keep the clickable views; bt_flash, bt_switch, bt_add_tag and
   * btn_title_back are not stored on the activity, so these fields are their only references.
   */
  private View mBtShutterView;

  private View mBtThumbView;

  private View mBtPhotoSetView;

  private View mBtTagResetView;

  private View mBtLockView;

  private View mBtAutoDeleteView;

  private View mBtFlashView;

  private View mBtSwitchView;

  private View mBtAddTagView;

  private View mBtnTitleBackView;

  /**
   * Searches the whole window hierarchy, so the content view must already be set or the first
   * lookup, camera_view, fails.
   */
  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in source order and throw at the first missing or mistyped view, leaving earlier
   * fields already set on the activity.
   */
  @UiThread
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraView'", CameraView.class);
    // The raw view is kept for the listener while the activity receives a ShutterButton cast; both
    // refer to the same object.
    view = Utils.findRequiredView(source, R.id.bt_shutter, "field 'mShutter' and method 'onShutter'");
    // castView throws, naming mShutter, when bt_shutter is not a ShutterButton in the layout.
    target.mShutter = Utils.castView(view, R.id.bt_shutter, "field 'mShutter'", ShutterButton.class);
    mBtShutterView = view;
    // Debounced: a second tap before the main looper re-enables clicks is dropped, so onShutter is
    // not called twice for one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShutter();
      }
    });
    // Typed as ViewGroup, so the layout must use a container class under bottom_container or this
    // cast fails.
    target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'mBottomContainer'", ViewGroup.class);
    target.mIndicatorView = Utils.findRequiredViewAsType(source, R.id.indicator_view, "field 'mIndicatorView'", IndicatorView.class);
    // zoom_view must be a TextView in this layout; CameraActivity1's binding accepts any View
    // under the same id.
    target.mZoomView = Utils.findRequiredViewAsType(source, R.id.zoom_view, "field 'mZoomView'", TextView.class);
    target.mVideoTimer = Utils.findRequiredViewAsType(source, R.id.video_timer, "field 'mVideoTimer'", VideoTimer.class);
    view = Utils.findRequiredView(source, R.id.bt_thumb, "field 'btThumb' and method 'onThumb'");
    target.btThumb = view;
    mBtThumbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumb();
      }
    });
    target.mThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'mThumbnail'", ImageView.class);
    target.mCameraControl = Utils.findRequiredView(source, R.id.camera_control, "field 'mCameraControl'");
    target.rvTags = Utils.findRequiredViewAsType(source, R.id.rv_tags, "field 'rvTags'", RecyclerView.class);
    target.rvSelectTags = Utils.findRequiredViewAsType(source, R.id.rv_select_tags, "field 'rvSelectTags'", RecyclerView.class);
    target.rvRecommendTags = Utils.findRequiredViewAsType(source, R.id.rv_recommend_tags, "field 'rvRecommendTags'", RecyclerView.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
    target.ivAutoDelete = Utils.findRequiredViewAsType(source, R.id.iv_auto_delete, "field 'ivAutoDelete'", ImageView.class);
    target.ivFlash = Utils.findRequiredViewAsType(source, R.id.iv_flash, "field 'ivFlash'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_photo_set, "field 'btPhotoSet' and method 'onPhotoSet'");
    target.btPhotoSet = view;
    mBtPhotoSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoSet();
      }
    });
    target.ivPhotoSet = Utils.findRequiredViewAsType(source, R.id.iv_photo_set, "field 'ivPhotoSet'", ImageView.class);
    target.llTags = Utils.findRequiredView(source, R.id.ll_tags, "field 'llTags'");
    target.mMaskShutter = Utils.findRequiredView(source, R.id.mask_shutter, "field 'mMaskShutter'");
    target.rlTitle = Utils.findRequiredView(source, R.id.rl_title, "field 'rlTitle'");
    target.rlTopContainer = Utils.findRequiredView(source, R.id.rl_top_container, "field 'rlTopContainer'");
    target.rlSetThumb = Utils.findRequiredView(source, R.id.rl_set_thumb, "field 'rlSetThumb'");
    target.ivSet1 = Utils.findRequiredViewAsType(source, R.id.iv_set_1, "field 'ivSet1'", ImageView.class);
    target.ivSet2 = Utils.findRequiredViewAsType(source, R.id.iv_set_2, "field 'ivSet2'", ImageView.class);
    target.tvSetCount = Utils.findRequiredViewAsType(source, R.id.tv_set_count, "field 'tvSetCount'", TextView.class);
    target.ivSetThumb = Utils.findRequiredViewAsType(source, R.id.iv_set_thumb, "field 'ivSetThumb'", ImageView.class);
    target.llTopOptions = Utils.findRequiredView(source, R.id.ll_top_options, "field 'llTopOptions'");
    // Bound from rv_delete_time, whereas CameraActivity1's binding reads rv_delete_date for its
    // field of the same name, so the two layouts are not interchangeable.
    target.rvDeleteTime = Utils.findRequiredViewAsType(source, R.id.rv_delete_time, "field 'rvDeleteTime'", RecyclerView.class);
    target.tvDeleteDay = Utils.findRequiredViewAsType(source, R.id.tv_delete_day, "field 'tvDeleteDay'", TextView.class);
    // bt_tag_reset is both stored and clickable, so the activity can change its state while taps
    // reach onTagReset.
    view = Utils.findRequiredView(source, R.id.bt_tag_reset, "field 'btTagReset' and method 'onTagReset'");
    target.btTagReset = view;
    mBtTagResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTagReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_lock, "field 'btLock' and method 'onLock'");
    target.btLock = view;
    mBtLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLock();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_auto_delete, "field 'btAutoDelete' and method 'onAutoDelete'");
    target.btAutoDelete = view;
    mBtAutoDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAutoDelete();
      }
    });
    target.mPhotoViewer = Utils.findRequiredViewAsType(source, R.id.photo_viewer, "field 'mPhotoViewer'", PhotoViewer.class);
    view = Utils.findRequiredView(source, R.id.bt_flash, "method 'onFlashMode'");
    mBtFlashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_switch, "method 'onSwitch'");
    mBtSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitch();
      }
    });
    // Method-only binding: the activity has no field for bt_add_tag, and only mBtAddTagView keeps
    // it for unbinding.
    view = Utils.findRequiredView(source, R.id.bt_add_tag, "method 'onAddTag'");
    mBtAddTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddTag();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_title_back, "method 'onBack'");
    mBtnTitleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  /**
   * Must be called once, on the UI thread; repeat calls throw IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a failure later in this method still leaves the binding marked
    // as cleared.
    this.target = null;

    // After these assignments the activity's view fields are null, so later code in the activity
    // must not touch them.
    target.mCameraView = null;
    target.mShutter = null;
    target.mBottomContainer = null;
    target.mIndicatorView = null;
    target.mZoomView = null;
    target.mVideoTimer = null;
    target.btThumb = null;
    target.mThumbnail = null;
    target.mCameraControl = null;
    target.rvTags = null;
    target.rvSelectTags = null;
    target.rvRecommendTags = null;
    target.ivLock = null;
    target.ivAutoDelete = null;
    target.ivFlash = null;
    target.btPhotoSet = null;
    target.ivPhotoSet = null;
    target.llTags = null;
    target.mMaskShutter = null;
    target.rlTitle = null;
    target.rlTopContainer = null;
    target.rlSetThumb = null;
    target.ivSet1 = null;
    target.ivSet2 = null;
    target.tvSetCount = null;
    target.ivSetThumb = null;
    target.llTopOptions = null;
    target.rvDeleteTime = null;
    target.tvDeleteDay = null;
    target.btTagReset = null;
    target.btLock = null;
    target.btAutoDelete = null;
    target.mPhotoViewer = null;

    // Detaching the listeners breaks the view-to-activity reference each one holds through target;
    // without this the views would keep the activity reachable.
    mBtShutterView.setOnClickListener(null);
    mBtShutterView = null;
    mBtThumbView.setOnClickListener(null);
    mBtThumbView = null;
    mBtPhotoSetView.setOnClickListener(null);
    mBtPhotoSetView = null;
    mBtTagResetView.setOnClickListener(null);
    mBtTagResetView = null;
    mBtLockView.setOnClickListener(null);
    mBtLockView = null;
    mBtAutoDeleteView.setOnClickListener(null);
    mBtAutoDeleteView = null;
    mBtFlashView.setOnClickListener(null);
    mBtFlashView = null;
    mBtSwitchView.setOnClickListener(null);
    mBtSwitchView = null;
    mBtAddTagView.setOnClickListener(null);
    mBtAddTagView = null;
    mBtnTitleBackView.setOnClickListener(null);
    mBtnTitleBackView = null;
  }
}
