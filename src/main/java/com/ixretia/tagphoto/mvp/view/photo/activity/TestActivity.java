/*
 * A test screen that installs a crash handler and offers two flows: opening the camera screen, or
 * picking an image and passing it to EditPhotoActivity. The pick and edit steps are chained
 * through onActivityResult by their request codes, and the edited file is shown in ivPhoto.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.imnjh.imagepicker.SImagePicker;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity;
import com.selbeto.xsdk.feedback.CrashHandler;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.UriUtils;
import com.xuqiqiang.uikit.view.ToastMaster;

public class TestActivity extends BaseActivity {
    public static final int REQ_SELECT_PHOTO = 3850;
    /**
     * This is 3851, one above REQ_SELECT_PHOTO, so onActivityResult can tell the two results
     * apart.
     */
    public static final int REQ_EDIT_PHOTO = REQ_SELECT_PHOTO + 1;
    @BindView(R.id.iv_photo)
    ImageView ivPhoto;

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_test;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // After a crash is handled, the handler shows a toast.
        CrashHandler.getInstance().init(this, (file) -> {
            ToastMaster.showToast(TestActivity.this, R.string.feedback_handle_crash);
        });

        ScreenUtils.initialize(this);
    }

    public void editPhoto(View view) {
        // The image chooser opens only if storage permission is granted; a denial does nothing.
        RxPermissionUtils.storage(TestActivity.this, (isGrant) -> {
            if (isGrant) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, REQ_SELECT_PHOTO);
            }
        });
    }

    public void camera(View view) {
        startActivity(new Intent(this, CameraActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_SELECT_PHOTO:
                // Needs an OK result with a data URI. The URI is turned into a file path and
                // passed on with the "/camera" cache path, and the edit reports back under
                // REQ_EDIT_PHOTO.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String path = UriUtils.getPath(TestActivity.this, data.getData());
                    EditPhotoActivity.start(TestActivity.this, path, Cache.getRealFilePath("/camera"), REQ_EDIT_PHOTO);
                }
                break;
            case REQ_EDIT_PHOTO:
                if (resultCode == RESULT_OK && data != null) {
                    // The edited file path comes back in the "filePath" extra and is loaded into
                    // ivPhoto through the picker's image loader.
                    String filePath = data.getStringExtra("filePath");
                    SImagePicker.getPickerConfig().getImageLoader().bindImage(ivPhoto, UriUtils.toUri(filePath));
                }
                break;
        }
    }
}
