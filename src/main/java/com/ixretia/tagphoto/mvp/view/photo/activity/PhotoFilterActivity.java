/*
 * Lets the user pick a filter and its strength for one image, then saves the rendered result as a
 * JPEG and returns the file's path. initData turns the "filePath" extra into a Uri, asks for
 * storage permission, loads the bitmap and hands it to the GL view. The filter list and the seek
 * bar both update the shared mCurrentFilter and mIntensity and reapply the filter to glPhoto. onOk
 * reads the rendered bitmap back, writes it and finishes with RESULT_OK and a "savePath" extra. A
 * path with no Uri, a denied permission or a null bitmap finishes the screen with no result.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.photo.adapter.PhotoFilterAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.filter.AllFilters;
import com.ixretia.tagphoto.mvp.view.photo.component.filter.base.BaseFilter;
import com.ixretia.tagphoto.utils.FrescoImageLoader;
import com.orhanobut.logger.Logger;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.UriUtils;

import org.wysaid.myUtils.LoadAssetsImageCallback;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

public class PhotoFilterActivity extends BaseActivity {
    @BindView(R.id.gl_photo)
    ImageGLSurfaceView glPhoto;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_intensity)
    TextView tvIntensity;
    @BindView(R.id.sb_intensity)
    SeekBar sbIntensity;

    /**
     * Strength given to a filter before each apply, starting at full strength 1. The seek bar sets
     * it to progress / 100, so progress 50 gives 0.5. It is kept when the user switches filters,
     * so the new filter gets the same strength.
     */
    private float mIntensity = 1f;
    /**
     * The filter shown on screen. The intensity listener and the release of the origin button both
     * reapply it. It starts as the first entry of AllFilters.FILTERS and is reset to that entry
     * when the image loads.
     */
    private BaseFilter mCurrentFilter = AllFilters.FILTERS[0];
    private Uri mSourceUri;

    /**
     * Starts this screen for a result, passing the path in the "filePath" extra that initData
     * reads. The saved path comes back in the "savePath" extra. The no_anim transition matches the
     * one used in finish().
     */
    public static void start(Activity activity, String filePath, int requestCode) {
        Intent intent = new Intent(activity, PhotoFilterActivity.class);
        intent.putExtra("filePath", filePath);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String filePath = getIntent().getStringExtra("filePath");
        Logger.d("filePath:" + filePath);
        // If UriUtils gives no Uri, the screen closes at once, and the return skips setting up the
        // list and seek bar.
        mSourceUri = UriUtils.toUri(filePath);
        if (mSourceUri == null) {
            finish();
            return;
        }

        // Sets the native library's image-load callback before any filter can be applied below.
        CGENativeLibrary.setLoadImageCallback(new LoadAssetsImageCallback(this, "filter"), null);
        // The bitmap is loaded only after storage permission is granted. A denial or a null bitmap
        // closes the screen.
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


        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        PhotoFilterAdapter filterAdapter = new PhotoFilterAdapter(this);
        // The selection is posted to glPhoto's queue rather than applied at once. The chosen
        // filter takes the current mIntensity, so the strength set on one filter carries over to
        // the next.
        filterAdapter.setOnItemSelectListener(filter -> {
            glPhoto.post(() -> {
                mCurrentFilter = filter;
                mCurrentFilter.setIntensity(mIntensity);
                Logger.d("currentFilter:" + mCurrentFilter.toString());
                mCurrentFilter.applyFilterWithConfig(glPhoto);
            });

        });
        rvList.setAdapter(filterAdapter);

        sbIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setProgress calls alike. For example, progress 75
                // gives intensity 0.75 and the label "75%".
                mIntensity = progress / 100.0f;
                mCurrentFilter.setIntensity(mIntensity);
                Logger.d("onProgressChanged:" + mIntensity + ", " + mCurrentFilter.toString());
                mCurrentFilter.applyFilterWithConfig(glPhoto);
                tvIntensity.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The bitmap reaches the GL view only through the surface-created callback, once the surface
     * exists. mCurrentFilter is reset to the first entry, which drops any filter picked before the
     * image loaded. That filter is then applied through the view's queue.
     */
    private void initGLPhoto(Bitmap bitmap) {
        glPhoto.setSurfaceCreatedCallback(() -> {
            glPhoto.setImageBitmap(bitmap);
            glPhoto.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        });
        mCurrentFilter = AllFilters.FILTERS[0];
        glPhoto.post(() -> {
            mCurrentFilter.setIntensity(mIntensity);
            mCurrentFilter.applyFilterWithConfig(glPhoto);
        });
    }

    /**
     * FILTERS[0] is shown while the button is held down, and mCurrentFilter comes back on release
     * or cancel. Returning false leaves the event to the view's own touch handling as well.
     */
    @OnTouch(R.id.bt_origin)
    public boolean onOrigin(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AllFilters.FILTERS[0].applyFilterWithConfig(glPhoto);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mCurrentFilter.applyFilterWithConfig(glPhoto);
        }
        return false;
    }

    @OnClick(R.id.bt_ok)
    public void onOk() {
        glPhoto.getResultBitmap(bitmap -> {
            if (bitmap == null) {
                // The image has not loaded yet.
                return;
            }
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // The file name is the current time in milliseconds plus PhotoCropActivity's extension
            // for JPEG, inside the "edit" directory.
            String savePath = Cache.createRealFilePath("edit");
            savePath += "/" + System.currentTimeMillis() + "." + PhotoCropActivity.getFileExtension(format);
            Cache cache = Cache.getInstance();
            boolean saved = false;
            // saveWrite sits in finally, so it runs even if initWrite or writeBitmap throws. saved
            // stays false when initWrite returns false.
            try {
                if (cache.initWrite(savePath)) {
                    saved = cache.writeBitmap(bitmap, format);
                }
            } finally {
                cache.saveWrite();
            }
            // The bitmap is recycled whether or not the save worked, so nothing may use it after
            // this line.
            bitmap.recycle();
            // On failure the screen shows a message and stays open, so the user can tap OK again.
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
        return R.layout.activity_filter;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    /**
     * Every exit, including the early finish() calls in initData and the loader callbacks, closes
     * with no_anim.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
