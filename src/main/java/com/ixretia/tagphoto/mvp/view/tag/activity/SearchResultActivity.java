/*
 * Shows the photos named by the caller's file-name list, with a full-screen viewer, multi-select,
 * and the edit and delete options of PhotoOptionHelper. start passes the title text as "input" and
 * the names as "photos" and waits for a result. initData reads those extras, sets up the list,
 * viewer and options in that order, then loads the data. mPhotoList is the one list shared by the
 * list helper, the viewer and the option helper. fetchData rebuilds it in place from mPhotos,
 * skipping files that no longer exist. Back presses unwind the viewer, the delete-time panel, the
 * edit pager and select mode before the screen closes.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.imnjh.imagepicker.widget.CheckBox;
import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoBox;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoListHelper;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoOptionHelper;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.mvp.view.main.component.TouchViewPager;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.orhanobut.logger.Logger;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页面
 */
public class SearchResultActivity extends BaseActivity<IPresenter> {

    /**
     * The caller's file names. They are never changed here, so each fetchData rebuilds from the
     * same names and drops those whose files are gone.
     */
    private List<String> mPhotos;
    /**
     * Shared with the helpers and the viewer, so it is cleared and refilled rather than replaced.
     */
    private final List<PhotoEntity> mPhotoList = new ArrayList<>();

    @BindView(R.id.rl_photos)
    PhotoBox rlPhotos;
    @BindView(R.id.photo_viewer)
    PhotoViewer mPhotoViewer;

    @BindView(R.id.vp_edit)
    TouchViewPager vpEdit;
    @BindView(R.id.rv_delete_time)
    RecyclerView rvDeleteTime;
    @BindView(R.id.fl_delete_time)
    View flDeleteTime;

    @BindView(R.id.title_select)
    View mTitleSelect;
    @BindView(R.id.tv_select_title)
    TextView tvSelectTitle;
    @BindView(R.id.cb_select_all)
    CheckBox cbSelectAll;

    @BindView(R.id.divider_edit)
    View dividerEdit;
    private PhotoOptionHelper mPhotoOptionHelper;

    private PhotoListHelper mPhotoListHelper;


    /**
     * The names go in as an ArrayList so they can travel as a Serializable extra. The caller
     * receives requestCode back when this screen finishes.
     */
    public static void start(Activity activity, String input, ArrayList<String> photos, int requestCode) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("input", input);
        intent.putExtra("photos", photos);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setTitle(extras.getString("input"));
            mPhotos = (List<String>) extras.getSerializable("photos");
        }
        // If the extras or the "photos" entry are absent, an empty list is used, so fetchData
        // shows nothing instead of failing.
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        // The order matters: initPhotoList creates mPhotoListHelper, which the viewer listener and
        // initOption both use.
        initPhotoList();
        initPhotoViewer();
        initOption();
        fetchData();
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_photo_list;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPhotoViewer.isImageShowing()) {
            mPhotoViewer.onResume();
        }
    }

    private void initPhotoList() {
        mPhotoListHelper = new PhotoListHelper(rlPhotos, mPhotoList);
        mPhotoListHelper.initTouch(null);
        mPhotoListHelper.setOnPhotoListener(new PhotoListHelper.OnPhotoListener() {
            @Override
            public void onShowDetail(int position, View view) {
                mPhotoViewer.show(mPhotoList, position, view);
            }

            @Override
            public void onSwitchMode(boolean selectMode, int clickPos) {
                // Entering or leaving select mode shows or hides the selection title, the edit
                // pager and the divider together. Entering also resets the counter to zero.
                mTitleSelect.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                vpEdit.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                dividerEdit.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                if (selectMode) {
                    tvSelectTitle.setText("已选择0张");
                }
            }

            @Override
            public void onSelect(boolean deselected, List<PhotoEntity> selectPhotos, int position) {
                tvSelectTitle.setText("已选择" + selectPhotos.size() + "张");
                // The edit pager accepts touches only while at least one photo is selected.
                vpEdit.setTouchable(selectPhotos.size() > 0);
                // Keeps the select-all box checked exactly when every photo is selected, and
                // changes it only when the state differs. For example, with 5 of 5 selected it
                // gets checked, and deselecting one (4 ≠ 5) unchecks it.
                if (cbSelectAll.isChecked() != (selectPhotos.size() == mPhotoList.size())) {
                    cbSelectAll.setChecked(selectPhotos.size() == mPhotoList.size(), true);
                }
            }
        });
    }

    private void initPhotoViewer() {
        mPhotoViewer.setOnItemChangedListener(new com.cyletec.imageviewer.PhotoViewer.OnItemChangedListener() {
            @Override
            public View onItemChanged(int itemPosition) {
                return mPhotoListHelper.getPhotoPreviewView(itemPosition);
            }

            @Override
            public void onItemDeleted(int itemPosition) {
                // Removes the deleted photo from both the shared list and the list helper. If
                // nothing is left, the viewer closes. Otherwise, after 100 ms, it reopens at the
                // same index clamped to the last item. For example, with 3 photos, deleting index
                // 2 leaves size 2, so it reopens at 1.
                PhotoEntity entity = mPhotoList.remove(itemPosition);
                mPhotoListHelper.remove(entity);
                if (ArrayUtils.isEmpty(mPhotoList)) {
                    mPhotoViewer.hide();
                } else {
                    Utils.mMainHandler.postDelayed(() -> {
                        int position = itemPosition >= mPhotoList.size() ? mPhotoList.size() - 1 : itemPosition;
                        mPhotoViewer.show(mPhotoList, position, mPhotoListHelper.getPhotoPreviewPhoto(position));
                    }, 100);
                }
            }
        });
        mPhotoViewer.setOnPhotoViewerListener(show -> {
            setStatusBarDarkTheme(show);
            // While the viewer is open, the status bar and title switch to the dark look; they
            // return to white when it closes.
            setColorTitle(show ? 0xFF1B1E1E : Color.WHITE);
        });
    }

    private void initOption() {
        mPhotoOptionHelper = new PhotoOptionHelper(this, mPhotoList);
        mPhotoOptionHelper.setPhotoListHelper(mPhotoListHelper);
        mPhotoOptionHelper.setPhotoViewer(mPhotoViewer);
        mPhotoOptionHelper.setListener(new PhotoOptionHelper.OptionListener() {

            @Override
            public void onDeleted(List<PhotoEntity> photoEntities) {
                // After a delete through the options, the counter and pager touch are reset, and
                // the list is reloaded from the file names 100 ms later.
                tvSelectTitle.setText("已选择0张");
                vpEdit.setTouchable(false);
                Utils.mMainHandler.postDelayedTaskLowPriority(() -> fetchData(), 100);
            }

            @Override
            public boolean hasSelectTags() {
                return false;
            }
        });
        mPhotoOptionHelper.initOption(vpEdit, flDeleteTime, rvDeleteTime);
    }

    private void fetchData() {
        // Builds a fresh list from mPhotos, keeping only files that exist in the camera cache
        // folder. Each PhotoEntity.parse runs between RealmUtils.beginTransaction and
        // commitTransaction.
        RxUtils.observable(() -> {
            List<PhotoEntity> list = new ArrayList<>();
            RealmUtils.beginTransaction();
            for (String fileName : mPhotos) {
                File file = new File(Cache.getRealFilePath("/camera"), fileName);
                if (file.exists()) {
                    list.add(PhotoEntity.parse(file));
                }
            }
            RealmUtils.commitTransaction();
            return list;
        }, this, null).subscribe(new HandleSubscriber<List<PhotoEntity>>() {

            @Override
            public void onNext(List<PhotoEntity> list) {
                Logger.d("list:" + list);
                // Replaces the shared list's contents in place so every helper holding it sees the
                // new photos.
                mPhotoList.clear();
                mPhotoList.addAll(list);
                mPhotoListHelper.notifyDataSetChanged(true);
            }
        });
    }

    @OnClick(R.id.tv_select_cancel)
    public void onSelectCancel() {
        mPhotoListHelper.setSelectMode(false);
    }

    @OnClick(R.id.ll_select_all)
    public void onSelectAll() {
        // Flips the box first, then applies its new state to the helper, so the box and the
        // selection agree.
        cbSelectAll.setChecked(!cbSelectAll.isChecked(), true);
        mPhotoListHelper.setSelectAll(cbSelectAll.isChecked());
    }

    @OnClick(R.id.tv_delete_time_cancel)
    public void onDeleteTimeCancel() {
        flDeleteTime.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the option helper, which handles the results of the screens it
        // starts.
        mPhotoOptionHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Each open layer consumes one back press, in this order: viewer, delete-time panel,
        // non-first edit page, then list helper select mode. Only after all of them does the
        // screen close.
        if (mPhotoViewer != null && mPhotoViewer.onBackPressed()) {
            return;
        }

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
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
