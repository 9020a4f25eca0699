/*
 * Builds the home gallery screen: a zoomable photo grid, a full-screen photo viewer, and a
 * collapsible tag bar whose selected tags filter the grid. Once storage permission is granted, it
 * initialises the cache and Realm, loads every photo into the shared Utils.mAllPhotoList, then
 * loads the tags and starts a recursive file observer on the camera folder whose events trigger
 * reloads. mPhotoList is the visible, filtered and sorted list, and the gallery adapter, viewer
 * and option helper all hold it. The code here only clears, refills, sorts or removes from it and
 * never reassigns it. Tag selection, the type spinner and the sort buttons each refilter or resort
 * that list and resize the toolbar, while EventBus messages refresh tags or photos or carry out
 * batch deletes.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.FileObserver;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.appbar.AppBarLayout;
import com.imnjh.imagepicker.SImagePicker;
import com.imnjh.imagepicker.widget.CheckBox;
import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity1;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagRecommendLightAdapter;
import com.ixretia.tagphoto.mvp.view.main.component.GalleryAdapter;
import com.ixretia.tagphoto.mvp.view.main.component.GuideHelper;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoOptionHelper;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.mvp.view.main.component.RecursiveFileObserver;
import com.ixretia.tagphoto.mvp.view.main.component.TagGestureHelper;
import com.ixretia.tagphoto.mvp.view.main.component.TouchViewPager;
import com.ixretia.tagphoto.mvp.view.tag.activity.SearchActivity;
import com.ixretia.tagphoto.mvp.view.tag.adapter.TagSelectAdvancedAdapter;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.ixretia.tagphoto.mvp.view.user.activity.UserActivity;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.RecommendUtils;
import com.ixretia.tagphoto.utils.Utils;
import com.orhanobut.logger.Logger;
import com.selbeto.xsdk.feedback.CrashHandler;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.cyletec.librxutils.entity.BaseEvent;
import com.cyletec.libsplash.SplashScreen;
import com.xuqiqiang.scalebox.ScaleBox;
import com.xuqiqiang.uikit.fragment.ViewPagerAdapter;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.FileUtils;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.ViewUtils;
import com.xuqiqiang.uikit.view.LoadingView;
import com.xuqiqiang.uikit.view.PagerIndicator;
import com.xuqiqiang.uikit.view.ToastMaster;
import com.xuqiqiang.uikit.view.listener.AppBarStateChangeListener;

import io.reactivex.Observable;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.SpinnerTextFormatter;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home gallery activity. A subclass that overrides isHomeActivity to return false skips the
 * splash, crash handler and theme setup, the home-only steps of the back-press chain, and stopping
 * the observer in onDestroy.
 */
public class MainActivity extends BaseActivity<IPresenter> {
    /**
     * Values for mSortType. Time sort orders newest first with dates shown, and usage sort orders
     * by used amount, highest first, with dates hidden.
     */
    private static final int SORT_TYPE_TIME = 0, SORT_TYPE_USAGE = 1;
    /**
     * Static, so one observer is shared by every instance of this class. It is created and started
     * only after the first photo load, paused during batch deletes, and stopped when the home
     * activity is destroyed.
     */
    public static PhotoFileObserver mPhotoFileObserver;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.ll_recommend_tags)
    View llRecommendTags;
    @BindView(R.id.fl_select_tags)
    View flSelectTags;
    @BindView(R.id.space_select_tags)
    ViewGroup spaceSelectTags;
    @BindView(R.id.ll_filter_menu)
    View llFilterMenu;
    @BindView(R.id.app_bar)
    AppBarLayout mAppBarLayout;

    @BindView(R.id.fl_switch_mask)
    View ivSwitchMask;
    @BindView(R.id.iv_switch)
    ImageView ivSwitch;
    @BindView(R.id.tv_sort_time)
    TextView tvSortTime;
    @BindView(R.id.tv_sort_usage)
    TextView tvSortUsage;
    @BindView(R.id.ns_type)
    NiceSpinner nsType;

    @BindView(R.id.rv_select_tags)
    RecyclerView rvSelectTags;
    @BindView(R.id.rv_recommend_tags)
    RecyclerView rvRecommendTags;
    @BindView(R.id.ll_all_tags)
    View llAllTags;
    @BindView(R.id.iv_tag_open)
    ImageView ivTagOpen;
    @BindView(R.id.vp_all_tags)
    ViewPager vpAllTags;
    @BindView(R.id.pager_indicator)
    PagerIndicator mPagerIndicator;

    @BindView(R.id.photo_viewer)
    PhotoViewer mPhotoViewer;
    @BindView(R.id.rl_photos)
    ScaleBox mScaleBox;
    /**
     * Grid adapter built over mPhotoList in initPhoto and handed to the ScaleBox. initOption
     * passes it on to the option helper, so initPhoto has to run first.
     */
    protected GalleryAdapter mPhotoListHelper;
    @BindView(R.id.title_select)
    View mTitleSelect;
    @BindView(R.id.tv_select_title)
    TextView tvSelectTitle;
    @BindView(R.id.cb_select_all)
    CheckBox cbSelectAll;
    /**
     * Pager of edit options. It is visible only in select mode and accepts touches only while at
     * least one photo is selected.
     */
    @BindView(R.id.vp_edit)
    TouchViewPager vpEdit;

    @BindView(R.id.fl_delete_time)
    View flDeleteTime;
    @BindView(R.id.rv_delete_time)
    RecyclerView rvDeleteTime;
    @BindView(R.id.bt_tag_reset)
    View btTagReset;
    @BindView(R.id.fl_title_container)
    View flTitleContainer;
    @BindView(R.id.bt_tag_open)
    View btTagOpen;
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;
    @BindView(R.id.bt_camera)
    View btCamera;

    private TagGestureHelper mTagGestureHelper;
    /**
     * Flat list of the selected tags. It is used for membership checks, emptiness checks and
     * recommendations, while filtering uses the grouped list below.
     */
    private final List<TagEntity> mSelectTagList = new ArrayList<>();
    /**
     * Selected tags as groups, and this is what filterPhotoList receives. A click adds a new
     * single-tag group, and a drag through the gesture helper appends the tag to an existing
     * group.
     */
    private final List<List<TagEntity>> mSelectTagAdvancedList = new ArrayList<>();
    private TagSelectAdvancedAdapter mSelectPhotoTagAdapter;
    private PhotoTagRecommendLightAdapter mRecommendTagsAdapter;
    /**
     * Recommended tags, replaced in place whenever RecommendUtils returns a new list.
     */
    private final List<TagEntity> mRecommendTagList = new ArrayList<>();
    protected List<PhotoEntity> mPhotoList = new ArrayList<>();
    private PhotoOptionHelper mPhotoOptionHelper;
    /**
     * Height animation of the all-tags panel. onTagOpen ignores clicks while it is running, so two
     * toggles cannot overlap.
     */
    private ValueAnimator mTagColumnAnim;

    /**
     * Set by the first back press on the home screen and cleared 2000 ms later. A second press
     * inside that window exits.
     */
    private boolean mExitable;

    /**
     * The home-only setup runs before super.onCreate, so the splash, crash handler, theme and
     * white window background are in place before the base class does its own setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isHomeActivity()) {
            SplashScreen.show(this, 0);
            // On a handled crash the crash handler only shows a feedback toast here.
            CrashHandler.getInstance().init(this, message -> {
                ToastMaster.showToast(MainActivity.this, R.string.feedback_handle_crash);
            });
            setTheme(R.style.Theme_AppTheme);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mLoadingView.showLoading("正在加载中～");
        // initPhoto has to precede initOption, which reads mPhotoListHelper.
        initPhoto();
        initTags();
        initOption();
        RxPermissionUtils.storage(this, result -> {
            if (result) {
                // Cache has to be initialised before the Cache.readBoolean and
                // Cache.createRealFilePath calls below.
                Cache.initialize(this, "/tagphoto");
                RealmUtils.initDao(this, () -> {
                    fetchPhotoList(() -> {
                        // The flag is written before the guide starts, so the guide appears only
                        // on the first successful load.
                        if (!Cache.readBoolean("hasShowGuide", false)) {
                            Cache.writeBoolean("hasShowGuide", true);
                            GuideActivity.start(this);
                        }
                        Utils.handleAutoDeleteFile(this);
                        SplashScreen.hide(this);
                        fetchTagList();
                        // The observer watches the camera folder under the cache root. It is
                        // created only after the first photo list has loaded, so its reloads never
                        // race that first fetch.
                        mPhotoFileObserver = new PhotoFileObserver(Cache.createRealFilePath("/camera"));
                        mPhotoFileObserver.startWatching();
                    });
                });
            } else {
                // Without storage access nothing can load, so the activity closes.
                showMessage("未获得权限，程序无法使用");
                finish();
            }
        });
        GuideHelper.getInstance().checkGuidePhotoList1(this);
        Utils.fetchAppConfig(this);
        Utils.fetchUserInfo(this, null);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPhotoViewer.isImageShowing()) {
            mPhotoViewer.onResume();
        }
    }

    /**
     * Wires the grid adapter callbacks, pauses image loading during scale gestures, connects the
     * viewer to the grid, and installs the two app bar listeners that pin the selected-tag strip
     * and track the collapsed state.
     */
    protected void initPhoto() {
        mPhotoListHelper = new GalleryAdapter(this, mPhotoList);
        mPhotoListHelper.setOnPhotoListener(new GalleryAdapter.OnPhotoListener() {
            @Override
            public void onShowDetail(int position, View view) {
                mPhotoViewer.show(mPhotoList, position, view);
            }

            @Override
            public void onSwitchMode(boolean edit, int position) {
                mTitleSelect.setVisibility(edit ? View.VISIBLE : View.GONE);
                vpEdit.setVisibility(edit ? View.VISIBLE : View.GONE);
                btCamera.setVisibility(edit ? View.GONE : View.VISIBLE);
                if (edit) {
                    tvSelectTitle.setText("已选择0张");
                }
            }

            @Override
            public void onSelect(boolean deselected, List<PhotoEntity> list, int position) {
                tvSelectTitle.setText("已选择" + list.size() + "张");
                vpEdit.setTouchable(list.size() > 0);
                mPhotoOptionHelper.onSelectChanged();
                // setChecked is called only when the box disagrees with the selection. For
                // example, with 3 of 3 photos selected the box is checked, and deselecting one
                // gives 2 != 3, which unchecks it.
                if (cbSelectAll.isChecked() != (list.size() == mPhotoList.size())) {
                    cbSelectAll.setChecked(list.size() == mPhotoList.size(), true);
                }
            }
        });
        // Fresco's pipeline is paused for the duration of a scale event and resumed afterwards.
        mScaleBox.setOnScaleEventListener(new ScaleBox.OnScaleEventListener() {
            @Override
            public void onBeforeEvent() {
                Fresco.getImagePipeline().pause();
            }

            @Override
            public void onAfterEvent() {
                Fresco.getImagePipeline().resume();
            }
        });
        mScaleBox.setAdapter(mPhotoListHelper);
        mPhotoListHelper.setShowPopupDate(true);
        mPhotoViewer.setOnItemChangedListener(new com.cyletec.imageviewer.PhotoViewer.OnItemChangedListener() {
            // Maps a viewer position to the grid cell it came from by adding the offset count of
            // the current RecyclerView's adapter. For example, viewer position 4 with an offset of
            // 2 returns the preview view at 6.
            @Override
            public View onItemChanged(int pos) {
                View targetView = mPhotoListHelper.getPhotoPreviewView(pos + ((ScaleBox.IGalleryAdapter) mPhotoListHelper.getCurrentRecyclerView().getAdapter()).getOffsetCount());
                return targetView;
            }

            @Override
            public void onItemDeleted(int pos) {
                PhotoEntity item = mPhotoList.remove(pos);
                // Utils.mAllPhotoList is also written by other code paths that take this same
                // lock.
                synchronized (Utils.mAllPhotoLock) {
                    Utils.mAllPhotoList.remove(item);
                }
                mPhotoListHelper.remove(item);
                if (ArrayUtils.isEmpty(mPhotoList)) {
                    mPhotoViewer.hide();
                } else {
                    com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> {
                        int position = pos;
                        // The index is clamped to the last photo. With 5 photos, deleting position
                        // 4 leaves 4, and 4 >= 4 gives position 3.
                        if (position >= mPhotoList.size()) {
                            position = mPhotoList.size() - 1;
                        }
                        mPhotoViewer.show(mPhotoList, position, mPhotoListHelper.getPhotoPreviewPhoto(position));
                    }, 100);
                }
            }
        });
        // The viewer reports whether its cover is dark, and the status bar theme and title colour
        // switch to match.
        mPhotoViewer.setOnPhotoViewerListener(coverDark -> {
            setStatusBarDarkTheme(coverDark);
            setColorTitle(coverDark ? 0xff1b1e1e : 0xffffffff);
        });
        // Records how far the app bar has scrolled, as a positive number. While tags are selected,
        // the selected-tag strip follows its placeholder's top, y = mSelectTagPosition - offset.
        mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            mAppBarOffsetY = -verticalOffset;
            if (!ArrayUtils.isEmpty(mSelectTagList)) {
                int y = mSelectTagPosition - mAppBarOffsetY;
                // Below 54dp the title container is pushed up by the shortfall. At density 3 with
                // y = 20px, the threshold is 162px and the translation is -142px.
                if (y < DisplayUtils.dip2px(MainActivity.this, 54)) {
                    flTitleContainer.setTranslationY(y - DisplayUtils.dip2px(MainActivity.this, 54));
                } else {
                    flTitleContainer.setTranslationY(0);
                }
                // The strip never goes above the top edge, so it stays pinned once its placeholder
                // scrolls past.
                if (y < 0) {
                    y = 0;
                }
                flSelectTags.setTranslationY(y);
            }
        });
        // This second listener tracks the EXPANDED, COLLAPSED or other state, which the click
        // handlers and refreshAllTag read back.
        mAppBarLayout.addOnOffsetChangedListener(mAppBarStateChangeListener);
        initSelectTags();
    }

    /**
     * mSelectTagPosition is the measured top of spaceSelectTags. mAppBarOffsetY is the latest
     * collapse distance.
     */
    private int mSelectTagPosition, mAppBarOffsetY;

    private void initSelectTags() {
        // The read is posted, so getTop is taken after layout. Before layout it would still be 0.
        spaceSelectTags.post(() -> {
            mSelectTagPosition = spaceSelectTags.getTop();
            Logger.d("mSelectTagPosition:" + mSelectTagPosition);
            flSelectTags.setTranslationY(mSelectTagPosition - mAppBarOffsetY);
        });
    }

    /**
     * Sets up the horizontal recommended-tag row, the page indicator of the all-tags pager, the
     * selected-tag row, the photo type spinner and the tag drag helper.
     */
    protected void initTags() {
        // 推荐标签
        rvRecommendTags.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(MainActivity.this, 4), 0));
        rvRecommendTags.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRecommendTagsAdapter = new PhotoTagRecommendLightAdapter(this, mRecommendTagList);
        mRecommendTagsAdapter.setOnItemClickListener((holder, position) -> {
            // A position past the end of the recommended list is ignored rather than read.
            if (position >= mRecommendTagList.size()) {
                return;
            }
            TagEntity tagEntity = mRecommendTagList.get(position);
            onSelectTag(tagEntity);
            Utils.refreshAllTagView(vpAllTags, tagEntity);
        });
        mRecommendTagsAdapter.setOnItemLongClickListener((view, position) -> {
            if (position >= mRecommendTagList.size()) {
                return true;
            }
            TagEntity tagEntity = mRecommendTagList.get(position);
            mTagGestureHelper.onTagDragStart(view, tagEntity);
            return true;
        });
        rvRecommendTags.setAdapter(mRecommendTagsAdapter);
        mPagerIndicator.bind(vpAllTags);
        // 已选标签
        rvSelectTags.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(MainActivity.this, 4), 0));
        rvSelectTags.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mSelectPhotoTagAdapter = new TagSelectAdvancedAdapter(this, mSelectTagAdvancedList);
        // While the bar is collapsed, a click on a selected tag only expands it. Otherwise the tag
        // goes through onSelectTag, which removes any tag already in mSelectTagList.
        mSelectPhotoTagAdapter.setOnItemClickListener((tagEntity, position) -> {
            if (mAppBarStateChangeListener.getState() == AppBarStateChangeListener.State.COLLAPSED) {
                mAppBarLayout.setExpanded(true, true);
            } else {
                onSelectTag(tagEntity);
                Utils.refreshAllTagView(vpAllTags, tagEntity);
            }
        });
        rvSelectTags.setAdapter(mSelectPhotoTagAdapter);
        nsType.setArrowDrawable(R.drawable.spinner_arrow);
        // Both formatters return the item's text unchanged as a plain spannable.
        nsType.setSelectedTextFormatter(new SpinnerTextFormatter() {
            @Override
            public Spannable format(String value) {
                return new SpannableString(value);
            }

            @Override
            public Spannable format(Object value) {
                return new SpannableString(value.toString());
            }
        });
        List<String> dataset = Arrays.asList(getResources().getStringArray(R.array.photo_type));
        nsType.attachDataSource(dataset);
        // The spinner position becomes mFilterType. Position 0 is the only value that lets
        // fetchPhotoList replace the visible list directly and that, with time sort, keeps the
        // filter menu transparent.
        nsType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mFilterType = position;
                filterPhotoList();
                updateToolbar();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 标签拖动
        mTagGestureHelper = new TagGestureHelper(this, mSelectTagList, rvSelectTags);
        // After a drag the helper reports the target group index, and the tag is appended to that
        // group before refiltering and refreshing the views.
        mTagGestureHelper.setListener((oldPosition, tagEntity) -> {
            mSelectTagAdvancedList.get(oldPosition).add(tagEntity);
            filterPhotoList();
            onSelectTagListChanged();
            Utils.refreshAllTagView(vpAllTags, tagEntity);
        });
    }

    /**
     * The option helper shares mPhotoList, the grid adapter and the viewer.
     */
    private void initOption() {
        mPhotoOptionHelper = new PhotoOptionHelper(this, mPhotoList);
        mPhotoOptionHelper.setPhotoListHelper(mPhotoListHelper);
        mPhotoOptionHelper.setPhotoViewer(mPhotoViewer);
        mPhotoOptionHelper.setListener(new PhotoOptionHelper.OptionListener() {
            @Override
            public void onDeleted(List<PhotoEntity> deleteList) {
                tvSelectTitle.setText("已选择0张");
                vpEdit.setTouchable(false);
                // Once the helper has deleted photos, the count and pager are reset right away,
                // and the photos are refetched 100 ms later as a low-priority task.
                com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayedTaskLowPriority(() -> fetchPhotoList(null), 100);
            }

            @Override
            public boolean hasSelectTags() {
                return !ArrayUtils.isEmpty(mSelectTagList);
            }
        });
        mPhotoOptionHelper.initOption(vpEdit, flDeleteTime, rvDeleteTime);
    }

    /**
     * Reloads every photo into the shared all-photos list. The visible list is replaced only when
     * no tag is selected and the filter is 0, so an active tag filter or type filter keeps its
     * current result. The loading view shows the empty state or completes 1500 ms later, and the
     * callback runs last.
     */
    protected void fetchPhotoList(Runnable runnable) {
        Utils.fetchPhotoList(this).subscribe(new HandleSubscriber<List<PhotoEntity>>() {
            @Override
            public void onNext(List<PhotoEntity> photoList) {
                synchronized (Utils.mAllPhotoLock) {
                    Utils.mAllPhotoList.clear();
                    Utils.mAllPhotoList.addAll(photoList);
                }
                // With a tag or type filter active, the visible list is left to filterPhotoList.
                if (ArrayUtils.isEmpty(mSelectTagList) && mFilterType == 0) {
                    if (mSortType == SORT_TYPE_USAGE) {
                        // The sort runs after the copy into mAllPhotoList, so that shared list
                        // keeps the order the fetch returned.
                        Collections.sort(photoList, (o1, o2) -> Long.compare(o2.getUsedAmount(), o1.getUsedAmount()));
                    }
                    mPhotoList.clear();
                    mPhotoList.addAll(photoList);
                    mPhotoListHelper.notifyDataSetChanged(true);
                }

                if (ArrayUtils.isEmpty(photoList)) {
                    mLoadingView.showEmpty("还没有照片");
                } else {
                    com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> mLoadingView.onComplete(), 1500);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * The Realm results are sorted by creation date, newest first, and converted to TagEntity
     * inside the execute callback. Only the converted list reaches the work posted to the main
     * handler, which replaces the shared tag list and rebuilds the tag pages.
     */
    protected void fetchTagList() {
        RealmUtils.execute(realm -> {
            RealmResults<RMTag> rmTags = realm
                    .where(RMTag.class)
                    .findAll()
                    .sort("create_date", Sort.DESCENDING);
            List<TagEntity> tags = TagEntity.convert(rmTags);
            com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> {
                Logger.d("mAllTagList:" + tags);
                Utils.mAllTagList.clear();
                Utils.mAllTagList.addAll(tags);
                refreshAllTag();
            });
        });
    }

    /**
     * Builds the all-tags pages for the given count from the shared tag list, marking the ones in
     * mSelectTagList. A tap goes to onSelectTag, and a long press starts a drag.
     */
    private Observable<List<RecyclerView>> initAllTagView(int column) {
        return Utils.initAllTagView(this, Utils.mAllTagList, mSelectTagList, column, false, new Utils.OnTagSelectListener() {
            @Override
            public void onTagSelected(TagEntity tagEntity) {
                MainActivity.this.onSelectTag(tagEntity);
            }

            @Override
            public void onTagLongClick(View view, TagEntity entity) {
                mTagGestureHelper.onTagDragStart(view, entity);
            }
        });
    }

    /**
     * Rebuilds the all-tags pager at the current mTagColumn and sizes its panel. With no pages the
     * panel is 36dp high and the open button is hidden.
     */
    private void refreshAllTag() {
        initAllTagView(mTagColumn).subscribe(new HandleSubscriber<List<RecyclerView>>() {
            @Override
            public void onNext(List<RecyclerView> list) {
                if (ArrayUtils.isEmpty(list)) {
                    ViewUtils.setSize(llAllTags, ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) DisplayUtils.dip2px(MainActivity.this, 36));
                    btTagOpen.setVisibility(View.GONE);
                } else {
                    vpAllTags.setAdapter(new ViewPagerAdapter(list));
                    int height, column = mTagColumn;
                    // A single page takes its count from the Integer stored as its RecyclerView's
                    // tag and hides the open button, since there is nothing to expand.
                    if (list.size() == 1) {
                        RecyclerView rv = list.get(0);
                        Logger.d("getTag:" + rv.getTag());
                        column = (int) rv.getTag();
                        btTagOpen.setVisibility(View.GONE);
                    } else {
                        btTagOpen.setVisibility(View.VISIBLE);
                    }
                    // The panel height is count * 36dp. At mTagColumn 2 that gives 72dp, and a
                    // single page tagged 1 gives 36dp.
                    height = (int) DisplayUtils.dip2px(MainActivity.this, column *
                            36);
                    ViewUtils.setSize(llAllTags, ViewGroup.LayoutParams.MATCH_PARENT, height);
                    Logger.d("getState:" + mAppBarStateChangeListener.getState());
                    // After the resize the current state is re-applied without animation. Any
                    // state other than EXPANDED collapses the bar.
                    if (mAppBarStateChangeListener.getState() != AppBarStateChangeListener.State.EXPANDED) {
                        llAllTags.post(() -> mAppBarLayout.setExpanded(false, false));
                    } else {
                        llAllTags.post(() -> mAppBarLayout.setExpanded(true, false));
                    }
                }
            }
        });
    }

    /**
     * Toggles a tag. Adding appends it to the flat list and as a new one-tag group. Removing takes
     * it out of the flat list and out of the first group that holds it, dropping that group once
     * it is empty. For example, [[A],[B,C]] becomes [[A],[C]] when B is removed, and then [[C]]
     * when A is removed.
     */
    private void onSelectTag(TagEntity tagEntity) {
        boolean isChecked = true;
        if (mSelectTagList.contains(tagEntity)) {
            mSelectTagList.remove(tagEntity);
            for (int i = 0; i < mSelectTagAdvancedList.size(); i++) {
                List<TagEntity> tagEntities = mSelectTagAdvancedList.get(i);
                if (tagEntities.contains(tagEntity)) {
                    tagEntities.remove(tagEntity);
                    if (tagEntities.size() <= 0) {
                        mSelectTagAdvancedList.remove(i);
                    }
                    break;
                }
            }
            isChecked = false;
        } else {
            mSelectTagList.add(tagEntity);
            mSelectTagAdvancedList.add(ArrayUtils.createList(tagEntity));
        }
        // The boolean tells RecommendUtils whether the tag was just added, not removed.
        fetchRecommendTags(isChecked);
        btTagReset.setVisibility(ArrayUtils.isEmpty(mSelectTagList) ? View.GONE : View.VISIBLE);
        filterPhotoList();
        onSelectTagListChanged();
    }

    /**
     * Shows or hides the selected-tag strip and refreshes its adapter and the toolbar height.
     */
    private void onSelectTagListChanged() {
        if (ArrayUtils.isEmpty(mSelectTagList)) {
            flSelectTags.setVisibility(View.GONE);
            // When the last tag goes while the bar is collapsed, the title offset applied by the
            // scroll listener is undone and the bar is collapsed again after the next layout.
            if (mAppBarStateChangeListener.getState() == AppBarStateChangeListener.State.COLLAPSED) {
                flTitleContainer.setTranslationY(0f);
                mToolbar.post(() -> {
                    mAppBarLayout.setExpanded(false, false);
                });
            }
        } else {
            flSelectTags.setVisibility(View.VISIBLE);
        }
        mSelectPhotoTagAdapter.notifyDataSetChanged();
        updateToolbar();
    }

    /**
     * Sets the toolbar height from the title container, or 64dp when tags are selected.
     */
    private void updateToolbar() {
        float height;
        if (ArrayUtils.isEmpty(mSelectTagList)) {
            height = flTitleContainer.getHeight();
        } else {
            height = DisplayUtils.dip2px(MainActivity.this, 64);
        }
        // Only the default filter and time sort hide the menu background.
        if (mFilterType == 0 && mSortType == SORT_TYPE_TIME) {
            llFilterMenu.setBackgroundColor(Color.TRANSPARENT);
            com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> mToolbar.requestLayout(), 300);
        } else {
            // A non-default filter or usage sort adds 39dp for the visible filter menu. At density
            // 2, with tags selected and usage sort, that is 128 + 78 = 206px.
            height += DisplayUtils.dip2px(MainActivity.this, 39);
            llFilterMenu.setBackgroundColor(Color.WHITE);
        }
        ViewUtils.setSize(mToolbar, ScreenUtils.getWidth(), (int) height);
    }

    /**
     * The callback replaces the recommended list in place and refreshes its row.
     */
    private void fetchRecommendTags(boolean addTag) {
        RecommendUtils.fetchTags(mSelectTagList, addTag, list -> {
            mRecommendTagList.clear();
            mRecommendTagList.addAll(list);
            mRecommendTagsAdapter.notifyDataSetChanged();
        });
    }

    /**
     * mFilterType is the spinner position. mTagColumn toggles only between 2 and 5 and sets the
     * all-tags panel height.
     */
    private int mSortType = SORT_TYPE_TIME; // 排序
    private int mFilterType; // 筛选
    private int mTagColumn = 2;

    @OnClick(R.id.iv_switch)
    public void onSwitch() {
        mAppBarLayout.setExpanded(mAppBarStateChangeListener.getState() == AppBarStateChangeListener.State.COLLAPSED, true);
    }

    @OnClick(R.id.fl_select_tags)
    public void onSelectTagsClick() {
        if (mAppBarStateChangeListener.getState() == AppBarStateChangeListener.State.COLLAPSED) {
            mAppBarLayout.setExpanded(true, true);
        }
    }

    @OnClick(R.id.tv_sort_time)
    public void onSortTime() {
        mSortType = SORT_TYPE_TIME;
        tvSortTime.setTextColor(0xff00a169);
        tvSortUsage.setTextColor(0xff2b3232);
        Collections.sort(mPhotoList, (o1, o2) -> Long.compare(o2.getCreateTime(), o1.getCreateTime()));
        mPhotoListHelper.setShowDate(true);
        mPhotoListHelper.notifyDataSetChanged(true);
        updateToolbar();
    }

    @OnClick(R.id.tv_sort_usage)
    public void onSortUsage() {
        mSortType = SORT_TYPE_USAGE;
        tvSortUsage.setTextColor(0xff00a169);
        tvSortTime.setTextColor(0xff2b3232);
        Collections.sort(mPhotoList, (o1, o2) -> Long.compare(o2.getUsedAmount(), o1.getUsedAmount()));
        mPhotoListHelper.setShowDate(false);
        mPhotoListHelper.notifyDataSetChanged(true);
        updateToolbar();
    }

    @OnClick(R.id.bt_tag_open)
    public void onTagOpen() {
        if (mTagColumnAnim != null && mTagColumnAnim.isRunning()) {
            return;
        }
        if (mTagColumn == 2) {
            mTagColumn = 5;
            ivTagOpen.setImageResource(R.mipmap.home_tag_close);
        } else {
            mTagColumn = 2;
            ivTagOpen.setImageResource(R.mipmap.home_tag_open);
        }
        initAllTagView(mTagColumn).subscribe(new HandleSubscriber<List<RecyclerView>>() {
            @Override
            public void onNext(List<RecyclerView> list) {
                if (ArrayUtils.isEmpty(list)) {
                    ViewUtils.setSize(llAllTags, ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) DisplayUtils.dip2px(MainActivity.this, 36));
                } else {
                    // When growing, the new pages are shown before the panel opens.
                    if (mTagColumn == 5) {
                        vpAllTags.setAdapter(new ViewPagerAdapter(list));
                    }
                    int column = mTagColumn;
                    if (list.size() == 1) {
                        RecyclerView rv = list.get(0);
                        Logger.d("getTag:" + rv.getTag());
                        column = (int) rv.getTag();
                    }
                    float height = DisplayUtils.dip2px(MainActivity.this, column * 36);
                    mTagColumnAnim = ValueAnimator.ofFloat(llAllTags.getHeight(), height);
                    mTagColumnAnim.setDuration(300);
                    mTagColumnAnim.addUpdateListener(animation -> {
                        float value = (float) animation.getAnimatedValue();
                        ViewUtils.setSize(llAllTags, ViewGroup.LayoutParams.MATCH_PARENT, (int) value);
                    });
                    // When shrinking, the old pages stay until the height animation ends, and only
                    // then is the pager given the two-count pages.
                    if (mTagColumn == 2) {
                        mTagColumnAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                vpAllTags.setAdapter(new ViewPagerAdapter(list));
                            }
                        });
                    }
                    mTagColumnAnim.start();
                }
            }
        });
    }

    @OnClick(R.id.bt_tag_reset)
    public void onTagReset() {
        mSelectTagList.clear();
        mSelectTagAdvancedList.clear();
        btTagReset.setVisibility(View.GONE);
        onSelectTagListChanged();
        fetchRecommendTags(false);
        filterPhotoList();
        Utils.refreshAllTagView(vpAllTags);
    }

    /**
     * Filters with the tag groups and the type position, applies the usage sort when it is on, and
     * refills the visible list in place.
     */
    private void filterPhotoList() {
        Utils.filterPhotoList(this, mSelectTagAdvancedList, mFilterType)
                .subscribe(new HandleSubscriber<List<PhotoEntity>>() {
                    @Override
                    public void onNext(List<PhotoEntity> list) {
                        Logger.d("mPhotoList:" + list);
                        if (mSortType == SORT_TYPE_USAGE) {
                            Collections.sort(list, (o1, o2) -> Long.compare(o2.getUsedAmount(), o1.getUsedAmount()));
                        }
                        mPhotoList.clear();
                        mPhotoList.addAll(list);
                        // Any selection made in select mode is cleared before the refill is shown.
                        if (mPhotoListHelper.isSelectMode()) {
                            mPhotoListHelper.setSelectAll(false);
                        }
                        mPhotoListHelper.notifyDataSetChanged(true);
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mTagGestureHelper.dispatchTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @OnClick(R.id.ll_avatar)
    public void onAvatar() {
        UserActivity.start(this);
    }

    @OnClick(R.id.bt_camera)
    public void onCamera() {
        CameraActivity1.start(this, 14115);
    }

    @OnClick(R.id.bt_delete_time_cancel)
    public void onDeleteTimeCancel() {
        flDeleteTime.setVisibility(View.GONE);
    }

    @OnClick(R.id.bt_select_cancel)
    public void onSelectCancel() {
        mPhotoListHelper.setSelectMode(false);
    }

    @OnClick(R.id.ll_select_all)
    public void onSelectAll() {
        cbSelectAll.setChecked(true ^ cbSelectAll.isChecked(), true);
        mPhotoListHelper.setSelectAll(cbSelectAll.isChecked());
    }

    @OnClick(R.id.bt_search)
    public void onSearch() {
        SearchActivity.start(this);
    }

    @OnClick(R.id.bt_import)
    public void onImport() {
        GuideHelper.getInstance().checkGuidePhotoList4(this, () -> {
            SImagePicker.from(getActivity()).pickMode(1).maxCount(100).pickText(R.string.ok).forResult(14121);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPhotoOptionHelper != null) {
            mPhotoOptionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Swaps the switch icon on state changes. Reaching COLLAPSED or leaving EXPANDED takes the
     * first icon, and since that test comes first, a move from EXPANDED to COLLAPSED always gets
     * it. Reaching EXPANDED or leaving COLLAPSED takes the second.
     */
    private final AppBarStateChangeListener mAppBarStateChangeListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state, State lastState) {
            if (lastState == State.EXPANDED || state == State.COLLAPSED) {
                ivSwitch.setImageResource(R.mipmap.icon_zhankaishaixuan_tuku);
            } else if (lastState == State.COLLAPSED || state == State.EXPANDED) {
                ivSwitch.setImageResource(R.mipmap.icon_shouqishaixuan_tuku);
            }
            // The white top mask is cleared only when fully expanded, which is also the only state
            // that runs the second guide check.
            if (state == State.EXPANDED) {
                ivSwitchMask.setBackgroundColor(Color.TRANSPARENT);
                GuideHelper.getInstance().checkGuidePhotoList2(MainActivity.this, spaceSelectTags);
            } else {
                ivSwitchMask.setBackgroundResource(R.drawable.mask_top_white);
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (mPhotoViewer.onBackPressed()) {
            return;
        }
        if (!ArrayUtils.isEmpty(mSelectTagList)) {
            onTagReset();
            return;
        }
        if (isHomeActivity()) {
            if (flDeleteTime.getVisibility() == View.VISIBLE) {
                flDeleteTime.setVisibility(View.GONE);
                return;
            }
            if (vpEdit.getCurrentItem() != 0) {
                vpEdit.setCurrentItem(0);
                return;
            }
            if (mPhotoListHelper.onBackPressed()) {
                return;
            }
            // The first press sets the flag and posts its reset for 2000 ms later, and a second
            // press before then reaches super.onBackPressed.
            if (!mExitable) {
                ToastMaster.showToast(MainActivity.this, "再按一次返回键退出应用");
                com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> mExitable = false, 2000);
                mExitable = true;
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Returns true here. The home-only steps in onCreate, onBackPressed and onDestroy depend on
     * it.
     */
    protected boolean isHomeActivity() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isHomeActivity()) {
            Utils.hasUnlock = false;
            if (mPhotoFileObserver != null) {
                mPhotoFileObserver.stopWatching();
            }
        }
    }

    /**
     * The changed file's parent is treated as the set folder, and its thumbnail entry is deleted
     * so it can be rebuilt. After 300 ms the photos are refetched.
     */
    private void refreshPhotoSet(String newPath) {
        File photoSetFile = new File(newPath).getParentFile();
        FileUtils.delete(new File(photoSetFile, "thumbnail"));
        com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayedTaskLowPriority(() -> {
            // Once the fetch is done, the viewer reopens at its current position 100 ms later. If
            // the nested set viewer is showing, it reopens 300 ms after that with the children of
            // the photo at that position.
            fetchPhotoList(() -> com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> {
                if (mPhotoViewer.isImageShowing()) {
                    mPhotoViewer.show(mPhotoList, mPhotoViewer.getCurrentPosition(), mPhotoListHelper.getPhotoPreviewPhoto(mPhotoViewer.getCurrentPosition()));
                }
                PhotoViewer photoViewerSet = mPhotoViewer.getPhotoViewerSet();
                if (photoViewerSet != null && photoViewerSet.isImageShowing()) {
                    com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> {
                        photoViewerSet.show(mPhotoList.get(mPhotoViewer.getCurrentPosition()).getChildren(), 0, null);
                    }, 300);
                }
            }, 100));
        }, 300);
    }

    /**
     * Turns file events under the watched folder into reloads. Files ending in -handle.mp4 are
     * ignored, set folders get refreshPhotoSet, and other creates and deletes trigger a full photo
     * refetch.
     */
    public class PhotoFileObserver extends RecursiveFileObserver {

        public PhotoFileObserver(String path) {
            super(path);
        }

        @Override
        public void onEvent(int event, String path) {
            super.onEvent(event, path);
            // The super call runs first, so the base observer still sees these files.
            if (path != null && path.endsWith("-handle.mp4")) {
                return;
            }
            switch (event) {
                case FileObserver.CREATE:
                case FileObserver.DELETE:
                    // Paths containing /camera/SET_ belong to a set folder. Its thumbnail entry is
                    // skipped, since refreshPhotoSet deletes it itself.
                    if (path != null && path.contains("/camera/SET_")) {
                        if (path.endsWith("thumbnail")) {
                            return;
                        }
                        refreshPhotoSet(path);
                    } else {
                        // Other creates and deletes refetch the photo list after 300 ms as a
                        // low-priority task.
                        com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayedTaskLowPriority(() -> {
                            fetchPhotoList(null);
                        }, 300);
                    }
                    break;
                // Attribute changes matter only inside set folders, and thumbnail paths are
                // skipped.
                case FileObserver.ATTRIB:
                    if (path != null && path.endsWith("thumbnail")) {
                        return;
                    }
                    if (path != null && path.contains("/camera/SET_")) {
                        if (path.endsWith("thumbnail")) {
                            return;
                        }
                        refreshPhotoSet(path);
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object object) {
        if (object instanceof BaseEvent) {
            BaseEvent event = (BaseEvent) object;
            // Code 1 reloads each shared photo's tags from Realm under the photos lock, then on
            // the main thread resets the tag selection and refetches the tag list.
            if (event.getCode() == 1) {
                RealmUtils.execute(realm -> {
                    synchronized (Utils.mAllPhotoLock) {
                        for (PhotoEntity item : Utils.mAllPhotoList) {
                            RMAsset rmAsset = RealmUtils.getRMAsset(realm, item.getFileName());
                            if (rmAsset != null) {
                                item.setTags(TagEntity.convert(rmAsset.getTags()));
                            }
                        }
                    }
                    com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> {
                        onTagReset();
                        fetchTagList();
                    });
                });
            } else if (event.getCode() == 8) {
                // Code 8 refilters only while tags are selected. Without them, the visible list is
                // not a filtered one.
                if (!ArrayUtils.isEmpty(mSelectTagList)) {
                    filterPhotoList();
                }
            } else if (event.getCode() == 6) {
                // Code 6 carries a file path. The first photo with that path is re-parsed from
                // disk.
                String path = (String) event.getData();
                for (PhotoEntity entity : Utils.mAllPhotoList) {
                    if (TextUtils.equals(path, entity.getFilePath())) {
                        RealmUtils.execute(realm -> {
                            PhotoEntity newEntity = PhotoEntity.parse(new File(path));
                            if (newEntity != null) {
                                // The existing object is updated in place, so the lists that hold
                                // it see the new values without being refilled.
                                entity.cloneEntity(newEntity);
                            }
                            com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> {
                                mPhotoListHelper.notifyDataSetChanged();
                            });
                        });
                        break;
                    }
                }
            } else if (event.getCode() == 7) {
                // Code 7 carries the photos to delete.
                List<PhotoEntity> selectList = (List<PhotoEntity>) event.getData();
                // Watching stops during the deletion so that deleting the files does not also
                // trigger the observer's reloads.
                if (mPhotoFileObserver != null) {
                    mPhotoFileObserver.stopWatching();
                }
                // A photo leaves the lists only if its file was deleted. The block returns the
                // viewer position to reopen.
                RxUtils.observable(() -> {
                    int currentPostion = mPhotoViewer.getCurrentPosition();
                    for (PhotoEntity item : selectList) {
                        if (FileUtils.delete(item.getFilePath())) {
                            Utils.mAllPhotoList.remove(item);
                            int index = mPhotoList.indexOf(item);
                            if (index >= 0) {
                                mPhotoList.remove(index);
                            }
                            // Each removal before the viewer's position shifts it down by one.
                            // With the current position 5, deleting index 2 gives 4. A photo
                            // not in the visible list (index -1) shifts nothing.
                            if (index >= 0 && index < currentPostion) {
                                currentPostion--;
                            }
                        }
                    }
                    // A position past the shortened list falls back to its last photo (-1 when
                    // the list is empty).
                    return Math.min(currentPostion, mPhotoList.size() - 1);
                }, this, null).subscribe(new HandleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer currentPostion) {
                        // The grid is refreshed, and only afterwards is watching restarted.
                        mPhotoListHelper.notifyDataSetChanged(true);

                        if (mPhotoFileObserver != null) {
                            mPhotoFileObserver.startWatching();
                        }
                        com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> {
                            if (mPhotoViewer.isImageShowing()) {
                                // A result of -1 means the list is now empty, and the viewer is
                                // left as it is.
                                if (currentPostion >= 0) {
                                    mPhotoViewer.show(mPhotoList, currentPostion, mPhotoListHelper.getPhotoPreviewPhoto(currentPostion));
                                }
                            }
                            PhotoViewer photoViewerSet = mPhotoViewer.getPhotoViewerSet();
                            // The set viewer reopens 300 ms later with the children of the photo
                            // now at that position.
                            if (photoViewerSet != null && photoViewerSet.isImageShowing() && currentPostion >= 0) {
                                com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() -> {
                                    photoViewerSet.show(mPhotoList.get(currentPostion).getChildren(), 0, null);
                                }, 300);
                            }
                        }, 100);
                    }
                });
            } else if (event.getCode() == 9) {
                // Code 9 only redraws the grid.
                mPhotoListHelper.notifyDataSetChanged();
            }
        }
    }
}
