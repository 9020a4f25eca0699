/*
 * Runs a camera screen that previews through a CameraView driven by a photo or video module,
 * chosen by a two-item indicator or by swipes, and saves captures to a folder. In library mode it
 * also lets the user pick tags, a lock flag and an auto-delete delay, which initFileProps writes
 * onto each saved file's Realm asset; photo-set mode sends captures to a timestamped subfolder. In
 * capture mode, when a directory is passed in, it saves there and returns the file path after the
 * first completed shot. The module is first created in onResume after permissions are granted, so
 * the handlers that cast mCameraModule to SingleCameraModule depend on that step having run. The
 * three tag lists are shared by reference with their adapters, and every change to them must be
 * followed by a notify call.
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
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.imnjh.imagepicker.SImagePicker;
import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.model.entity.ShortcutEntity;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.camera.component.IndicatorView;
import com.ixretia.tagphoto.mvp.view.camera.component.ShutterButton;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoOptionAdapter;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagAdapter;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagLightAdapter;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;
import com.ixretia.tagphoto.mvp.view.tag.activity.PhotoTagActivity;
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
import com.cyletec.camera2.widget.FocusView;
import com.cyletec.camera2.widget.GestureTouchListener;
import com.cyletec.camera2.widget.VideoTimer;
import com.cyletec.imageviewer.PhotoLoader;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.xuqiqiang.uikit.requester.KeyguardRequester;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.StatusBarUtils;
import com.xuqiqiang.uikit.utils.ViewUtils;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;
import com.xuqiqiang.uikit.view.listener.OnItemClickListener;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Launched through the start helpers with the "dirPath" and "isPhotoOnly" extras; initData also
 * reads an int "shortcutId" extra that the start helpers never set.
 */
@Deprecated
public class CameraActivity extends BaseActivity<IPresenter> {

    /**
     * Tab labels in indicator order; the indicator listener maps position 0 to PhotoModule and
     * position 1 to VideoModule, so reordering this array changes which module each tab builds.
     */
    private static final String[] mModules = new String[]{"拍照", "视频"};

    /**
     * Parallel to mFlashModeIcons: index i names the mode whose icon is at index i. onFlashMode
     * steps through them in this order and wraps, so off, on, auto, torch, then off again.
     */
    private static final String[] mFlashModes = new String[]{"off", "on", "auto", "torch"};
    private static final int[] mFlashModeIcons = new int[]{R.mipmap.camera_flash_off, R.mipmap.camera_flash_on,
            R.mipmap.camera_flash_auto, R.mipmap.camera_flash_torch};
    @BindView(R.id.rl_top_container)
    View rlTopContainer;
    @BindView(R.id.rl_title)
    View rlTitle;
    @BindView(R.id.camera_view)
    CameraView mCameraView;
    @BindView(R.id.camera_control)
    View mCameraControl;
    @BindView(R.id.mask_shutter)
    View mMaskShutter;
    @BindView(R.id.bottom_container)
    ViewGroup mBottomContainer;
    @BindView(R.id.ll_top_options)
    View llTopOptions;
    @BindView(R.id.rv_delete_time)
    RecyclerView rvDeleteTime;
    @BindView(R.id.iv_flash)
    ImageView ivFlash;
    @BindView(R.id.tv_delete_day)
    TextView tvDeleteDay;
    @BindView(R.id.indicator_view)
    IndicatorView mIndicatorView;
    @BindView(R.id.zoom_view)
    TextView mZoomView;
    @BindView(R.id.photo_viewer)
    PhotoViewer mPhotoViewer;
    @BindView(R.id.ll_tags)
    View llTags;
    @BindView(R.id.rv_tags)
    RecyclerView rvTags;
    @BindView(R.id.rv_select_tags)
    RecyclerView rvSelectTags;
    @BindView(R.id.rv_recommend_tags)
    RecyclerView rvRecommendTags;
    @BindView(R.id.bt_shutter)
    ShutterButton mShutter;
    @BindView(R.id.bt_thumb)
    View btThumb;
    @BindView(R.id.iv_thumb)
    ImageView mThumbnail;
    @BindView(R.id.bt_photo_set)
    View btPhotoSet;
    @BindView(R.id.iv_photo_set)
    ImageView ivPhotoSet;
    @BindView(R.id.rl_set_thumb)
    View rlSetThumb;
    @BindView(R.id.tv_set_count)
    TextView tvSetCount;
    @BindView(R.id.iv_set_1)
    ImageView ivSet1;
    @BindView(R.id.iv_set_2)
    ImageView ivSet2;
    @BindView(R.id.iv_set_thumb)
    ImageView ivSetThumb;
    @BindView(R.id.video_timer)
    VideoTimer mVideoTimer;
    @BindView(R.id.bt_lock)
    View btLock;
    @BindView(R.id.iv_lock)
    ImageView ivLock;
    @BindView(R.id.bt_auto_delete)
    View btAutoDelete;
    @BindView(R.id.iv_auto_delete)
    ImageView ivAutoDelete;
    @BindView(R.id.bt_tag_reset)
    View btTagReset;
    /**
     * Starts equal to the shutter threshold, and onShutter refuses when the value is at or below
     * that threshold, so shooting stays blocked until onResume's granted callback stores
     * Storage.getAvailableSpace().
     */
    private long mStorageSpace = 50000000L;
    /**
     * Set on any shutter press that passes the space check, before the capture finishes; finish()
     * uses it to decide whether to return RESULT_OK.
     */
    private boolean hasPhoto;
    /**
     * Created on the first shutter callback and reused for every later capture flash over
     * mMaskShutter.
     */
    CaptureAnimation mCaptureAnimation;

    /**
     * Null until onResume's permission grant creates a PhotoModule; the indicator listener later
     * replaces it with a fresh PhotoModule or VideoModule on each tab change.
     */
    private CameraModule mCameraModule;
    private JobExecutor mJobExecutor;
    private ShortcutEntity mShortcutEntity;
    /**
     * True when a non-empty dirPath was passed: files go to that directory, the tag, thumbnail and
     * set controls are hidden, and onComplete finishes the activity after the first capture.
     */
    boolean isCapture;
    private boolean isPhotoOnly;
    /**
     * Latest file for the thumbnail button, set by updateThumbnail and by each completed capture;
     * finish() returns its path, and onThumb does nothing while it is null.
     */
    File mThumbFile;
    private String mDirPath;

    private QRCodeDetector mQRCodeDetector;
    private Properties mProperties;
    /**
     * Normalized zoom that the pinch handler clamps to the range 0 to 1; it is shared with the QR
     * detector's zoom listener and reset to 0 on every granted resume.
     */
    private float mCameraZoom;

    /**
     * Index into mFlashModes and mFlashModeIcons.
     */
    private int mFlashMode;

    /**
     * Photo-set state: the flag is toggled by onPhotoSet, the name replaces the file name as the
     * Realm asset's display key, and the count of shots in the current set is reset to 0 on every
     * toggle.
     */
    boolean isPhotoSet;
    String mPhotoSetName;
    int mPhotoSetCount;

    private boolean isAddLock;
    /**
     * Auto-delete delay in days; 0 means off, and initFileProps applies a delete date only when it
     * is above 0.
     */
    private int mDeleteDay;

    /**
     * These lists are handed to adapters by reference, so they are changed in place with clear,
     * add and addAll and are never reassigned, or the adapters would keep showing stale lists.
     */
    private List<TagEntity> mAllTagList = new ArrayList<>();
    private List<TagEntity> mSelectTagList = new ArrayList<>();
    private List<TagEntity> mRecommendTagList = new ArrayList<>();
    private PhotoTagLightAdapter mSelectPhotoTagAdapter;
    private PhotoTagAdapter mRecommendTagsAdapter;
    private PhotoTagAdapter mAllPhotoTagAdapter;

    /**
     * A null or empty dirPath selects library mode; the caller gets the result in onActivityResult
     * under requestCode, carrying a "filePath" extra when a photo was taken.
     */
    public static void start(Activity activity, String dirPath, boolean isPhotoOnly, int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("dirPath", dirPath);
        intent.putExtra("isPhotoOnly", isPhotoOnly);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Library mode with both tabs enabled.
     */
    public static void start(Activity activity, int requestCode) {
        start(activity, null, false, requestCode);
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_camera;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // initWindow runs first because it resets the paddings of bound title views before
        // anything else lays them out.
        initWindow();
        Intent intent = getIntent();
        mDirPath = intent.getStringExtra("dirPath");
        isPhotoOnly = intent.getBooleanExtra("isPhotoOnly", false);
        isCapture = !TextUtils.isEmpty(mDirPath);
        // A missing extra gives -1, and only ids above 0 load a cached shortcut; if the cached
        // JSON is missing or fails to parse, mShortcutEntity stays null and the shortcut presets
        // are skipped.
        int shortcutId = intent.getIntExtra("shortcutId", -1);
        Logger.d("shortcutId:" + shortcutId);
        if (shortcutId > 0) {
            String json = Cache.readString("shortcut_" + shortcutId, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    this.mShortcutEntity = new Gson().fromJson(json, ShortcutEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // One Properties object is given to every module this screen builds; onPhotoSet later
        // changes its savePath to switch between the set folder and the plain camera folder.
        mProperties = new Properties()
                .debug(true)
                .cameraDevice(false)
                .needThumbnail(true)
                .savePath(isCapture ? mDirPath : Cache.createRealFilePath("/camera"));

        // The detector reads and writes mCameraZoom through the zoom listener and pushes each
        // change to the current module. On a non-empty scan it pauses detection, shows the text in
        // a dialog, and restarts detection on the current module when the dialog closes.
        mQRCodeDetector = new QRCodeDetector(this)
                .isShowLocationPoint(true)
                .setZoomListener(new ZXingView.ZoomListener() {
                    @Override
                    public float getCameraZoom() {
                        return mCameraZoom;
                    }

                    @Override
                    public void setCameraZoom(float cameraZoom) {
                        CameraActivity.this.mCameraZoom = cameraZoom;
                        ((SingleCameraModule) mCameraModule).setCameraZoom(mCameraZoom);
                    }
                })
                .setQRCodeListener(new ZXingView.QRCodeListener() {
                    @Override
                    public void onScanQRCodeSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            mQRCodeDetector.pauseSpot();
                            BaseDialog.show(CameraActivity.this, "二维码", result)
                                    .setOnDismissListener(dialog -> mQRCodeDetector.startSpot((SingleCameraModule) mCameraModule));
                        }
                    }

                    @Override
                    public void onCameraAmbientBrightnessChanged(boolean isDark) {
                        Logger.d("onCameraAmbientBrightnessChanged:" + isDark);
                    }
                });
        mCameraView.addDelegate(new CameraDelegate() {
            private Runnable runnableHide;

            // Enables or disables every capture-related touch target at once, so the shutter,
            // thumbnail, set button, indicator and preview never disagree.
            @Override
            public void setUIClickable(boolean isClickable) {
                mShutter.setClickable(isClickable);
                btThumb.setClickable(isClickable);
                btPhotoSet.setClickable(isClickable);
                mIndicatorView.setClickable(isClickable);
                mIndicatorView.setTouchable(isClickable);
                mCameraView.setClickable(isClickable);
            }

            // Places the preview with bottom gravity and a bottom margin, choosing between two
            // branches: the whole 16:9 stack fits on screen, or it does not. The bottom container
            // gets a matching margin in each branch.
            @Override
            public boolean updateUiSize(int width, int height) {
                int controlH = (int) DisplayUtils.dip2px(CameraActivity.this, 50);
                int statusHeight = StatusBarUtils.getStatusBarHeight(CameraActivity.this);
                int navigationHeight = ScreenUtils.getNavigationBarHeightIfRoom(CameraActivity.this);

                // For a 1080 px wide preview, height4x3 is 1440 and height16x9 is 1920
                // plus the navigation bar height. Only the photo module's row fitting uses the 4:3
                // height.
                int height4x3 = (int) (width * 4 / 3.f);
                int height16x9 = (int) (width * 16 / 9.f) + navigationHeight;
                // Example at density 3 with no navigation bar and a 72 px status bar: 1920 + 150 +
                // 72 = 2142, so a 2340 px screen takes the first branch with an offset of 198.
                int allHeight = height16x9 + controlH + statusHeight;
                int indexViewHeight = mIndicatorView.getHeight();

                if (allHeight <= ScreenUtils.getHeight()) {
                    int offset = ScreenUtils.getHeight() - allHeight;
                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height);
                    layout.gravity = Gravity.BOTTOM;
                    // When the spare height is smaller than the indicator, the indicator height is
                    // treated as 0 so that neither margin subtracts space the screen does not
                    // have.
                    if (ScreenUtils.getHeight() - allHeight < indexViewHeight) {
                        indexViewHeight = 0;
                    }
                    if (mCameraModule instanceof PhotoModule) {
                        int cameraOffset = offset + mCameraControl.getHeight() - indexViewHeight;
                        int count = 0;
                        // find how many tag rows still fit between the preview and the screen bottom
                        while (cameraOffset + height4x3 + controlH + statusHeight + navigationHeight
                                + DisplayUtils.dip2px(CameraActivity.this, 5)
                                + DisplayUtils.dip2px(CameraActivity.this, 38) * count
                                < ScreenUtils.getHeight()) {
                            count++;
                        }
                        // The loop stops at the first count that no longer fits, so count - 1 rows
                        // fit. Example: with a cameraOffset of 228 and density 3, the base sum is
                        // 1905; adding 114 px per row stays under 2340 for counts 0 to 3, so count
                        // ends at 4, 3 rows fit, and the offset becomes 228 + 15 + 342 = 585.
                        if (count - 1 > 0) {
                            cameraOffset = cameraOffset + (int) (DisplayUtils.dip2px(CameraActivity.this, 5)
                                    + DisplayUtils.dip2px(CameraActivity.this, 38) * (count - 1));
                        }

                        layout.setMargins(0, 0, 0, cameraOffset);
                    } else {
                        layout.setMargins(0, 0, 0, offset);
                    }
                    // The zoom label and the set-thumb overlay take the same LayoutParams object,
                    // so they cover exactly the preview rectangle; the set animation later starts
                    // from that rectangle.
                    mCameraView.setLayoutParams(layout);
                    mZoomView.setLayoutParams(layout);
                    ivSetThumb.setLayoutParams(layout);
                    FrameLayout.LayoutParams bottomContainerParams = (FrameLayout.LayoutParams) mBottomContainer.getLayoutParams();
                    // The bottom controls sit the same offset up, less the indicator height when
                    // the indicator fits.
                    bottomContainerParams.setMargins(0, 0, 0, offset - indexViewHeight);
                    mBottomContainer.setLayoutParams(bottomContainerParams);
                } else {
                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height);
                    layout.gravity = Gravity.BOTTOM;
                    // Example: a 2160 px screen with a 1920 px 16:9 height leaves 240; with a 72
                    // px status bar that becomes 168. The status bar is subtracted only when the
                    // offset is at least that large, so the subtraction itself never makes the
                    // offset negative.
                    int offset = ScreenUtils.getHeight() - height16x9;
                    if (offset >= statusHeight) {
                        offset = offset - statusHeight;
                    }
                    if (mCameraModule instanceof PhotoModule) {
                        // In photo mode the preview also clears the camera control strip.
                        layout.setMargins(0, 0, 0, offset + mCameraControl.getHeight());
                    } else {
                        layout.setMargins(0, 0, 0, offset);
                    }
                    mCameraView.setLayoutParams(layout);
                    mZoomView.setLayoutParams(layout);
                    ivSetThumb.setLayoutParams(layout);
                    FrameLayout.LayoutParams bottomContainerParams = (FrameLayout.LayoutParams) mBottomContainer.getLayoutParams();
                    bottomContainerParams.setMargins(0, 0, 0, offset);
                    mBottomContainer.setLayoutParams(bottomContainerParams);
                }
                return true;
            }

            @Override
            public void onZoomChanged(float zoom, float maxZoom) {
                Logger.d("onZoomChanged:" + zoom + "," + maxZoom);
                // Locale.US keeps the decimal point a dot, as in "x1.5". Each change cancels the
                // pending hide and schedules a new one, so the label stays visible while zooming
                // and hides 500 ms after the last change.
                if (mZoomView.getVisibility() != View.VISIBLE) {
                    mZoomView.setVisibility(View.VISIBLE);
                }
                mZoomView.setText(String.format(Locale.US, "x%.1f", zoom));
                if (runnableHide != null) {
                    mZoomView.removeCallbacks(runnableHide);
                }
                runnableHide = () -> mZoomView.setVisibility(View.INVISIBLE);
                mZoomView.postDelayed(runnableHide, 500);
            }
        });
        // A tap focuses at the touch point, a pinch changes the normalized zoom, and swipes switch
        // tabs; swipes do nothing in photo-only mode.
        mCameraView.setOnTouchListener(new GestureTouchListener(this, new GestureTouchListener.GestureListener() {
            @Override
            public void onClick(float x, float y) {
                ((SingleCameraModule) mCameraModule).onTouchToFocus(x, y);
            }

            @Override
            public void onScale(float scaleDelta) {
                // Example: a zoom of 0.9 plus a delta of 0.3 gives 1.2, which is clamped to 1; a
                // result below 0 is clamped to 0.
                CameraActivity.this.mCameraZoom += scaleDelta;
                if (CameraActivity.this.mCameraZoom > 1) {
                    CameraActivity.this.mCameraZoom = 1f;
                }
                if (CameraActivity.this.mCameraZoom < 0) {
                    CameraActivity.this.mCameraZoom = 0f;
                }
                ((SingleCameraModule) mCameraModule).setCameraZoom(CameraActivity.this.mCameraZoom);
            }

            @Override
            public void onSwipe(float swipePercent) {
            }

            @Override
            public void onSwipeLeft() {
                if (!isPhotoOnly)
                    mIndicatorView.select(1);
            }

            @Override
            public void onSwipeRight() {
                if (!isPhotoOnly)
                    mIndicatorView.select(0);
            }

            @Override
            public void onCancel() {
            }
        }));
        // The focus, cover and timer views are given to the CameraView once, here, and are kept
        // across module changes.
        mCameraView.setFocusView(new FocusView(this));
        mCameraView.setCoverView(new CoverBlurView(this), true);
        mCameraView.setVideoTimer(mVideoTimer);

        for (String module : mModules) {
            mIndicatorView.addItem(module);
        }
        // This only sets the initial tab; no module exists until onResume creates the PhotoModule.
        mIndicatorView.select(0);
        // Each tab change builds a new module instance, sets the shutter mode, restarts QR
        // detection on it, and binds it to the view. The video tab first asks for RECORD_AUDIO,
        // and a denial snaps the indicator back to the photo tab.
        mIndicatorView.setIndicatorListener(position -> {
            Logger.d("onPositionChanged:" + position);
            if (position == 0) {
                mCameraModule = new PhotoModule(mProperties);
                mShutter.setMode("photo_mode");
                mQRCodeDetector.startSpot((SingleCameraModule) mCameraModule);
                mCameraView.setCameraModule(mCameraModule);
            } else if (position == 1) {
                RxPermissionUtils.requestPermissions(this, "「录音」",
                        granted -> {
                            if (granted) {
                                mCameraModule = new VideoModule(mProperties);
                                mShutter.setMode("video_mode");
                                mQRCodeDetector.startSpot((SingleCameraModule) mCameraModule);
                                mCameraView.setCameraModule(mCameraModule);
                            } else {
                                mIndicatorView.select(0);
                            }
                        }, Manifest.permission.RECORD_AUDIO);

            }
        });

        // Runs the background part of updateThumbnail; destroyed in onDestroy.
        mJobExecutor = new JobExecutor();

        // Capture mode hides the library-only controls; lock and auto-delete use INVISIBLE instead
        // of GONE, so they still hold their place in the layout.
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
            mIndicatorView.setVisibility(View.INVISIBLE);
        }
        // initTag has already copied the shortcut's tags, so initShortcutEntity only applies the
        // lock and delete presets.
        initPhoto();
        initShortcutEntity();
    }

    private void initShortcutEntity() {
        if (mShortcutEntity != null) {
            // The preset lock is applied only when KeyguardRequester.checkKeyguardSecureForKeyword
            // passes; otherwise files are saved without the private flag.
            if (mShortcutEntity.isLock() && KeyguardRequester.checkKeyguardSecureForKeyword(this)) {
                isAddLock = true;
                ivLock.setImageResource(R.mipmap.camera_lock_on);
            }
            // The delay is copied even when it is 0, and showDeleteDay then hides the label.
            mDeleteDay = mShortcutEntity.getDeleteDay();
            showDeleteDay();
        }
    }

    private void initPhoto() {
        // The viewer uses mThumbnail as its target view for every position.
        mPhotoViewer.setOnItemChangedListener(new com.cyletec.imageviewer.PhotoViewer.OnItemChangedListener() {
            @Override
            public View onItemChanged(int position) {
                return mThumbnail;
            }

            @Override
            public void onItemDeleted(int position) {
                // The shared photo list is changed under Utils.mAllPhotoLock. New photos are
                // inserted at index 0, so deleting that item refreshes the thumbnail.
                synchronized (Utils.mAllPhotoLock) {
                    Utils.mAllPhotoList.remove(position);
                }
                if (position == 0) {
                    updateThumbnail();
                }
                if (ArrayUtils.isEmpty(Utils.mAllPhotoList)) {
                    mPhotoViewer.hide();
                } else {
                    // The viewer reopens after 100 ms at the same index, clamped to the new last
                    // index. Example: with 3 photos, deleting index 2 leaves 2, so the viewer
                    // reopens at 1.
                    com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> {
                        int pos = position;
                        if (position >= Utils.mAllPhotoList.size()) {
                            pos = Utils.mAllPhotoList.size() - 1;
                        }
                        mPhotoViewer.show(Utils.mAllPhotoList, pos, mThumbnail);
                    }, 100);
                }
            }
        });
    }

    private void initTag() {
        // Tags from the shortcut start out selected.
        if (mShortcutEntity != null) {
            mSelectTagList.addAll(mShortcutEntity.getTags());
            rvSelectTags.setVisibility(ArrayUtils.isEmpty(mSelectTagList) ? View.GONE : View.VISIBLE);
        }
        rvTags.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(this, 4), 0));
        rvTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAllPhotoTagAdapter = new PhotoTagAdapter(this, mAllTagList);
        // The all-tags adapter receives the selection list so it can highlight the selected
        // entries.
        mAllPhotoTagAdapter.setSelectList(mSelectTagList);
        mAllPhotoTagAdapter.setOnItemClickListener((view, position) -> {
            onSelectTag(mAllTagList.get(position), position);
        });
        rvTags.setAdapter(mAllPhotoTagAdapter);

        rvRecommendTags.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(this, 4), 0));
        rvRecommendTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecommendTagsAdapter = new PhotoTagAdapter(this, mRecommendTagList);
        // Recommended and selected rows pass -1 because the tag's index in the all-tags list is
        // not known, which makes onSelectTag refresh that whole list.
        mRecommendTagsAdapter.setOnItemClickListener((view, position) -> {
            onSelectTag(mRecommendTagList.get(position), -1);
        });
        rvRecommendTags.setAdapter(mRecommendTagsAdapter);

        rvSelectTags.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(this, 4), 0));
        rvSelectTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSelectPhotoTagAdapter = new PhotoTagLightAdapter(this, mSelectTagList);
        mSelectPhotoTagAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TagEntity tag = mSelectTagList.get(position);
                onSelectTag(tag, -1);
            }
        });
        rvSelectTags.setAdapter(mSelectPhotoTagAdapter);

        // Tags load only after storage permission: the cache and Realm are initialized, all RMTag
        // rows are read newest first by create_date and converted inside the Realm block, and only
        // the converted list is posted to the main thread to fill the adapter's list. A denial
        // shows a message and finishes.
        RxPermissionUtils.storage(this, granted -> {
            if (granted) {
                Cache.initialize(CameraActivity.this, "/tagphoto");
                RealmUtils.initDao(CameraActivity.this, () -> RealmUtils.execute(realm -> {
                    List<TagEntity> allTagList = TagEntity.convert(realm.where(RMTag.class)
                            .findAll()
                            .sort("create_date", Sort.DESCENDING));

                    com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> {
                        mAllTagList.addAll(allTagList);
                        mAllPhotoTagAdapter.notifyDataSetChanged();
                        rvTags.setVisibility(ArrayUtils.isEmpty(mAllTagList) ? View.GONE : View.VISIBLE);
                    });
                }));
            } else {
                showMessage("未获得权限，程序无法使用");
                finish();
            }
        });
    }

    /**
     * Toggles the tag using contains and remove, so TagEntity equality decides what counts as the
     * same tag. The reset button is shown only while something is selected. The recommendation
     * fetch is told to expand only when a tag was added.
     */
    private void onSelectTag(TagEntity tag, int position) {
        boolean isSelect = mSelectTagList.contains(tag);
        if (isSelect) {
            mSelectTagList.remove(tag);
        } else {
            mSelectTagList.add(tag);
        }
        rvSelectTags.setVisibility(ArrayUtils.isEmpty(mSelectTagList) ? View.GONE : View.VISIBLE);
        btTagReset.setVisibility(ArrayUtils.isEmpty(mSelectTagList) ? View.GONE : View.VISIBLE);
        mSelectPhotoTagAdapter.notifyDataSetChanged();
        if (position < 0) {
            // A negative position means the all-tags index is unknown, so the whole list is
            // redrawn instead of a single item.
            mAllPhotoTagAdapter.notifyDataSetChanged();
        } else {
            mAllPhotoTagAdapter.notifyItemChanged(position);
        }
        fetchRecommendTags(!isSelect);
    }

    private void fetchRecommendTags(boolean isExpand) {
        // Replaces the recommendation list wholesale and hides its row when the result is empty.
        RecommendUtils.fetchTags(mSelectTagList, isExpand, tags -> {
            mRecommendTagList.clear();
            mRecommendTagList.addAll(tags);
            mRecommendTagsAdapter.notifyDataSetChanged();
            rvRecommendTags.setVisibility(ArrayUtils.isEmpty(mRecommendTagList) ? View.GONE : View.VISIBLE);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are requested on every resume. The first grant creates a PhotoModule; later
        // grants keep whatever module is already bound, including a video module. Each grant
        // resumes the view, resets zoom to 0 and rereads free space. A denial finishes the
        // activity.
        RxPermissionUtils.requestPermissions(this, "「相机、存储」", granted -> {
            if (granted) {
                if (mCameraModule == null) {
                    mCameraModule = new PhotoModule(mProperties);
                    mQRCodeDetector.startSpot((SingleCameraModule) mCameraModule);
                    mCameraView.setCameraModule(mCameraModule);

                    if (!isCapture) {
                        updateThumbnail();
                    }
                    initFlashMode();
                }
                if (mCameraView != null) {
                    mCameraView.onResume();
                }

                mCameraZoom = 0f;
                mStorageSpace = Storage.getAvailableSpace();
                Logger.d("mStorageSpace:" + mStorageSpace);
            } else {
                finish();
            }
        }, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // The photo viewer is resumed outside the permission callback, whenever it is showing.
        if (mPhotoViewer.isImageShowing()) {
            mPhotoViewer.onResume();
        }
    }

    private void initFlashMode() {
        String currentMode = ((SingleCameraModule) mCameraModule).getFlashMode();
        // A flash mode not found in mFlashModes falls back to index 0, so the "off" icon is shown.
        // This must run after mCameraModule exists, because it casts the module.
        mFlashMode = ArrayUtils.indexOf(mFlashModes, currentMode, 0);
        ivFlash.setImageResource(mFlashModeIcons[mFlashMode]);
    }

    private void updateThumbnail() {
        // The file lookup runs on the executor and the image is bound on the main thread. A null
        // result leaves the previous thumbnail and mThumbFile unchanged.
        mJobExecutor.execute(new JobExecutor.Task<File>() {
            @Override
            public File run() {
                return Utils.getCameraDisplayFile();
            }

            @Override
            public void onMainThread(File file) {
                if (file != null) {
                    mThumbFile = file;
                    SImagePicker.getPickerConfig().getImageLoader().bindImage(mThumbnail,
                            Uri.fromFile(mThumbFile));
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
        super.onDestroy();
        if (mJobExecutor != null) {
            mJobExecutor.destroy();
        }
    }

    @Override
    public void finish() {
        // Without a shot the caller receives Android's default result, RESULT_CANCELED. With a
        // shot the "filePath" extra is added only when mThumbFile is set.
        if (hasPhoto) {
            Intent intent = new Intent();
            if (mThumbFile != null) {
                intent.putExtra("filePath", mThumbFile.getPath());
            }
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @OnClick(R.id.bt_shutter)
    public void onShutter() {
        // The comparison is inclusive, so a reading exactly equal to the threshold is refused too.
        if (mStorageSpace <= 50000000L) {
            Logger.d("Not enough space or storage not ready. remaining=" + mStorageSpace);
            showMessage("存储空间不足");
            return;
        }
        // Set before the capture runs, so a capture that later fails still makes finish() report
        // RESULT_OK.
        hasPhoto = true;

        RecordListener listener = new RecordListener() {
            @Override
            public void onComplete(Uri uri, final String url, final Bitmap bitmap) {
                Logger.d("_test_v_ onComplete 1" + (mThumbnail != null) + "," + (bitmap != null));
                mThumbFile = new File(url);
                initFileProps(url, isPhotoSet ? mPhotoSetName : mThumbFile.getName());
                try {
                    if (isCapture) {
                        finish();
                    } else if (mThumbnail != null) {
                        if (bitmap != null) {
                            mThumbnail.setImageBitmap(bitmap);
                        }
                        // Set mode shows a two-image stack: the older slot takes the previous
                        // newest drawable, and the newest capture goes into the top slot; the
                        // first shot fills both slots.
                        if (isPhotoSet) {
                            Bitmap bmpHeader = bitmap;
                            if (bmpHeader == null) {
                                bmpHeader = PhotoLoader.getPlaceholder(CameraActivity.this);
                            }
                            ivSetThumb.setImageBitmap(bmpHeader);
                            ivSetThumb.setVisibility(View.VISIBLE);
                            ivSetThumb.setScaleX(1);
                            ivSetThumb.setScaleY(1);
                            ivSetThumb.setTranslationX(0);
                            ivSetThumb.setTranslationY(0);

                            rlSetThumb.setVisibility(View.VISIBLE);
                            rlSetThumb.setTranslationY(0);
                            rlSetThumb.setAlpha(1f);
                            mPhotoSetCount++;
                            tvSetCount.setText("" + mPhotoSetCount);
                            if (mPhotoSetCount == 1) {
                                ivSet1.setImageBitmap(bmpHeader);
                            } else {
                                ivSet1.setImageDrawable(ivSet2.getDrawable());
                            }
                            ivSet2.setImageBitmap(bmpHeader);

                            // Posted so that positions and sizes are read after layout. The
                            // overlay flies from the preview to the top stack image's center over
                            // 400 ms and fades to 0. translationX is measured from the screen's
                            // horizontal center, and both axes scale by the width ratio; for
                            // example, 120 / 1080 gives about 0.11.
                            ivSet2.post(() -> {
                                int[] pos = new int[2];
                                ivSet2.getLocationOnScreen(pos);
                                float centerX = pos[0] + ivSet2.getWidth() / 2.f;
                                float centerY = pos[1] + ivSet2.getHeight() / 2.f;
                                int[] thumbPos = new int[2];
                                ivSetThumb.getLocationOnScreen(thumbPos);
                                Logger.d("_test66_ " + pos[1] + "," + (ivSet2.getHeight() / 2.f)
                                        + "," + thumbPos[1] + "," + (ivSetThumb.getHeight() / 2.f));
                                PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("translationX",
                                        0f, centerX - ScreenUtils.getWidth() / 2.f);
                                PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("translationY",
                                        0, centerY - (thumbPos[1] + ivSetThumb.getHeight() / 2.f));
                                PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat("scaleX",
                                        1f, ivSet2.getWidth() / (float) ivSetThumb.getWidth());
                                PropertyValuesHolder p4 = PropertyValuesHolder.ofFloat("scaleY",
                                        1f, ivSet2.getWidth() / (float) ivSetThumb.getWidth());
                                PropertyValuesHolder p5 = PropertyValuesHolder.ofFloat("alpha",
                                        1f, 0.9f, 0.8f, 0.8f, 0.7f, 0.7f, 0.4f, 0.2f, 0.0f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(ivSetThumb,
                                        p1, p2, p3, p4, p5);
                                animator.setDuration(400);
                                animator.start();
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        ivSetThumb.setVisibility(View.INVISIBLE);
                                    }
                                });
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handleFrontVideo(uri, url);
                }
            }

            @Override
            public void onError(String reason) {
                // Capture errors are shown only as a long toast; nothing in this screen's state
                // changes.
                Toast.makeText(CameraActivity.this, reason, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onShutter() {
                Logger.d("onShutter");
                if (mCaptureAnimation == null) {
                    // Created on the first shutter callback and reused for later ones.
                    mCaptureAnimation = new CaptureAnimation(mMaskShutter);
                }
                mCaptureAnimation.start();
            }

            // While recording, the title, tags, thumbnail, set button and indicator are hidden, so
            // neither tab nor tags can change during a recording.
            @Override
            public void onVideoStart() {
                mShutter.setMode("video_record_mode");
                rlTitle.setVisibility(View.GONE);
                llTags.setVisibility(View.GONE);
                btThumb.setVisibility(View.GONE);
                btPhotoSet.setVisibility(View.GONE);
                mIndicatorView.setVisibility(View.GONE);
            }

            @Override
            public void onVideoStop() {
                mShutter.setMode("video_mode");
                rlTitle.setVisibility(View.VISIBLE);
                // Capture mode keeps its tag row, thumbnail and set button hidden.
                llTags.setVisibility(isCapture ? View.GONE : View.VISIBLE);
                btThumb.setVisibility(isCapture ? View.GONE : View.VISIBLE);
                btPhotoSet.setVisibility(isCapture ? View.GONE : View.VISIBLE);
                mIndicatorView.setVisibility(View.VISIBLE);
            }
        };

        if (mCameraModule instanceof PhotoModule) {
            PhotoModule photoModule = (PhotoModule) mCameraModule;
            photoModule.takePicture(listener);
        } else if (mCameraModule instanceof VideoModule) {
            VideoModule videoModule = (VideoModule) mCameraModule;
            videoModule.handleVideoRecording(listener);
        }
    }

    /**
     * Runs only for a VideoModule on the front camera. EpEditor writes a processed copy to
     * inputPath plus "-handle.mp4", with the rotation call set on the EpVideo.
     */
    final void handleFrontVideo(Uri uri, String inputPath) {
        if ((mCameraModule instanceof VideoModule)) {
            VideoModule videoModule = (VideoModule) mCameraModule;
            if (videoModule.isFrontCamera()) {
                EpVideo epVideo = new EpVideo(inputPath);
                epVideo.rotation(0, true);
                String outputPath = inputPath + "-handle.mp4";
                EpEditor.exec(epVideo, new EpEditor.OutputOption(outputPath), new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        Logger.i("EpEditor onSuccess");
                        File originFile = new File(inputPath);
                        // The new file is renamed over the original, which replaces it in one
                        // step, so inputPath never lacks a file. If the rename fails, the original
                        // stays and the handled copy is left beside it.
                        if (new File(outputPath).renameTo(originFile)) {
                            // Evicting the Fresco cache entry for the recording's Uri makes later
                            // loads show the replaced file.
                            FrescoImageLoader.evictFromCache(uri);
                            if (inputPath.equalsIgnoreCase(mThumbFile.getPath())) {
                                mThumbFile = new File(inputPath);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        Logger.i("EpEditor onError");
                        // A failed pass removes any partial output, leaving the original recording
                        // untouched.
                        new File(outputPath).delete();
                    }

                    @Override
                    public void onProgress(float progress) {//这里获取处理进度
                        Logger.i("EpEditor onProgress " + progress);
                    }
                });
            }
        }
    }

    final void initFileProps(final String path, final String fileDisplay) {
        // Realm is opened only when the file needs a lock, a delete date or tags.
        if (isAddLock || mDeleteDay > 0 || !ArrayUtils.isEmpty(mSelectTagList)) {
            RealmUtils.getOrCreateRMAsset(fileDisplay, (realm, rmAsset) -> {
                if (isAddLock) {
                    rmAsset.setIs_private(true);
                }
                if (mDeleteDay > 0) {
                    // The delay is converted to milliseconds; 7 days gives 7 * 86400 * 1000 =
                    // 604,800,000 ms after now.
                    rmAsset.setDelete_date(System.currentTimeMillis() + mDeleteDay * 24 * 60 * 60 * 1000L);
                }
                if (!ArrayUtils.isEmpty(mSelectTagList)) {
                    // Builds an OR of name matches, one per selected tag. Selected names with no
                    // RMTag row are simply absent from the results.
                    RealmQuery<RMTag> query = realm.where(RMTag.class)
                            .equalTo("name", mSelectTagList.get(0).getName());
                    for (int i = 1; i < mSelectTagList.size(); i++) {
                        query = query.or().equalTo("name", mSelectTagList.get(i).getName());
                    }
                    RealmResults<RMTag> list = query.findAll();
                    long now = System.currentTimeMillis();
                    for (RMTag tag : list) {
                        // Each matched tag's use count goes up by one and its last-use time
                        // becomes the same timestamp.
                        tag.setMarking_use_count(tag.getMarking_use_count() + 1);
                        tag.setLast_marking_use_date(now);
                    }
                    // The asset's tags are replaced, not merged, so tags from an earlier write are
                    // dropped.
                    rmAsset.getTags().clear();
                    rmAsset.getTags().addAll(list);
                    Utils.sendEvent(6, path);
                }
            });
        }
    }

    @OnClick(R.id.bt_thumb)
    public void onThumb() {
        // Nothing opens until a thumbnail file is known; the viewer then starts at index 0.
        if (mThumbFile == null) {
            return;
        }
        mPhotoViewer.show(Utils.mAllPhotoList, 0, mThumbnail);
    }

    @OnClick(R.id.bt_photo_set)
    public void onPhotoSet() {
        // Toggling on sends captures to a SET_ folder named with a yyyyMMdd_HHmmss stamp
        // (Locale.US digits) under the camera folder, and reuses that name as the Realm key.
        // Toggling off restores the plain folder.
        isPhotoSet = !isPhotoSet;
        ivPhotoSet.setImageResource(isPhotoSet ? R.mipmap.camera_photo_set_on : R.mipmap.camera_photo_set);
        if (isPhotoSet) {
            String fileDisplay = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            mProperties.savePath(Cache.getRealFilePath("/camera") + "/SET_" + fileDisplay);
            mPhotoSetName = "SET_" + fileDisplay;
        } else {
            mProperties.savePath(Cache.getRealFilePath("/camera"));
            // The stack slides down 70% of the screen height and fades out over 500 ms, and only
            // if the set has shots; it is then GONE.
            if (mPhotoSetCount > 0) {
                PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("translationY",
                        0f, ScreenUtils.getHeight() * 0.7f);
                PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(rlSetThumb,
                        p1, p2);
                animator.setDuration(500);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        rlSetThumb.setVisibility(View.GONE);
                    }
                });
            }
        }
        // Reset in both directions, so each new set counts from zero.
        mPhotoSetCount = 0;
    }

    @OnClick(R.id.bt_lock)
    public void onLock() {
        // Without a secure keyguard the tap does nothing and the lock stays off.
        if (KeyguardRequester.checkKeyguardSecureForKeyword(this)) {
            isAddLock = !isAddLock;
            ivLock.setImageResource(isAddLock ? R.mipmap.camera_lock_on : R.mipmap.camera_lock);
        }
    }

    @OnClick(R.id.bt_auto_delete)
    public void onAutoDelete() {
        // The option list is built once; the view tag "hasInit" marks it as built. Labels come
        // from Constants.DELETE_DAY, with 0 shown as the off label and other values as the number
        // plus the day suffix. The current delay is preselected, and an unknown value falls back
        // to index 0.
        if (rvDeleteTime.getTag() == null) {
            rvDeleteTime.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            List<PhotoEditItem> list = ArrayUtils.convert(Constants.DELETE_DAY,
                    integer -> new PhotoEditItem(integer == 0 ? "关闭" : String.valueOf(integer) + "天"));
            int index = ArrayUtils.indexOf(Constants.DELETE_DAY, mDeleteDay, 0);
            list.get(index).setOn(true);
            PhotoOptionAdapter adapter = new PhotoOptionAdapter(this, list);
            adapter.setOnItemClickListener((view, position) -> {
                // The 200 ms low-priority delay lets the press feedback show first. Dropping the
                // last character turns "7天" into 7; the off label fails to parse and is caught,
                // leaving 0, which turns auto-delete off.
                com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayedTaskLowPriority(() -> {
                    for (PhotoEditItem item : list) {
                        item.setOn(false);
                    }
                    list.get(position).setOn(true);
                    adapter.notifyDataSetChanged();
                    int tempDeleteDay = 0;
                    try {
                        String text = list.get(position).getText();
                        tempDeleteDay = Integer.parseInt(text.substring(0, text.length() - 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.d("delete_day:" + tempDeleteDay);
                    mDeleteDay = tempDeleteDay;
                    rvDeleteTime.setVisibility(View.GONE);
                    llTopOptions.setVisibility(View.VISIBLE);
                    showDeleteDay();
                }, 200);
            });
            rvDeleteTime.setAdapter(adapter);
            rvDeleteTime.setTag("hasInit");
        }
        // The options bar is hidden while the day picker replaces it; the picked value restores
        // the bar.
        llTopOptions.setVisibility(View.GONE);
        tvDeleteDay.setVisibility(View.GONE);
        rvDeleteTime.setVisibility(View.VISIBLE);
    }

    private void showDeleteDay() {
        ivAutoDelete.setImageResource(mDeleteDay > 0 ? R.mipmap.photo_auto_delete_on
                : R.mipmap.photo_delete);
        tvDeleteDay.setVisibility(mDeleteDay > 0 ? View.VISIBLE : View.GONE);
        tvDeleteDay.setText("" + mDeleteDay + "天");
        // The margin is set only while the label is not yet laid out (left <= 0). Example: on a
        // 1080 px screen at density 3 it becomes 540 + 42 = 582.
        if (mDeleteDay > 0 && tvDeleteDay.getLeft() <= 0) {
            ViewUtils.setMarginStart(tvDeleteDay, (int) (ScreenUtils.getWidth() / 2.f
                    + DisplayUtils.dip2px(this, 14)));
        }
    }

    @OnClick(R.id.iv_flash)
    public void onFlashMode() {
        // Example: index 3 (torch) becomes (3 + 1) % 4 = 0 (off). The icon and the module's mode
        // change together.
        mFlashMode = (mFlashMode + 1) % mFlashModes.length;
        ivFlash.setImageResource(mFlashModeIcons[mFlashMode]);
        ((SingleCameraModule) mCameraModule).setFlashMode(mFlashModes[mFlashMode]);
    }

    @OnClick(R.id.btn_switch)
    public void onSwitch() {
        // A false return from switchCamera shows an error message, and the current camera stays in
        // use.
        if (!((SingleCameraModule) mCameraModule).switchCamera()) {
            showMessage("切换镜头出错");
        }
    }

    @OnClick(R.id.btn_add_tag)
    public void onAddTag() {
        // The live selection list is passed; the cast holds because the field is always the
        // ArrayList it was created with. The picker's result returns under 14118.
        PhotoTagActivity.start(CameraActivity.this, (ArrayList<TagEntity>) mSelectTagList,
                "全部标签", 14118);
    }

    @OnClick(R.id.bt_tag_reset)
    public void onTagReset() {
        // Clears the selection in place, redraws both rows, hides the selected row and the reset
        // button, and refetches recommendations without expansion.
        mSelectTagList.clear();
        btTagReset.setVisibility(View.GONE);
        mSelectPhotoTagAdapter.notifyDataSetChanged();
        mAllPhotoTagAdapter.notifyDataSetChanged();
        rvSelectTags.setVisibility(ArrayUtils.isEmpty(mSelectTagList) ? View.GONE : View.VISIBLE);
        fetchRecommendTags(false);
    }

    @OnClick(R.id.back)
    public void onBack() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tag picker's list replaces the selection only when it differs from the current one.
        if (requestCode == 14118) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<TagEntity> result = (List<TagEntity>) data.getSerializableExtra("selectTagList");
                if (result != null && !result.equals(mSelectTagList)) {
                    mSelectTagList.clear();
                    mSelectTagList.addAll(result);
                    rvSelectTags.setVisibility(ArrayUtils.isEmpty(mSelectTagList) ? View.GONE : View.VISIBLE);
                    mSelectPhotoTagAdapter.notifyDataSetChanged();
                    mAllPhotoTagAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 14112) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String orgFilePath = data.getStringExtra("filePath");
                Logger.d("PHOTO_EDIT filePath:" + orgFilePath);
                // The returned path is parsed into a PhotoEntity; a null entity is ignored.
                // Otherwise it goes to the front of the shared list unless already present, the
                // thumbnail is refreshed, and the viewer reopens at index 0 after 100 ms.
                PhotoEntity photo = PhotoEntity.parse(new File(orgFilePath));
                if (photo == null) {
                    return;
                }
                synchronized (Utils.mAllPhotoLock) {
                    if (!Utils.mAllPhotoList.contains(photo)) {
                        Utils.mAllPhotoList.add(0, photo);
                    }
                }
                updateThumbnail();
                com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> {
                    mPhotoViewer.show(Utils.mAllPhotoList, 0, mThumbnail);
                }, 100);
            }
        } else if (requestCode == 14119) {
            // This result belongs to the photo viewer and is forwarded to it unchanged.
            mPhotoViewer.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The viewer consumes back presses first. With tags selected, back clears them, so leaving
        // takes a second press.
        if (mPhotoViewer.onBackPressed()) {
            return;
        }
        if (!ArrayUtils.isEmpty(mSelectTagList)) {
            onTagReset();
        } else {
            super.onBackPressed();
        }
    }

    private void initWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fullscreen is used only when height is under 1.8 times width. Example: 1080 x 1920
        // qualifies, since 1920 < 1944, while 1080 x 2340 does not. In that case the top paddings
        // are removed too.
        if (ScreenUtils.getWindowHeight() < ScreenUtils.getWindowWidth() * 1.8f) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            window.setAttributes(attributes);

            rlTitle.setPadding(0, 0, 0, 0);
            rlTopContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is reapplied each time the window regains focus, using the same 1.8
            // ratio test as initWindow.
            if (ScreenUtils.getWindowHeight() < ScreenUtils.getWindowWidth() * 1.8f) {
                ViewUtils.fullScreenImmersive(getWindow());
            }
        }
    }
}
