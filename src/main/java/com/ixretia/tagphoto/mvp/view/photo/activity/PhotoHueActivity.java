/*
 * Lets the user change the brightness, saturation or contrast of one image with a stepped seek
 * bar, then saves the result as a JPEG and returns its path. Loading works like the filter screen:
 * the "filePath" extra becomes a Uri, storage permission is requested, and the loaded bitmap goes
 * into the GL view. A three-item grid picks which setting the bar edits. Picking an item moves the
 * bar to that setting's stored value, and user drags write new values into the shared mColorFilter
 * and reapply it. onOk saves the rendered bitmap and finishes with RESULT_OK and a "savePath"
 * extra.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.photo.adapter.PhotoHueAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoHueItem;
import com.ixretia.tagphoto.mvp.view.photo.component.filter.origin.ColorFilter;
import com.ixretia.tagphoto.utils.FrescoImageLoader;
import com.orhanobut.logger.Logger;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.UriUtils;

import java.util.ArrayList;

import org.wysaid.myUtils.LoadAssetsImageCallback;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

public class PhotoHueActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.gl_photo)
    ImageGLSurfaceView glPhoto;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_intensity)
    TextView tvIntensity;
    @BindView(R.id.sb_intensity)
    SeekBar sbIntensity;

    private Uri mSourceUri;
    /**
     * Holds all three settings at once, so edits made under one item stay when another item is
     * picked. After each change the same filter is reapplied to glPhoto.
     */
    private ColorFilter mColorFilter = new ColorFilter();

    /**
     * Starts this screen for a result with the "filePath" extra. The caller gets the saved path
     * back in "savePath".
     */
    public static void start(Activity activity, String filePath, int requestCode) {
        Intent intent = new Intent(activity, PhotoHueActivity.class);
        intent.putExtra("filePath", filePath);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String filePath = getIntent().getStringExtra("filePath");
        Logger.d("filePath:" + filePath);
        // If no Uri can be made, the screen closes before any listener is set.
        mSourceUri = UriUtils.toUri(filePath);
        if (mSourceUri == null) {
            finish();
            return;
        }

        CGENativeLibrary.setLoadImageCallback(new LoadAssetsImageCallback(this, "filter"), null);
        RxPermissionUtils.storage(this, hasPermission -> {
            if (hasPermission) {
                FrescoImageLoader.loadBitmap(this, mSourceUri, bitmap -> {
                    if (bitmap == null) {
                        finish();
                        return;
                    }
                    initGLPhoto(bitmap);
                });
            } else {
                finish();
            }
        });

        // With three columns, the three items share one row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(manager);
        // The order of the items fixes the positions tested below: 0 is brightness, 1 saturation
        // and 2 contrast.
        ArrayList<PhotoHueItem> items = ArrayUtils.createList(new PhotoHueItem[]{
                new PhotoHueItem(R.mipmap.edit_hue_1, R.mipmap.edit_hue_select_1, "亮度"),
                new PhotoHueItem(R.mipmap.edit_hue_2, R.mipmap.edit_hue_select_2, "饱和度"),
                new PhotoHueItem(R.mipmap.edit_hue_3, R.mipmap.edit_hue_select_3, "对比度")
        });
        PhotoHueAdapter adapter = new PhotoHueAdapter(this, items);
        // Progress 6 is the neutral value; each step changes the value by 0.1
        adapter.setOnItemClickListener((item, position) -> {
            // Turns the stored value back into a bar position. For example, brightness 0.3 gives 6
            // + 3 = 9. Rounded, since the stored floats lie only near the steps (1.3f - 1 is
            // 0.29999995).
            int progress = 6;
            if (position == 0) {
                progress = 6 + Math.round(mColorFilter.getBrightness() / 0.1f);
            } else if (position == 1) {
                // Saturation and contrast are centred on 1, not 0, so 1 is subtracted first. For
                // example, contrast 0.8 gives 6 + round(-2) = 4.
                progress = 6 + Math.round((mColorFilter.getSaturation() - 1) / 0.1f);
            } else if (position == 2) {
                progress = 6 + Math.round((mColorFilter.getContrast() - 1) / 0.1f);
            }
            // setProgress reaches onProgressChanged with fromUser false, so the label moves but no
            // setting changes. If the bar is already at that value, no callback fires.
            sbIntensity.setProgress(progress);
        });
        rvList.setAdapter(adapter);


        sbIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change a setting. When the selected index is outside 0 to 2, no
                // setting changes but the filter is still reapplied.
                if (fromUser) {
                    int adapterIndex = adapter.getSelectIndex();
                    if (adapterIndex == 0) {
                        // For example, progress 8 sets brightness to 0.2, and it would set
                        // saturation or contrast to 1.2.
                        mColorFilter.setBrightness((progress - 6) * 0.1f);
                    } else if (adapterIndex == 1) {
                        mColorFilter.setSaturation((progress - 6) * 0.1f + 1);
                    } else if (adapterIndex == 2) {
                        mColorFilter.setContrast((progress - 6) * 0.1f + 1);
                    }
                    mColorFilter.applyFilterWithConfig(glPhoto);
                }
                // The label shows ten per step from progress 6: progress 4 gives "-20" and
                // progress 6 gives "+0".
                int ret = (progress - 6) * 10;
                String text = (ret >= 0 ? "+" : "") + ret;
                tvIntensity.setText(text);
                // The label moves one twelfth of (screen width minus 32dp) per step away from
                // progress 6. On a 1080 px screen at 3x density, 32dp is 96 px, so each step moves
                // it 82 px.
                tvIntensity.setTranslationX(
                        (ScreenUtils.getWidth() - DisplayUtils.dip2px(PhotoHueActivity.this, 32f))
                                / 12f * (progress - 6));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initGLPhoto(Bitmap bitmap) {
        Logger.d("initImage:" + bitmap.getWidth() + "," + bitmap.getHeight());
        // The bitmap reaches the GL view only once its surface exists, through the surface-created
        // callback. Unlike the filter screen, the settings made so far are kept, not reset.
        glPhoto.setSurfaceCreatedCallback(() -> {
            glPhoto.setImageBitmap(bitmap);
            glPhoto.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        });
        // Applies the settings made so far (neutral at first) once the view processes its queue.
        glPhoto.post(() -> mColorFilter.applyFilterWithConfig(glPhoto));
    }

    @OnClick(R.id.bt_ok)
    public void onOk() {
        glPhoto.getResultBitmap(bitmap -> {
            if (bitmap == null) {
                // The image has not loaded yet.
                return;
            }
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            String savePath = Cache.createRealFilePath("edit");
            // The file name is the current time in milliseconds plus the JPEG extension, inside
            // the "edit" directory.
            savePath += "/" + System.currentTimeMillis() + "." + PhotoCropActivity.getFileExtension(format);
            Cache cache = Cache.getInstance();
            boolean saved = false;
            // saveWrite runs even if initWrite or writeBitmap throws. saved stays false if
            // initWrite returns false.
            try {
                if (cache.initWrite(savePath)) {
                    saved = cache.writeBitmap(bitmap, format);
                }
            } finally {
                cache.saveWrite();
            }
            // The bitmap is recycled whether or not the save worked.
            bitmap.recycle();
            // On failure the screen shows a message and stays open, so OK can be tapped again.
            if (!saved) {
                showMessage("无法保存图片");
                return;
            }
            Intent data = new Intent();
            data.putExtra("savePath", savePath);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_hue;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    /**
     * Every exit, including the early ones during loading, closes with no_anim.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
