/*
 * Shows every stored tag in a flow layout and lets the user filter tags by search text, create a
 * tag from that text, sort, rename and delete tags. fetchData reads the tags and counts each tag's
 * photos from Realm. Then, on the main thread, it fills mAllTagList, which is the full set, and
 * mTagList, which is the list the adapter displays. Searching refills mTagList with the entries of
 * mAllTagList whose names contain the text, so both lists share the same TagEntity objects. Each
 * store change goes through a RealmUtils callback, and each list update is posted to the main
 * handler before the adapter is notified.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jess.arms.mvp.IPresenter;
import com.library.flowlayout.FlowLayoutManager;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.tag.adapter.TagManageAdapter;
import com.ixretia.tagphoto.mvp.view.tag.component.SearchInputView;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;
import com.xuqiqiang.uikit.view.menu.PopupMenu;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagManageActivity extends BaseActivity<IPresenter> {
    /**
     * Popup menu labels. The chosen position is stored in mSortType, and resort treats 0 as
     * creation-time order and any other value as photo-count order.
     */
    private static final String[] mSortTypes = new String[]{"按创建时间排序", "按图片数排序"};
    @BindView(R.id.rv_tags)
    RecyclerView rvTags;
    @BindView(R.id.tv_menu)
    TextView tvMenu;
    @BindView(R.id.search_input_view)
    SearchInputView mSearchInputView;
    @BindView(R.id.bt_new_tag)
    View btNewTag;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_sort)
    TextView tvSort;
    /**
     * The full tag set, filled by fetchData and added to by onNewTag; filtering reads from it and
     * does not change it.
     */
    private final List<TagEntity> mAllTagList = new ArrayList<>();
    /**
     * Set once fetchData has delivered, even with no tags at all.
     */
    private boolean isTagsLoaded;
    /**
     * The adapter was built on this list, so it must be changed in place and not replaced; it
     * holds either all tags or the current search matches.
     */
    final List<TagEntity> mTagList = new ArrayList<>();
    TagManageAdapter mTagAdapter;
    /**
     * Starts at 0, which matches the create_date descending order that fetchData loads.
     */
    private int mSortType;
    /**
     * Set by a new tag, a delete or a rename; onDestroy sends event 1 just when it is true.
     */
    private boolean isTagsChanged;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TagManageActivity.class));
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_tag_manage;
    }

    @Override
    protected boolean useStatusBarWrapper() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Toggles the adapter's delete mode; the state listener below keeps this label in step
        // when the adapter changes mode itself.
        setTitleMenuText("删除", 15, 0xFF00A169, v -> {
            mTagAdapter.setShowDelete(!mTagAdapter.isShowDelete());
            tvMenu.setText(mTagAdapter.isShowDelete() ? "完成" : "删除");
        });
        rvTags.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(this, 4),
                (int) DisplayUtils.dip2px(this, 4)));
        rvTags.setLayoutManager(new FlowLayoutManager());
        mTagAdapter = new TagManageAdapter(this, mTagList);
        // A tap deletes the tag while delete mode is on and otherwise opens rename; both act on
        // the tag's position in mTagList.
        mTagAdapter.setOnItemClickListener((view, position) -> {
            if (mTagAdapter.isShowDelete()) {
                onDelete(position);
            } else {
                onRename(position);
            }
        });
        mTagAdapter.setOnStateListener(showDelete -> tvMenu.setText(showDelete ? "完成" : "删除"));
        rvTags.setAdapter(mTagAdapter);

        mSearchInputView.setOnSearchListener(true, hasText -> {
            if (!hasText) {
                mSearchInputView.hiddenKeyboard();
            }
            String name = mSearchInputView.getText();
            // Before the first load there is nothing to filter, so the event is ignored.
            if (!isTagsLoaded) {
                return;
            }
            // Clearing the text shows all tags again and hides the new-tag button.
            if (TextUtils.isEmpty(name)) {
                mTagList.clear();
                mTagList.addAll(mAllTagList);
                mTagAdapter.notifyDataSetChanged();
                btNewTag.setVisibility(View.GONE);
                return;
            }
            // Matching is a case-sensitive substring test: the text "ca" matches "cat" and "scan"
            // but not "Cat". Tags with a null name never match.
            RxUtils.observable(() -> {
                List<TagEntity> resultList = new ArrayList<>();
                for (TagEntity tag : mAllTagList) {
                    if (tag.getName() != null && tag.getName().contains(name)) {
                        resultList.add(tag);
                    }
                }
                return resultList;
            }, this, null).subscribe(new HandleSubscriber<List<TagEntity>>() {
                @Override
                public void onNext(List<TagEntity> results) {
                    mTagList.clear();
                    mTagList.addAll(results);
                    // The new-tag button shows only when no result equals new TagEntity(name), and
                    // its label quotes the typed text.
                    btNewTag.setVisibility(results.contains(new TagEntity(name)) ?
                            View.GONE : View.VISIBLE);
                    tvName.setText("点击新建标签：‘" + name + "’");
                    mTagAdapter.notifyDataSetChanged();
                }
            });
        });
        fetchData();
    }

    private void fetchData() {
        // Photo counts come from checking every asset against every tag, so 10 tags and 500 assets
        // make 5,000 contains calls.
        RealmUtils.execute(realm -> {
            RealmResults<RMTag> tags = realm.where(RMTag.class).findAll().sort("create_date",
                    Sort.DESCENDING);
            RealmResults<RMAsset> assets = realm.where(RMAsset.class).findAll();
            List<TagEntity> tagList = new ArrayList<>();
            for (RMTag tag : tags) {
                TagEntity tagEntity = new TagEntity(tag.getName());
                tagEntity.setCreateTime(tag.getCreate_date());
                int count = 0;
                for (RMAsset asset : assets) {
                    if (asset.getTags().contains(tag)) {
                        count++;
                    }
                }
                tagEntity.setPhotoCount(count);
                tagList.add(tagEntity);
            }
            // The lists are replaced on the main thread. mTagList is refilled only when the search
            // box is empty, so an active filter keeps its results until the next search event.
            Utils.mMainHandler.post(() -> {
                isTagsLoaded = true;
                mAllTagList.clear();
                mAllTagList.addAll(tagList);
                if (TextUtils.isEmpty(mSearchInputView.getText())) {
                    mTagList.clear();
                    mTagList.addAll(mAllTagList);
                }
                mTagAdapter.notifyDataSetChanged();
            });
        });
    }

    @OnClick(R.id.bt_sort)
    public void onSort() {
        mKeyboardManager.hiddenKeyboard();
        new PopupMenu(this)
                .show(ArrayUtils.convert(mSortTypes, PopupMenu.MenuItem::new), (view, position) -> {
                    mSortType = position;
                    tvSort.setText(mSortTypes[position]);
                    resort();
                });
    }

    private void resort() {
        Comparator<TagEntity> comparator;
        if (mSortType == 0) {
            // The arguments are swapped so both orders put the newest or largest first; with photo
            // counts 2 and 5, the tag with 5 comes first.
            comparator = (tag1, tag2) -> Long.compare(tag2.getCreateTime(),
                    tag1.getCreateTime());
        } else {
            comparator = (tag1, tag2) -> Integer.compare(tag2.getPhotoCount(),
                    tag1.getPhotoCount());
        }
        // Both lists are sorted, so the full list already has the right order when the filter is
        // cleared.
        Collections.sort(mAllTagList, comparator);
        Collections.sort(mTagList, comparator);
        mTagAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.bt_new_tag)
    public void onNewTag() {
        String name = mSearchInputView.getText();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // With 20 or more tags, a new tag is created only when checkVipWithEvent(this, 2) returns
        // true.
        if (mAllTagList.size() >= 20) {
            if (!com.ixretia.tagphoto.utils.Utils.checkVipWithEvent(this, 2)) {
                return;
            }
        }
        RealmUtils.getOrCreateRMTag(name, (realm, tag) -> {
            isTagsChanged = true;
            TagEntity tagEntity = new TagEntity(tag.getName());
            tagEntity.setCreateTime(tag.getCreate_date());
            // The new entry joins mAllTagList and is placed by the current sort, and then the
            // search text is cleared. Its photo count is not set here.
            Utils.mMainHandler.post(() -> {
                mAllTagList.add(tagEntity);
                resort();
                mSearchInputView.setText("");
            });
        });
    }

    private void onDelete(int position) {
        new BaseDialog.Builder(this)
                .setTitle("删除")
                .setMessage("是否删除该标签？")
                .setPositiveButton("删除", 0xFFD33636, (dialog, which) -> {
                    dialog.cancel();
                    // The position is the one tapped when the dialog opened. If no stored tag has
                    // that name, nothing is deleted, but the entry is still removed from both
                    // lists.
                    RealmUtils.getRMTag(mTagList.get(position).getName(), (realm, tag) -> {
                        if (tag != null) {
                            tag.deleteFromRealm();
                        }
                        isTagsChanged = true;
                        Utils.mMainHandler.post(() -> {
                            // Removes the entry from mTagList by position, then passes that same
                            // object to remove it from mAllTagList.
                            mAllTagList.remove(mTagList.remove(position));
                            mTagAdapter.notifyItemRemoved(position);
                        });
                    });
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void onRename(int position) {
        TagEntity tagEntity = mTagList.get(position);
        new BaseDialog.Builder(this)
                .setTitle("修改标签")
                .setWidth((int) DisplayUtils.dip2px(this, 320))
                .setContentView(R.layout.dialog_add_text,
                        view -> ((EditText) view.findViewById(R.id.et_input))
                                .setText(tagEntity.getName()))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The new name is trimmed. An empty result shows a message and returns before
                    // dialog.cancel, so the dialog stays open.
                    String newName = ((EditText) ((BaseDialog) dialog)
                            .getInnerView().findViewById(R.id.et_input)).getText().toString().trim();
                    if (TextUtils.isEmpty(newName)) {
                        showMessage("输入为空");
                        return;
                    }
                    // An unchanged name just closes the dialog without touching the store.
                    if (!newName.equals(tagEntity.getName())) {
                        RealmUtils.getOrCreateRMTag(tagEntity.getName(), (realm, tag) -> {
                            tag.setName(newName);
                            isTagsChanged = true;
                            Utils.mMainHandler.post(() -> {
                                // The entity is renamed in place, and because both lists hold the
                                // same object, the full list stays current too.
                                tagEntity.setName(newName);
                                mTagAdapter.notifyItemChanged(position);
                            });
                        });
                    }
                    dialog.cancel();
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        // Answers false for every view and touch on this screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Any change to the stored tags sends event 1, so the home screen reloads its tags.
        if (isTagsChanged) {
            com.ixretia.tagphoto.utils.Utils.sendEvent(1);
        }
        super.onDestroy();
    }

}
