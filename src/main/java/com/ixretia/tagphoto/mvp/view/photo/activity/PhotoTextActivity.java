/*
 * Lets the user place text stickers on an image and save the result as a new JPEG. initData turns
 * filePath into a Uri, asks for storage permission and loads the bitmap into initImage, finishing
 * the screen when any of these steps fails. initImage tracks the selected sticker's TextView in
 * mSelectTextView, which the colour group recolours and the edit dialog reuses. onOk renders the
 * canvas into Cache's edit folder and returns the new path as savePath.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.utils.FrescoImageLoader;
import com.orhanobut.logger.Logger;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.UriUtils;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import me.kareluo.imaging.core.IMGText;
import me.kareluo.imaging.core.sticker.IMGSticker;
import me.kareluo.imaging.core.sticker.IMGStickerPortrait;
import me.kareluo.imaging.view.IMGColorGroup;
import me.kareluo.imaging.view.IMGStickerTextView;
import me.kareluo.imaging.view.IMGView;

import org.wysaid.myUtils.LoadAssetsImageCallback;
import org.wysaid.nativePort.CGENativeLibrary;

/**
 * 照片添加文本
 */

public class PhotoTextActivity extends BaseActivity<IPresenter> {
    /**
     * Opens with no transition animation. The finish override closes the screen the same way.
     */
    public static void start(Activity activity, String filePath, int requestCode) {
        Intent intent = new Intent(activity, PhotoTextActivity.class);
        intent.putExtra("filePath", filePath);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @BindView(R.id.image_canvas)
    IMGView mImgView;
    @BindView(R.id.cg_colors)
    IMGColorGroup mColorGroup;

    private Uri mSourceUri;
    private TextView mSelectTextView;
    private BaseDialog mEditDialog;

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_text;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        String filePath = getIntent().getStringExtra("filePath");
        Logger.d("filePath:" + filePath);
        // A path that UriUtils cannot turn into a Uri ends the screen before anything loads.
        mSourceUri = UriUtils.toUri(filePath);
        if (mSourceUri == null) {
            finish();
            return;
        }

        // Lets the native image library load images from the assets folder named filter.
        CGENativeLibrary.setLoadImageCallback(new LoadAssetsImageCallback(this, "filter"), null);

        // The image loads only after storage permission is granted. A refusal or a null bitmap
        // finishes the screen.
        RxPermissionUtils.storage(this, isGranted -> {
            if (isGranted) {
                FrescoImageLoader.loadBitmap(this, mSourceUri, bitmap -> {
                    if (bitmap == null) {
                        finish();
                    } else {
                        initImage(bitmap);
                    }
                });
            } else {
                finish();
            }
        });
        // A colour change recolours only the sticker that is currently selected. New text takes
        // the checked colour when onEditText builds it.
        mColorGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Logger.d("onCheckedChanged" + checkedId);
            if (mSelectTextView != null) {
                mSelectTextView.setTextColor(mColorGroup.getCheckColor());
            }
        });
    }

    private void initImage(Bitmap bitmap) {
        Logger.d("initImage:" + bitmap.getWidth() + "," + bitmap.getHeight());
        // setImageBitmap runs later on the UI thread through post, while the callbacks below are
        // set right away.
        mImgView.post(() -> mImgView.setImageBitmap(bitmap));
        mImgView.setTextCallback(new IMGStickerPortrait.Callback() {
            @Override
            public <V extends View & IMGSticker> void onShowing(V view) {
                // The sticker being shown becomes the target for colour changes until onDismiss
                // clears it.
                mSelectTextView = ((IMGStickerTextView) view).getTextView();
            }

            @Override
            public <V extends View & IMGSticker> void onDismiss(V view) {
                mSelectTextView = null;
            }

            @Override
            public <V extends View & IMGSticker> boolean onRemove(V view) {
                return false;
            }

            @Override
            public <V extends View & IMGSticker> void onContentTap(V view) {
                // Tapping a sticker makes it the selection and opens the edit dialog filled with
                // its current text.
                mSelectTextView = ((IMGStickerTextView) view).getTextView();
                onEditText(((IMGStickerTextView) view), mSelectTextView.getText().toString());
            }
        });
        mImgView.setAutoRecycle(false);
    }

    @OnClick(R.id.bt_add_text)
    public void onAddText() {
        // A null sticker and null text make onEditText add a new sticker rather than edit one.
        onEditText(null, null);
    }

    /**
     * A non-empty text means the given sticker is edited; otherwise a new sticker is added. A
     * second dialog is not opened while one is showing. On OK, a blank entry becomes the
     * placeholder text and takes the colour checked at that moment.
     */
    private void onEditText(IMGStickerTextView textView, final String text) {
        if (mEditDialog != null && mEditDialog.isShowing()) {
            return;
        }
        mEditDialog = new BaseDialog.Builder(PhotoTextActivity.this)
                .setTitle(TextUtils.isEmpty(text) ? "添加文本" : "修改文本")
                .setWidth((int) DisplayUtils.dip2px(this, 320))
                .setContentView(R.layout.dialog_add_text, contentView -> {
                    if (!TextUtils.isEmpty(text)) {
                        EditText etInput = contentView.findViewById(R.id.et_input);
                        etInput.setText(text);
                    }
                }).setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.cancel();
                    EditText etInput = ((BaseDialog) dialog).getInnerView().findViewById(R.id.et_input);
                    String inputText = etInput.getText().toString().trim();
                    if (TextUtils.isEmpty(inputText)) {
                        inputText = "双击输入文本";
                    }
                    IMGText imgText = new IMGText(inputText, mColorGroup.getCheckColor());
                    if (!TextUtils.isEmpty(text)) {
                        textView.onText(imgText);
                    } else {
                        mImgView.addStickerText(imgText);
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create();
        mEditDialog.show();
    }

    @OnClick(R.id.bt_ok)
    public void onOk() {
        // The file name is the current time in milliseconds plus the extension PhotoCropActivity
        // gives for JPEG, placed in Cache's edit folder.
        Bitmap bitmap = mImgView.saveBitmap();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String dirPath = Cache.createRealFilePath("edit");
        String fileName = System.currentTimeMillis() + "." + PhotoCropActivity.getFileExtension(format);
        fileName = dirPath + "/" + fileName;
        Cache cache = Cache.getInstance();
        boolean saved = false;
        try {
            if (cache.initWrite(fileName)) {
                saved = cache.writeBitmap(bitmap, format);
            }
        } finally {
            // saveWrite runs in finally, so it is called whether initWrite or writeBitmap fails or
            // throws.
            cache.saveWrite();
        }
        if (!saved) {
            showMessage("无法保存图片");
            return;
        }

        // The caller gets the new file's path as savePath. The source image is not written to.
        Intent intent = new Intent();
        intent.putExtra("savePath", fileName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the closing animation to match start.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
