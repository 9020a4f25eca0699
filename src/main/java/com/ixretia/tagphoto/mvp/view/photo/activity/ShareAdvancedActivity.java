/*
 * Lets the user review the selected photos, set share options and turn them into one share link.
 * start() puts the selection in a static list, and initData maps it into mPhotoList. That one list
 * backs the grid adapter and the drag/delete touch helper, so whatever the helper does to it is
 * what publish() uploads. The lock, show-info and keep-days controls only set fields, which
 * publish() reads when it builds the share request. publish() uploads every photo and waits on a
 * latch for all results, then sends one share request with the uploaded URLs as JSON, and finally
 * opens either the link menu or a retry dialog.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.model.entity.ShareUrl;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.photo.adapter.PhotoShareAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.ShareLinkMenu;
import com.ixretia.tagphoto.mvp.view.photo.component.ShareTimeMenu;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.ixretia.tagphoto.utils.Constants;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.ShareUtils;
import com.orhanobut.logger.Logger;
import com.cyletec.librxutils.HandleObserver;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xuqiqiang.uikit.utils.ApplicationUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.IntentUtils;
import com.xuqiqiang.uikit.utils.TaskUtils;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.view.CustomProgressDialog;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;
import com.xuqiqiang.view.touch.RecyclerTouchHelper;
import com.xuqiqiang.view.touch.TouchListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ShareAdvancedActivity extends BaseActivity<IPresenter> implements TouchListener {
    /**
     * Passed in by start() and read in initData. It is static, so it lives outside the activity
     * instance; onDestroy clears it once the screen is finishing, so a recreated screen reads it
     * again.
     */
    private static List<PhotoEntity> mSelectPhotoList;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.rv_photos)
    RecyclerView rvPhotos;
    @BindView(R.id.iv_lock)
    ImageView ivLock;
    @BindView(R.id.iv_show_info)
    ImageView ivShowInfo;
    @BindView(R.id.tv_delete_time)
    TextView tvDeleteTime;
    @BindView(R.id.ll_delete)
    View llDelete;
    private List<PhotoEntity> mPhotoList;
    private RecyclerTouchHelper mRecyclerTouchHelper;
    /**
     * Toggled by the two switch buttons and sent in the share request as 1 (on) or 0 (off).
     */
    private boolean isLock;
    private boolean isShowInfo;
    private ShareTimeMenu mShareTimeMenu;
    /**
     * Counted from 1: menu position 0 gives 1, and SHARE_TIME is indexed with mKeepDay - 1, so the
     * default of 1 matches the first menu entry.
     */
    private int mKeepDay = 1;

    /**
     * The activity reads nothing from the intent, so opening it any other way leaves
     * mSelectPhotoList unset.
     */
    public static void start(Context context, List<PhotoEntity> photoList) {
        mSelectPhotoList = photoList;
        context.startActivity(new Intent(context, ShareAdvancedActivity.class));
    }

    @Override
    public int initContentView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_share_advanced;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Each entry of TYPE_SET is replaced by what getChildren() returns, and every other entry
        // passes through unchanged.
        mPhotoList = ArrayUtils.convert(mSelectPhotoList, (item) -> {
            if (item.getType() == PhotoEntity.TYPE_SET) {
                return item.getChildren();
            }
            return item;
        });

        // A four-column vertical grid with 2dp spacing on both axes.
        rvPhotos.addItemDecoration(new SpaceItemDecoration(
                (int) DisplayUtils.dip2px(this, 2),
                (int) DisplayUtils.dip2px(this, 2)));
        rvPhotos.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        rvPhotos.setAdapter(new PhotoShareAdapter(mPhotoList));
        rvPhotos.bringToFront();

        // The helper works on the same RecyclerView, with resorting on, and gets its data list and
        // its delete drop area from TouchAdapter.
        mRecyclerTouchHelper = new RecyclerTouchHelper(rvPhotos);
        mRecyclerTouchHelper.setResort(true);
        mRecyclerTouchHelper.setAdapter(new TouchAdapter());

        // The title menu button is the only trigger for publish() in this activity.
        setTitleMenuText("完成", 15, 0xFF00A169, view -> publish());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees every touch first; when it reports the event as handled, the event never
        // reaches the window's views and false is returned.
        if (mRecyclerTouchHelper.dispatchTouchEvent(this, ev)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @OnClick(R.id.bt_lock)
    public void onLock() {
        isLock = !isLock;
        ivLock.setImageResource(isLock ? R.mipmap.switch_24_on : R.mipmap.switch_24_off);
    }

    @OnClick(R.id.bt_show_info)
    public void onShowInfo() {
        isShowInfo = !isShowInfo;
        ivShowInfo.setImageResource(isShowInfo ? R.mipmap.switch_24_on : R.mipmap.switch_24_off);
    }

    @OnClick(R.id.bt_delete_time)
    public void onDeleteTime() {
        // The menu is built once and reused; its listener stores position + 1, so picking position
        // 2 sets mKeepDay to 3 and shows that entry's text.
        if (mShareTimeMenu == null) {
            mShareTimeMenu = new ShareTimeMenu(this);
            mShareTimeMenu.setListener((position, time) -> {
                mKeepDay = position + 1;
                tvDeleteTime.setText(time);
            });
        }
        // Hides the soft keyboard opened by the text input, then preselects the current choice,
        // e.g. mKeepDay 3 selects position 2.
        mKeyboardManager.hiddenKeyboard();
        mShareTimeMenu.setPosition(mKeepDay - 1);
        mShareTimeMenu.show();
    }

    /**
     * isPublishError is set by any upload that returns an empty URL and is checked once the latch
     * opens; isPublish stays true from the start of a run until its result is handled.
     */
    boolean isPublishError;
    boolean isPublish;

    final void publish() {
        // A second tap during a run only shows a message.
        if (isPublish) {
            showMessage("正在发布中");
            return;
        }
        isPublish = true;
        CustomProgressDialog.show(this, "正在生成链接…", false);

        String text = etInput.getText().toString().trim();
        // One UploadPhoto per photo in the list's current order, and the latch starts at that
        // count. With no photos it starts at zero, so await returns at once and the request goes
        // out with an empty photo list.
        List<UploadPhoto> list = ArrayUtils.convert(mPhotoList, UploadPhoto::new);
        CountDownLatch latch = new CountDownLatch(list.size());
        // These counters are reset on every run, so a retry from onPublishError starts again from
        // zero progress.
        mPublishIndex = 0;
        isPublishError = false;
        mPublishProgress = 0;
        CustomProgressDialog.setProgress(0);
        // 200 ms after the start, the dialog is set to whatever progress has been reached by then.
        Utils.mMainHandler.postDelayed(() -> CustomProgressDialog.setProgress(mPublishProgress), 200);

        RealmUtils.execute(realm -> {
            for (UploadPhoto uploadPhoto : list) {
                TaskUtils.execute(() -> com.ixretia.tagphoto.utils.Utils.uploadFile(ShareAdvancedActivity.this,
                        new File(uploadPhoto.photoEntity.getDisplayFilePath()), null)
                        .subscribe(new HandleObserver<String>() {
                            @Override
                            public void onNext(@NonNull String url) {
                                Logger.d("uploadFile:" + url);
                                if (TextUtils.isEmpty(url)) {
                                    Logger.d("onError: " + mPublishIndex + " totalSize: " + list.size());
                                    // The loop counts down from mPublishIndex to the end: with 4
                                    // photos and mPublishIndex at 1 it releases 3 counts.
                                    isPublishError = true;
                                    // Release the remaining counts so the waiting thread stops early
                                    for (int i = mPublishIndex; i < list.size(); i++) {
                                        latch.countDown();
                                    }
                                    return;
                                }
                                // The URL is stored before counting down, so the code waiting on
                                // the latch finds it filled in.
                                uploadPhoto.url = url;
                                latch.countDown();
                                Utils.mMainHandler.post(() -> {
                                    // The success count, progress and animator are only changed on
                                    // the main handler.
                                    mPublishIndex++;
                                    Logger.d("onSuccess: " + mPublishIndex + " totalSize: " + list.size());
                                    // Percent of photos uploaded, truncated: 3 of 4 gives 75.
                                    int progress = (int) ((float) mPublishIndex / list.size() * 100);
                                    if (mAnimator != null) {
                                        mAnimator.cancel();
                                    }
                                    // The previous animator is cancelled first, so only one
                                    // animation drives the dialog, moving from the last target to
                                    // the new one over 1 s.
                                    mAnimator = ValueAnimator.ofInt(mPublishProgress, progress).setDuration(1000);
                                    mAnimator.addUpdateListener(animation -> CustomProgressDialog.setProgress((Integer) animation.getAnimatedValue()));
                                    mAnimator.start();
                                    mPublishProgress = progress;
                                });
                            }
                        }));
            }
            try {
                // Continues only if every count arrived within 60 s and no upload failed; a
                // timeout or a failure goes to the else branch and the retry dialog.
                if (latch.await(60, TimeUnit.SECONDS) && !isPublishError) {
                    Logger.d("createShare");
                    // Each photo becomes its uploaded URL, its description and its tag names; Gson
                    // turns the list into the JSON string sent as photos.
                    List<MediaInfo> data = ArrayUtils.convert(list, (item) -> new MediaInfo(item.url, item.photoEntity.getDesc(),
                            ArrayUtils.convert(item.photoEntity.getTags(), TagEntity::getName)));
                    String photos = new Gson().toJson(data);
                    // The request carries the lock and show-info flags as 1/0, the keep days, the
                    // photo JSON and the trimmed text.
                    RxUtils.observable(BaseResponse.data(RxUtils.retrofit(this, MainService.class)
                            .share(new MainService.ShareRequest(isLock ? 1 : 0, isShowInfo ? 1 : 0, mKeepDay, photos, text))), this)
                            .subscribe(new HandleSubscriber<ShareUrl>() {
                                @Override
                                public void onNext(@NonNull ShareUrl shareUrl) {
                                    Logger.d("shareUrl:" + shareUrl.getUrl());
                                    // On success the animation is stopped and progress jumps to
                                    // 100. The dialog closes 500 ms later, and only then is
                                    // isPublish cleared and the link menu shown.
                                    if (mAnimator != null) {
                                        mAnimator.cancel();
                                        mAnimator = null;
                                    }
                                    CustomProgressDialog.setProgress(100);
                                    Utils.mMainHandler.postDelayed(() -> {
                                        CustomProgressDialog.close();
                                        isPublish = false;
                                        onPublishSuccess(shareUrl);
                                    }, 500);
                                }

                                @Override
                                public void onError(@NonNull Throwable t) {
                                    super.onError(t);
                                    // isPublish is cleared before the retry dialog appears, so its
                                    // retry can call publish() again.
                                    isPublish = false;
                                    Utils.mMainHandler.post(() -> {
                                        CustomProgressDialog.close();
                                        onPublishError(() -> publish());
                                    });
                                }
                            });
                } else {
                    isPublish = false;
                    Utils.mMainHandler.post(() -> {
                        CustomProgressDialog.close();
                        onPublishError(() -> publish());
                    });
                }
            } catch (InterruptedException e) {
                // An interrupted wait only prints the stack trace.
                e.printStackTrace();
            }
        });
    }

    /**
     * mAnimator drives the dialog's progress, mPublishIndex counts successful uploads, and
     * mPublishProgress holds the last target percent.
     */
    ValueAnimator mAnimator;
    int mPublishIndex;
    int mPublishProgress;

    /**
     * The menu gets the keep-time label at mKeepDay - 1, e.g. 1 day reads SHARE_TIME[0].
     */
    final void onPublishSuccess(ShareUrl shareUrl) {
        ShareLinkMenu shareLinkMenu = new ShareLinkMenu(ShareAdvancedActivity.this);
        shareLinkMenu.show(shareUrl, Constants.SHARE_TIME[mKeepDay - 1], new ShareLinkMenu.OnShareListener() {
            @Override
            public boolean onCopy() {
                IntentUtils.copyText(ShareAdvancedActivity.this, shareUrl.getShareText());
                showMessage("已复制链接到剪切板");
                return false;
            }

            @Override
            public boolean onShareSystem() {
                IntentUtils.shareText(ShareAdvancedActivity.this, shareUrl.getShareText());
                return false;
            }

            @Override
            public boolean onShare(SHARE_MEDIA share_media) {
                // QQ checks one app package and every other platform checks the other; if the app
                // is missing, a message is shown and ShareUtils.shareWeb is not called.
                if (share_media == SHARE_MEDIA.QQ) {
                    if (!ApplicationUtils.isAppInstalled(ShareAdvancedActivity.this, "com.tencent.mobileqq")) {
                        showMessage("应用未安装");
                        return false;
                    }
                } else {
                    if (!ApplicationUtils.isAppInstalled(ShareAdvancedActivity.this, "com.tencent.mm")) {
                        showMessage("应用未安装");
                        return false;
                    }
                }
                // Shares the link with the app name as title and a line naming the current user's
                // nickname, plus the user's avatar.
                ShareUtils.shareWeb(ShareAdvancedActivity.this, share_media, shareUrl.getUrl(),
                        getString(R.string.app_name), "来自" + com.ixretia.tagphoto.utils.Utils.getUserInfo().getNickname() + "分享的内容",
                        com.ixretia.tagphoto.utils.Utils.getUserInfo().getAvatar(), R.mipmap.user_avatar);
                return false;
            }
        });
    }

    /**
     * Retry runs the given runnable, which here is publish(); the cancel button has no listener.
     */
    final void onPublishError(Runnable runnable) {
        new BaseDialog.Builder(ShareAdvancedActivity.this)
                .setTitle("分享")
                .setMessage("图片上传出错")
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    dialog.cancel();
                    if (runnable != null) {
                        runnable.run();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static list stops it from holding the photos after the screen is gone. A
        // screen destroyed only to be recreated (turned, for example) still needs them.
        if (isFinishing()) {
            mSelectPhotoList = null;
        }
    }

    @Override
    protected boolean useStatusBarWrapper() {
        return true;
    }

    /**
     * Gives the touch helper the same list the grid shows and publish() uploads, with llDelete as
     * the drop area for deleting.
     */
    public class TouchAdapter extends RecyclerTouchHelper.Adapter {

        @Override
        public List getDataList() {
            return mPhotoList;
        }

        @Override
        public View getDeleteView() {
            return llDelete;
        }

        @Override
        public void onRequestDelete(RecyclerView.ViewHolder vh, RecyclerTouchHelper.OnDeleteCallback callback) {
            new BaseDialog.Builder(ShareAdvancedActivity.this)
                    .setTitle("删除")
                    .setMessage("是否删除选中的图片")
                    .setPositiveButton("删除", 0xFFD33636, (dialog, which) -> {
                        callback.onDelete(true);
                        dialog.cancel();
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        callback.onDelete(false);
                        dialog.cancel();
                    })
                    .create().show();
        }

    }

    /**
     * url stays null until this photo's upload returns a non-empty URL.
     */
    static class UploadPhoto {
        PhotoEntity photoEntity;
        String url;

        public UploadPhoto(PhotoEntity photoEntity) {
            this.photoEntity = photoEntity;
        }
    }

    /**
     * Gson writes these fields as the url, desc and tags keys of each entry in the photos JSON.
     */
    static class MediaInfo {
        String url;
        String desc;
        List<String> tags;

        public MediaInfo(String url, String desc, List<String> tags) {
            this.url = url;
            this.desc = desc;
            this.tags = tags;
        }
    }

}
