/*
 * Lets the user crop one image and hands the result back to the activity that launched it for a
 * result. initData turns the path into a Uri, asks for storage access, and loads the bitmap
 * through Fresco. It then gives a copy to the CropImageView on the main thread and builds a
 * horizontal ratio list whose picks go through setCropMode. onOk cuts out the framed bitmap,
 * writes it through the shared Cache instance and returns its path. A bad path, refused permission
 * or failed load closes the screen without setting a result.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.isseiaoki.simplecropview.CropImageView;
import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.photo.adapter.CropRadioAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.CropRadio;
import com.ixretia.tagphoto.utils.FrescoImageLoader;
import com.orhanobut.logger.Logger;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.UriUtils;

import java.util.ArrayList;

/**
 * Shows the image named by the "filePath" extra under a crop frame whose ratio is picked from the
 * list (free first). On OK the framed part is saved as a JPEG under the "edit" cache path and its
 * path is returned as "savePath".
 */
public class PhotoCropActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.crop_view)
    CropImageView mCropView;
    @BindView(R.id.rv_radio)
    RecyclerView rvRadio;

    /**
     * The caller gets the outcome in onActivityResult under requestCode. Only a successful save
     * sets RESULT_OK with "savePath"; every other finish leaves the default cancelled result.
     */
    public static void start(Activity activity, String filePath, int requestCode) {
        Intent intent = new Intent(activity, PhotoCropActivity.class);
        intent.putExtra("filePath", filePath);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    /**
     * The file extension for format, e.g. "jpg" for JPEG.
     */
    public static String getFileExtension(Bitmap.CompressFormat format) {
        // Any format other than PNG and JPEG falls through to "webp".
        if (format == Bitmap.CompressFormat.PNG) {
            return "png";
        }
        if (format == Bitmap.CompressFormat.JPEG) {
            return "jpg";
        }
        return "webp";
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String filePath = getIntent().getStringExtra("filePath");
        Logger.d("filePath:" + filePath);
        Uri sourceUri = UriUtils.toUri(filePath);
        // If the path does not resolve to a Uri, the screen closes before permission is asked or
        // the ratio list is built.
        if (sourceUri == null) {
            finish();
            return;
        }

        // The image is loaded only once storage access is granted; a refusal closes the screen.
        RxPermissionUtils.storage(this, hasPermission -> {
            if (hasPermission) {
                FrescoImageLoader.loadBitmap(this, sourceUri, bitmap -> {
                    // The loader's bitmap is released after this callback, so the view gets a
                    // copy; the callback may run off the main thread.
                    Bitmap image = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    // Both the failure finish and setImageBitmap touch views, so they are posted
                    // to the main thread.
                    runOnUiThread(() -> {
                        if (image == null) {
                            finish();
                        } else {
                            mCropView.setImageBitmap(image);
                        }
                    });
                });
            } else {
                finish();
            }
        });

        // Free is first so that index 0 matches the adapter's initial selection. The other entries
        // are width:height ratios, e.g. 16:9 is a landscape frame and 9:16 the portrait one.
        ArrayList<CropRadio> radios = ArrayUtils.createList(new CropRadio[]{
                new CropRadio(R.drawable.crop_radio_free, R.drawable.crop_radio_free_select,
                        CropImageView.CropMode.FREE),
                new CropRadio(R.drawable.crop_radio_1_1, R.drawable.crop_radio_1_1_select,
                        new CropRadio.CropMode(1, 1)),
                new CropRadio(R.drawable.crop_radio_4_3, R.drawable.crop_radio_4_3_select,
                        new CropRadio.CropMode(4, 3)),
                new CropRadio(R.drawable.crop_radio_3_4, R.drawable.crop_radio_3_4_select,
                        new CropRadio.CropMode(3, 4)),
                new CropRadio(R.drawable.crop_radio_16_9, R.drawable.crop_radio_16_9_select,
                        new CropRadio.CropMode(16, 9)),
                new CropRadio(R.drawable.crop_radio_9_16, R.drawable.crop_radio_9_16_select,
                        new CropRadio.CropMode(9, 16))});
        rvRadio.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        CropRadioAdapter adapter = new CropRadioAdapter(this, radios);
        adapter.setOnModeSelectListener(this::setCropMode);
        rvRadio.setAdapter(adapter);
        // The adapter starts with the first item selected.
        setCropMode(radios.get(0));
    }

    private void setCropMode(CropRadio radio) {
        // A library CropMode (free) and a CropRadio.CropMode ratio are handled differently. Any
        // other object leaves the current frame unchanged.
        Object mode = radio.getCropMode();
        if (mode instanceof CropImageView.CropMode) {
            mCropView.setCropMode((CropImageView.CropMode) mode);
        } else if (mode instanceof CropRadio.CropMode) {
            CropRadio.CropMode ratio = (CropRadio.CropMode) mode;
            mCropView.setCustomRatio(ratio.getRatioX(), ratio.getRatioY());
        }
    }

    @OnClick(R.id.bt_ok)
    public void onOk() {
        Bitmap bitmap = mCropView.getCroppedBitmap();
        if (bitmap == null) {
            // The image has not loaded yet.
            return;
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // The file name is the current time in milliseconds plus the extension, e.g. T.jpg.
        String savePath = Cache.createRealFilePath("/edit") + "/" + System.currentTimeMillis()
                + "." + getFileExtension(format);
        Cache cache = Cache.getInstance();
        boolean saved;
        try {
            // writeBitmap runs only if initWrite succeeded. saveWrite sits in finally so the write
            // begun on the shared Cache instance is ended even if writing throws.
            saved = cache.initWrite(savePath) && cache.writeBitmap(bitmap, format);
        } finally {
            cache.saveWrite();
        }
        if (!saved) {
            // The message says the image could not be saved. The screen stays open with the frame
            // intact so the user can press OK again.
            showMessage("无法保存图片");
            return;
        }
        Intent data = new Intent();
        data.putExtra("savePath", savePath);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_photo_crop;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    /**
     * Closes without a transition, matching start().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
