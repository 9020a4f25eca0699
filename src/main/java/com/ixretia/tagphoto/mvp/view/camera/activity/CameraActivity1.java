/*
 * Runs a camera screen that takes photos or records video, scans the live preview for QR codes,
 * and stores tags, a private-lock flag and an auto-delete date for what it saves in Realm.
 * initData reads the launch extras and an optional saved preset, builds the camera Properties, and
 * wires the preview's delegate, gestures and tag panels. Once camera and storage permissions are
 * granted, onResume creates the first PhotoModule and starts QR scanning on it. onShutter hands a
 * RecordListener to the current photo or video module, and its onComplete writes the file's
 * properties, updates the thumbnail or photo-set preview, and routes to tagging or back to the
 * caller. The selected tags, lock flag and delete day are shared state that each capture reads; a
 * photo set groups shots under one directory name until the mode is switched off.
 */
package com.ixretia.tagphoto.mvp.view.camera.activity;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.imnjh.imagepicker.SImagePicker;
import com.jess.arms.mvp.IPresenter;
import com.library.flowlayout.FlowLayoutManager;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.model.entity.ShortcutEntity;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.camera.adapter.CameraTagAdapter;
import com.ixretia.tagphoto.mvp.view.camera.adapter.CameraTagGuessAdapter;
import com.ixretia.tagphoto.mvp.view.camera.component.FocusView;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoOptionAdapter;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagRecommendAdapter;
import com.ixretia.tagphoto.mvp.view.main.component.GuideHelper;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;
import com.ixretia.tagphoto.mvp.view.tag.adapter.TagSelectWithInputAdapter;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.ixretia.tagphoto.utils.Constants;
import com.ixretia.tagphoto.utils.FrescoImageLoader;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.RecommendUtils;
import com.ixretia.tagphoto.utils.Utils;
import com.orhanobut.logger.Logger;
import com.cyletec.camera.qrcode.QRCodeDetector;
import com.cyletec.camera.qrcode.zxing.ZXingView;
import com.cyletec.camera2.CameraView;
import com.cyletec.camera2.Properties;
import com.cyletec.camera2.callback.CameraDelegate;
import com.cyletec.camera2.callback.RecordListener;
import com.cyletec.camera2.module.CameraModule;
import com.cyletec.camera2.module.PhotoModule;
import com.cyletec.camera2.module.SingleCameraModule;
import com.cyletec.camera2.module.VideoModule;
import com.cyletec.camera2.utils.JobExecutor;
import com.cyletec.camera2.utils.Storage;
import com.cyletec.camera2.widget.CaptureAnimation;
import com.cyletec.camera2.widget.CoverBlurView;
import com.cyletec.camera2.widget.GestureTouchListener;
import com.cyletec.camera2.widget.VideoTimer;
import com.cyletec.imageviewer.PhotoLoader;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.xuqiqiang.uikit.fragment.ViewPagerAdapter;
import com.xuqiqiang.uikit.requester.KeyguardRequester;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.BitmapUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.StatusBarUtils;
import com.xuqiqiang.uikit.utils.ViewUtils;
import com.xuqiqiang.uikit.view.PagerIndicator;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraActivity1 extends BaseActivity<IPresenter> {

    /**
     * Launches the screen for a result. A non-empty dirPath switches it to capture mode, where
     * captures go to that directory and the first completed one closes the screen; isPhotoOnly
     * hides the video toggle. The caller gets RESULT_OK once the shutter was pressed, with a
     * filePath extra when a file was recorded.
     */
    public static void start(Activity activity, String dirPath, boolean isPhotoOnly, int requestCode) {
        Intent intent = new Intent(activity, CameraActivity1.class);
        intent.putExtra("dirPath", dirPath);
        intent.putExtra("isPhotoOnly", isPhotoOnly);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Normal mode: no directory, so saves go to the app's camera folder, and tags, photo sets,
     * lock, auto-delete and video are all available.
     */
    public static void start(Activity activity, int requestCode) {
        start(activity, null, false, requestCode);
    }

    @BindView(R.id.camera_view)
    CameraView mCameraView;
    @BindView(R.id.camera_control)
    View mCameraControl;
    @BindView(R.id.photo_viewer)
    PhotoViewer mPhotoViewer;
    @BindView(R.id.iv_thumb)
    ImageView mThumbnail;
    @BindView(R.id.bt_shutter)
    public View mShutter;
    @BindView(R.id.iv_shutter)
    public ImageView ivShutter;
    @BindView(R.id.mask_shutter)
    View mMaskShutter;
    @BindView(R.id.tv_zoom)
    TextView tvZoom;
    @BindView(R.id.zoom_view)
    View mZoomView;
    @BindView(R.id.rl_top_container)
    View rlTopContainer;
    @BindView(R.id.ll_top_options)
    View llTopOptions;
    @BindView(R.id.rl_title)
    View rlTitle;
    @BindView(R.id.iv_flash)
    ImageView ivFlash;
    @BindView(R.id.video_timer)
    VideoTimer mVideoTimer;
    @BindView(R.id.ll_all_tags)
    View llAllTags;
    @BindView(R.id.pager_indicator)
    PagerIndicator mPagerIndicator;
    @BindView(R.id.vp_all_tags)
    ViewPager vpAllTags;
    @BindView(R.id.ll_tags)
    public View llTags;
    @BindView(R.id.ll_tags_option)
    View llTagsOption;
    @BindView(R.id.rv_recommend_tags)
    RecyclerView rvRecommendTags;
    @BindView(R.id.rv_select_tags)
    public RecyclerView rvSelectTags;
    @BindView(R.id.bt_tag)
    public View btTag;
    @BindView(R.id.bt_thumb)
    View btThumb;
    @BindView(R.id.bt_photo_set)
    public View btPhotoSet;
    @BindView(R.id.iv_photo_set)
    ImageView ivPhotoSet;
    @BindView(R.id.bt_video)
    View btVideo;
    @BindView(R.id.iv_video)
    ImageView ivVideo;
    @BindView(R.id.fl_photo_set_finish)
    public View flPhotoSetFinish;
    @BindView(R.id.fl_photo_set_ripple_1)
    View flPhotoSetRipple1;
    @BindView(R.id.fl_photo_set_ripple_2)
    View flPhotoSetRipple2;
    @BindView(R.id.iv_set_thumb)
    ImageView ivSetThumb;
    @BindView(R.id.rl_set_thumb)
    View rlSetThumb;
    @BindView(R.id.iv_set_1)
    ImageView ivSet1;
    @BindView(R.id.iv_set_2)
    ImageView ivSet2;
    @BindView(R.id.tv_set_count)
    TextView tvSetCount;
    @BindView(R.id.bt_lock)
    public View btLock;
    @BindView(R.id.iv_lock)
    ImageView ivLock;
    @BindView(R.id.bt_auto_delete)
    public View btAutoDelete;
    @BindView(R.id.iv_auto_delete)
    ImageView ivAutoDelete;
    @BindView(R.id.fl_delete_date)
    View flDeleteTime;
    @BindView(R.id.tv_delete_day)
    TextView tvDeleteDay;
    @BindView(R.id.fl_delete_date_mask)
    View flDeleteTimeMask;
    @BindView(R.id.rv_delete_date)
    RecyclerView rvDeleteTime;

    /**
     * Flash mode names passed to the camera module, kept index-aligned with mFlashModeIcons so
     * that mFlashMode selects both; reordering one array without the other shows the wrong icon.
     */
    private static final String[] mFlashModes = new String[]{
            "off", "on", "auto", "torch",
    };
    private static final int[] mFlashModeIcons = new int[]{
            R.mipmap.camera_flash_off, R.mipmap.camera_flash_on,
            R.mipmap.camera_flash_auto, R.mipmap.camera_flash_torch,
    };
    /**
     * Index into both flash arrays, kept in 0..3 by initFlashMode and the modulo in onFlashMode.
     */
    private int mFlashMode;
    /**
     * Zoom as a fraction that onScale clamps to 0..1. The QR detector reads and writes the same
     * value through its zoom listener, and onResume resets it to 0.
     */
    private float mCameraZoom;
    /**
     * The active module. Switching between photo and video replaces it with a new object. It is
     * first created in onResume after camera permission, and every cast to SingleCameraModule
     * below expects it to be set.
     */
    private CameraModule mCameraModule;
    /**
     * Camera options that every module is built from. While photo-set mode is on, the save path
     * points to the set's directory; it is restored to /camera when the mode ends.
     */
    private Properties mProperties;
    CaptureAnimation mCaptureAnimation;
    private JobExecutor mJobExecutor;
    /**
     * Latest known file: the last capture, or the file found by updateThumbnail. finish returns
     * its path, and onThumb does nothing while it is null.
     */
    File mThumbFile;
    /**
     * isCapture is fixed in initData from dirPath; isPhotoSet is toggled by onPhotoSet and makes
     * each capture join the current set.
     */
    boolean isCapture, isRecording, isPhotoSet;
    private boolean isVideo;
    /**
     * Directory name of the active set (SET_ plus a timestamp), also used as the Realm asset name
     * for every shot in that set.
     */
    String mPhotoSetName;
    /**
     * Shots taken in the current set; drives the two-image preview stack and is reset to 0 on
     * every toggle of the mode.
     */
    int mPhotoSetCount;
    ObjectAnimator mPhotoSetAnimator1, mPhotoSetAnimator2;
    /**
     * Preset read from Cache when the intent carries a positive shortcutId; it preselects tags,
     * lock and delete day.
     */
    private ShortcutEntity mShortcutEntity;
    /**
     * Whether new captures are marked private; it is only turned on after the keyguard check
     * passes.
     */
    private boolean isAddLock;
    /**
     * Days until auto-delete, with 0 meaning off; any value above 0 is written as a delete date on
     * each capture.
     */
    private int mDeleteDay;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_camera_1;
    }

    /**
     * Scans the preview for codes. startSpot attaches it to each new camera module, and it is
     * paused while a result dialog is open.
     */
    private QRCodeDetector mQRCodeDetector;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Keeps the screen on and, on full-screen layouts, removes the top paddings before
        // anything is sized.
        initWindow();
        Intent intent = getIntent();
        String dirPath = intent.getStringExtra("dirPath");
        boolean isPhotoOnly = intent.getBooleanExtra("isPhotoOnly", false);
        // Capture mode is chosen by a non-empty dirPath; a null or empty extra runs the screen in
        // normal mode.
        isCapture = !TextUtils.isEmpty(dirPath);
        // The start helpers never put shortcutId, so it stays -1 unless the launching intent adds
        // it; only ids above 0 are looked up.
        int shortcutId = intent.getIntExtra("shortcutId", -1);
        Logger.d("shortcutId:" + shortcutId);
        if (shortcutId > 0) {
            // The preset is stored as JSON under shortcut_<id>. A missing entry or a parse failure
            // leaves mShortcutEntity null, and the screen starts without a preset.
            String json = Cache.readString("shortcut_" + shortcutId, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    mShortcutEntity = new Gson().fromJson(json, ShortcutEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Normal mode saves to the app's /camera folder, capture mode to the caller's
            // directory. If building the options throws, the screen reports an error, closes, and
            // the rest of initData is skipped.
            mProperties = new Properties().debug(true).cameraDevice(false).needThumbnail(true)
                    .savePath(!isCapture ? Cache.createRealFilePath("/camera") : dirPath);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(R.string.unknown_error);
            finish();
            return;
        }
        // The zoom listener lets the detector read and change the same mCameraZoom that the pinch
        // gesture uses, so both stay in step. It casts the current module, so a module must exist
        // by then.
        mQRCodeDetector = new QRCodeDetector(this)
                .isShowLocationPoint(true)
                .setZoomListener(new ZXingView.ZoomListener() {
                    @Override
                    public float getCameraZoom() {
                        return mCameraZoom;
                    }

                    @Override
                    public void setCameraZoom(float cameraZoom) {
                        mCameraZoom = cameraZoom;
                        ((SingleCameraModule) mCameraModule).setCameraZoom(mCameraZoom);
                    }
                })
                .setQRCodeListener(new ZXingView.QRCodeListener() {
                    @Override
                    public void onScanQRCodeSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            // Scanning pauses so the same code does not open another dialog while
                            // one is shown. On dismiss it restarts on whichever module is current
                            // at that moment, which may differ from the one that found the code.
                            mQRCodeDetector.pauseSpot();
                            BaseDialog.show(CameraActivity1.this, "二维码", result)
                                    .setOnDismissListener(dialog -> mQRCodeDetector.startSpot((SingleCameraModule) mCameraModule));
                        }
                    }

                    @Override
                    public void onCameraAmbientBrightnessChanged(boolean isDark) {
                        Logger.d("onCameraAmbientBrightnessChanged:" + isDark);
                    }
                });
        // The camera view calls this delegate to toggle the controls, to place the preview for a
        // frame size, and to report zoom.
        mCameraView.addDelegate(new CameraDelegate() {

            @Override
            public void setUIClickable(boolean clickable) {
                // The shutter, thumbnail, set and video buttons and the preview itself all follow
                // one flag, so none of them can start a capture or mode switch while clickable is
                // false.
                mShutter.setClickable(clickable);
                btThumb.setClickable(clickable);
                btPhotoSet.setClickable(clickable);
                btVideo.setClickable(clickable);
                mCameraView.setClickable(clickable);
            }

            @Override
            public boolean updateUiSize(int width, int height) {
                // Places the preview for a width-by-height frame. For a 1080-pixel width, the
                // photo area is 1440 (4:3) and the tall area is 1920 (16:9) plus the navigation
                // bar; the first branch runs when that tall area, the 50 dp title and the status
                // bar all fit on screen.
                int titleHeight = (int) DisplayUtils.dip2px(CameraActivity1.this, 50);
                int status_bar_height = isFullScreen() ? 0 :
                        StatusBarUtils.getStatusBarHeight(CameraActivity1.this);
                int bottom_height = ScreenUtils.getNavigationBarHeightIfRoom(CameraActivity1.this);
                int photoContentHeight = (int) (width * 4 / 3f);
                int contentHeight = (int) (width * 16 / 9f) + bottom_height;
                if (contentHeight + titleHeight + status_bar_height <= ScreenUtils.getHeight()) {
                    // Height left below the tall area; it becomes the control bar's bottom margin,
                    // lifting the bar by that much from the bottom edge.
                    int extra_h = ScreenUtils.getHeight() - contentHeight - titleHeight - status_bar_height;

                    RelativeLayout.LayoutParams layoutParams
                            = new RelativeLayout.LayoutParams(width, height);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.setMargins(0, titleHeight + status_bar_height, 0, 0);
                    mCameraView.setLayoutParams(layoutParams);
                    // The set overlay gets the same params, so its flying frame starts exactly
                    // over the preview.
                    ivSetThumb.setLayoutParams(layoutParams);

                    layoutParams = (RelativeLayout.LayoutParams) mCameraControl.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, extra_h);
                    mCameraControl.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams
                            = new RelativeLayout.LayoutParams(width, height);
                    // The screen is shorter than the tall layout here. Room for the status bar is
                    // kept only if the spare height covers it: screen 2000, content 1900 and bar
                    // 60 give extra_h 40 and status_h 60; with a bar of 120, extra_h stays 100 and
                    // status_h 0.
                    int extra_h = ScreenUtils.getHeight() - contentHeight;
                    int status_h = 0;
                    if (extra_h >= status_bar_height) {
                        extra_h -= status_bar_height;
                        status_h += status_bar_height;
                    }
                    // A photo preview sits at the bottom just above the controls when the 4:3
                    // area, title and control bar fit in the remaining height; otherwise it is
                    // pinned under the title. A video preview always sits at the bottom.
                    if(mCameraModule instanceof PhotoModule) {
                        if (photoContentHeight + titleHeight + mCameraControl.getHeight()
                                < ScreenUtils.getHeight() - status_h - extra_h) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            layoutParams.setMargins(0, 0, 0, mCameraControl.getHeight() + extra_h);
                        } else {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            layoutParams.setMargins(0, titleHeight + status_h, 0, 0);
                        }
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.setMargins(0, 0, 0, extra_h);
                    }
                    mCameraView.setLayoutParams(layoutParams);
                    ivSetThumb.setLayoutParams(layoutParams);

                    layoutParams = (RelativeLayout.LayoutParams) mCameraControl.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, extra_h);
                    mCameraControl.setLayoutParams(layoutParams);
                }
                // Runs after every resize, so the guide is checked against the preview's new
                // placement.
                GuideHelper.getInstance().checkGuideCamera1(CameraActivity1.this);
                return true;
            }

            @Override
            public void onZoomChanged(final float zoom, final float maxZoom) {
                Logger.d("onZoomChanged:" + zoom + "," + maxZoom);
                // Shows the zoom label and hides it 500 ms after the last change. Each call
                // removes the pending hide task before posting a new one, so a continuous pinch
                // keeps the label visible.
                if (mZoomView.getVisibility() != View.VISIBLE) {
                    mZoomView.setVisibility(View.VISIBLE);
                }
                // Locale.US keeps the decimal point a dot, e.g. a zoom of 1.5 shows as 1.5x.
                tvZoom.setText(String.format(Locale.US, "%.1fx", zoom));
                if (runnableHide != null) {
                    mZoomView.removeCallbacks(runnableHide);
                }
                runnableHide = () -> mZoomView.setVisibility(View.INVISIBLE);
                mZoomView.postDelayed(runnableHide, 500);
            }

            private Runnable runnableHide;
        });
        // Only tap and pinch act; the swipe and cancel callbacks are left empty.
        mCameraView.setOnTouchListener(new GestureTouchListener(this, new GestureTouchListener.GestureListener() {
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipe(float swipePercent) {
            }

            @Override
            public void onCancel() {
            }

            // A tap asks the current module to focus at the reported touch point.
            @Override
            public void onClick(float x, float y) {
                ((SingleCameraModule) mCameraModule).onTouchToFocus(x, y);
            }

            @Override
            public void onScale(float scaleDelta) {
                // Pinch deltas add up in mCameraZoom and are clamped to 0..1 before the module
                // applies them, e.g. 0.9 + 0.3 becomes 1 and 0.1 - 0.4 becomes 0.
                mCameraZoom += scaleDelta;
                if (mCameraZoom > 1) {
                    mCameraZoom = 1;
                }
                if (mCameraZoom < 0) {
                    mCameraZoom = 0;
                }
                ((SingleCameraModule) mCameraModule).setCameraZoom(mCameraZoom);
            }
        }));
        // The focus indicator, blur cover and recording timer are handed to the camera view to
        // show.
        mCameraView.setFocusView(new FocusView(this));
        mCameraView.setCoverView(new CoverBlurView(this), true);
        mCameraView.setVideoTimer(mVideoTimer);
        // Runs the thumbnail lookup in updateThumbnail away from the main thread; onDestroy
        // destroys it.
        mJobExecutor = new JobExecutor();
        // Capture mode hides tagging, the thumbnail, photo sets, lock and auto-delete, and skips
        // initTag, so the tag adapters stay null in that mode.
        if (isCapture) {
            llTags.setVisibility(View.GONE);
            btThumb.setVisibility(View.GONE);
            btPhotoSet.setVisibility(View.GONE);
            btLock.setVisibility(View.INVISIBLE);
            btAutoDelete.setVisibility(View.INVISIBLE);
        } else {
            initTag();
        }
        if (isPhotoOnly) {
            btVideo.setVisibility(View.INVISIBLE);
        }
        initPhoto();
        // Applies the preset's lock and delete day; in normal mode its tags were already selected
        // by initTag.
        initShortcutEntity();
    }

    /**
     * The preset's lock is applied only while the device has a secure keyguard; otherwise the lock
     * button stays off. The delete day is copied as is and shown.
     */
    private void initShortcutEntity() {
        if (mShortcutEntity != null) {
            if (mShortcutEntity.isLock() && KeyguardRequester.checkKeyguardSecureForKeyword(this)) {
                isAddLock = true;
                ivLock.setImageResource(R.mipmap.camera_lock_on_1);
                btLock.setBackgroundResource(R.drawable.round_green_corner_22);
            }
            mDeleteDay = mShortcutEntity.getDeleteDay();
            showDeleteDay();
        }
    }

    private void initPhoto() {
        // Connects the full-screen viewer to the shared photo list; for every item, the thumbnail
        // is the view the viewer returns.
        mPhotoViewer.setOnItemChangedListener(new com.cyletec.imageviewer.PhotoViewer.OnItemChangedListener() {

            @Override
            public View onItemChanged(int position) {
                return mThumbnail;
            }

            @Override
            public void onItemDeleted(int position) {
                // Utils.mAllPhotoList is shared with other code, so the removal is done under its
                // lock.
                synchronized (Utils.mAllPhotoLock) {
                    Utils.mAllPhotoList.remove(position);
                }
                // Position 0 is the item that onThumb opens first, so deleting it reloads the
                // thumbnail from disk.
                if (position == 0) {
                    updateThumbnail();
                }
                if (ArrayUtils.isEmpty(Utils.mAllPhotoList)) {
                    mPhotoViewer.hide();
                } else {
                    // After 100 ms the viewer reopens at the same index, moved back one if the
                    // last item was deleted: with 3 items left and position 3, it opens at 2.
                    com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> {
                        int pos = position >= Utils.mAllPhotoList.size() ? Utils.mAllPhotoList.size() - 1 : position;
                        mPhotoViewer.show(Utils.mAllPhotoList, pos, mThumbnail);
                    }, 100);
                }
            }
        });
    }

    /**
     * Adapters over the recommended and selected tag lists; only initTag creates them, so they
     * exist only in normal mode.
     */
    private PhotoTagRecommendAdapter mRecommendTagsAdapter;
    private CameraTagAdapter mSelectPhotoTagAdapter;

    /**
     * All tags from Realm with the newest first, the tags chosen for the next capture, and
     * recommendations derived from that choice. mAllTagList is refilled on the main thread from
     * Realm results posted there.
     */
    final List<TagEntity> mAllTagList = new ArrayList<>();
    final List<TagEntity> mSelectTagList = new ArrayList<>();
    private final List<TagEntity> mRecommendTagList = new ArrayList<>();

    private void initTag() {
        // Preset tags start selected, and the selected row is visible only while that list is
        // non-empty.
        if (mShortcutEntity != null) {
            mSelectTagList.addAll(mShortcutEntity.getTags());
            rvSelectTags.setVisibility(ArrayUtils.isEmpty(mSelectTagList) ? View.GONE : View.VISIBLE);
        }
        mPagerIndicator.bind(vpAllTags);

        rvRecommendTags.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(this, 4), 0));
        rvRecommendTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecommendTagsAdapter = new PhotoTagRecommendAdapter(this, mRecommendTagList);
        mRecommendTagsAdapter.setOnItemClickListener((view, position) -> {
            // Positions past the end of the recommendation list are ignored.
            if (position >= mRecommendTagList.size()) {
                return;
            }
            TagEntity tagEntity = mRecommendTagList.get(position);
            // A recommended tag toggles like any other, and the all-tags pages are refreshed so
            // its chip matches the selection.
            onSelectTag(tagEntity, -1);
            Utils.refreshAllTagView(vpAllTags, tagEntity);
        });
        rvRecommendTags.setAdapter(mRecommendTagsAdapter);

        rvSelectTags.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(this, 6), 0));
        rvSelectTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSelectPhotoTagAdapter = new CameraTagAdapter(this, mSelectTagList);
        mSelectPhotoTagAdapter.setOnItemClickListener((view, position) -> {
            // Tapping a selected tag toggles it off through onSelectTag.
            TagEntity tagEntity = mSelectTagList.get(position);
            onSelectTag(tagEntity, -1);
            Utils.refreshAllTagView(vpAllTags, tagEntity);
        });
        rvSelectTags.setAdapter(mSelectPhotoTagAdapter);
        // The cache and Realm are set up only after storage permission is granted, and tags load
        // once Realm is ready; without permission the screen closes.
        RxPermissionUtils.storage(this, granted -> {
            if (granted) {
                Cache.initialize(CameraActivity1.this, "/tagphoto");
                RealmUtils.initDao(this, () -> fetchTagList());
            } else {
                showMessage("未获得权限，程序无法使用");
                finish();
            }
        });
    }

    private void fetchTagList() {
        RealmUtils.execute(realm -> {
            // Sorted by create_date descending, so the newest tags come first. The converted list
            // is posted to the main thread before mAllTagList or any view is touched.
            RealmResults<RMTag> data = realm.where(RMTag.class).findAll();
            List<TagEntity> all = TagEntity.convert(data.sort("create_date", Sort.DESCENDING));
            com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> {
                mAllTagList.clear();
                mAllTagList.addAll(all);
                initAllTagView();
            });
        });
    }

    final void initAllTagView() {
        // Builds the all-tags pages from mAllTagList and mSelectTagList, with 3 as the line count;
        // a chip tap toggles the tag like the other lists do.
        Utils.initAllTagView(this, mAllTagList, mSelectTagList, 3, true, new Utils.OnTagSelectListener() {
            @Override
            public void onTagSelected(TagEntity entity) {
                onSelectTag(entity, -1);
            }

            @Override
            public void onTagLongClick(View view, TagEntity entity) {
            }
        }).subscribe(new HandleSubscriber<List<RecyclerView>>() {
            @Override
            public void onNext(List<RecyclerView> recyclerViews) {
                // With no pages the panel shrinks to one 36 dp row. With several pages it is 3
                // rows, or 108 dp. A single page carries its own line count in its RecyclerView's
                // tag, e.g. 2 gives 72 dp.
                if (ArrayUtils.isEmpty(recyclerViews)) {
                    ViewUtils.setSize(llAllTags, ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) DisplayUtils.dip2px(CameraActivity1.this, 36));
                } else {
                    int line = 3;
                    vpAllTags.setAdapter(new ViewPagerAdapter(recyclerViews));
                    if (recyclerViews.size() == 1) {
                        RecyclerView rv = recyclerViews.get(0);
                        Logger.d("getTag:" + rv.getTag());
                        line = (int) rv.getTag();
                    }
                    float contentHeight = DisplayUtils.dip2px(CameraActivity1.this, 36 * line);
                    ViewUtils.setSize(llAllTags, ViewGroup.LayoutParams.MATCH_PARENT, (int) contentHeight);
                }
            }
        });
    }

    /**
     * Toggles membership as judged by TagEntity.equals: a selected tag is removed, any other is
     * added. Recommendations are then refetched with isAdd true only when the tag was added.
     */
    private void onSelectTag(TagEntity tagEntity, int position) {
        boolean isContains = mSelectTagList.contains(tagEntity);
        if (isContains) {
            mSelectTagList.remove(tagEntity);
        } else {
            mSelectTagList.add(tagEntity);
        }
        rvSelectTags.setVisibility(ArrayUtils.isEmpty(mSelectTagList) ? View.GONE : View.VISIBLE);
        mSelectPhotoTagAdapter.notifyDataSetChanged();
        fetchRecommendTags(!isContains);
    }

    /**
     * Replaces the recommendations with what RecommendUtils returns for the current selection;
     * isAdd tells it whether the last change added a tag.
     */
    final void fetchRecommendTags(boolean isAdd) {
        RecommendUtils.fetchTags(mSelectTagList, isAdd, tagEntities -> {
            mRecommendTagList.clear();
            mRecommendTagList.addAll(tagEntities);
            mRecommendTagsAdapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are requested on every resume. The first grant creates the photo module,
        // starts QR scanning on it and reads its flash mode; later grants only resume the camera.
        // A denial closes the screen.
        RxPermissionUtils.requestPermissions(this, "「相机、存储」",
                result -> {
                    if (result) {
                        if (mCameraModule == null) {
                            mCameraModule = new PhotoModule(mProperties);
                            mQRCodeDetector.startSpot((SingleCameraModule) mCameraModule);
                            mCameraView.setCameraModule(mCameraModule);
                            if (!isCapture) {
                                // The thumbnail is loaded only in normal mode, since capture mode
                                // hides it.
                                updateThumbnail();
                            }
                            initFlashMode();
                        }
                        if (mCameraView != null) {
                            mCameraView.onResume();
                        }
                        // Zoom restarts at 0, and free space is measured on each resume; onShutter
                        // refuses to shoot while it is at or below 50,000,000.
                        mCameraZoom = 0;
                        mStorageSpace = Storage.getAvailableSpace();
                        Logger.d("mStorageSpace:" + mStorageSpace);
                    } else {
                        finish();
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The viewer is resumed if it is open, whatever the permission result.
        if (mPhotoViewer.isImageShowing()) {
            mPhotoViewer.onResume();
        }
    }

    private void initFlashMode() {
        // Starts the icon cycle at the module's current flash mode; a name not in mFlashModes
        // falls back to index 0.
        mFlashMode = ArrayUtils.indexOf(mFlashModes, ((SingleCameraModule) mCameraModule).getFlashMode(), 0);
        ivFlash.setImageResource(mFlashModeIcons[mFlashMode]);
    }

    private void updateThumbnail() {
        // Finds the file to show in the background and binds it on the main thread. If none is
        // found, the previous thumbnail and mThumbFile stay as they were.
        mJobExecutor.execute(new JobExecutor.Task<File>() {
            @Override
            public File run() {
                return Utils.getCameraDisplayFile();
            }

            @Override
            public void onMainThread(File result) {
                if (result != null) {
                    mThumbFile = result;
                    SImagePicker.getPickerConfig().getImageLoader()
                            .bindImage(mThumbnail, Uri.fromFile(mThumbFile));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCameraView != null) {
            mCameraView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the job executor that runs the thumbnail lookups.
        super.onDestroy();
        if (mJobExecutor != null) {
            mJobExecutor.destroy();
        }
        // The photo-set ripples repeat forever, so they are stopped with the screen.
        if (mPhotoSetAnimator1 != null) {
            mPhotoSetAnimator1.cancel();
        }
        if (mPhotoSetAnimator2 != null) {
            mPhotoSetAnimator2.cancel();
        }
    }

    /**
     * Set when the shutter is pressed, before any file exists; finish reports RESULT_OK whenever
     * it is true.
     */
    private boolean hasPhoto;

    @Override
    public void finish() {
        // Both onBack and the capture-mode close after a shot come through here, so the result is
        // set just before closing. filePath is left out while no file has been recorded.
        if (hasPhoto) {
            Intent intent = new Intent();
            if (mThumbFile != null) {
                intent.putExtra("filePath", mThumbFile.getPath());
            }
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @OnClick(R.id.bt_video)
    public void onVideo() {
        // Toggles between photo and video; each switch builds a new module from the same
        // Properties and restarts QR scanning on it. Video needs audio permission, and on denial
        // onVideo runs again, which flips isVideo back and rebuilds a photo module. Until the
        // grant arrives, isVideo is already true while the photo module is still active.
        isVideo = !isVideo;
        ivVideo.setImageResource(isVideo ? R.mipmap.icon_50_fanhuipaishe : R.mipmap.icon_50_shexiang);
        if (!isVideo) {
            mCameraModule = new PhotoModule(mProperties);
            ivShutter.setImageResource(R.mipmap.icon_64_zhaoxiang);
            mQRCodeDetector.startSpot((SingleCameraModule) mCameraModule);
            mCameraView.setCameraModule(mCameraModule);
        } else {
            RxPermissionUtils.requestPermissions(CameraActivity1.this, "「录音」",
                    result -> {
                        if (result) {
                            mCameraModule = new VideoModule(mProperties);
                            ivShutter.setImageResource(R.mipmap.icon_64_shexiang);
                            mQRCodeDetector.startSpot((SingleCameraModule) mCameraModule);
                            mCameraView.setCameraModule(mCameraModule);
                        } else {
                            onVideo();
                        }
                    }, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Starts at exactly the limit, so the shutter refuses until onResume has measured the real
     * free space.
     */
    private long mStorageSpace = 50000000L;

    @OnClick(R.id.bt_shutter)
    public void onShutter() {
        // Shooting stops at or below 50,000,000 of the space reported by Storage.
        if (mStorageSpace <= 50000000L) {
            Logger.d("Not enough space or storage not ready. remaining=" + mStorageSpace);
            showMessage("存储空间不足");
            return;
        }
        // Marked at press time, before the capture has produced a file.
        hasPhoto = true;
        RecordListener listener = new RecordListener() {
            @Override
            public void onComplete(Uri uri, final String filePath, final Bitmap bitmap) {
                Logger.d("_test_v_ onComplete 1" + (mThumbnail != null) + "," + (bitmap != null));
                // Properties are written first. In set mode they go under the set directory and
                // set name, so all shots share one asset; otherwise under the file's path and
                // name.
                mThumbFile = new File(filePath);
                initFileProps(isPhotoSet ? mThumbFile.getParent() : filePath,
                        isPhotoSet ? mPhotoSetName : mThumbFile.getName());
                try {
                    // Capture mode returns the path at once through finish. Otherwise the
                    // thumbnail is center-cropped away from the main thread, and the shot either
                    // joins the set preview or goes to tagging.
                    if (isCapture) {
                        finish();
                    } else if (mThumbnail != null) {
                        if (bitmap != null) {
                            RxUtils.observable(() -> BitmapUtils.centerCrop(bitmap),
                                    CameraActivity1.this, null)
                                    .subscribe(new HandleSubscriber<Bitmap>() {
                                        @Override
                                        public void onNext(Bitmap croppedBitmap) {
                                            mThumbnail.setImageBitmap(croppedBitmap);
                                        }
                                    });
                        }
                        if (isPhotoSet) {
                            // A missing bitmap falls back to the viewer's placeholder, so the set
                            // preview always has an image.
                            Bitmap shotBitmap = bitmap == null ? PhotoLoader.getPlaceholder(CameraActivity1.this) : bitmap;

                            // The overlay is reset to full size at its origin for each shot,
                            // undoing the previous fly-out.
                            ivSetThumb.setImageBitmap(shotBitmap);
                            ivSetThumb.setVisibility(View.VISIBLE);
                            ivSetThumb.setScaleX(1);
                            ivSetThumb.setScaleY(1);
                            ivSetThumb.setTranslationX(0);
                            ivSetThumb.setTranslationY(0);

                            rlSetThumb.setVisibility(View.VISIBLE);
                            rlSetThumb.setTranslationY(0);
                            rlSetThumb.setAlpha(1);

                            // The stack shows the last two shots. After the first shot both images
                            // show it; after that the older image moves to ivSet1 before ivSet2
                            // gets the new shot.
                            mPhotoSetCount++;
                            tvSetCount.setText("" + mPhotoSetCount);
                            if (mPhotoSetCount == 1) {
                                ivSet1.setImageBitmap(shotBitmap);
                            } else {
                                ivSet1.setImageDrawable(ivSet2.getDrawable());
                            }
                            ivSet2.setImageBitmap(shotBitmap);
                            // fly the captured frame into the photo-set thumbnail
                            ivSet2.post(()->{
                                // Posted so that ivSet2 is laid out and its screen position and
                                // size are real.
                                int[] ivLoc = new int[2];
                                ivSet2.getLocationOnScreen(ivLoc);
                                float setX = ivLoc[0] + ivSet2.getWidth() / 2f;
                                float setY = ivLoc[1] + ivSet2.getHeight() / 2f;
                                int[] loc = new int[2];
                                ivSetThumb.getLocationOnScreen(loc);
                                Logger.d("_test66_ " + ivLoc[1] + "," + ivSet2.getHeight() / 2f
                                        + "," + loc[1] + "," + ivSetThumb.getHeight() / 2f);
                                // The frame moves from the screen's horizontal centre and its own
                                // vertical centre to the centre of ivSet2. Both axes scale by the
                                // width ratio, e.g. a 1080-wide frame flying into a 108-wide thumb
                                // ends at 0.1.
                                PropertyValuesHolder transX = PropertyValuesHolder.ofFloat("translationX",
                                        0, setX - ScreenUtils.getWidth() / 2f);
                                PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("translationY",
                                        0, setY - (loc[1] + ivSetThumb.getHeight() / 2f));
                                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX",
                                        1, (float)ivSet2.getWidth() / ivSetThumb.getWidth());
                                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY",
                                        1, (float)ivSet2.getWidth() / ivSetThumb.getWidth());
                                // Alpha keyframes spread over the 400 ms run, fading slowly at
                                // first and quickly at the end.
                                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha",
                                        1, .9f, .8f, .8f, .7f, .7f, .4f, .2f, 0);

                                ObjectAnimator objectAnimator = ObjectAnimator
                                        .ofPropertyValuesHolder(ivSetThumb, transX, transY,
                                                scaleX, scaleY, alpha);
                                objectAnimator.setDuration(400);
                                objectAnimator.start();
                                // At the end the overlay is hidden so it no longer covers the
                                // preview.
                                objectAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        ivSetThumb.setVisibility(View.INVISIBLE);
                                    }
                                });
                            });
                            // Settings are frozen during a set, so every shot keeps the same tags,
                            // lock and delete day.
                            disableConfig();
                        } else {
                            // A single shot opens the tagging screen only when no tags are
                            // selected; selected tags were already stored by initFileProps.
                            handlePostTag(filePath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so a front-camera video is still processed when a UI step above
                    // throws, and also after a capture-mode finish.
                    handleFrontVideo(uri, filePath);
                }
            }

            @Override
            public void onError(final String message) {
                Toast.makeText(CameraActivity1.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onShutter() {
                Logger.d("onShutter");
                if (llTags.getVisibility() == View.VISIBLE) {
                    onTagClose();
                }
                if (mCaptureAnimation == null) {
                    mCaptureAnimation = new CaptureAnimation(mMaskShutter);
                }
                mCaptureAnimation.start();
            }

            @Override
            public void onVideoStart() {
                isRecording = true;
                ivShutter.setImageResource(R.mipmap.icon_64_tingzhishexiang);
                rlTitle.setVisibility(View.INVISIBLE);
                btThumb.setVisibility(View.GONE);
                btVideo.setVisibility(View.GONE);
                btPhotoSet.setVisibility(View.INVISIBLE);
                flPhotoSetFinish.setVisibility(View.INVISIBLE);
                disableConfig();
            }

            @Override
            public void onVideoStop() {
                isRecording = false;
                ivShutter.setImageResource(R.mipmap.icon_64_shexiang);
                rlTitle.setVisibility(View.VISIBLE);
                // Capture mode keeps its thumbnail, set and config controls hidden, and has no
                // tag adapter for enableConfig.
                btThumb.setVisibility(isCapture ? View.GONE : View.VISIBLE);
                btVideo.setVisibility(View.VISIBLE);
                // The set finish button comes back only while a set is still active.
                if (isPhotoSet) {
                    flPhotoSetFinish.setVisibility(View.VISIBLE);
                }
                btPhotoSet.setVisibility(isCapture ? View.GONE : View.VISIBLE);

                if (!isCapture) {
                    enableConfig();
                }
            }

        };
        // The current module decides what happens: a photo module takes one picture, and a video
        // module handles recording with the same listener.
        if (mCameraModule instanceof PhotoModule) {
            ((PhotoModule) mCameraModule).takePicture(listener);
        } else if (mCameraModule instanceof VideoModule) {
            ((VideoModule) mCameraModule).handleVideoRecording(listener);
        }
    }

    /**
     * Settings in use are dimmed, not hidden, so they stay visible: selected tags drop to 60% and
     * stop taking taps, an active delete day or lock dims, and inactive ones are hidden. The tag
     * panel closes and its button is hidden.
     */
    final void disableConfig() {
        onTagClose();
        btTag.setVisibility(View.GONE);
        if (rvSelectTags.getVisibility() == View.VISIBLE) {
            rvSelectTags.setAlpha(.6f);
            mSelectPhotoTagAdapter.setClickable(false);
        }
        if (mDeleteDay > 0) {
            btAutoDelete.setAlpha(0.6f);
            tvDeleteDay.setAlpha(0.6f);
        } else {
            btAutoDelete.setVisibility(View.INVISIBLE);
        }
        if (isAddLock) {
            btLock.setAlpha(0.6f);
        } else {
            btLock.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Undoes disableConfig and shows the lock and auto-delete buttons even if they were hidden. It
     * uses the selected-tag adapter, so only normal-mode paths call it.
     */
    final void enableConfig() {
        btTag.setVisibility(View.VISIBLE);
        rvSelectTags.setAlpha(1);
        mSelectPhotoTagAdapter.setClickable(true);
        btAutoDelete.setAlpha(1f);
        tvDeleteDay.setAlpha(1f);
        btAutoDelete.setVisibility(View.VISIBLE);
        btLock.setAlpha(1f);
        btLock.setVisibility(View.VISIBLE);
    }
    /**
     * Opens the tagging screen with request code 100, but only when no tags are selected. It
     * passes the lock flag, delete day, the preview's layout params and a copy of the control
     * bar's params with the bar's measured height filled in.
     */
    final void handlePostTag(String filePath) {
        if (ArrayUtils.isEmpty(mSelectTagList)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    mCameraControl.getLayoutParams();
            layoutParams = new RelativeLayout.LayoutParams(layoutParams);
            layoutParams.height = mCameraControl.getHeight();
            CameraTagActivity.start(this, filePath, isAddLock, mDeleteDay,
                    (RelativeLayout.LayoutParams) mCameraView.getLayoutParams(),
                    layoutParams,
                    100);
        }
    }
    /**
     * Only front-camera videos are processed. The clip is written to a -handle.mp4 file beside the
     * original, e.g. a.mp4 becomes a.mp4-handle.mp4, and that file then replaces the original.
     */
    final void handleFrontVideo(Uri uri, String filePath) {
        if (mCameraModule instanceof VideoModule &&
                ((VideoModule) mCameraModule).isFrontCamera()) {
            EpVideo epVideo = new EpVideo(filePath);
            epVideo.rotation(0, true); //旋转rotation
            String outputPath = filePath + "-handle.mp4";
            EpEditor.exec(epVideo, new EpEditor.OutputOption(outputPath), new OnEditorListener() {

                @Override
                public void onSuccess() {
                    Logger.i("EpEditor onSuccess");
                    File originFile = new File(filePath);
                    File outputFile = new File(outputPath);
                    // The new file is renamed over the original, which replaces it in one step, so
                    // filePath never lacks a file. Only if that succeeds is the cached image for
                    // uri evicted; otherwise the original recording stays where it was.
                    if (outputFile.renameTo(originFile)) {
                        FrescoImageLoader.evictFromCache(uri);
                        // If the rewritten file is the current thumbnail file, mThumbFile is
                        // rebuilt for the same path.
                        if (filePath.equalsIgnoreCase(mThumbFile.getPath())) {
                            mThumbFile = new File(filePath);
                        }
                    }
                }

                @Override
                public void onError() {
                    Logger.i("EpEditor onError");
                    // On failure the output file is removed and the original recording is left
                    // unchanged.
                    new File(outputPath).delete();
                }

                @Override
                public void onProgress(float progress) {
                    Logger.i("EpEditor onProgress " + progress);
                }
            });
        }
    }
    /**
     * Writes lock, delete date and tags to the Realm asset named fileName, creating it if needed.
     * If none of the three is set, nothing is written and no event is sent.
     */
    final void initFileProps(String filePath, String fileName) {
        if (!(isAddLock || mDeleteDay > 0 || !ArrayUtils.isEmpty(mSelectTagList))) {
            return;
        }
        RealmUtils.getOrCreateRMAsset(fileName, (realm, rmAsset) -> {
            if (isAddLock) {
                rmAsset.setIs_private(true);
            }
            if (mDeleteDay > 0) {
                // The delete date is now plus the days in milliseconds: 7 days adds 7 × 86,400,000
                // = 604,800,000 ms.
                rmAsset.setDelete_date(System.currentTimeMillis() + mDeleteDay * 24 * 60 * 60 * 1000L);
            }
            if (!ArrayUtils.isEmpty(mSelectTagList)) {
                // Builds name == t0 OR name == t1 ... over the selection, e.g. [a, b] matches tags
                // named a or b; a selected name not stored in Realm matches nothing. The list is
                // non-empty here, so get(0) is valid.
                RealmQuery<RMTag> query = realm.where(RMTag.class)
                        .equalTo("name", mSelectTagList.get(0).getName());
                for (int i = 1; i < mSelectTagList.size(); i++) {
                    query = query.or().equalTo("name", mSelectTagList.get(i).getName());
                }
                RealmResults<RMTag> results = query.findAll();

                long now = System.currentTimeMillis();
                // Each matched tag counts one more use, and all of them get the same timestamp.
                for (RMTag result : results) {
                    result.setMarking_use_count(result.getMarking_use_count() + 1);
                    result.setLast_marking_use_date(now);
                }

                // The asset's tags are replaced, not merged, so in a photo set the last write
                // decides the set's tags.
                rmAsset.getTags().clear();
                rmAsset.getTags().addAll(results);
            }

            // Sent after the asset is updated, with the file path or the set directory.
            Utils.sendEvent(6, filePath);
        });
    }

    @OnClick(R.id.bt_tag)
    public void onTag() {
        btTag.setVisibility(View.GONE);
        llTags.setVisibility(View.VISIBLE);
        llTagsOption.setVisibility(View.VISIBLE);
        mCameraControl.setBackgroundColor(0xff1b1e1e);
    }

    @OnClick(R.id.bt_tag_close)
    public void onTagClose() {
        btTag.setVisibility(View.VISIBLE);
        llTags.setVisibility(View.GONE);
        llTagsOption.setVisibility(View.GONE);
        mCameraControl.setBackgroundColor(Color.TRANSPARENT);
    }

    @OnClick(R.id.bt_tag_add)
    public void onTagAdd() {
        BaseDialog dialog =
                new BaseDialog.Builder(this)
                        .setTitle("创建标签")
                        .setWidth((int) DisplayUtils.dip2px(CameraActivity1.this, 320))
                        .setContentView(R.layout.dialog_add_tag, contentView -> {
                            // Suggestions start empty and are filled by onTextChanged.
                            final List<TagEntity> guessList = new ArrayList<>();
                            // guess tag list
                            RecyclerView rvGuessTags = contentView.findViewById(R.id.rv_guess_tags);
                            rvGuessTags.addItemDecoration(new SpaceItemDecoration(
                                    (int) DisplayUtils.dip2px(CameraActivity1.this, 4), 0));
                            rvGuessTags.setLayoutManager(new LinearLayoutManager(CameraActivity1.this,
                                    LinearLayoutManager.HORIZONTAL, false));
                            CameraTagGuessAdapter tagGuessAdapter = new CameraTagGuessAdapter(
                                    CameraActivity1.this, guessList);
                            rvGuessTags.setAdapter(tagGuessAdapter);

                            // select tag list
                            RecyclerView rvSelectTags = contentView.findViewById(R.id.rv_select_tags);
                            rvSelectTags.addItemDecoration(new SpaceItemDecoration(
                                    (int) DisplayUtils.dip2px(CameraActivity1.this, 4),
                                    (int) DisplayUtils.dip2px(CameraActivity1.this, 4)));
                            rvSelectTags.setLayoutManager(new FlowLayoutManager());
                            TagSelectWithInputAdapter selectTagAdapter =
                                    new TagSelectWithInputAdapter(CameraActivity1.this, mSelectTagList);
                            selectTagAdapter.setOnItemClickListener((view, position) -> {
                                TagEntity tagEntity = mSelectTagList.get(position);
                                onSelectTag(tagEntity, -1);
                                selectTagAdapter.notifyDataSetChanged();
                                contentView.requestLayout();
                                Utils.refreshAllTagView(vpAllTags, tagEntity);
                            });
                            selectTagAdapter.setOnInputListener(new TagSelectWithInputAdapter.OnInputListener() {

                                @Override
                                public void onInput(String text) {
                                    // Typed text becomes a TagEntity. If it is not in mAllTagList,
                                    // it goes to the front and is saved in Realm, but only below
                                    // 20 tags or after checkVipWithEvent passes; otherwise the
                                    // input is dropped. The tag is then selected once and
                                    // recommendations refetched.
                                    TagEntity entity = new TagEntity(text);
                                    if (!mAllTagList.contains(entity)) {
                                        if(mAllTagList.size() < 20
                                                || Utils.checkVipWithEvent(CameraActivity1.this, 2)) {
                                            mAllTagList.add(0, entity);
                                            RealmUtils.getOrCreateRMTag(text, null);
                                            initAllTagView();
                                        } else {
                                            return;
                                        }
                                    }
                                    if (!mSelectTagList.contains(entity)) {
                                        mSelectTagList.add(entity);
                                        selectTagAdapter.notifyDataSetChanged();
                                        contentView.requestLayout();
                                        Utils.refreshAllTagView(vpAllTags, entity);
                                    }
                                    fetchRecommendTags(true);
                                }

                                @Override
                                public void onTextChanged(String text) {
                                    // Empty text suggests every tag; otherwise only tags whose
                                    // name contains the text, matched case-sensitively, so pho
                                    // matches photo but not Photo. The row hides when nothing
                                    // matches.
                                    guessList.clear();
                                    if (TextUtils.isEmpty(text)) {
                                        guessList.addAll(mAllTagList);
                                    } else {
                                        for (TagEntity tagEntity : mAllTagList) {
                                            if (tagEntity.getName().contains(text)) {
                                                guessList.add(tagEntity);
                                            }
                                        }
                                    }
                                    tagGuessAdapter.notifyDataSetChanged();
                                    rvGuessTags.setVisibility(ArrayUtils.isEmpty(guessList) ? View.GONE : View.VISIBLE);
                                }
                            });
                            rvSelectTags.setAdapter(selectTagAdapter);
                            tagGuessAdapter.setOnItemClickListener((view, position) -> {
                                TagEntity tagEntity = guessList.get(position);
                                onSelectTag(tagEntity, -1);
                                selectTagAdapter.notifyDataSetChanged();
                                contentView.requestLayout();
                                Utils.refreshAllTagView(vpAllTags, tagEntity);
                                // If the keyboard was showing, it is reopened on the input field
                                // 300 ms after a suggestion is tapped.
                                if (mKeyboardManager.isShowing()) {
                                    com.xuqiqiang.uikit.utils.Utils.mMainHandler
                                            .postDelayed(() -> {
                                                mKeyboardManager.showKeyboard(selectTagAdapter.getEditText());
                                            }, 300);
                                }
                            });
                        })
                        .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                            // OK only closes the dialog; tag changes were already applied as they
                            // were made.
                            dialogInterface.cancel();
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
        // The keyboard is hidden however the dialog is dismissed.
        dialog.setOnDismissListener(dialogInterface -> mKeyboardManager.hiddenKeyboard());
        dialog.show();
    }

    @OnClick(R.id.bt_thumb)
    public void onThumb() {
        // Nothing opens until a capture or a thumbnail lookup has set mThumbFile; the viewer then
        // starts at the first item of the shared list.
        if (mThumbFile == null) {
            return;
        }
        mPhotoViewer.show(Utils.mAllPhotoList, 0, mThumbnail);
    }

    @OnClick(R.id.bt_photo_set)
    public void onPhotoSet() {
        // The toggle runs in the guide helper's callback, after any guide it shows.
        GuideHelper.getInstance().checkGuideCameraSet1(this, () -> {
            isPhotoSet = !isPhotoSet;
            ivPhotoSet.setImageResource(isPhotoSet ? R.mipmap.camera_tujia_on : R.mipmap.camera_tujia);
            btPhotoSet.setBackgroundResource(isPhotoSet ? R.drawable.round_green_corner_22_13b97f :
                    R.drawable.round_black_corner_22);
            if (isPhotoSet) {
                // Turning the mode on points saves to a new SET_ folder under /camera, named with
                // a yyyyMMdd_HHmmss timestamp; the same name becomes the set's asset name.
                String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                mProperties.savePath(Cache.getRealFilePath("/camera") + "/SET_" + date);
                mPhotoSetName = "SET_" + date;
                showMessage("已开启图+模式");
                flPhotoSetFinish.setVisibility(View.VISIBLE);
                // The button shrinks and fades out. Once it is gone, two ripples repeat until the
                // mode is turned off or the screen closes, the second started 500 ms later so they
                // alternate. Each ripple is cancelled before being recreated, so repeated toggles
                // do not stack infinite animators.
                ObjectAnimator objectAnimator = ObjectAnimator
                        .ofPropertyValuesHolder(btPhotoSet,
                                PropertyValuesHolder.ofFloat("scaleX", 0.81818f),
                                PropertyValuesHolder.ofFloat("scaleY", 0.81818f),
                                PropertyValuesHolder.ofFloat("alpha", 0));
                objectAnimator.setDuration(300);
                objectAnimator.start();
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // No ripple starts once the mode was turned off again or the screen is
                        // gone.
                        if (!isPhotoSet || isDestroyed()) {
                            return;
                        }
                        if (mPhotoSetAnimator1 != null) {
                            mPhotoSetAnimator1.cancel();
                        }
                        mPhotoSetAnimator1 = ObjectAnimator
                                .ofPropertyValuesHolder(flPhotoSetRipple1,
                                        PropertyValuesHolder.ofFloat("scaleX", 1, 1.22222f),
                                        PropertyValuesHolder.ofFloat("scaleY", 1, 1.22222f),
                                        PropertyValuesHolder.ofFloat("alpha", 1, .2f));
                        mPhotoSetAnimator1.setDuration(1500);
                        mPhotoSetAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
                        mPhotoSetAnimator1.start();

                        com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> {
                            if (!isPhotoSet || isDestroyed()) {
                                return;
                            }
                            if (mPhotoSetAnimator2 != null) {
                                mPhotoSetAnimator2.cancel();
                            }
                            mPhotoSetAnimator2 = ObjectAnimator
                                    .ofPropertyValuesHolder(flPhotoSetRipple2,
                                            PropertyValuesHolder.ofFloat("scaleX", 1, 1.22222f),
                                            PropertyValuesHolder.ofFloat("scaleY", 1, 1.22222f),
                                            PropertyValuesHolder.ofFloat("alpha", 1, .2f));
                            mPhotoSetAnimator2.setDuration(1500);
                            mPhotoSetAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
                            mPhotoSetAnimator2.start();
                        }, 500);
                    }
                });
            } else {
                // Turning the mode off writes the set's properties once more under its directory,
                // sends saves back to /camera and re-enables the settings.
                initFileProps(mProperties.getSavePath(), mPhotoSetName);
                mProperties.savePath(Cache.getRealFilePath("/camera"));
                enableConfig();
                if (mPhotoSetAnimator1 != null) {
                    mPhotoSetAnimator1.cancel();
                }
                if (mPhotoSetAnimator2 != null) {
                    mPhotoSetAnimator2.cancel();
                }
                ObjectAnimator objectAnimator = ObjectAnimator
                        .ofPropertyValuesHolder(btPhotoSet,
                                PropertyValuesHolder.ofFloat("scaleX", 1),
                                PropertyValuesHolder.ofFloat("scaleY", 1),
                                PropertyValuesHolder.ofFloat("alpha", 1));
                objectAnimator.setDuration(300);
                objectAnimator.start();
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        flPhotoSetFinish.setVisibility(View.GONE);
                    }
                });

                // With at least one shot, the set preview slides down 80 dp and fades out, and
                // then the tagging screen opens for the set directory.
                if (mPhotoSetCount > 0) {
                    PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("translationY", 0,
                            DisplayUtils.dip2px(this, 80));
                    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);

                    ObjectAnimator setThumbAnimator = ObjectAnimator
                            .ofPropertyValuesHolder(rlSetThumb, transY, alpha);
                    setThumbAnimator.setDuration(300);
                    setThumbAnimator.start();
                    setThumbAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            rlSetThumb.setVisibility(View.GONE);
                            handlePostTag(Cache.getRealFilePath("/camera")
                                    + File.separator + mPhotoSetName);
                        }
                    });
                }
            }
            // Runs for both directions, so each new set counts from zero.
            mPhotoSetCount = 0;
        });
    }

    @OnClick(R.id.bt_lock)
    public void onLock() {
        // The lock changes only if the guide step completes, checkVipWithEvent passes and the
        // device has a secure keyguard; a message is shown only when it turns on.
        GuideHelper.getInstance().checkGuideCameraTools2(this, () -> {
            if (!Utils.checkVipWithEvent(this, 0)) {
                return;
            }
            if (KeyguardRequester.checkKeyguardSecureForKeyword(this)) {
                isAddLock = !isAddLock;
                ivLock.setImageResource(isAddLock ? R.mipmap.camera_lock_on_1 : R.mipmap.camera_lock);
                btLock.setBackgroundResource(isAddLock ? R.drawable.round_green_corner_22 :
                        R.drawable.round_black_corner_22);
                if(isAddLock) {
                    showMessage("已开启私密加锁");
                }
            }
        });
    }

    @OnClick(R.id.bt_auto_delete)
    public void onAutoDelete() {
        GuideHelper.getInstance().checkGuideCameraTools1(this, () -> {
            // The delete-day picker is built once; the view tag marks it as built.
            if (rvDeleteTime.getTag() == null) {
                rvDeleteTime.setLayoutManager(new LinearLayoutManager(this,
                        LinearLayoutManager.HORIZONTAL, false));
                // One option per Constants.DELETE_DAY entry, with 0 labelled as off. The current
                // day is highlighted, or the first option if the day is not in the list.
                List<PhotoEditItem> data = ArrayUtils.convert(Constants.DELETE_DAY, integer -> {
                    String text = integer == 0 ? "关闭" : (String.valueOf(integer) + "天");
                    return new PhotoEditItem(text);
                });
                data.get(ArrayUtils.indexOf(Constants.DELETE_DAY, mDeleteDay, 0)).setOn(true);
                PhotoOptionAdapter photoOptionAdapter = new PhotoOptionAdapter(this, data);
                photoOptionAdapter.setOnItemClickListener(((view, position) -> {
                    // Applied 200 ms after the tap through a low-priority post. The day is read
                    // back from the label by dropping its last character, so 3 plus its
                    // one-character unit gives 3. The off label holds no number, parsing throws
                    // and the day stays 0.
                    com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayedTaskLowPriority(() -> {
                        for (PhotoEditItem item : data) {
                            item.setOn(false);
                        }
                        data.get(position).setOn(true);
                        photoOptionAdapter.notifyDataSetChanged();
                        int day = 0;
                        try {
                            String text = data.get(position).getText();
                            day = Integer.parseInt(text.substring(0, text.length() - 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.d("delete_day:" + day);
                        mDeleteDay = day;
                        if (mDeleteDay > 0) {
                            showMessage("已设置" + mDeleteDay + "天后自动删除");
                        }
                        onCloseAutoDelete();
                    }, 200);
                }));
                rvDeleteTime.setAdapter(photoOptionAdapter);
                rvDeleteTime.setTag("hasInit");
            }

            // While the picker and its mask are shown, the button background clears and the day
            // label hides; tapping the mask closes the picker through onCloseAutoDelete.
            btAutoDelete.setBackgroundColor(Color.TRANSPARENT);
            tvDeleteDay.setVisibility(View.GONE);
            flDeleteTime.setVisibility(View.VISIBLE);
            flDeleteTimeMask.setVisibility(View.VISIBLE);
        });
    }

    @OnClick(R.id.fl_delete_date_mask)
    public void onCloseAutoDelete() {
        // Hides the picker and its mask, then showDeleteDay restores the button style and label
        // for the chosen day.
        flDeleteTime.setVisibility(View.GONE);
        flDeleteTimeMask.setVisibility(View.GONE);
        showDeleteDay();
    }

    private void showDeleteDay() {
        // A positive day switches the icon and background on and shows the day label; 0 resets
        // them and hides the label.
        ivAutoDelete.setImageResource(mDeleteDay > 0 ?
                R.mipmap.camera_auto_delete_on : R.mipmap.camera_auto_delete);
        btAutoDelete.setBackgroundResource(mDeleteDay > 0 ? R.drawable.round_green_corner_22 :
                R.drawable.round_black_corner_22);
        tvDeleteDay.setVisibility(mDeleteDay > 0 ? View.VISIBLE : View.GONE);
        tvDeleteDay.setText(mDeleteDay + "天");
    }

    @OnClick(R.id.iv_flash)
    public void onFlashMode() {
        // Cycles off, on, auto, torch and back to off: from index 3, adding 1 gives 4, and 4 % 4
        // returns 0.
        mFlashMode++;
        mFlashMode %= mFlashModes.length;
        ivFlash.setImageResource(mFlashModeIcons[mFlashMode]);
        ((SingleCameraModule) mCameraModule).setFlashMode(mFlashModes[mFlashMode]);
    }

    @OnClick(R.id.iv_switch)
    public void onSwitch() {
        // switchCamera reports failure as false, and the only response is a message.
        if (!((SingleCameraModule) mCameraModule).switchCamera()) {
            showMessage("切换镜头出错");
        }
    }

    /**
     * Clears the selection and hides its row, refetches recommendations as a removal, and
     * refreshes the all-tags pages.
     */
    private void onTagReset() {
        mSelectTagList.clear();
        mSelectPhotoTagAdapter.notifyDataSetChanged();
        rvSelectTags.setVisibility(ArrayUtils.isEmpty(mSelectTagList) ? View.GONE : View.VISIBLE);
        fetchRecommendTags(false);
        Utils.refreshAllTagView(vpAllTags);
    }

    @OnClick(R.id.bt_back)
    public void onBack() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 14118 returns a selected-tag list. It replaces the current selection only if it differs,
        // and then the Realm tag list is reloaded.
        if (requestCode == 14118) {
            if(resultCode == RESULT_OK && data != null) {
                List<TagEntity> selectTagList = (List<TagEntity>)
                        data.getSerializableExtra("selectTagList");
                if(selectTagList != null && !selectTagList.equals(mSelectTagList)) {
                    mSelectTagList.clear();
                    mSelectTagList.addAll(selectTagList);
                    rvSelectTags.setVisibility(ArrayUtils.isEmpty(mSelectTagList) ? View.GONE : View.VISIBLE);
                    mSelectPhotoTagAdapter.notifyDataSetChanged();
                    fetchTagList();
                }
            }
        } else if (requestCode == 14112) {
            // 14112 returns an edited file. It is added at the head of the shared list unless
            // already there, the thumbnail refreshes, and the viewer opens on it 100 ms later; a
            // file that PhotoEntity cannot parse is ignored.
            if(resultCode == RESULT_OK && data != null) {
                final String filePath = data.getStringExtra("filePath");
                Logger.d("PHOTO_EDIT filePath:" + filePath);
                PhotoEntity photoEntity = PhotoEntity.parse(new File(filePath));
                if (photoEntity == null) {
                    return;
                }
                synchronized (Utils.mAllPhotoLock) {
                    if (!Utils.mAllPhotoList.contains(photoEntity)) {
                        Utils.mAllPhotoList.add(0, photoEntity);
                    }
                }
                updateThumbnail();
                com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(
                        ()-> mPhotoViewer.show(Utils.mAllPhotoList, 0, mThumbnail)
                , 100);
            }
        } else if (requestCode == 14119) {
            // 14119 results are passed to the viewer.
            mPhotoViewer.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first goes to the viewer if it handles it, then clears any selected tags, and
        // leaves the screen only when neither applies.
        if (mPhotoViewer.onBackPressed()) {
            return;
        }
        if(!ArrayUtils.isEmpty(mSelectTagList)) {
            onTagReset();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean isFullScreen() {
        // A window counts as full screen when its height is below 1.8 × width: 1080×1920 gives
        // 1920 < 1944, true, while 1080×2340 gives false. When true, updateUiSize counts no status
        // bar and initWindow removes the top paddings.
        return ScreenUtils.getWindowHeight() < ScreenUtils.getWindowWidth() * 1.8f;
    }

    private void initWindow() {
        Window window = getWindow();
        // The screen stays on while the camera is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFullScreen()) {
            rlTitle.setPadding(0, 0, 0, 0);
            rlTopContainer.setPadding(0, 0, 0, 0);
        }
    }
}
