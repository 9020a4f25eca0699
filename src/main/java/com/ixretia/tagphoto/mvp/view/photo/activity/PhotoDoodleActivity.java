/*
 * Opens a photo by path in a drawing canvas where the user paints with a colour, a mosaic brush or
 * an eraser, changes the brush width, undoes and redoes strokes, and saves the result as a new
 * JPEG. initData checks the path, asks for storage permission and loads the bitmap before handing
 * it to initImage; without permission or an image the screen closes. Finished strokes go from the
 * canvas callback into mHistory, and undo and redo move them between the two lists while the
 * canvas removes or re-adds the matching stroke. onOk writes the canvas bitmap to a file and
 * returns its path as "savePath".
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.utils.FrescoImageLoader;
import com.orhanobut.logger.Logger;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import me.kareluo.imaging.core.IMGMode;
import me.kareluo.imaging.core.IMGPath;
import me.kareluo.imaging.view.IMGColorGroup;
import me.kareluo.imaging.view.IMGView;

import org.wysaid.myUtils.LoadAssetsImageCallback;
import org.wysaid.nativePort.CGENativeLibrary;

public class PhotoDoodleActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.image_canvas)
    IMGView mImgView;
    @BindView(R.id.cg_colors)
    IMGColorGroup mColorGroup;
    @BindView(R.id.cg_mask)
    View cgMask;
    @BindView(R.id.tv_intensity)
    TextView tvIntensity;
    @BindView(R.id.sb_intensity)
    SeekBar sbIntensity;
    @BindView(R.id.iv_pen)
    ImageView ivPen;
    @BindView(R.id.iv_eraser)
    ImageView ivEraser;

    private Uri mSourceUri;
    private boolean isEraser;
    /**
     * Strokes in drawing order, kept in step with the canvas's own stroke stacks; onUndo relies on
     * the last entry being the one the canvas removes.
     */
    private final List<IMGPath> mHistory = new ArrayList<>();
    /**
     * Strokes taken back by undo, newest last; emptied whenever a new stroke is drawn.
     */
    private final List<IMGPath> mUndoHistory = new ArrayList<>();

    public static void start(Activity activity, String file, int requestCode) {
        Intent intent = new Intent(activity, PhotoDoodleActivity.class);
        intent.putExtra("filePath", file);
        activity.startActivityForResult(intent, requestCode);
        // Transitions are switched off here and in finish, so the editor opens and closes without
        // animation.
        activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_doodle;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String filePath = getIntent().getStringExtra("filePath");
        Logger.d("filePath:" + filePath);
        mSourceUri = UriUtils.toUri(filePath);
        if (mSourceUri == null) {
            finish();
            return;
        }

        // Registers a LoadAssetsImageCallback with the "filter" folder before any image work
        // starts.
        CGENativeLibrary.setLoadImageCallback(new LoadAssetsImageCallback(this, "filter"), null);

        RxPermissionUtils.storage(this, granted -> {
            if (granted) {
                // The bitmap arrives in a callback; a null result means loading failed, and the
                // screen closes instead of showing an empty canvas.
                FrescoImageLoader.loadBitmap(this, mSourceUri, bitmap -> {
                    if (bitmap == null) {
                        finish();
                        return;
                    }
                    initImage(bitmap);
                });
            } else {
                finish();
            }
        });

        mColorGroup.setOnCheckedChangeListener((group, checkedColor) -> {
            Logger.d("onCheckedChanged" + checkedColor);
            onCheckColor(mColorGroup.getCheckColor());
        });

        sbIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newValue = progress + 1;
                tvIntensity.setText(newValue + "");
                // Moves the value label along with the thumb. The width is the screen minus 120dp,
                // divided into eighths, and progress 4 is the zero point. On a 1080px screen at 3x
                // density, 120dp is 360px, so each step is 90px: progress 0 shifts by -360px and
                // progress 8 by +360px.
                float translationX = (ScreenUtils.getWidth() - DisplayUtils.dip2px(PhotoDoodleActivity.this, 120.0f)) / 8.0f * (progress - 4);
                tvIntensity.setTranslationX(translationX);
                // Width is four units per shown step: progress 4 shows 5 and gives 20, the same
                // width initImage starts with.
                mImgView.setPenWidth(newValue * 4);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initImage(Bitmap srcImage) {
        Logger.d("initImage:" + srcImage.getWidth() + "," + srcImage.getHeight());
        // Posted to the canvas, so these settings run on the UI thread in a later pass rather than
        // inside the loader callback.
        mImgView.post(() -> {
            mImgView.setImageBitmap(srcImage);
            mImgView.setMode(IMGMode.DOODLE);
            mImgView.setPenColor(getResources().getColor(R.color.image_color_red));
            mImgView.setPenWidth(20.0f);
        });
        mImgView.setPathCallback(path -> {
            Logger.d("onPathDone:" + path.getMode());
            // Each finished stroke is recorded. A new stroke leaves the undone ones unreachable,
            // so the redo list is cleared.
            mHistory.add(path);
            if (!ArrayUtils.isEmpty(mUndoHistory)) {
                mUndoHistory.clear();
            }
        });
        mImgView.setAutoRecycle(false);
    }

    private void onCheckColor(int color) {
        // this color value selects the mosaic brush instead of a pen color
        if (color == 0x654321) {
            mImgView.setMode(IMGMode.MOSAIC);
        } else {
            mImgView.setPenColor(color);
            mImgView.setMode(IMGMode.DOODLE);
        }
    }

    @OnClick(R.id.bt_pen)
    public void onPen() {
        // Restores the colour checked in the group, so leaving the eraser resumes the same pen or
        // mosaic brush.
        isEraser = false;
        ivPen.setImageResource(R.mipmap.edit_doodle_paint_select);
        ivEraser.setImageResource(R.mipmap.edit_doodle_eraser);
        onCheckColor(mColorGroup.getCheckColor());
        cgMask.setVisibility(View.GONE);
        mColorGroup.setAlpha(1f);
    }

    @OnClick(R.id.bt_eraser)
    public void onErase() {
        isEraser = true;
        ivPen.setImageResource(R.mipmap.edit_doodle_paint);
        ivEraser.setImageResource(R.mipmap.edit_doodle_eraser_select);
        // 0x123456 is not the mosaic value, so onCheckColor takes the pen branch and sets it as
        // the pen colour in doodle mode. The mask and the dimmed palette show that colours are
        // disabled.
        onCheckColor(0x123456);
        cgMask.setVisibility(View.VISIBLE);
        mColorGroup.setAlpha(0.2f);
    }

    @OnClick(R.id.bt_undo)
    public void onUndo() {
        if (!ArrayUtils.isEmpty(mHistory)) {
            // The canvas returns the path it removed, and that path goes onto the redo list. The
            // stroke's mode decides whether the doodle stack or the mosaic stack is popped.
            IMGPath path = mHistory.remove(mHistory.size() - 1);
            Logger.d("onUndo:" + path.getMode());
            if (IMGMode.DOODLE == path.getMode()) {
                mUndoHistory.add(mImgView.undoDoodle());
            } else {
                mUndoHistory.add(mImgView.undoMosaic());
            }
        }
    }

    @OnClick(R.id.bt_redo)
    public void onRedo() {
        if (!ArrayUtils.isEmpty(mUndoHistory)) {
            IMGPath path = mUndoHistory.remove(mUndoHistory.size() - 1);
            // The path returns to mHistory before it is re-added, which keeps both lists and the
            // canvas in the same order.
            mHistory.add(path);
            if (IMGMode.DOODLE == path.getMode()) {
                mImgView.addDoodle(path);
            } else {
                mImgView.addMosaic(path);
            }
        }
    }

    @OnClick(R.id.bt_ok)
    public void onOk() {
        Bitmap result = mImgView.saveBitmap();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // The file is named with the current time in milliseconds, in the "edit" cache folder,
        // with the extension PhotoCropActivity gives for JPEG.
        String savePath = Cache.createRealFilePath("edit") + "/" + System.currentTimeMillis() + "." + PhotoCropActivity.getFileExtension(format);
        Cache cache = Cache.getInstance();
        boolean saved = false;
        try {
            if (cache.initWrite(savePath)) {
                saved = cache.writeBitmap(result, format);
            }
        } finally {
            // saveWrite runs even when initWrite fails or writing throws.
            cache.saveWrite();
        }
        // On failure the editor stays open with a message so the user can try again.
        if (!saved) {
            showMessage("无法保存图片");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("savePath", savePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every exit, including the early finish calls in initData.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
