/*
 * Searches the app's stored tags and photo descriptions for the typed text, and keeps a history of
 * past searches. initData sets up two lists: a flow list of past searches loaded from
 * RMSearchHistory, and a vertical list of matching tags. Tapping a history entry reruns the
 * search; tapping a tag opens SearchResultActivity with that tag's photo file names. onSearch
 * records the input as history, queries Realm inside RealmUtils.execute, and hands the results
 * back through Utils.mMainHandler. Only those posted blocks write to mSearchTags, mDescPhotos and
 * the views. The hasResults flag decides whether the history panel hides when the keyboard closes.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jess.arms.mvp.IPresenter;
import com.library.flowlayout.FlowLayoutManager;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.SearchTag;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.model.realm.RMSearchHistory;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagLightAdapter;
import com.ixretia.tagphoto.mvp.view.tag.adapter.SearchTagAdapter;
import com.ixretia.tagphoto.mvp.view.tag.component.SearchInputView;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.orhanobut.logger.Logger;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.StringUtils;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.view.LoadingView;
import com.xuqiqiang.uikit.view.SignKeyWordTextView;

import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Search page
 */
public class SearchActivity extends BaseActivity<IPresenter> {

    @BindView(R.id.search_input_view)
    SearchInputView mSearchInputView;
    @BindView(R.id.rv_history)
    RecyclerView rvHistory;
    @BindView(R.id.rv_tags)
    RecyclerView rvTags;

    @BindView(R.id.ll_search_history)
    View llSearchHistory;

    @BindView(R.id.loading_view)
    LoadingView mLoadingView;

    @BindView(R.id.tv_desc)
    SignKeyWordTextView tvDesc;
    @BindView(R.id.tv_desc_count)
    TextView tvDescCount;

    @BindView(R.id.bt_clear_search_history)
    View btClearSearchHistory;

    /**
     * Backs the history adapter. saveSearchHistory also uses it, through TagEntity's contains
     * check, to skip names already listed on screen.
     */
    private final List<TagEntity> mSearchHistories = new ArrayList<>();
    private PhotoTagLightAdapter mSearchHistoryAdapter;

    private final List<SearchTag> mSearchTags = new ArrayList<>();
    private SearchTagAdapter mSearchTagAdapter;

    /**
     * Holds the file names of assets whose description contains the last searched text. It stays
     * empty until the first search's posted block runs, and onDesc passes it on as the result
     * list.
     */
    private final List<String> mDescPhotos = new ArrayList<>();

    /**
     * Only the posted block in onSearch sets this, and nothing here resets it. After the first
     * finished search, closing the keyboard hides the history panel for the rest of this screen's
     * life.
     */
    private boolean hasResults;// whether a search has produced results

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        rvHistory.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(this, 4),
                (int) DisplayUtils.dip2px(this, 6)));
        rvHistory.setLayoutManager(new FlowLayoutManager());
        mSearchHistoryAdapter = new PhotoTagLightAdapter(this, mSearchHistories);
        mSearchHistoryAdapter.setOnItemClickListener((view, i) -> {
            // The text must be set before onSearch runs, because onSearch reads its query from the
            // input view.
            mSearchInputView.setText(mSearchHistories.get(i).getName());
            onSearch();
        });
        rvHistory.setAdapter(mSearchHistoryAdapter);

        rvTags.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mSearchTagAdapter = new SearchTagAdapter(mSearchTags);
        // Opens the result page with the tag name as its title and that tag's collected photo file
        // names, using request code 100.
        mSearchTagAdapter.setOnItemClickListener((adapter, view, i) ->
                SearchResultActivity.start(this,
                        mSearchTags.get(i).getName(), (ArrayList<String>) mSearchTags.get(i).getPhotos(), 100));
        rvTags.setAdapter(mSearchTagAdapter);

        RealmUtils.execute(realm -> {
            // Newest use_date comes first. Because saveSearchHistory stamps use_date on every
            // saved search, the most recently used terms lead the list.
            List<TagEntity> list = convert(realm.where(RMSearchHistory.class).findAll()
                    .sort("use_date", Sort.DESCENDING));
            Utils.mMainHandler.post(() -> {
                Logger.d("mAllTagList:" + list);
                mSearchHistories.clear();
                mSearchHistories.addAll(list);
                mSearchHistoryAdapter.notifyDataSetChanged();
                // The clear button appears only when at least one history entry was loaded.
                btClearSearchHistory.setVisibility(ArrayUtils.isEmpty(list) ? View.GONE : View.VISIBLE);
            });
        });

        // Show the search history while the keyboard is up, hide it again once results exist
        mKeyboardManager.addOnKeyboardStatusChangeListener((show, size) -> {
            // Showing the keyboard always reveals the history panel. Hiding it removes the panel
            // only after a search has produced results, so before the first search the history
            // stays visible.
            if (show) {
                llSearchHistory.setVisibility(View.VISIBLE);
            } else {
                if (hasResults) {
                    llSearchHistory.setVisibility(View.GONE);
                }
            }
        });

        // Search action from the keyboard
        mSearchInputView.setOnSearchListener(false, flags -> onSearch());
    }

    /**
     * Maps each history row to a TagEntity of its name and keeps the query order. A null or empty
     * input yields a new empty list.
     */
    private static List<TagEntity> convert(List<RMSearchHistory> historyList) {
        if (ArrayUtils.isEmpty(historyList)) {
            return new ArrayList<>();
        }
        List<TagEntity> list = new ArrayList<>();
        for (RMSearchHistory history : historyList) {
            list.add(new TagEntity(history.getName()));
        }
        return list;
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_search;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }


    @OnClick(R.id.bt_search)
    public void onSearch() {
        // Dismisses the keyboard and history panel and shows the loading view before the query
        // runs. The loading view is completed only in the delayed block below.
        mSearchInputView.hiddenKeyboard();
        llSearchHistory.setVisibility(View.GONE);
        mLoadingView.showLoading("正在加载中～");
        final String input = mSearchInputView.getText();
        saveSearchHistory(input);
        // Finds tags whose name contains the input, newest create_date first. For each tag, it
        // collects the file names of assets carrying that tag whose file still exists in the
        // camera cache folder. For example, if tag "cat" is on a.jpg and b.jpg and only a.jpg
        // exists on disk, its photos list is [a.jpg]. The cost grows as tags times assets.
        RealmUtils.execute(realm -> {
            RealmResults<RMTag> tags = realm.where(RMTag.class).contains("name", input).findAll()
                    .sort(new String[]{"create_date"}, new Sort[]
                            {Sort.DESCENDING});
            RealmResults<RMAsset> assets = realm.where(RMAsset.class).findAll();
            List<SearchTag> tagList = new ArrayList<>();
            for (RMTag tag : tags) {
                SearchTag searchTag = new SearchTag(tag.getName());
                List<String> photos = new ArrayList<>();
                for (RMAsset asset : assets) {
                    if (!asset.getTags().contains(tag)) {
                        continue;
                    }
                    File cameraFile = new File(Cache.getRealFilePath("/camera"), asset.getFile_name());
                    if (cameraFile.exists()) {
                        photos.add(asset.getFile_name());
                    }
                }
                searchTag.setPhotos(photos);
                tagList.add(searchTag);
            }
            // The description match scans every asset independently of the tag results, and it
            // does not check whether the file exists.
            List<String> descPhotos = new ArrayList<>();
            for (RMAsset asset : assets) {
                if (StringUtils.contains(asset.getFile_desc(), input)) {
                    descPhotos.add(asset.getFile_name());
                }
            }

            // Results are published 300 ms later on the main handler. This is the only place the
            // shared result lists and the tag adapter are updated.
            Utils.mMainHandler.postDelayed(() -> {
                hasResults = true;
                mSearchTags.clear();
                mSearchTags.addAll(tagList);
                mDescPhotos.clear();
                mDescPhotos.addAll(descPhotos);
                // The label shows the searched text with that text highlighted through
                // setSignText. The count view shows how many description matches were found.
                tvDesc.setText("图片描述中含" + input);
                tvDesc.setSignText(input);
                tvDescCount.setText(mDescPhotos.size() + "张");
                mSearchTagAdapter.notifyDataSetChanged();
                mLoadingView.onComplete();
            }, 300);
        });
    }

    /**
     * Returns early if an equal TagEntity is already shown. In that case the Realm row and its
     * use_date are not touched during this visit.
     */
    private void saveSearchHistory(String name) {
        final TagEntity tagEntity = new TagEntity(name);
        if (mSearchHistories.contains(tagEntity)) {
            return;
        }
        mSearchHistories.add(tagEntity);
        mSearchHistoryAdapter.notifyDataSetChanged();
        btClearSearchHistory.setVisibility(View.VISIBLE);
        // Within one transaction, finds the row with this exact name or creates it, then stamps
        // use_date with the current time in both cases.
        RealmUtils.executeTransaction(realm -> {
            RMSearchHistory tag = realm.where(RMSearchHistory.class)
                    .equalTo("name", name).findFirst();
            if (tag == null) {
                tag = realm.createObject(RMSearchHistory.class);
                tag.setName(name);
            }
            tag.setUse_date(System.currentTimeMillis());
        });
    }

    /**
     * Uses whatever text is in the input now as the result title, which may differ from the text
     * of the last completed search.
     */
    @OnClick(R.id.bt_desc)
    public void onDesc() {
        // Show the photos whose description matches the input
        SearchResultActivity.start(this, mSearchInputView.getText(), (ArrayList<String>) mDescPhotos, 100);
    }

    @OnClick(R.id.bt_clear_search_history)
    public void onClearSearchHistory() {
        // Clear the search history
        RealmUtils.executeTransaction(realm -> {
            realm.where(RMSearchHistory.class).findAll().deleteAllFromRealm();
            Utils.mMainHandler.post(() -> {
                mSearchHistories.clear();
                mSearchHistoryAdapter.notifyDataSetChanged();
                btClearSearchHistory.setVisibility(View.GONE);
            });
        });
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        return false;
    }
}
