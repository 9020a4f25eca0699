// Stand-in for the com.imnjh.imagepicker image picker (not served by any registry): entry point and request builder.
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts PhotoPickerActivity for a result. The chosen file paths come back as a String ArrayList
 * under PhotoPickerActivity.EXTRA_RESULT_SELECTION ("EXTRA_RESULT_SELECTION").
 * Pick mode 1 picks up to maxCount images; pick mode 2 (avatar) picks one, and with
 * cropImage(true) it returns a centred square crop written to cropFilePath instead.
 */
public class SImagePicker {
    private static PickerConfig sPickerConfig;

    private final Activity mActivity;
    private int mPickMode = 1;
    private int mMaxCount = 1;
    private int mPickText;
    private boolean mCropImage;
    private String mCropFilePath;

    private SImagePicker(Activity activity) {
        mActivity = activity;
    }

    public static void init(PickerConfig config) {
        sPickerConfig = config;
    }

    public static PickerConfig getPickerConfig() {
        return sPickerConfig;
    }

    public static SImagePicker from(Activity activity) {
        return new SImagePicker(activity);
    }

    public SImagePicker pickMode(int pickMode) {
        mPickMode = pickMode;
        return this;
    }

    public SImagePicker maxCount(int maxCount) {
        mMaxCount = maxCount;
        return this;
    }

    /**
     * String resource shown on the OK button.
     */
    public SImagePicker pickText(int pickText) {
        mPickText = pickText;
        return this;
    }

    public SImagePicker cropImage(boolean cropImage) {
        mCropImage = cropImage;
        return this;
    }

    public SImagePicker cropFilePath(String cropFilePath) {
        mCropFilePath = cropFilePath;
        return this;
    }

    public void forResult(int requestCode) {
        boolean avatar = mPickMode == 2;
        Intent intent = new Intent(mActivity, PhotoPickerActivity.class)
                .putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, avatar ? 1 : Math.max(1, mMaxCount))
                .putExtra(PhotoPickerActivity.EXTRA_PICK_TEXT, mPickText);
        if (avatar && mCropImage) {
            intent.putExtra(PhotoPickerActivity.EXTRA_CROP_FILE_PATH, mCropFilePath);
        }
        mActivity.startActivityForResult(intent, requestCode);
    }
}
