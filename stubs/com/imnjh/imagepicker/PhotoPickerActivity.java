// Stand-in for the com.imnjh.imagepicker image picker (not served by any registry): a plain picking screen built in code.
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.imnjh.imagepicker.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's MediaStore images, newest first, in a three-column grid. A tap toggles an
 * image; with a maximum of one a tap replaces the choice. OK returns the chosen paths.
 */
public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "EXTRA_RESULT_SELECTION";
    static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    static final String EXTRA_PICK_TEXT = "EXTRA_PICK_TEXT";
    static final String EXTRA_CROP_FILE_PATH = "EXTRA_CROP_FILE_PATH";

    private final List<String> mPaths = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private int mMaxCount;
    private String mPickText;
    private Button mBtOk;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        int pickText = getIntent().getIntExtra(EXTRA_PICK_TEXT, 0);
        mPickText = getString(pickText != 0 ? pickText : android.R.string.ok);
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                mPaths.add(cursor.getString(0));
            }
        }

        setTitle("选择图片");
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public Object getItem(int position) {
                return mPaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int cellSize = parent.getWidth() / 3;
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(PhotoPickerActivity.this);
                    ImageView image = SImagePicker.getPickerConfig().getImageLoader()
                            .createImageView(PhotoPickerActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    cell.addView(new CheckBox(PhotoPickerActivity.this));
                }
                // Sized on every bind: the first cells are made before the grid has a width.
                cell.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellSize / 4, cellSize / 4,
                        Gravity.TOP | Gravity.END);
                lp.setMargins(cellSize / 20, cellSize / 20, cellSize / 20, cellSize / 20);
                cell.getChildAt(1).setLayoutParams(lp);
                String path = mPaths.get(position);
                SImagePicker.getPickerConfig().getImageLoader().bindImage((ImageView) cell.getChildAt(0),
                        Uri.fromFile(new File(path)), cellSize, cellSize);
                ((CheckBox) cell.getChildAt(1)).setChecked(mSelected.contains(path), false);
                return cell;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onToggle(mPaths.get(position)));

        mBtOk = new Button(this);
        mBtOk.setOnClickListener(v -> onOk());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(mBtOk, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        refreshOk();
    }

    private void onToggle(String path) {
        if (!mSelected.remove(path)) {
            if (mMaxCount == 1) {
                mSelected.clear();
            } else if (mSelected.size() >= mMaxCount) {
                Toast.makeText(this, "最多只能选择" + mMaxCount + "张", Toast.LENGTH_SHORT).show();
                return;
            }
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
        refreshOk();
    }

    private void refreshOk() {
        mBtOk.setText(mSelected.isEmpty() ? mPickText
                : mPickText + "(" + mSelected.size() + "/" + mMaxCount + ")");
        mBtOk.setEnabled(!mSelected.isEmpty());
    }

    private void onOk() {
        ArrayList<String> result = mSelected;
        String cropFilePath = getIntent().getStringExtra(EXTRA_CROP_FILE_PATH);
        if (cropFilePath != null) {
            result = new ArrayList<>();
            // The library opens its own cropping screen here, but this stub crops the centred
            // square of the first chosen image without asking the user; if the image cannot be
            // decoded or written, the list comes back empty and the result is still RESULT_OK.
            if (cropSquare(mSelected.get(0), cropFilePath)) {
                result.add(cropFilePath);
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT_SELECTION, result));
        finish();
    }

    /**
     * Writes the centred square of the image as a PNG, the format the callers name the file with.
     */
    private static boolean cropSquare(String path, String cropFilePath) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return false;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        File file = new File(cropFilePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return square.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
