/*
 * Previews a photo in a zoomable view that supports double-tap, above a five-action grid in which
 * only the edit action, position 3, is handled. Editing opens EditPhotoActivity on the current
 * file and saves into the cached "/camera" directory. A returned result replaces the preview. Once
 * any edit has come back, every later finish reports RESULT_OK with editType 2 to the caller.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.imnjh.imagepicker.SImagePicker;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.photo.adapter.PhotoEditAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;
import com.ixretia.tagphoto.mvp.view.photo.component.zoomable.DoubleTapGestureListener;
import com.ixretia.tagphoto.mvp.view.photo.component.zoomable.ZoomableDraweeView;
import com.orhanobut.logger.Logger;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.UriUtils;

import java.util.ArrayList;

/**
 * 图片预览页面
 */
@Deprecated
public class PhotoActivity extends BaseActivity {

    @BindView(R.id.iv_photo)
    ZoomableDraweeView ivPhoto;
    @BindView(R.id.rv_edit)
    RecyclerView rvEdit;

    private Uri mSourceUri;

    public static void start(Activity activity, String filePath, int requestCode) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra(FILE_PATH, filePath);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final String FILE_PATH = "filePath";
    /**
     * A different request code from EditPhotoActivity's own code, so the two activities' results
     * are not confused.
     */
    private static final int REQUEST_EDIT_IMAGE = 14112;

    @Override
    public int initView(final Bundle savedInstanceState) {
        return R.layout.activity_photo;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String path = intent.getStringExtra(FILE_PATH);
        Logger.d("filePath:" + path);
        mSourceUri = UriUtils.toUri(path);
        // An unparseable path closes the preview before anything else is set up.
        if (mSourceUri == null) {
            finish();
            return;
        }
        RxPermissionUtils.storage(this, isPassed -> {
            if (isPassed) {
                // The double-tap listener is attached only after permission is granted, together
                // with loading the image.
                ivPhoto.setTapListener(new DoubleTapGestureListener(ivPhoto));
                SImagePicker.getPickerConfig().getImageLoader()
                        .bindImage(ivPhoto, mSourceUri);
            } else {
                finish();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rvEdit.setLayoutManager(layoutManager);
        ArrayList<PhotoEditItem> dataList = ArrayUtils.createList(new PhotoEditItem[]{
                new PhotoEditItem(R.mipmap.edit_crop, "分享"),
                new PhotoEditItem(R.mipmap.edit_filter, "删除"),
                new PhotoEditItem(R.mipmap.edit_color, "导出"),
                new PhotoEditItem(R.mipmap.edit_handwriting, "编辑"),
                new PhotoEditItem(R.mipmap.edit_text, "更多")});
        PhotoEditAdapter adapter = new PhotoEditAdapter(PhotoActivity.this, dataList);
        adapter.setOnItemClickListener((view, position) -> {
            // Position 3 is the "编辑" item in dataList; taps on the other positions do nothing.
            if (position == 3) {
                EditPhotoActivity.start(this,
                        UriUtils.getPath(PhotoActivity.this, mSourceUri),
                        Cache.getRealFilePath("/camera"),
                        REQUEST_EDIT_IMAGE);
            }
        });
        rvEdit.setAdapter(adapter);
    }

    /**
     * Set once an edit comes back; finish reads it to decide whether to report a result.
     */
    private boolean hasEdit;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_IMAGE
                && resultCode == RESULT_OK) {
            if (null != data) {
                hasEdit = true;
                // The new file is shown but mSourceUri is not updated, so opening the editor again
                // starts from the originally passed file.
                String filePath = data.getStringExtra(FILE_PATH);
                SImagePicker.getPickerConfig().getImageLoader()
                        .bindImage(ivPhoto, UriUtils.toUri(filePath));
            }
        }
    }

    @Override
    public void finish() {
        // Applies to every way of closing, including back, so the caller learns of an edit even
        // when the user leaves without further action.
        if (hasEdit) {
            Intent data = new Intent();
            data.putExtra("editType", 2);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }
}
