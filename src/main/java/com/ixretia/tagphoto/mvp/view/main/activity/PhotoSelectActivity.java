/*
 * Reuses MainActivity's photo grid as a picker that returns the chosen photos to the caller
 * through setResult. In single mode, tapping a photo returns it at once. Otherwise the list helper
 * runs in select mode, a bottom select-all bar and a completion menu item are added, and
 * completing may first ask whether the originals should be deleted. The "single" extra set by
 * start picks the mode, and both modes put their result under the "selectPhotoList" key.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import butterknife.BindView;

import com.imnjh.imagepicker.widget.CheckBox;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.main.component.GalleryAdapter;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import java.io.Serializable;
import java.util.List;

/**
 * 选择图片
 */
public class PhotoSelectActivity extends MainActivity {
    /**
     * Without the "single" extra, initData reads false and the activity opens in multi-select
     * mode.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PhotoSelectActivity.class),
                requestCode);
    }

    public static void start(Activity activity, boolean single, int requestCode) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra("single", single);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.bt_camera)
    View btCamera;
    @BindView(R.id.vs_select_all_bottom)
    ViewStub vsSelectAllBottom;
    /**
     * This field hides MainActivity's cbSelectAll: here it is the bottom-bar checkbox, and it is
     * assigned only in the multi-select branch of initData.
     */
    private CheckBox cbSelectAll;
    private boolean isSingle;

    @Override
    public void initData(Bundle savedInstanceState) {
        isSingle = getIntent().getBooleanExtra("single", false);
        // In multi mode the title starts at a count of zero, and onSelect rewrites it with
        // list.size() on each change.
        setTitle(isSingle ? "选择图片" : "已选择0张");

        initPhoto();
        initTags();
        // Passes fetchTagList to fetchPhotoList as a callback instead of calling it directly here.
        fetchPhotoList(this::fetchTagList);

        mPhotoListHelper.setOnPhotoListener(new GalleryAdapter.OnPhotoListener() {
            @Override
            public void onShowDetail(int position, View view) {
                if (isSingle) {
                    Intent intentData = new Intent();
                    // The single photo is wrapped in a one-element list under the same key as in
                    // multi mode, but no "deleteOrigin" extra is added, so callers get their
                    // default for it.
                    intentData.putExtra("selectPhotoList", ArrayUtils.createList(
                            new PhotoEntity[]{mPhotoList.get(position)}));
                    setResult(RESULT_OK, intentData);
                    finish();
                } else {
                    mPhotoViewer.show(mPhotoList, position, view);
                }
            }

            @Override
            public void onSelect(boolean deselected, List<PhotoEntity> list, int index) {
                setTitle("已选择" + list.size() + "张");
                final boolean isChecked = cbSelectAll.isChecked();
                // Example: with 10 photos, selecting the tenth makes this true while the box is
                // unchecked, so the box gets checked; deselecting one then gives 9 != 10 and
                // unchecks it. setChecked runs only when the two disagree.
                final boolean isSelectedAll = list.size() == mPhotoList.size();
                if (isChecked != isSelectedAll) {
                    cbSelectAll.setChecked(list.size() == mPhotoList.size(), true);
                }
            }

            @Override
            public void onSwitchMode(boolean isSelect, int position) {
            }
        });

        // The camera button bound by the parent keeps its onCamera listener but is only hidden
        // here.
        btCamera.setVisibility(View.GONE);

        if (!isSingle) {
            mPhotoListHelper.setSelectMode(true);
            // ViewStub.inflate() replaces the stub and may be called only once; the bottom
            // checkbox exists only after it. The click toggles the box first, so setSelectAll
            // receives the new state.
            vsSelectAllBottom.inflate().setOnClickListener(v -> {
                cbSelectAll.setChecked(!cbSelectAll.isChecked(), true);
                mPhotoListHelper.setSelectAll(cbSelectAll.isChecked());
            });
            cbSelectAll = findViewById(R.id.cb_select_all_bottom);

            setTitleMenuText("完成", 15, 0xff00a169,
                    v -> {
                        // An empty selection skips the dialog and finishes with deleteOrigin set
                        // to false.
                        if (!ArrayUtils.isEmpty(mPhotoListHelper.getSelectedList())) {
                            new BaseDialog.Builder(PhotoSelectActivity.this)
                                    .setTitle("是否删除原图")
                                    .setMessage("删除后原图的标签、描述、私密状态与自动删除规则将被自动清空")
                                    .setPositiveButton("删除原图", 0xffd33636,
                                            (dialog, which) -> {
                                                dialog.cancel();
                                                onComplete(true);
                                            })
                                    .setNegativeButton("保留原图",
                                            (dialog, which) -> {
                                                dialog.cancel();
                                                onComplete(false);
                                            })
                                    .create().show();
                        } else {
                            onComplete(false);
                        }
                    });
        } else {
            mPhotoListHelper.setHasSelectMode(false);
        }
    }

    private void onComplete(boolean deleteOrigin) {
        Intent intentData = new Intent();
        intentData.putExtra("selectPhotoList",
                (Serializable) mPhotoListHelper.getSelectedList());
        intentData.putExtra("deleteOrigin", deleteOrigin);
        setResult(RESULT_OK, intentData);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Reverses the setSelectMode(true) made in initData, before the parent's teardown runs;
        // single mode never turned it on.
        if (!isSingle) {
            mPhotoListHelper.setSelectMode(false);
        }
        super.onDestroy();
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_photo_select;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

}
