/*
 * Screen for choosing a photo's tags. It starts from a selection passed in the intent and shows
 * three lists: all stored tags, loaded from Realm newest first, a horizontal row of recommended
 * tags, and the selected tags with a text input. The selected-tags adapter and the all-tags
 * adapter share the same mSelectList instance. Every tap or typed tag changes mSelectList,
 * refreshes both adapters and asks RecommendUtils for new recommendations. Realm is only queried
 * after storage permission is granted and the DAO is ready. The title menu returns the final
 * selection to the caller.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jess.arms.mvp.IPresenter;
import com.library.flowlayout.FlowLayoutManager;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagLightAdapter;
import com.ixretia.tagphoto.mvp.view.tag.adapter.PhotoAllTagAdapter;
import com.ixretia.tagphoto.mvp.view.tag.adapter.TagSelectWithInputAdapter;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.RecommendUtils;
import com.orhanobut.logger.Logger;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.Utils;

import io.realm.Sort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 所有标签
public class PhotoTagActivity extends BaseActivity<IPresenter> {

    @BindView(R.id.rv_all_tags)
    RecyclerView rvAllTags;
    @BindView(R.id.rv_recommend_tags)
    RecyclerView rvRecommendTags;
    @BindView(R.id.rv_select_tags)
    RecyclerView rvSelectTags;
    @BindView(R.id.ll_recommend_tags)
    View llRecommendTags;

    protected TagSelectWithInputAdapter mSelectPhotoTagAdapter;
    protected PhotoAllTagAdapter mPhotoAllTagAdapter;
    protected PhotoTagLightAdapter mRecommendTagsAdapter;
    private boolean isTagsChanged;
    private final List<TagEntity> mAllTagList = new ArrayList<>();
    private final List<TagEntity> mRecommendTagList = new ArrayList<>();
    protected List<TagEntity> mSelectList;

    /**
     * The caller gets the result in onActivityResult under requestCode. The keys "tagList" and
     * "title" must match the ones initData reads.
     */
    @SuppressWarnings("unchecked")
    public static void start(Activity context, ArrayList<TagEntity> list, String title, int requestCode) {
        Intent intent = new Intent(context, PhotoTagActivity.class);
        intent.putExtra("tagList", list);
        intent.putExtra("title", title);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_photo_tag;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // This is null when the activity is started without a list, and the check below replaces
        // it with an empty list.
        mSelectList = (ArrayList<TagEntity>) intent.getSerializableExtra("tagList");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // The list must be non-null before initView, because the adapters built there keep this
        // exact reference; replacing it later would leave them showing a stale or null list.
        if (mSelectList == null) {
            mSelectList = new ArrayList<>();
        }
        initView();
        // Finishes with RESULT_OK and puts the current selection under "selectTagList", so the
        // caller sees every toggle and typed tag made here.
        setTitleMenuText("完成", 15, 0xFF00A169, v -> {
            Intent data = new Intent();
            data.putExtra("selectTagList", (Serializable) mSelectList);
            setResult(Activity.RESULT_OK, data);
            finish();
        });
        // Cache and Realm are set up only after storage permission is granted. fetchData is passed
        // as the initDao callback, so the tag query waits until the DAO is ready. If permission is
        // denied, the screen closes after a message.
        RxPermissionUtils.storage(this, granted -> {
            if (granted) {
                Cache.initialize(this, "/tagphoto");
                RealmUtils.initDao(this, this::fetchData);
            } else {
                showMessage("未获得权限，程序无法使用");
                finish();
            }
        });
    }

    private void initView() {
        rvAllTags.addItemDecoration(new SpaceItemDecoration(
                (int) DisplayUtils.dip2px(this, 4), (int) DisplayUtils.dip2px(this, 8)));
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        rvAllTags.setLayoutManager(flowLayoutManager);

        rvRecommendTags.addItemDecoration(
                new SpaceItemDecoration((int) DisplayUtils.dip2px(this, 4), 0));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvRecommendTags.setLayoutManager(linearLayoutManager);

        rvSelectTags.addItemDecoration(new SpaceItemDecoration(
                (int) DisplayUtils.dip2px(this, 4), (int) DisplayUtils.dip2px(this, 4)));
        rvSelectTags.setLayoutManager(new FlowLayoutManager());

        mPhotoAllTagAdapter = new PhotoAllTagAdapter(this, mAllTagList);
        mPhotoAllTagAdapter.setSelectList(mSelectList);
        mPhotoAllTagAdapter.setOnItemClickListener((view, position) -> {
            onSelectTag(mAllTagList.get(position), position);
            if (mKeyboardManager.isShowing()) {
                // 键盘已弹出时，重新聚焦输入框
                Utils.mMainHandler.postDelayed(() ->
                        mKeyboardManager.showKeyboard(mSelectPhotoTagAdapter.getEditText()), 300L);
            }
        });
        rvAllTags.setAdapter(mPhotoAllTagAdapter);

        mRecommendTagsAdapter = new PhotoTagLightAdapter(this, mRecommendTagList);
        mRecommendTagsAdapter.setOnItemClickListener((view, position) -> {
            onSelectTag(mRecommendTagList.get(position), position);
            if (mKeyboardManager.isShowing()) {
                // 键盘已弹出时，重新聚焦输入框
                Utils.mMainHandler.postDelayed(() ->
                        mKeyboardManager.showKeyboard(mSelectPhotoTagAdapter.getEditText()), 300L);
            }
        });
        rvRecommendTags.setAdapter(mRecommendTagsAdapter);

        mSelectPhotoTagAdapter = new TagSelectWithInputAdapter(this, mSelectList);
        // Every item in this adapter is already in mSelectList, so a tap here always removes the
        // tag through onSelectTag's toggle.
        mSelectPhotoTagAdapter.setOnItemClickListener((view, position) ->
                onSelectTag(mSelectList.get(position), -1));
        mSelectPhotoTagAdapter.setOnInputListener(new TagSelectWithInputAdapter.OnInputListener() {
            @Override
            public void onInput(String text) {
                // A typed tag not yet in the full list is persisted and added to it. If 20 or more
                // tags already exist and checkVipWithEvent returns false, the input is dropped
                // entirely and is neither added nor selected. A tag that already exists is only
                // selected, and only if it isn't already selected.
                TagEntity tagEntity = new TagEntity(text);
                if (!mAllTagList.contains(tagEntity)) {
                    if (mAllTagList.size() >= 20
                            && !com.ixretia.tagphoto.utils.Utils.checkVipWithEvent(PhotoTagActivity.this, 2)) {
                        return;
                    }
                    mAllTagList.add(tagEntity);
                    RealmUtils.getOrCreateRMTag(text, null);
                    // This marks that a new tag was stored, so onDestroy sends its event.
                    isTagsChanged = true;
                }
                if (!mSelectList.contains(tagEntity)) {
                    mSelectList.add(tagEntity);
                }
                mSelectPhotoTagAdapter.notifyDataSetChanged();
                mPhotoAllTagAdapter.notifyDataSetChanged();
                // The flag is true because this path only ever adds to the selection.
                fetchRecommendTags(true);
            }

            @Override
            public void onTextChanged(String text) {
            }
        });
        rvSelectTags.setAdapter(mSelectPhotoTagAdapter);

        // This opens the keyboard on the input 300 ms after the adapters are attached, so typing
        // can start right away.
        Utils.mMainHandler.postDelayed(() ->
                mKeyboardManager.showKeyboard(mSelectPhotoTagAdapter.getEditText()), 300L);
    }

    /**
     * Toggles the tag in the shared selection. fetchRecommendTags gets true when the tag was just
     * added and false when it was removed.
     */
    private void onSelectTag(TagEntity tag, int position) {
        boolean selected = mSelectList.contains(tag);
        if (selected) {
            mSelectList.remove(tag);
        } else {
            mSelectList.add(tag);
        }
        mSelectPhotoTagAdapter.notifyDataSetChanged();
        mPhotoAllTagAdapter.notifyDataSetChanged();
        fetchRecommendTags(!selected);
    }

    /**
     * Replaces the recommendations with the callback's list and hides the whole recommendation row
     * when that list is empty.
     */
    private void fetchRecommendTags(boolean selected) {
        RecommendUtils.fetchTags(mSelectList, selected, tags -> {
            mRecommendTagList.clear();
            mRecommendTagList.addAll(tags);
            mRecommendTagsAdapter.notifyDataSetChanged();
            llRecommendTags.setVisibility(ArrayUtils.isEmpty(mRecommendTagList) ?
                    View.GONE : View.VISIBLE);
        });
    }

    /**
     * The query sorts all RMTag rows by create_date, newest first, and converts them to TagEntity
     * inside RealmUtils.execute. The list is swapped and redrawn in a task posted to the main
     * handler.
     */
    private void fetchData() {
        RealmUtils.execute(realm -> {
            List<TagEntity> dataList = TagEntity.convert(realm.where(RMTag.class)
                    .findAll().sort("create_date", Sort.DESCENDING));
            Utils.mMainHandler.post(() -> {
                Logger.d("mAllTagList:" + dataList);
                mAllTagList.clear();
                mAllTagList.addAll(dataList);
                mPhotoAllTagAdapter.notifyDataSetChanged();
            });
        });
    }

    /**
     * Refetches recommendations with selected set to false, the same flag used after a removal.
     */
    @OnClick(R.id.bt_tag_reset)
    public void onTagReset() {
        fetchRecommendTags(false);
    }

    /**
     * This always returns false, so a touch on this screen is never a reason to hide the keyboard.
     */
    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The event is sent only if onInput stored at least one new tag during this screen's
        // lifetime.
        if (isTagsChanged) {
            com.ixretia.tagphoto.utils.Utils.sendEvent(1);
        }
        super.onDestroy();
    }
}
