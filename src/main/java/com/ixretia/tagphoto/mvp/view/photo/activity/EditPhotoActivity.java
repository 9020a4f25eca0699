/*
 * Shows a photo with a five-tool editing grid. Each tool opens its own editor activity on the
 * current image, and a successful result replaces the displayed image. mSourceUri tracks the
 * current image: it starts as the path passed in and moves to each editor's saved file, so edits
 * build on one another. mOriginPath keeps the starting path, and leaving asks for confirmation
 * once the current image differs from it. Saving copies the current image to a new file in the
 * target directory, requests a media scan and returns the new path to the caller under the
 * "filePath" extra.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.imnjh.imagepicker.SImagePicker;
import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.photo.adapter.PhotoEditAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;
import com.orhanobut.logger.Logger;
import com.cyletec.camera2.utils.MediaFunc;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.FileUtils;
import com.xuqiqiang.uikit.utils.UriUtils;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import java.io.File;
import java.util.ArrayList;

public class EditPhotoActivity extends BaseActivity<IPresenter> {

    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.rv_edit)
    RecyclerView rvEdit;

    /**
     * Path passed in at start and never changed; onBackPressed compares the current image against
     * it.
     */
    private String mOriginPath;
    /**
     * Current image; each accepted edit replaces it, and later tools and onSave read from it.
     */
    private Uri mSourceUri;
    /**
     * Directory handed to MediaFunc when saving; it may be null if the caller omitted the extra.
     */
    private String mTargetDirPath;

    /**
     * The caller receives RESULT_OK with the saved path under FILE_PATH only when onSave runs.
     */
    public static void start(Activity activity, String filePath, String targetDirPath, int requestCode) {
        Intent intent = new Intent(activity, EditPhotoActivity.class);
        intent.putExtra(FILE_PATH, filePath);
        intent.putExtra(TARGET_DIR_PATH, targetDirPath);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final String FILE_PATH = "filePath";
    private static final String TARGET_DIR_PATH = "targetDirPath";
    /**
     * One request code is shared by all five editors, so onActivityResult handles every editor's
     * result the same way.
     */
    private static final int REQUEST_EDIT_IMAGE = 14113;

    @Override
    public int initView(final Bundle savedInstanceState) {
        return R.layout.activity_photo_edit;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mOriginPath = intent.getStringExtra(FILE_PATH);
        mTargetDirPath = intent.getStringExtra(TARGET_DIR_PATH);
        Logger.d("filePath:" + mOriginPath);
        mSourceUri = UriUtils.toUri(mOriginPath);
        // An unparseable path closes the activity before the permission request and the grid
        // setup.
        if (mSourceUri == null) {
            finish();
            return;
        }
        // The image is loaded only if storage permission is granted; a refusal closes the
        // activity.
        RxPermissionUtils.storage(this, isPassed -> {
            if (isPassed) {
                SImagePicker.getPickerConfig().getImageLoader()
                        .bindImage(ivPhoto, mSourceUri);
            } else {
                finish();
            }
        });
        // Five columns, so the five tools sit in a single row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rvEdit.setLayoutManager(layoutManager);
        ArrayList<PhotoEditItem> dataList = ArrayUtils.createList(new PhotoEditItem[]{
                new PhotoEditItem(R.mipmap.edit_crop, "修剪"),
                new PhotoEditItem(R.mipmap.edit_filter, "滤镜"),
                new PhotoEditItem(R.mipmap.edit_color, "调色"),
                new PhotoEditItem(R.mipmap.edit_handwriting, "涂鸦"),
                new PhotoEditItem(R.mipmap.edit_text, "文本")});
        PhotoEditAdapter adapter = new PhotoEditAdapter(EditPhotoActivity.this, dataList);
        adapter.setOnItemClickListener((view, position) -> {
            // Positions match dataList order: 0 crop, 1 filter, 2 hue, 3 doodle, 4 text. Each
            // editor gets the file path of the current mSourceUri, so it works on the latest edit
            // rather than the original.
            if (position == 0) {
                PhotoCropActivity.start(EditPhotoActivity.this,
                        UriUtils.getPath(EditPhotoActivity.this, mSourceUri),
                        REQUEST_EDIT_IMAGE);
            } else if (position == 1) {
                PhotoFilterActivity.start(EditPhotoActivity.this,
                        UriUtils.getPath(EditPhotoActivity.this, mSourceUri),
                        REQUEST_EDIT_IMAGE);
            } else if (position == 2) {
                PhotoHueActivity.start(EditPhotoActivity.this,
                        UriUtils.getPath(EditPhotoActivity.this, mSourceUri),
                        REQUEST_EDIT_IMAGE);
            } else if (position == 3) {
                PhotoDoodleActivity.start(EditPhotoActivity.this,
                        UriUtils.getPath(EditPhotoActivity.this, mSourceUri),
                        REQUEST_EDIT_IMAGE);
            } else if (position == 4) {
                PhotoTextActivity.start(EditPhotoActivity.this,
                        UriUtils.getPath(EditPhotoActivity.this, mSourceUri),
                        REQUEST_EDIT_IMAGE);
            }
        });
        rvEdit.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every editor reports its output under "savePath"; a missing or unparseable path leaves
        // the current image unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_EDIT_IMAGE) {
            if (null != data) {
                String path = data.getStringExtra("savePath");
                Logger.d("result filePath:" + path);
                Uri uri = UriUtils.toUri(path);
                if (uri == null) {
                    return;
                }
                // From here on, both further tools and onSave use the edited file.
                mSourceUri = uri;
                SImagePicker.getPickerConfig().getImageLoader()
                        .bindImage(ivPhoto, mSourceUri);
            }
        }
    }

    @Override
    @OnClick(R.id.bt_cancel)
    public void onBackPressed() {
        // A mismatch means at least one edit was accepted. For example, an original of /a.jpg with
        // a crop saved to /b.jpg shows the discard dialog, while no edits falls through to a plain
        // back.
        if (!TextUtils.equals(mOriginPath, UriUtils.getPath(this, mSourceUri))) {
            new BaseDialog.Builder(EditPhotoActivity.this)
                    .setTitle("退出")
                    .setMessage("是否放弃当前的编辑")
                    .setPositiveButton("放弃", 0xFFD33636, (dialog, which) -> {
                        dialog.cancel();
                        // Finishes without calling setResult, so the caller gets no saved path.
                        finish();
                    }).setNegativeButton(R.string.cancel, null)
                    .create().show();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.bt_save)
    public void onSave() {
        // media type 1: image
        File file = MediaFunc.getOutputMediaFile(MediaFunc.MEDIA_TYPE_IMAGE,
                "IMAGE_EDIT", mTargetDirPath);
        // When MediaFunc cannot provide an output file, the activity shows a message and stays
        // open.
        if (file == null) {
            showMessage("无法保存图片");
            return;
        }
        String savePath = file.getPath();
        // The current image is copied even when nothing was edited, so saving always produces a
        // new file in the target directory.
        FileUtils.copyFile(UriUtils.getPath(this, mSourceUri), savePath);
        // Asks the system to index the new file so galleries can find it.
        FileUtils.notifySystemToScan(savePath);
        Intent data = new Intent();
        // The key matches the one PhotoActivity reads from its result.
        data.putExtra(FILE_PATH, savePath);
        setResult(RESULT_OK, data);
        finish();
    }


}
