/*
 * Shows the photos of one folder-type PhotoEntity in a three-column grid, and lets the user view,
 * add, reorder and delete them. start passes a folder path. initData parses it and binds
 * mPhotoList, the entity's children, to the grid adapter. That one list is read and edited by the
 * adapter, the lazily built PhotoViewer, the onActivityResult handlers and TouchAdapter. Every add
 * or removal made in this class is followed by notifyDataSetChanged. New photos come from the
 * camera or the photo picker and arrive through onActivityResult. A new order is saved by
 * rewriting file modification times through mJobExecutor.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity;
import com.ixretia.tagphoto.mvp.view.main.activity.PhotoSelectActivity;
import com.ixretia.tagphoto.mvp.view.main.component.GuideHelper;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.mvp.view.photo.adapter.PhotoSetAdapter;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.orhanobut.logger.Logger;
import com.cyletec.camera2.utils.JobExecutor;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.FileUtils;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.utils.ViewUtils;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;
import com.xuqiqiang.uikit.view.menu.PopupMenu;
import com.xuqiqiang.view.touch.RecyclerTouchHelper;
import com.xuqiqiang.view.touch.TouchListener;

import java.io.File;
import java.util.List;

/**
 * 文件夹查看
 */
public class PhotoSetActivity extends BaseActivity<IPresenter> implements TouchListener {

    /**
     * The caller gets the result under requestCode. filePath must name a folder that
     * PhotoEntity.parse reads as TYPE_SET, or initData finishes the screen at once.
     */
    public static void start(Activity activity, String filePath, int requestCode) {
        Intent intent = new Intent(activity, PhotoSetActivity.class);
        intent.putExtra("filePath", filePath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Filled in by PhotoSetActivity_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.rv_photo)
    RecyclerView rvPhoto;
    /**
     * Returned by TouchAdapter.getDeleteView, which hands it to the touch helper for its delete
     * action.
     */
    @BindView(R.id.ll_delete)
    View llDelete;

    /**
     * Created on first use by getPhotoViewer and may never exist, so onResume and onBackPressed
     * check it for null.
     */
    private PhotoViewer mPhotoViewer;
    private PhotoEntity mPhotoEntity;
    private GridLayoutManager mGridLayoutManager;
    /**
     * The adapter receives this same list object, and the viewer, the result handlers and
     * TouchAdapter all edit or read it, so changes are seen everywhere without copying.
     */
    private List<PhotoEntity> mPhotoList;
    private PhotoSetAdapter mPhotoAdapter;
    /**
     * Runs the modification-time rewrites queued by onResort, and is destroyed in onDestroy.
     */
    private JobExecutor mJobExecutor;
    private RecyclerTouchHelper mRecyclerTouchHelper;

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_photo_set;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        String filePath = getIntent().getStringExtra("filePath");
        Logger.d("filePath:" + filePath);
        // A missing path ends the screen before anything is built, so the fields below stay null.
        if (TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }
        mPhotoEntity = PhotoEntity.parse(new File(filePath));
        // A plain photo or an unreadable path also ends the screen, since only a set has children
        // to list.
        if (mPhotoEntity == null || mPhotoEntity.getType() != PhotoEntity.TYPE_SET) {
            finish();
            return;
        }
        mPhotoList = mPhotoEntity.getChildren();
        // Both spacing arguments are 4dp converted to pixels for this display.
        rvPhoto.addItemDecoration(new SpaceItemDecoration(
                (int) DisplayUtils.dip2px(this, 4),
                (int) DisplayUtils.dip2px(this, 4)));
        mGridLayoutManager = new GridLayoutManager(this, 3);
        mGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvPhoto.setLayoutManager(mGridLayoutManager);
        mPhotoAdapter = new PhotoSetAdapter(this, mPhotoList);
        // Tapping a cell opens the viewer on the whole list at that index, with the tapped view as
        // its source.
        mPhotoAdapter.setOnItemClickListener((view, position) ->
                getPhotoViewer().show(mPhotoList, position, view));
        // The add cell opens a two-item popup. Item 0 opens the camera with this folder's path and
        // request code 14115. Item 1 opens the picker with request code 14121. onActivityResult
        // matches on these two codes.
        mPhotoAdapter.setOnAddPhotoListener(() -> {
            new PopupMenu(PhotoSetActivity.this)
                    .init(ArrayUtils.createList(new PopupMenu.MenuItem[]{new PopupMenu.MenuItem("拍照"),
                            new PopupMenu.MenuItem("从标记相册导入")}),
                            (view, position) -> {
                                if (position == 0) {
                                    CameraActivity.start(PhotoSetActivity.this, mPhotoEntity.getFilePath(), false, 14115);
                                } else if (position == 1) {
                                    PhotoSelectActivity.start(PhotoSetActivity.this, 14121);
                                }
                            }).show();
        });
        mJobExecutor = new JobExecutor();
        rvPhoto.setAdapter(mPhotoAdapter);

        GuideHelper.getInstance().checkGuidePhotoViewer3(this, rvPhoto);

        // Drag handling is attached to the grid with resorting turned on. TouchAdapter supplies
        // the list, the delete view and the callbacks for a new order and for deletion.
        mRecyclerTouchHelper = new RecyclerTouchHelper(rvPhoto);
        mRecyclerTouchHelper.setResort(true);
        mRecyclerTouchHelper.setAdapter(new TouchAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The viewer is resumed only when it exists and is showing a photo, for example on
        // returning from another screen while viewing.
        if (mPhotoViewer != null && mPhotoViewer.isImageShowing()) {
            mPhotoViewer.onResume();
        }
    }

    /**
     * Builds the viewer on the first call and adds it as a top view over the activity. Later calls
     * return the same instance, so its listeners are attached once.
     */
    private PhotoViewer getPhotoViewer() {
        if (mPhotoViewer == null) {
            mPhotoViewer = new PhotoViewer(PhotoSetActivity.this);
            ViewUtils.addTopView(this, mPhotoViewer);
            mPhotoViewer.setOnItemChangedListener(new com.cyletec.imageviewer.PhotoViewer.OnItemChangedListener() {
                @Override
                public View onItemChanged(int index) {
                    // Gives the viewer the grid cell for the current index. This is null when that
                    // cell is not laid out.
                    return mGridLayoutManager.findViewByPosition(index);
                }

                @Override
                public void onItemDeleted(int position) {
                    // Removes the item, refreshes the grid and closes the viewer when the folder
                    // is empty.
                    mPhotoList.remove(position);
                    mPhotoAdapter.notifyDataSetChanged();
                    if (ArrayUtils.isEmpty(mPhotoList)) {
                        mPhotoViewer.hide();
                    } else {
                        // Reopens the viewer after 100 ms, clamped to the new last index. Deleting
                        // index 4 of 5 items leaves 4 items, so 4 >= 4 and index 3 is shown.
                        Utils.mMainHandler.postDelayed(() -> {
                            int showPosition = position;
                            if (showPosition >= mPhotoList.size()) {
                                showPosition = mPhotoList.size() - 1;
                            }
                            // A cell scrolled out of the grid has no view, and the viewer then
                            // shows without a source view.
                            View cell = mGridLayoutManager.findViewByPosition(showPosition);
                            mPhotoViewer.show(mPhotoList, showPosition,
                                    cell != null ? cell.findViewById(R.id.iv_photo) : null);
                        }, 100);
                    }
                }
            });
            // Theme changes from the viewer recolour the status bar and the title bar: the dark
            // colour for a dark theme, white otherwise.
            mPhotoViewer.setOnPhotoViewerListener(isDarkTheme -> {
                setStatusBarDarkTheme(isDarkTheme);
                setColorTitle(isDarkTheme ? 0xff1b1e1e : Color.WHITE);
            });
        }
        return mPhotoViewer;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the touch helper consumes an event, the activity returns false and does not pass
        // the event on to its views.
        if (mRecyclerTouchHelper.dispatchTouchEvent(this, ev)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the returned path is parsed and appended at the end. A missing path or
        // one that parse rejects is ignored.
        if (requestCode == 14115) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String filePath = data.getStringExtra("filePath");
                if (!TextUtils.isEmpty(filePath)) {
                    PhotoEntity photoEntity = PhotoEntity.parse(new File(filePath));
                    if (photoEntity == null) {
                        return;
                    }
                    mPhotoList.add(photoEntity);
                    mPhotoAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 14121) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Picker result: a selected set contributes its children's display paths, and a
                // single photo contributes its own. importPhotos brings them into this folder's
                // path while a progress dialog shows.
                List<PhotoEntity> selectPhotoList = (List<PhotoEntity>) data.getSerializableExtra("selectPhotoList");
                if (ArrayUtils.isEmpty(selectPhotoList)) {
                    return;
                }
                // Read here so the subscriber can use it after the import finishes.
                boolean deleteOrigin = data.getBooleanExtra("deleteOrigin", false);
                RxUtils.observable(() -> com.ixretia.tagphoto.utils.Utils.importPhotos(
                        ArrayUtils.convert(selectPhotoList, item -> {
                            if (item.getType() == PhotoEntity.TYPE_SET) {
                                return ArrayUtils.convert(item.getChildren(), PhotoEntity::getDisplayFilePath);
                            } else {
                                return item.getDisplayFilePath();
                            }
                        }), mPhotoEntity.getFilePath()), this, "正在导入中").subscribe(new HandleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        showMessage(result ? "导入完成" : "导入出错");
                        if (result) {
                            // The list is read again from the folder, so it shows the copies just
                            // made (newest, so last, in the order they were copied), not the
                            // chosen originals, which may be deleted next.
                            PhotoEntity photoSet = PhotoEntity.parse(new File(mPhotoEntity.getFilePath()));
                            mPhotoList.clear();
                            if (photoSet != null) {
                                mPhotoList.addAll(photoSet.getChildren());
                            }
                            mPhotoAdapter.notifyDataSetChanged();

                            // Event 7 with the chosen entities is sent only after a successful
                            // import.
                            if (deleteOrigin) {
                                com.ixretia.tagphoto.utils.Utils.sendEvent(7, selectPhotoList);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed first by the guide, then by an open viewer, and only then closes the
        // screen.
        if (GuideHelper.getInstance().onBackPressed()) {
            return;
        }
        if (mPhotoViewer != null && mPhotoViewer.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mJobExecutor != null) {
            mJobExecutor.destroy();
        }
    }

    /**
     * Connects RecyclerTouchHelper to this screen's list, delete view, confirm dialog and order
     * saving.
     */
    public class TouchAdapter extends RecyclerTouchHelper.Adapter {

        @Override
        public List getDataList() {
            return mPhotoList;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Touch handling is off for holders of type PhotoSetAdapter.ViewHolder and on for
            // every other holder type.
            return (!(holder instanceof PhotoSetAdapter.ViewHolder));
        }

        @Override
        public View getDeleteView() {
            return llDelete;
        }

        @Override
        public void onResort() {
            // Saves the current list order as modification times: item i gets now minus (size - i)
            // seconds, so times rise with list position. With 3 items, index 0 gets now-3000 ms,
            // index 1 gets now-2000 and index 2 gets now-1000.
            mJobExecutor.execute(new JobExecutor.Task<Void>() {
                @Override
                public Void run() {
                    long now = System.currentTimeMillis();
                    int size = mPhotoList.size();
                    for (int i = 0; i < size; i++) {
                        File file = new File(mPhotoList.get(i).getDisplayFilePath());
                        file.setLastModified(now - (size - i) * 1000);
                    }
                    return super.run();
                }
            });
        }

        @Override
        public void onRequestDelete(RecyclerView.ViewHolder holder, RecyclerTouchHelper.OnDeleteCallback callback) {
            new BaseDialog.Builder(PhotoSetActivity.this)
                    .setTitle("删除")
                    .setMessage("是否删除选中的图片")
                    .setPositiveButton("删除", 0xffd33636, (dialog, which) -> {
                        RxUtils.observable(() -> {
                            // The position is read when the observable runs, not when the dialog
                            // was opened.
                            int position = holder.getAdapterPosition();
                            PhotoEntity photoEntity = mPhotoList.get(position);
                            return FileUtils.delete(photoEntity.getFilePath());
                        }, PhotoSetActivity.this, "正在删除中").subscribe(new HandleSubscriber<Boolean>() {
                            @Override
                            public void onNext(Boolean result) {
                                showMessage(result ? "已删除" : "无法删除");
                                callback.onDelete(result);
                            }
                        });
                        // The dialog closes at once, and the deletion result reaches the callback
                        // later in onNext.
                        dialog.cancel();
                    }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                callback.onDelete(false);
                dialog.cancel();
            }).create().show();
        }
    }
}
