/*
 * Lets the user edit the text description of one photo file given by path. start opens it for a
 * result, and initData parses the file into a PhotoEntity and fills the input; it finishes at once
 * if the path is empty or parsing fails. onComplete stores a changed, trimmed text in the Realm
 * asset record keyed by file name, updates the entity, posts an event and returns the text as
 * "desc". onBackPressed leaves directly, saves silently or asks first, depending on what changed.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.Utils;
import com.orhanobut.logger.Logger;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import java.io.File;

public class PhotoDescActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.et_desc_input)
    EditText etDescInput;
    /**
     * Null until initData parses the file; onComplete and onBackPressed both dereference it.
     */
    private PhotoEntity mPhotoEntity;

    public static void start(Activity activity, String file,int requestCode) {
        Intent intent = new Intent(activity, PhotoDescActivity.class);
        intent.putExtra("filePath",file);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_photo_desc;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String filePath = getIntent().getStringExtra("filePath");
        Logger.d("filePath:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }
        mPhotoEntity = PhotoEntity.parse(new File(filePath));
        if (mPhotoEntity==null) {
            finish();
            return;
        }
        mKeyboardManager.showKeyboard(etDescInput);
        etDescInput.setText(mPhotoEntity.getDesc());
        setTitleMenuText("保存",15f,0xFF00A169,v -> onComplete());
    }

    private void onComplete() {
        // Trimmed before comparing, so "  note " against a stored "note" counts as unchanged and
        // nothing is written.
        String desc = etDescInput.getText().toString().trim();
        if (!TextUtils.equals(desc,mPhotoEntity.getDesc())) {
            RealmUtils.getOrCreateRMAsset(new File(mPhotoEntity.getFilePath()).getName(),(realm, assetEntity) -> {
                assetEntity.setFile_desc(desc);
            });
            mPhotoEntity.setDesc(desc);
            Utils.sendEvent(6, mPhotoEntity.getFilePath());
        }
        // The result is RESULT_OK with the text even when nothing changed, so the caller can
        // always read "desc".
        Intent intent = new Intent();
        intent.putExtra("desc", desc);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        String desc = etDescInput.getText().toString().trim();
        if (!TextUtils.equals(desc,mPhotoEntity.getDesc())) {
            // A photo with no earlier description is saved without a prompt; only replacing
            // existing text asks the user first.
            if (TextUtils.isEmpty(mPhotoEntity.getDesc())) {
                onComplete();
                return;
            }
            new BaseDialog.Builder(this)
                    .setTitle("当前修改未保存")
                    .setMessage("直接离开将不保存当前对备忘所做的修改，是否保存后退出？")
                    .setPositiveButton("保存并离开", 0xffd33636, (dialog, which) -> {
                        onComplete();
                        dialog.cancel();
                        finish();
                    }).setNegativeButton("直接离开", (dialog, which) -> {
                        dialog.cancel();
                        finish();
                    }).create().show();
        } else {
            super.onBackPressed();
        }
    }
}
