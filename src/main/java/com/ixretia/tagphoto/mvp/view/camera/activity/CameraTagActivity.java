/*
 * Runs the screen shown after a photo is taken, where the user attaches tags, a private lock, an
 * auto-delete delay and a description to it. All known tags load from Realm into mAllTagList. Tags
 * are selected or deselected through onSelectTag, whether from the tag pages, the selected row,
 * the recommendation row or the add-tag dialog, and every change asks RecommendUtils for new
 * recommendations. Nothing is stored while the user edits; finish writes the choices to the Realm
 * asset named after the photo file, so every exit path saves. The dialog listener classes in this
 * package share mAllTagList, mSelectTagList and vpAllTags with this activity.
 */
package com.ixretia.tagphoto.mvp.view.camera.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.imnjh.imagepicker.SImagePicker;
import com.jess.arms.mvp.IPresenter;
import com.library.flowlayout.FlowLayoutManager;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.camera.adapter.CameraTagAdapter;
import com.ixretia.tagphoto.mvp.view.camera.adapter.CameraTagGuessAdapter;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoOptionAdapter;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagRecommendAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;
import com.ixretia.tagphoto.mvp.view.tag.adapter.TagSelectWithInputAdapter;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.ixretia.tagphoto.utils.Constants;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.RecommendUtils;
import com.ixretia.tagphoto.utils.Utils;
import com.orhanobut.logger.Logger;
import com.cyletec.librxutils.HandleSubscriber;
import com.xuqiqiang.uikit.fragment.ViewPagerAdapter;
import com.xuqiqiang.uikit.requester.KeyguardRequester;
import com.xuqiqiang.uikit.utils.AnimUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.StatusBarUtils;
import com.xuqiqiang.uikit.utils.UriUtils;
import com.xuqiqiang.uikit.utils.ViewUtils;
import com.xuqiqiang.uikit.view.PagerIndicator;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraTagActivity extends BaseActivity<IPresenter> {
    /**
     * initData reads the three extras back, defaulting to unlocked and a delete delay of 0. The
     * caller gets RESULT_OK for requestCode only when finish stored something.
     */
    public static void start(Activity activity, String photoPath, boolean isAddLock, int deleteDay,
                             RelativeLayout.LayoutParams previewParams, RelativeLayout.LayoutParams controlParams,
                             int requestCode) {
        // The layout params travel in static fields rather than the intent, so they only reach the
        // screen opened by this call. onDestroy clears them again once that screen finishes.
        mPreviewParams = previewParams;
        mControlParams = controlParams;
        Intent intent = new Intent(activity, CameraTagActivity.class);
        intent.putExtra("photoPath", photoPath);
        intent.putExtra("isAddLock", isAddLock);
        intent.putExtra("deleteDay", deleteDay);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @BindView(R.id.camera_view)
    SimpleDraweeView mCameraView;

    @BindView(R.id.pager_indicator)
    PagerIndicator mPagerIndicator;

    @BindView(R.id.rl_title)
    View rlTitle;

    @BindView(R.id.camera_control)
    View mCameraControl;
    @BindView(R.id.bt_tag)
    View btTag;
    @BindView(R.id.ll_tags)
    View llTags;
    @BindView(R.id.vp_all_tags)
    ViewPager vpAllTags;
    @BindView(R.id.rv_select_tags)
    RecyclerView rvSelectTags;
    @BindView(R.id.rv_recommend_tags)
    RecyclerView rvRecommendTags;

    private static RelativeLayout.LayoutParams mPreviewParams, mControlParams;
    @BindView(R.id.bt_lock)
    View btLock;
    @BindView(R.id.iv_lock)
    ImageView ivLock;
    @BindView(R.id.bt_auto_delete)
    View btAutoDelete;
    @BindView(R.id.iv_auto_delete)
    ImageView ivAutoDelete;
    @BindView(R.id.fl_delete_date)
    View flDeleteTime;
    @BindView(R.id.fl_delete_date_mask)
    View flDeleteTimeMask;
    @BindView(R.id.rv_delete_date)
    RecyclerView rvDeleteTime;
    @BindView(R.id.tv_delete_day)
    TextView tvDeleteDay;
    @BindView(R.id.et_desc)
    EditText etDesc;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.ll_desc)
    View llDesc;
    @BindView(R.id.ll_desc_title)
    View llDescTitle;
    @BindView(R.id.bt_desc)
    View btDesc;
    @BindView(R.id.ll_all_tags)
    View llAllTags;
    @BindView(R.id.ll_tags_option)
    View llTagsOption;

    /**
     * Ordered newest first by create_date; package-private because the add-tag dialog listener
     * inserts into it.
     */
    final List<TagEntity> mAllTagList = new ArrayList<>();
    /**
     * Tags in the order they were picked, with no duplicates because onSelectTag toggles. It backs
     * both the selected row and the add-tag dialog, and finish writes it to the asset.
     */
    final List<TagEntity> mSelectTagList = new ArrayList<>();
    /**
     * Replaced as a whole by each fetchRecommendTags result.
     */
    private final List<TagEntity> mRecommendTagList = new ArrayList<>();
    private String mPhotoPath;
    private PhotoTagRecommendAdapter mRecommendTagsAdapter;
    private CameraTagAdapter mSelectPhotoTagAdapter;
    private boolean isAddLock;
    /**
     * Auto-delete delay in days; 0 or less means off, both for the indicator and for saving.
     */
    private int mDeleteDay;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_camera_tag;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initWindow();

        Intent intent = getIntent();
        mPhotoPath = intent.getStringExtra("photoPath");
        isAddLock = intent.getBooleanExtra("isAddLock", false);
        mDeleteDay = intent.getIntExtra("deleteDay", 0);
        // With no photo path the screen closes at once, and finish() saves nothing.
        if (TextUtils.isEmpty(mPhotoPath)) {
            finish();
            return;
        }

        // These params come from the static fields set in start(). A screen restored in a new
        // process, where they are gone, keeps the layout's own params.
        if (mPreviewParams != null) {
            mCameraView.setLayoutParams(mPreviewParams);
            mCameraControl.setLayoutParams(mControlParams);
        }

        // The lock and delete controls first reflect the values passed in, before the user touches
        // them.
        showLock();
        showDeleteDay();

        // The photo is requested at screen width for both sides.
        int width = ScreenUtils.getWidth();
        File file = new File(mPhotoPath);
        String imagePath = mPhotoPath;
        // A directory shows its first listed file; mPhotoPath stays the directory, whose record
        // finish writes. An empty or unreadable directory shows the directory path.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                imagePath = files[0].getPath();
            }
        }
        SImagePicker.getPickerConfig().getImageLoader()
                .bindImage(mCameraView, UriUtils.toUri(imagePath), width, width);
        initTag();
    }

    private void initTag() {
        mPagerIndicator.bind(vpAllTags);
        rvRecommendTags.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(this, 4), 0));
        rvRecommendTags.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRecommendTagsAdapter = new PhotoTagRecommendAdapter(this, mRecommendTagList);
        mRecommendTagsAdapter.setOnItemClickListener((view, position) -> {
            // The recommendation list is swapped asynchronously by fetchRecommendTags, so a click
            // can carry a position past its new end.
            if (position >= mRecommendTagList.size()) {
                return;
            }
            TagEntity tagEntity = mRecommendTagList.get(position);
            onSelectTag(tagEntity, -1);
            Utils.refreshAllTagView(vpAllTags, tagEntity);
        });
        rvRecommendTags.setAdapter(mRecommendTagsAdapter);

        rvSelectTags.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(this, 6), 0));
        rvSelectTags.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mSelectPhotoTagAdapter = new CameraTagAdapter(this, mSelectTagList);
        mSelectPhotoTagAdapter.setOnItemClickListener((view, position) -> {
            // Every tag in this row is already selected, so tapping it deselects it.
            TagEntity tagEntity = mSelectTagList.get(position);
            onSelectTag(tagEntity, -1);
            Utils.refreshAllTagView(vpAllTags, tagEntity);
        });
        rvSelectTags.setAdapter(mSelectPhotoTagAdapter);
        // Runs last because initAllTagView, which it triggers, reads mSelectTagList and the
        // adapters set up above.
        fetchTagList();
    }

    private void fetchTagList() {
        RealmUtils.execute(realm -> {
            // Results are turned into TagEntity objects inside the Realm block, and only the plain
            // list is posted to the main thread, where the UI lists are changed.
            List<TagEntity> list = TagEntity.convert(
                    realm.where(RMTag.class).findAll().sort("create_date", Sort.DESCENDING));
            com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> {
                mAllTagList.clear();
                mAllTagList.addAll(list);
                initAllTagView();
            });
        });
    }

    private final static int COLUMN_COUNT = 3;

    final void initAllTagView() {
        // Builds one page of three-column tag grids per ViewPager item. Selection taps go through
        // onSelectTag, and long clicks do nothing on this screen.
        Utils.initAllTagView(this, mAllTagList, mSelectTagList, COLUMN_COUNT, true,
                new Utils.OnTagSelectListener() {
                    @Override
                    public void onTagSelected(TagEntity tag) {
                        onSelectTag(tag, -1);
                    }

                    @Override
                    public void onTagLongClick(View view, TagEntity tag) {

                    }
                })
                .subscribe(new HandleSubscriber<List<RecyclerView>>() {
                    @Override
                    public void onNext(List<RecyclerView> list) {
                        if (!ArrayUtils.isEmpty(list)) {
                            vpAllTags.setAdapter(new ViewPagerAdapter(list));
                            // The panel height is 36dp per row. Several pages always use three
                            // rows (108dp); a single page uses the row count stored as its Integer
                            // tag, so two rows give 72dp. With no pages it stays one row high
                            // (36dp).
                            int containRows = COLUMN_COUNT;
                            if (list.size() == 1) {
                                RecyclerView rv = list.get(0);
                                Logger.d("getTag:" + rv.getTag());
                                containRows = (int) rv.getTag();
                            }
                            float height = DisplayUtils.dip2px(CameraTagActivity.this, containRows * 36);
                            ViewUtils.setSize(llAllTags, ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
                        } else {
                            ViewUtils.setSize(llAllTags, ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int) DisplayUtils.dip2px(CameraTagActivity.this, 36));
                        }
                    }
                });
    }

    /**
     * Toggles membership: a selected tag is removed, anything else is appended. The selected row
     * hides when the list empties, and the recommendations are refetched, passing true only when a
     * tag was added.
     */
    final void onSelectTag(TagEntity tagEntity, int position) {
        boolean remove = mSelectTagList.contains(tagEntity);
        if (remove) {
            mSelectTagList.remove(tagEntity);
        } else {
            mSelectTagList.add(tagEntity);
        }
        rvSelectTags.setVisibility(ArrayUtils.isEmpty(mSelectTagList) ? View.GONE : View.VISIBLE);
        mSelectPhotoTagAdapter.notifyDataSetChanged();
        fetchRecommendTags(!remove);
    }

    final void fetchRecommendTags(boolean isSelected) {
        // Each result replaces the recommendation list whole, so a slow earlier answer is simply
        // overwritten by whichever callback arrives last.
        RecommendUtils.fetchTags(mSelectTagList, isSelected, photoTagList -> {
            mRecommendTagList.clear();
            mRecommendTagList.addAll(photoTagList);
            mRecommendTagsAdapter.notifyDataSetChanged();
        });
    }

    @OnClick(R.id.bt_tag)
    public void onTag() {
        // The tag button and the tag panel with its options take turns on screen; onTagClose
        // reverses these three changes.
        btTag.setVisibility(View.GONE);
        llTags.setVisibility(View.VISIBLE);
        llTagsOption.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.bt_tag_close)
    public void onTagClose() {
        btTag.setVisibility(View.VISIBLE);
        llTags.setVisibility(View.GONE);
        llTagsOption.setVisibility(View.GONE);
    }

    @OnClick(R.id.bt_tag_add)
    public void onTagAdd() {
        // The dialog edits the live selection directly, so the OK button only closes it and there
        // is no separate commit. Cancel also keeps any tags already added.
        BaseDialog dialog = new BaseDialog.Builder(this)
                .setTitle("创建标签")
                .setWidth((int) DisplayUtils.dip2px(this, 320))
                .setContentView(R.layout.dialog_add_tag, dialogView -> {
                    // The guess list lives only for this dialog; AddTagDialogInputListener refills
                    // it on each keystroke and its adapter reads the same instance.
                    List<TagEntity> tagList = new ArrayList<>();
                    final RecyclerView rvGuessTags = dialogView.findViewById(R.id.rv_guess_tags);
                    rvGuessTags.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(this, 4), 0));
                    rvGuessTags.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                    final CameraTagGuessAdapter guessTagsAdapter = new CameraTagGuessAdapter(this, tagList);
                    rvGuessTags.setAdapter(guessTagsAdapter);

                    final RecyclerView rvSelectTags = dialogView.findViewById(R.id.rv_select_tags);
                    rvSelectTags.addItemDecoration(new SpaceItemDecoration(
                            (int) DisplayUtils.dip2px(this, 4), (int) DisplayUtils.dip2px(this, 4)));
                    rvSelectTags.setLayoutManager(new FlowLayoutManager());
                    // Built on mSelectTagList itself, so chips picked inside the dialog are the
                    // screen's selection as well.
                    TagSelectWithInputAdapter adapter = new TagSelectWithInputAdapter(this, mSelectTagList);
                    adapter.setOnItemClickListener(new AddTagDialogTagClickListener(this, adapter, dialogView));
                    adapter.setOnInputListener(new AddTagDialogInputListener(this, adapter, dialogView, tagList,
                            guessTagsAdapter, rvGuessTags));
                    rvSelectTags.setAdapter(adapter);

                    guessTagsAdapter.setOnItemClickListener((view, position) -> {
                        TagEntity tagEntity = tagList.get(position);
                        onSelectTag(tagEntity, -1);
                        adapter.notifyDataSetChanged();
                        dialogView.requestLayout();
                        Utils.refreshAllTagView(vpAllTags, tagEntity);
                        // After a guess is picked, the keyboard is shown again for the dialog's
                        // input field 300 ms later, but only if it was open.
                        if (mKeyboardManager.isShowing()) {
                            com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(
                                    () -> mKeyboardManager.showKeyboard(adapter.getEditText()), 300);
                        }
                    });
                })
                .setPositiveButton(R.string.ok, (dialog1, which) -> dialog1.cancel())
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Whichever button closes the dialog, the keyboard is hidden with it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mKeyboardManager.hiddenKeyboard();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.bt_lock)
    public void onLock() {
        // Toggling requires Utils.checkVipWithEvent to pass, then a true result from
        // KeyguardRequester.checkKeyguardSecureForKeyword; if either fails, the lock state is
        // unchanged.
        if (!Utils.checkVipWithEvent(this, 0)) {
            return;
        }

        if (KeyguardRequester.checkKeyguardSecureForKeyword(this)) {
            isAddLock = !isAddLock;
            showLock();
            if (isAddLock) {
                // A message appears only when the lock is turned on, not when it is turned off.
                showMessage("已开启私密加锁");
            }
        }
    }

    private void showLock() {
        ivLock.setImageResource(isAddLock ? R.mipmap.camera_lock_on_1 : R.mipmap.camera_lock);
        btLock.setBackgroundResource(isAddLock ?
                R.drawable.round_green_corner_22 : R.drawable.round_black_corner_22);
    }

    @OnClick(R.id.bt_auto_delete)
    public void onAutoDelete() {
        // The tag marks the day list as built, so later opens reuse the same items and adapter and
        // keep the last choice highlighted.
        if (rvDeleteTime.getTag() == null) {
            rvDeleteTime.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

            final List<PhotoEditItem> dayItems = ArrayUtils.convert(Constants.DELETE_DAY, integer -> {
                return new PhotoEditItem(integer == 0 ? "关闭" : String.valueOf(integer) + "天");
            });
            dayItems.get(ArrayUtils.indexOf(Constants.DELETE_DAY, mDeleteDay, 0)).setOn(true);
            final PhotoOptionAdapter adapter = new PhotoOptionAdapter(this, dayItems);
            adapter.setOnItemClickListener((view, position) -> {
                // The choice is applied 200 ms later as a single pick: every item is cleared and
                // then only the tapped one is marked.
                com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayedTaskLowPriority(() -> {
                    for (PhotoEditItem item : dayItems) {
                        item.setOn(false);
                    }
                    dayItems.get(position).setOn(true);
                    adapter.notifyDataSetChanged();

                    // The day count is the item text without its unit; the "off" item does not parse and stays 0
                    int deleteDay = 0;
                    try {
                        String s = dayItems.get(position).getText();
                        // An item built from 7 reads "7天", and dropping its last character leaves
                        // "7", which parses to 7.
                        deleteDay = Integer.parseInt(s.substring(0, s.length() - 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.d("delete_day:" + deleteDay);
                    mDeleteDay = deleteDay;
                    if (deleteDay > 0) {
                        showMessage("已设置" + deleteDay + "天后自动删除");
                    }
                    // Closing the panel runs showDeleteDay, so the button and label pick up the
                    // new delay.
                    onCloseAutoDelete();
                }, 200L);
            });
            rvDeleteTime.setAdapter(adapter);
            rvDeleteTime.setTag("hasInit");
        }
        // While the picker is open the button background and day label are cleared; showDeleteDay
        // restores them on close.
        btAutoDelete.setBackgroundColor(Color.TRANSPARENT);
        tvDeleteDay.setVisibility(View.GONE);
        flDeleteTime.setVisibility(View.VISIBLE);
        flDeleteTimeMask.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.bt_delete_day_close)
    public void onCloseAutoDelete() {
        flDeleteTime.setVisibility(View.GONE);
        flDeleteTimeMask.setVisibility(View.GONE);
        showDeleteDay();
    }

    private void showDeleteDay() {
        // A positive delay switches the icon and background to their green state and shows the day
        // count; zero hides the label.
        ivAutoDelete.setImageResource(mDeleteDay > 0 ? R.mipmap.camera_auto_delete_on : R.mipmap.camera_auto_delete);
        btAutoDelete.setBackgroundResource(mDeleteDay > 0 ?
                R.drawable.round_green_corner_22 : R.drawable.round_black_corner_22);
        tvDeleteDay.setVisibility(mDeleteDay > 0 ? View.VISIBLE : View.GONE);
        tvDeleteDay.setText(mDeleteDay + "天");
    }

    private ObjectAnimator mDescEnterAnimator, mDescExitAnimator;

    @OnClick(R.id.bt_desc)
    public void onDesc() {
        rlTitle.setBackgroundColor(0xff1b1e1e);
        // The editor always starts from the saved text, so edits discarded by cancel do not come
        // back.
        etDesc.setText(tvDesc.getText());
        etDesc.setSelection(etDesc.length());

        int[] location = new int[2];
        btDesc.getLocationOnScreen(location);

        // The title background and editor text are already reset before this check, so a tap
        // during the slide-in only repeats those steps and does not restart the animation.
        if (mDescEnterAnimator != null && mDescEnterAnimator.isRunning()) {
            return;
        }
        llDesc.setVisibility(View.VISIBLE);
        // The panel starts at the button's screen y minus the status bar height and 106dp, then
        // slides to 0 over 600 ms, so it seems to rise out of the button. The keyboard opens only
        // once it has arrived.
        mDescEnterAnimator = ObjectAnimator.ofFloat(llDesc, "translationY",
                location[1] - StatusBarUtils.getStatusBarHeight(this) - DisplayUtils.dip2px(this, 106), 0);
        mDescEnterAnimator.setDuration(600L);
        mDescEnterAnimator.start();
        mDescEnterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mKeyboardManager.showKeyboard(etDesc);
            }
        });
        AnimUtils.show(llDescTitle);
    }

    @OnClick(R.id.bt_desc_cancel)
    public void onDescCancel() {
        rlTitle.setBackgroundColor(Color.TRANSPARENT);
        mKeyboardManager.hiddenKeyboard();

        int[] location = new int[2];
        btDesc.getLocationOnScreen(location);
        if (mDescExitAnimator != null && mDescExitAnimator.isRunning()) {
            return;
        }
        // Runs the same offset in reverse; the panel is set GONE only when the slide ends, so it
        // stays visible while moving.
        mDescExitAnimator = ObjectAnimator.ofFloat(llDesc, "translationY", 0,
                location[1] - StatusBarUtils.getStatusBarHeight(this) - DisplayUtils.dip2px(this, 106));
        mDescExitAnimator.setDuration(600L);
        mDescExitAnimator.start();
        mDescExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                llDesc.setVisibility(View.GONE);
            }
        });
        AnimUtils.hide(llDescTitle);
    }

    @OnClick(R.id.bt_desc_ok)
    public void onDescOk() {
        // Copying before onDescCancel is what keeps the edit; cancel alone leaves tvDesc
        // unchanged.
        tvDesc.setText(etDesc.getText());
        onDescCancel();
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        return false;
    }

    @OnClick(R.id.bt_ok)
    public void onOk() {
        finish();
    }

    /**
     * Returns false, and writes nothing, when the photo is unlocked, has no delay, has no tags and
     * has a blank trimmed description. Otherwise it hands the update to
     * RealmUtils.getOrCreateRMAsset, keyed by the file name alone, and returns true.
     */
    private boolean initFileProps(String filePath) {
        final String desc = tvDesc.getText().toString().trim();
        if (!isAddLock && mDeleteDay <= 0
                && ArrayUtils.isEmpty(mSelectTagList) && TextUtils.isEmpty(desc)) {
            return false;
        }

        final String fileName = new File(filePath).getName();
        RealmUtils.getOrCreateRMAsset(fileName, (realm, rmAsset) -> {
            if (isAddLock) {
                rmAsset.setIs_private(true);
            }
            if (mDeleteDay > 0) {
                // A delay of 7 days gives now + 7 × 86,400,000 = now + 604,800,000 ms.
                rmAsset.setDelete_date(System.currentTimeMillis() + mDeleteDay * 24 * 60 * 60 * 1000L);
            }
            if (!TextUtils.isEmpty(desc)) {
                rmAsset.setFile_desc(desc);
            }
            if (!ArrayUtils.isEmpty(mSelectTagList)) {
                // Builds one OR query on the name of each selected tag, so a single findAll
                // returns every matching record.
                RealmQuery<RMTag> query = realm.where(RMTag.class)
                        .equalTo("name", mSelectTagList.get(0).getName());
                for (int i = 1; i < mSelectTagList.size(); i++) {
                    query = query.or().equalTo("name", mSelectTagList.get(i).getName());
                }
                final RealmResults<RMTag> results = query.findAll();
                final long currentTimeMillis = System.currentTimeMillis();
                // Each matched tag gets its use count raised by one and its last-use time set to
                // the same moment, then is linked to the asset.
                for (RMTag rmTag : results) {
                    rmTag.setMarking_use_count(rmTag.getMarking_use_count() + 1);
                    rmTag.setLast_marking_use_date(currentTimeMillis);
                }
                rmAsset.getTags().addAll(results);
            }

            // Sent from inside the update callback with the full path, not the file name used as
            // the key.
            Utils.sendEvent(6, filePath);
        });
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        // Treats a window as full screen when it is less than 1.8 times as tall as it is wide: at
        // 1080 wide the limit is 1944, so 1920 tall counts and 2340 does not.
        return ScreenUtils.getWindowHeight() < ScreenUtils.getWindowWidth() * 1.8f;
    }

    private void initWindow() {
        // Keeps the display awake while this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFullScreen()) {
            // On full-screen windows the title bar loses its padding.
            rlTitle.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void finish() {
        // Every exit, including back, goes through here and saves; the early exit for a missing
        // path saves nothing. RESULT_OK is set only when something was saved.
        if (!TextUtils.isEmpty(mPhotoPath) && initFileProps(mPhotoPath)) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open description editor without saving; only a second press leaves
        // and saves through finish.
        if (llDesc.getVisibility() == View.VISIBLE) {
            onDescCancel();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these keeps the static fields from holding the params after this screen is
        // gone. A screen destroyed only to be recreated (turned, for example) still needs them.
        if (isFinishing()) {
            mPreviewParams = null;
            mControlParams = null;
        }
    }
}
