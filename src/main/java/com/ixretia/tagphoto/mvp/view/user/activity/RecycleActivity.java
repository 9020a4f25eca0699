/*
 * Lists photos found under the `/recycle` storage folder in a three-column grid, ordered by
 * deletion date, with a full-screen viewer. The photos sit in subdirectories named by deletion
 * date. `fetchData` scans those folders in the background after the storage permission is granted.
 * It refills one shared list that the grid adapter and the viewer both read. Long-press select
 * mode shows a bar with two actions. One deletes the selected files permanently, and the other
 * moves them back into `/camera`. Both reload the list through `fetchData` when done. Grid view
 * positions are offset by one because the list's refresh header takes position 0.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.imnjh.imagepicker.widget.CheckBox;
import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoAdapter;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoHomeOptionAdapter;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.TimeUtils;
import com.orhanobut.logger.Logger;
import com.cyletec.librecyclerview.DataListView;
import com.cyletec.librecyclerview.RecyclerViewUtils;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.FileUtils;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecycleActivity extends BaseActivity<IPresenter> {

    @BindView(R.id.data_list)
    DataListView mDataListView;
    @BindView(R.id.photo_viewer)
    PhotoViewer mPhotoViewer;
    @BindView(R.id.title_select)
    View mTitleSelect;
    @BindView(R.id.tv_select_title)
    TextView tvSelectTitle;
    @BindView(R.id.cb_select_all)
    CheckBox cbSelectAll;
    @BindView(R.id.divider_edit)
    View dividerEdit;
    @BindView(R.id.rv_edit)
    RecyclerView rvEdit;

    private PhotoAdapter mPhotoAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * One list instance is shared by the adapter and the viewer; it is refilled in place, so both
     * keep the same reference.
     */
    final List<PhotoEntity> mPhotoList = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, RecycleActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_recycle;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ArrowRefreshHeader refreshHeader = mDataListView
                .recyclerView().getDefaultRefreshHeaderView();
        // After each refresh, the pull header shows the retention notice in small gray text on a
        // light background for 3000 ms.
        refreshHeader.setTextDone("删除的文件将在回收站留存30天，之后永久删除");
        refreshHeader.setBackgroundColorDone(0xFFFAFBFB);
        refreshHeader.setDoneTime(3000L);
        refreshHeader.setRefreshStatusTextColorDone(0xFFCBCECF);
        refreshHeader.setRefreshStatusTextSize(12);

        // Adds 4 dp spacing around each grid cell.
        mDataListView.recyclerView().addItemDecoration(new SpaceItemDecoration(
                (int) DisplayUtils.dip2px(this, 4),
                (int) DisplayUtils.dip2px(this, 4)));

        mGridLayoutManager = new GridLayoutManager(this, 3);
        mGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mDataListView.setLayoutManager(mGridLayoutManager);
        mPhotoAdapter = new PhotoAdapter(this, mPhotoList);
        mPhotoAdapter.setShowDeleteTime(true);
        // Tapping a cell opens the viewer on the shared list at that index, using the tapped view
        // as the source view.
        mPhotoAdapter.setOnItemClickListener((view, position)
                -> mPhotoViewer.show(mPhotoList, position, view));
        mPhotoAdapter.setOnPhotoSelectListener(new PhotoAdapter.OnPhotoSelectListener() {

            @Override
            public void onSwitchMode(boolean selectMode, int selectPosition) {
                // Entering or leaving select mode shows or hides the selection title, the action
                // bar and its divider together.
                mTitleSelect.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                rvEdit.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                dividerEdit.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                if (selectMode) {
                    tvSelectTitle.setText("已选择0张");

                    // adapter positions are shifted by one for the refresh header
                    Utils.mMainHandler.postDelayed(() -> {
                        // Runs 200 ms later. Photo `selectPosition` 0 is holder position 1 because
                        // of the header, and nothing happens if that holder is not a photo cell.
                        RecyclerView.ViewHolder viewHolder = RecyclerViewUtils
                                .getViewHolder(mDataListView.recyclerView(), selectPosition + 1);
                        if (viewHolder instanceof PhotoAdapter.ViewHolder) {
                            ((PhotoAdapter.ViewHolder) viewHolder).onSelect();
                        }
                    }, 200);
                }
            }

            @Override
            public void onSelect(boolean selectEmpty, List<PhotoEntity> selectList) {
                // Null check on the title view before the count text is updated.
                if (tvSelectTitle != null) {
                    tvSelectTitle.setText("已选择" + selectList.size() + "张");
                }
                // Keeps the select-all box in step with the selection, changing it only when it
                // differs; for example, 5 of 5 selected checks it and 4 of 5 unchecks it.
                if (cbSelectAll.isChecked() != (selectList.size() == mPhotoList.size())) {
                    cbSelectAll.setChecked(selectList.size() == mPhotoList.size(), true);
                }
            }
        });
        mPhotoAdapter.setRecyclerView(mDataListView.recyclerView());
        mDataListView.setAdapter(mPhotoAdapter);
        // The loading state stays until `fetchData`'s result calls `onRefreshComplete`.
        mDataListView.showLoading();

        // Two-column action bar where index 0 is delete and index 1 is restore, matching the
        // position checks below.
        GridLayoutManager editGridLayoutManager = new GridLayoutManager(this, 2);
        editGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvEdit.setLayoutManager(editGridLayoutManager);
        List<PhotoEditItem> photoEditItems = ArrayUtils.createList(
                new PhotoEditItem(R.mipmap.home_photo_delete, "删除"),
                new PhotoEditItem(R.mipmap.home_photo_restore, "恢复"));
        PhotoHomeOptionAdapter editAdapter = new PhotoHomeOptionAdapter(this, photoEditItems);
        editAdapter.setOnItemClickListener((view, position) -> {
            final List<PhotoEntity> selectedList = mPhotoAdapter.getSelectedList();
            // Both actions do nothing when no photo is selected.
            if (ArrayUtils.isEmpty(selectedList)) return;
            if (position == 0) {
                new BaseDialog.Builder(this)
                        .setTitle("删除")
                        .setMessage("是否永久删除当前选中的" + selectedList.size() + "张图片？")
                        .setPositiveButton("删除", 0xFFD33636,
                                (dialog, which) -> {
                                    RxUtils.observable(() -> {
                                        // Runs off the main thread under a progress message. A
                                        // photo's Realm record is removed by file name only when
                                        // its file was deleted.
                                        for (PhotoEntity entity : selectedList) {
                                            String fileName = entity.getFileName();
                                            if (FileUtils.delete(entity.getFilePath())) {
                                                RealmUtils.deleteRMAsset(fileName, null);
                                            }
                                        }
                                        return true;
                                    }, this, "正在删除中")
                                            .subscribe(new HandleSubscriber<Boolean>() {
                                                @Override
                                                public void onNext(Boolean success) {
                                                    showMessage(success ? "已删除" : "无法删除");
                                                    fetchData();
                                                }
                                            });
                                    // The dialog closes right away while the deletion keeps
                                    // running in the background.
                                    dialog.cancel();
                                }).setNegativeButton(R.string.cancel, null).create().show();
            } else if (position == 1) {
                // Moves each selected entry from the recycle folder into `/camera` under the
                // storage root, keeping its file or folder name.
                RxUtils.observable(() -> {
                    for (PhotoEntity entity : selectedList) {
                        File file = new File(entity.getFilePath());
                        String cameraPath = Cache.createRealFilePath("/camera");
                        // type 2 entries are stored as directories
                        if (entity.getType() == PhotoEntity.TYPE_SET) {
                            FileUtils.moveDir(file, new File(cameraPath, file.getName()));
                        } else {
                            FileUtils.moveFile(file, new File(cameraPath, file.getName()));
                        }
                    }
                    return true;
                }, this, "正在恢复中")
                        .subscribe(new HandleSubscriber<Boolean>() {
                            @Override
                            public void onNext(Boolean success) {
                                showMessage(success ? "已恢复" : "无法恢复");
                                // Reloads from disk so restored photos drop out of the list.
                                fetchData();
                            }
                        });
            }
        });
        rvEdit.setAdapter(editAdapter);

        mPhotoViewer.setOnItemChangedListener(
                new com.cyletec.imageviewer.PhotoViewer.OnItemChangedListener() {
                    @Override
                    public View onItemChanged(int position) {
                        // Maps a viewer index to its grid cell, adding one for the header row, so
                        // the viewer can animate to it.
                        return mGridLayoutManager.findViewByPosition(position + 1);
                    }

                    @Override
                    public void onItemDeleted(int position) {
                        // Removes the deleted photo from the shared list, then closes the viewer
                        // if none remain. Otherwise it reopens the viewer after 100 ms on the
                        // nearest remaining index.
                        mPhotoList.remove(position);
                        mPhotoAdapter.notifyDataSetChanged();
                        if (ArrayUtils.isEmpty(mPhotoList)) {
                            mPhotoViewer.hide();
                        } else {
                            Utils.mMainHandler.postDelayed(() -> {
                                // Clamps to the new last index: deleting position 3 of 4 leaves 3
                                // photos, so the viewer reopens at 2.
                                int realPosition = Math.min(position, mPhotoList.size() - 1);
                                View rootView = mGridLayoutManager.findViewByPosition(
                                        realPosition + 1);
                                // The source view is null if that cell is not laid out.
                                View rawView = rootView != null ? rootView.findViewById(R.id.iv_photo) : null;
                                mPhotoViewer.show(mPhotoList, realPosition, rawView);
                            }, 100);
                        }
                    }
                });

        mPhotoViewer.setOnPhotoViewerListener(isDark -> {
            // Matches the status bar and title color to the viewer's dark or light state.
            setStatusBarDarkTheme(isDark);
            setColorTitle(isDark ? 0xFF1B1E1E : Color.WHITE);
        });

        fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is forwarded to the viewer only while an image is showing.
        if (mPhotoViewer.isImageShowing()) {
            mPhotoViewer.onResume();
        }
    }

    final void fetchData() {
        // Without storage permission the activity closes. With it, `Cache` is initialized before
        // `/recycle` is resolved from it.
        RxPermissionUtils.storage(this, granted -> {
            if (granted) {
                Cache.initialize(this, "/tagphoto");
                RxUtils.observable(() -> {
                    List<PhotoEntity> photoList = new ArrayList<>();
                    File photoRootPath = new File(Cache.createRealFilePath("/recycle"));
                    // `listFiles` gives null when the folder is missing or unreadable, which
                    // yields an empty list.
                    File[] dataDirs = photoRootPath.listFiles();
                    // Every entry is parsed between `beginTransaction` and `commitTransaction`.
                    RealmUtils.beginTransaction();
                    if (dataDirs != null) {
                        for (File dataDir : dataDirs) {
                            // each sub directory is named after its deletion date
                            long deleteTime = 0;
                            if (dataDir.isDirectory()) {
                                deleteTime = TimeUtils.parseTime(dataDir.getName(), "yyyyMMdd");
                            }
                            if (deleteTime > 0) {
                                File[] photoFiles = dataDir.listFiles();
                                if (photoFiles != null) {
                                    List<PhotoEntity> photoEntityList = new ArrayList<>();
                                    for (File photoFile : photoFiles) {
                                        // Files that `parse` returns null for are left out.
                                        PhotoEntity photoEntity = PhotoEntity.parse(photoFile);
                                        if (photoEntity != null) {
                                            photoEntity.setDeleteTime(deleteTime);
                                            photoEntityList.add(photoEntity);
                                        }
                                    }
                                    photoList.addAll(photoEntityList);
                                }
                            }
                        }
                    }
                    RealmUtils.commitTransaction();
                    // Orders by `deleteTime` ascending, oldest folder first; photos from the same
                    // day keep their listing order because `Collections.sort` is stable.
                    Collections.sort(photoList,
                            (o1, o2) -> Long.compare(o1.getDeleteTime(), o2.getDeleteTime()));
                    Logger.d("photoList:" + photoList);
                    return photoList;
                }, this, null).subscribe(new HandleSubscriber<List<PhotoEntity>>() {
                    @Override
                    public void onNext(List<PhotoEntity> photoList) {
                        // Replaces the shared list's contents in place rather than swapping the
                        // reference held by the adapter and viewer.
                        mPhotoList.clear();
                        mPhotoList.addAll(photoList);
                        mDataListView.onRefreshComplete();
                        mDataListView.setShowTipTextLoading(false);
                    }
                });
            } else {
                finish();
            }
        });
    }

    @OnClick(R.id.tv_select_cancel)
    public void onSelectCancel() {
        // Cancelling the selection turns select mode off in the adapter.
        mPhotoAdapter.setSelectMode(false);
    }

    @OnClick(R.id.layout_select_all)
    public void onSelectAll() {
        // Toggles the box first, then applies its new state to every photo.
        cbSelectAll.setChecked(!cbSelectAll.isChecked(), true);
        mPhotoAdapter.setSelectAll(cbSelectAll.isChecked());
    }

    @Override
    public void onBackPressed() {
        // Back first closes the viewer if it consumes the press, then lets the adapter consume it,
        // and only then leaves the activity.
        if (mPhotoViewer != null && mPhotoViewer.onBackPressed()) {
            return;
        } else if (mPhotoAdapter.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
