/*
 * Tests the import path from the home screen. A content provider registered under the MediaStore
 * authority serves the picker a fixed list of image paths; the test starts the picker from the
 * intent the home screen sent, picks both images, and hands the picker's result back to the home
 * screen. It then checks the copied files, the renaming of a clashing name, the screenshot flag in
 * Realm and the updated list.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.imnjh.imagepicker.PhotoPickerActivity;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

public class MainActivityImportTest extends GalleryBase {

    /** The device's media store as the picker reads it: the image paths the test lists. */
    public static class MediaStoreImages extends ContentProvider {
        final List<String> mPaths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, but each row carries only the path, so the
            // query must ask for exactly one column; MatrixCursor rejects a row of any other
            // length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection, arguments and sort order are ignored: every listed path is returned, in
            // the order added.
            for (String path : mPaths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * G17: 导入 opens the album picker; the chosen photos are copied into /camera, a clashing name
     * becomes name-1, and a photo from Screenshots is marked as a screenshot.
     */
    @Test
    public void importCopiesChosenPhotosIntoTheGallery() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        long t = System.currentTimeMillis();
        // The camera folder already holds an IMG_1.jpg, so importing the album's IMG_1.jpg has to
        // pick another name.
        File own = photo(cameraDir(), "IMG_1.jpg", Color.RED, t - 60_000);
        File album = photo(new File(root, "DCIM/Camera"), "IMG_1.jpg", Color.BLUE, t);
        File shot = photo(new File(root, "Pictures/Screenshots"), "Screenshot_1.jpg", Color.GREEN, t);
        // The provider is created under the MediaStore authority, so queries for it are answered
        // by this class.
        MediaStoreImages media = Robolectric.buildContentProvider(MediaStoreImages.class)
                .create(MediaStore.AUTHORITY).get();
        media.mPaths.add(album.getPath());
        media.mPaths.add(shot.getPath());
        MainActivity activity = home();

        click(activity, R.id.bt_import);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker must be started for a result with this request code, or the home screen would
        // not treat the answer as an import.
        assertEquals(14121, pick.requestCode);
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, pick.intent);
        // The picker's layout holds the photo grid as its first child and the confirm control as
        // its second.
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) content.getChildAt(0);
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        content.getChildAt(1).performClick();
        // The picker's result is delivered back to the home screen, as the system would do after
        // the picker finished.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        assertTrue(waitFor(() -> "导入完成".equals(ShadowToast.getTextOfLatestToast())));
        // The clash gives the copy the suffix -1 before the extension.
        File copy = new File(cameraDir(), "IMG_1-1.jpg");
        assertArrayEquals(Files.readAllBytes(album.toPath()), Files.readAllBytes(copy.toPath()));
        assertArrayEquals(Files.readAllBytes(shot.toPath()),
                Files.readAllBytes(new File(cameraDir(), "Screenshot_1.jpg").toPath()));
        // Import copies: both the old camera photo and the album original remain.
        assertTrue(own.isFile() && album.isFile());
        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.where(RMAsset.class).equalTo("file_name", "Screenshot_1.jpg").findFirst().isIs_screenshot());
        RMAsset other = realm.where(RMAsset.class).equalTo("file_name", "IMG_1-1.jpg").findFirst();
        // The renamed copy may have no row at all; if it has one, it must not be marked as a
        // screenshot.
        assertFalse(other != null && other.isIs_screenshot());
        // Three photos in all: the old one and the two copies.
        assertTrue(waitFor(() -> activity.mPhotoList.size() == 3));
    }
}
