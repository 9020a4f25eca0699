/*
 * Wires the camera screen's layout views into fields of CameraActivity1 and routes their clicks to
 * its handler methods, using ButterKnife helpers. Construction must happen on the UI thread after
 * the layout is inflated: each required id is looked up in the source view in a fixed order,
 * stored on the activity, and where a handler exists wrapped in a debouncing listener that calls
 * it. The thirteen views given listeners are also kept in this object's own fields. unbind
 * reverses all of it once: it nulls the activity's fields, then detaches and drops those
 * listeners.
 */
package com.ixretia.tagphoto.mvp.view.camera.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.cyletec.camera2.CameraView;
import com.cyletec.camera2.widget.VideoTimer;
import com.xuqiqiang.uikit.view.PagerIndicator;

/**
 * Implements Unbinder so the activity can release every binding in one call; the object is
 * single-use because unbind clears target and refuses to run twice.
 */
public class CameraActivity1_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind also uses it as the "already cleared" flag, so
   * it must never be reset to null anywhere else.
   */
  private CameraActivity1 target;

  /**
   * This and the twelve fields below hold the views that received click listeners, so unbind can
   * detach them; for bt_tag_close, bt_tag_add, bt_flash, bt_switch and btn_title_back these are
   * the only references, since no activity field is set for them.
   */
  private View mBtAutoDeleteView;

  private View mBtLockView;

  private View mBtTagView;

  private View mBtShutterView;

  private View mBtPhotoSetView;

  private View mBtThumbView;

  private View mFlDeleteDateMaskView;

  private View mBtVideoView;

  private View mBtTagCloseView;

  private View mBtTagAddView;

  private View mBtFlashView;

  private View mBtSwitchView;

  private View mBtnTitleBackView;

  /**
   * Uses the window's decor view as the search root, so it only works once the activity's content
   * view is set; called earlier, the first required lookup fails.
   */
  @UiThread
  public CameraActivity1_ViewBinding(CameraActivity1 target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds in source order and stops at the first missing id with an exception, leaving the
   * activity partly bound; target is captured by every anonymous listener below.
   */
  @UiThread
  public CameraActivity1_ViewBinding(final CameraActivity1 target, View source) {
    this.target = target;

    View view;
    // The description string is only used to build the error message when bt_auto_delete is
    // absent, naming both the field and the handler that needed it.
    view = Utils.findRequiredView(source, R.id.bt_auto_delete, "field 'btAutoDelete' and method 'onAutoDelete'");
    target.btAutoDelete = view;
    mBtAutoDeleteView = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous one's
    // re-enable has run on the main looper, so a fast double tap reaches onAutoDelete once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAutoDelete();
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
    view = Utils.findRequiredView(source, R.id.bt_tag, "field 'btTag' and method 'onTag'");
    target.btTag = view;
    mBtTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTag();
      }
    });
    // The shutter is stored as a plain View here, so the activity gets no shutter-specific type
    // from this binding, unlike ivShutter below, which is cast to ImageView.
    view = Utils.findRequiredView(source, R.id.bt_shutter, "field 'mShutter' and method 'onShutter'");
    target.mShutter = view;
    mBtShutterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShutter();
      }
    });
    // The AsType lookup also casts, so a layout that puts a different widget class under
    // iv_shutter fails here with an exception naming ivShutter instead of failing later in the
    // activity.
    target.ivShutter = Utils.findRequiredViewAsType(source, R.id.iv_shutter, "field 'ivShutter'", ImageView.class);
    target.rvSelectTags = Utils.findRequiredViewAsType(source, R.id.rv_select_tags, "field 'rvSelectTags'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_photo_set, "field 'btPhotoSet' and method 'onPhotoSet'");
    target.btPhotoSet = view;
    mBtPhotoSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoSet();
      }
    });
    // Plain findRequiredView does no cast: these containers only need View methods such as
    // visibility, and any widget class in the layout is accepted.
    target.flPhotoSetFinish = Utils.findRequiredView(source, R.id.fl_photo_set_finish, "field 'flPhotoSetFinish'");
    target.llTags = Utils.findRequiredView(source, R.id.ll_tags, "field 'llTags'");
    target.llAllTags = Utils.findRequiredView(source, R.id.ll_all_tags, "field 'llAllTags'");
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraView'", CameraView.class);
    target.mZoomView = Utils.findRequiredView(source, R.id.zoom_view, "field 'mZoomView'");
    target.tvZoom = Utils.findRequiredViewAsType(source, R.id.tv_zoom, "field 'tvZoom'", TextView.class);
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
    target.vpAllTags = Utils.findRequiredViewAsType(source, R.id.vp_all_tags, "field 'vpAllTags'", ViewPager.class);
    target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mPagerIndicator'", PagerIndicator.class);
    target.rvRecommendTags = Utils.findRequiredViewAsType(source, R.id.rv_recommend_tags, "field 'rvRecommendTags'", RecyclerView.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
    target.ivAutoDelete = Utils.findRequiredViewAsType(source, R.id.iv_auto_delete, "field 'ivAutoDelete'", ImageView.class);
    target.ivFlash = Utils.findRequiredViewAsType(source, R.id.iv_flash, "field 'ivFlash'", ImageView.class);
    target.flPhotoSetRipple1 = Utils.findRequiredView(source, R.id.fl_photo_set_ripple_1, "field 'flPhotoSetRipple1'");
    target.flPhotoSetRipple2 = Utils.findRequiredView(source, R.id.fl_photo_set_ripple_2, "field 'flPhotoSetRipple2'");
    target.ivPhotoSet = Utils.findRequiredViewAsType(source, R.id.iv_photo_set, "field 'ivPhotoSet'", ImageView.class);
    target.mMaskShutter = Utils.findRequiredView(source, R.id.mask_shutter, "field 'mMaskShutter'");
    target.rlTitle = Utils.findRequiredView(source, R.id.rl_title, "field 'rlTitle'");
    target.rlTopContainer = Utils.findRequiredView(source, R.id.rl_top_container, "field 'rlTopContainer'");
    target.rlSetThumb = Utils.findRequiredView(source, R.id.rl_set_thumb, "field 'rlSetThumb'");
    target.ivSet1 = Utils.findRequiredViewAsType(source, R.id.iv_set_1, "field 'ivSet1'", ImageView.class);
    target.ivSet2 = Utils.findRequiredViewAsType(source, R.id.iv_set_2, "field 'ivSet2'", ImageView.class);
    target.tvSetCount = Utils.findRequiredViewAsType(source, R.id.tv_set_count, "field 'tvSetCount'", TextView.class);
    target.ivSetThumb = Utils.findRequiredViewAsType(source, R.id.iv_set_thumb, "field 'ivSetThumb'", ImageView.class);
    target.llTopOptions = Utils.findRequiredView(source, R.id.ll_top_options, "field 'llTopOptions'");
    target.rvDeleteTime = Utils.findRequiredViewAsType(source, R.id.rv_delete_date, "field 'rvDeleteTime'", RecyclerView.class);
    target.flDeleteTime = Utils.findRequiredView(source, R.id.fl_delete_date, "field 'flDeleteTime'");
    // The delete-date mask is both kept in flDeleteTimeMask and made clickable, so tapping outside
    // the delete-date list calls onCloseAutoDelete.
    view = Utils.findRequiredView(source, R.id.fl_delete_date_mask, "field 'flDeleteTimeMask' and method 'onCloseAutoDelete'");
    target.flDeleteTimeMask = view;
    mFlDeleteDateMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseAutoDelete();
      }
    });
    target.tvDeleteDay = Utils.findRequiredViewAsType(source, R.id.tv_delete_day, "field 'tvDeleteDay'", TextView.class);
    target.mPhotoViewer = Utils.findRequiredViewAsType(source, R.id.photo_viewer, "field 'mPhotoViewer'", PhotoViewer.class);
    view = Utils.findRequiredView(source, R.id.bt_video, "field 'btVideo' and method 'onVideo'");
    target.btVideo = view;
    mBtVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideo();
      }
    });
    target.ivVideo = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'ivVideo'", ImageView.class);
    target.llTagsOption = Utils.findRequiredView(source, R.id.ll_tags_option, "field 'llTagsOption'");
    // The description mentions only the method because no activity field is assigned; the listener
    // and mBtTagCloseView are all that refer to this view afterwards.
    view = Utils.findRequiredView(source, R.id.bt_tag_close, "method 'onTagClose'");
    mBtTagCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTagClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_tag_add, "method 'onTagAdd'");
    mBtTagAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTagAdd();
      }
    });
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
    // Bound last, so a layout missing only btn_title_back still fails after all other fields and
    // listeners have been set.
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
   * Precondition: called at most once per instance, on the UI thread; a second call throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    CameraActivity1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so even if a later step throws, any repeat call is rejected
    // rather than running again.
    this.target = null;

    // Nulling the activity's fields releases the views; any activity code that still reads these
    // fields after unbind sees null.
    target.btAutoDelete = null;
    target.btLock = null;
    target.btTag = null;
    target.mShutter = null;
    target.ivShutter = null;
    target.rvSelectTags = null;
    target.btPhotoSet = null;
    target.flPhotoSetFinish = null;
    target.llTags = null;
    target.llAllTags = null;
    target.mCameraView = null;
    target.mZoomView = null;
    target.tvZoom = null;
    target.mVideoTimer = null;
    target.btThumb = null;
    target.mThumbnail = null;
    target.mCameraControl = null;
    target.vpAllTags = null;
    target.mPagerIndicator = null;
    target.rvRecommendTags = null;
    target.ivLock = null;
    target.ivAutoDelete = null;
    target.ivFlash = null;
    target.flPhotoSetRipple1 = null;
    target.flPhotoSetRipple2 = null;
    target.ivPhotoSet = null;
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
    target.flDeleteTime = null;
    target.flDeleteTimeMask = null;
    target.tvDeleteDay = null;
    target.mPhotoViewer = null;
    target.btVideo = null;
    target.ivVideo = null;
    target.llTagsOption = null;

    // Listeners are removed as well because each one holds the activity through target; leaving
    // them on the views would keep the activity reachable from the view tree.
    mBtAutoDeleteView.setOnClickListener(null);
    mBtAutoDeleteView = null;
    mBtLockView.setOnClickListener(null);
    mBtLockView = null;
    mBtTagView.setOnClickListener(null);
    mBtTagView = null;
    mBtShutterView.setOnClickListener(null);
    mBtShutterView = null;
    mBtPhotoSetView.setOnClickListener(null);
    mBtPhotoSetView = null;
    mBtThumbView.setOnClickListener(null);
    mBtThumbView = null;
    mFlDeleteDateMaskView.setOnClickListener(null);
    mFlDeleteDateMaskView = null;
    mBtVideoView.setOnClickListener(null);
    mBtVideoView = null;
    mBtTagCloseView.setOnClickListener(null);
    mBtTagCloseView = null;
    mBtTagAddView.setOnClickListener(null);
    mBtTagAddView = null;
    mBtFlashView.setOnClickListener(null);
    mBtFlashView = null;
    mBtSwitchView.setOnClickListener(null);
    mBtSwitchView = null;
    mBtnTitleBackView.setOnClickListener(null);
    mBtnTitleBackView = null;
  }
}
