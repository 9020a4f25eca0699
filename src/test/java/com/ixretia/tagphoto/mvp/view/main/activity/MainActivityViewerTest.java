/*
 * Robolectric tests that drive the full-screen PhotoViewer of MainActivity. Each test writes image
 * or video files into the camera folder, opens the home screen, and taps the first grid cell to
 * open the viewer. It then checks the viewer's views, the RMAsset rows in Realm, toasts and
 * started intents. The helpers pages, page and shown walk the viewer's view tree by child index,
 * so they depend on its layout order: image at index 0 of a page, the page's own button at index
 * 1. settle() follows most actions so the following asserts see their result.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.utils.TimeUtils;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.fragment.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import io.realm.Realm;

public class MainActivityViewerTest extends GalleryBase {

    private static int used(String name) {
        // Takes the first row with that exact file_name, so a photo that has never been shown
        // reads 0 just like one with no row at all.
        RMAsset asset = Realm.getDefaultInstance().where(RMAsset.class).equalTo("file_name", name).findFirst();
        return asset == null ? 0 : asset.getUsed_amount();
    }

    private static String text(View root, int id) {
        // The cast throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The viewer's pages. */
    private static ViewPager pages(PhotoViewer viewer) {
        ViewGroup frame = viewer.findViewById(R.id.fl_image_viewer);
        // Two steps of getChildAt(0) under fl_image_viewer; a wrapper added or removed in that
        // layout breaks every test that uses this.
        return (ViewPager) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
    }

    /** The one page the viewer shows (its list holds one item). */
    private static ViewGroup page(PhotoViewer viewer) {
        // Index 0 is the first view the pager holds, which the tests read right after the viewer
        // opens.
        return (ViewGroup) pages(viewer).getChildAt(0);
    }

    private static Bitmap shown(PhotoViewer viewer) {
        // Throws ClassCastException if the image view holds any drawable other than a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) page(viewer).getChildAt(0)).getDrawable()).getBitmap();
    }

    /** G9: a tap opens the viewer; each page shown counts a use; the info panel tells name, time, size and camera. */
    @Test
    public void tapOpensTheViewerWithInfo() throws Exception {
        Calendar time = Calendar.getInstance();
        // Seconds and milliseconds keep the current time's values, which is harmless because the
        // info panel shows the time only to the minute.
        time.set(2026, Calendar.MARCH, 4, 10, 30);
        // Written a minute later so that it is newer than the second photo and lands in cell 0.
        File first = photo(cameraDir(), "IMG_first.jpg", Color.RED, time.getTimeInMillis() + 60_000);
        ExifInterface exif = new ExifInterface(first.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Canon");
        exif.setAttribute(ExifInterface.TAG_MODEL, "EOS 5D");
        // saveAttributes rewrites the file, which changes its modification time, so the time is
        // set again on the next line to the minute the panel must show.
        exif.saveAttributes();
        first.setLastModified(time.getTimeInMillis());
        photo(cameraDir(), "IMG_second.jpg", Color.BLUE, time.getTimeInMillis() - 60_000);
        MainActivity activity = home();

        // Opens the viewer on IMG_first, the newer of the two photos.
        cell(activity, 0).performClick();
        settle();
        PhotoViewer viewer = activity.mPhotoViewer;
        assertTrue(viewer.isImageShowing());
        // Opening the viewer already counts one use of the first photo.
        assertEquals(1, used("IMG_first.jpg"));
        viewer.findViewById(R.id.bt_show_photo_info).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_photo_info).getVisibility());
        assertEquals("IMG_first.jpg", text(viewer, R.id.tv_file_name));
        assertEquals("03月04日 星期三 10:30", text(viewer, R.id.tv_file_time));
        // Only the prefix is checked, because the rest of the text depends on the JPEG's encoded
        // byte size.
        assertTrue(text(viewer, R.id.tv_file_size).startsWith("64x48 "));
        assertEquals("照片", text(viewer, R.id.tv_file_type));
        // Make and model from the EXIF written above, joined by one space.
        assertEquals("Canon EOS 5D", text(viewer, R.id.tv_file_device));

        // Moving to the second page counts its first use and switches the info panel to that
        // photo.
        pages(viewer).setCurrentItem(1);
        settle();
        assertEquals(1, used("IMG_second.jpg"));
        assertEquals("IMG_second.jpg", text(viewer, R.id.tv_file_name));
        // The second photo has no EXIF make or model, so the device line is empty rather than
        // hidden.
        assertEquals("", text(viewer, R.id.tv_file_device));
        pages(viewer).setCurrentItem(0);
        settle();
        // Coming back counts again (1 becomes 2), so each time a page is shown counts, not only
        // the first time.
        assertEquals(2, used("IMG_first.jpg"));

        activity.onBackPressed();
        settle();
        assertFalse(viewer.isImageShowing());
    }

    /** G9: a photo set opens its own viewer of its photos from the set's button. */
    @Test
    public void photoSetOpensTheNestedViewer() throws Exception {
        // A folder with this prefix inside the camera folder becomes a single grid cell, and cell
        // 0 opens it.
        File set = new File(cameraDir(), "SET_20260301_100000");
        long t = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // Three photos one second apart, with red at 0, 80 and 160.
            photo(set, "IMG_" + i + ".jpg", Color.rgb(80 * i, 0, 0), t + i * 1000);
        }
        MainActivity activity = home();
        cell(activity, 0).performClick();
        settle();

        // Child 1 of the page is the set's own button, which opens the nested viewer.
        page(activity.mPhotoViewer).getChildAt(1).performClick();
        settle();
        PhotoViewer nested = activity.mPhotoViewer.getPhotoViewerSet();
        assertTrue(nested.isImageShowing());
        // The title gives the position as "1/3": the first of three photos.
        assertEquals("1/3", text(nested, R.id.tv_title));
        assertEquals("图+", text(activity.mPhotoViewer, R.id.tv_file_type));
        // No settle is called before the asserts, so one back press closes only the nested viewer,
        // and does so at once, while the outer viewer stays open.
        activity.onBackPressed();
        assertFalse(nested.isImageShowing());
        assertTrue(activity.mPhotoViewer.isImageShowing());
    }

    /** G9: a video's play button opens VideoActivity with the file. */
    @Test
    public void videoOpensThePlayer() throws Exception {
        File video = new File(cameraDir(), "VID_20260301_100000.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 64 zero bytes are not a real video, yet with an .mp4 name the file still shows as a
            // video cell whose page has a play button.
            out.write(new byte[64]);
        }
        MainActivity activity = home();
        cell(activity, 0).performClick();
        settle();

        // On a video page, child 1 is the play button.
        page(activity.mPhotoViewer).getChildAt(1).performClick();
        Intent play = nextStarted();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), play.getStringExtra("filePath"));
    }

    /**
     * G9/G10: a locked photo shows blurred and small until the device credential is confirmed;
     * without a screen lock, or with the confirmation cancelled, it stays locked.
     */
    @Test
    public void lockedPhotoShowsBlurredUntilUnlocked() throws Exception {
        File file = new File(cameraDir(), "IMG_locked.jpg");
        Bitmap sharp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        sharp.eraseColor(Color.WHITE);
        Paint black = new Paint();
        // A default Paint fills black, so the left half (x 0 to 199) is black and the right half
        // white, giving a hard edge at x 200.
        new Canvas(sharp).drawRect(0, 0, 200, 300, black);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the edge as sharp as JPEG allows.
            sharp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The row is marked private before home() loads, so the photo opens locked.
        asset("IMG_locked.jpg", (realm, asset) -> asset.setIs_private(true));
        MainActivity activity = home();
        cell(activity, 0).performClick();
        settle();
        PhotoViewer viewer = activity.mPhotoViewer;

        Bitmap blurred = shown(viewer);
        assertTrue(blurred.getWidth() < 400);
        // The pixel 3 px left of the centre is black in the sharp image (on a 400-wide image that
        // is x 197, red 0); in the blurred image white bleeds across the edge and lifts red above
        // 40.
        assertTrue(Color.red(blurred.getPixel(blurred.getWidth() / 2 - 3, blurred.getHeight() / 2)) > 40);
        // Child 1 of a locked page is the unlock button; the same view is clicked three times
        // below.
        View unlock = page(viewer).getChildAt(1);

        // No screen lock on the device: nothing to confirm.
        unlock.performClick();
        settle();
        assertEquals("请先在系统设置中设置锁屏密码", ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.hasUnlock);

        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        // Both flags are set so that the click starts the device credential confirmation.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        unlock.performClick();
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.intent.getAction());
        // A cancelled result must leave Utils.hasUnlock false.
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(Utils.hasUnlock);

        unlock.performClick();
        confirm = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(Utils.hasUnlock);
        assertEquals("已解锁", ShadowToast.getTextOfLatestToast());
        // After unlocking, the page shows the full 400-wide image and its unlock button is gone,
        // leaving one child.
        assertEquals(400, shown(viewer).getWidth());
        assertEquals(1, page(viewer).getChildCount());
    }

    /** G12: deleting from the viewer moves the file to the recycle folder of today + 30 days; the viewer goes on. */
    @Test
    public void deleteFromTheViewerMovesToTheRecycleBin() throws Exception {
        long t = System.currentTimeMillis();
        File gone = photo(cameraDir(), "IMG_gone.jpg", Color.RED, t);
        // A minute older, so IMG_gone is in cell 0 and is the photo the viewer opens on.
        photo(cameraDir(), "IMG_kept.jpg", Color.BLUE, t - 60_000);
        MainActivity activity = home();
        cell(activity, 0).performClick();
        settle();

        ViewGroup options = activity.mPhotoViewer.findViewById(R.id.vp_edit);
        // item is applied twice: the outer call gives a group, and that group is searched again
        // for the clickable 删除 entry.
        item((ViewGroup) item(options, "删除"), "删除").performClick();
        // The negative button cancels, so the file must still exist.
        dialogButton(R.id.uikit_dialog_negative);
        assertTrue(gone.exists());
        item((ViewGroup) item(options, "删除"), "删除").performClick();
        dialogButton(R.id.uikit_dialog_positive);

        // 30L makes the product a long: 30 days is 2,592,000,000 ms, which is above the int
        // maximum of 2,147,483,647 and would overflow as an int.
        String day = TimeUtils.formatTime(t + 30L * 24 * 60 * 60 * 1000, "yyyyMMdd");
        assertFalse(gone.exists());
        // The recycle folder sits beside the camera folder, under a subfolder named by the day 30
        // days ahead.
        assertTrue(new File(cameraDir().getParentFile(), "recycle/" + day + "/IMG_gone.jpg").isFile());
        // The Realm row is kept after the file has moved.
        assertNotNull(Realm.getDefaultInstance().where(RMAsset.class).equalTo("file_name", "IMG_gone.jpg").findFirst());
        assertEquals(1, activity.mPhotoList.size());
        assertTrue(activity.mPhotoViewer.isImageShowing());
        // The viewer stays open and moves to the remaining photo.
        assertEquals("IMG_kept.jpg", text(activity.mPhotoViewer, R.id.tv_file_name));
    }

    /**
     * G12: with a tag filter on (no refetch replaces the list), deleting in the viewer the only
     * photo of a day takes its date row out of the five-column grid.
     */
    @Test
    public void deletingADaysOnlyPhotoDropsItsDateRow() throws Exception {
        long t = System.currentTimeMillis();
        // Three days older, so the two photos fall under separate date rows.
        long kept = t - 3 * 86_400_000L;
        photo(cameraDir(), "IMG_gone.jpg", Color.RED, t);
        photo(cameraDir(), "IMG_kept.jpg", Color.BLUE, kept);
        for (String name : new String[]{"IMG_gone.jpg", "IMG_kept.jpg"}) {
            // Both photos get the same tag so that the tag filter shows both.
            asset(name, (realm, asset) -> tag(realm, asset, "工作"));
        }
        MainActivity activity = home();
        // Picks the tag in the first page of the tag pager, turning the filter on.
        item((ViewGroup) ((ViewPagerAdapter) activity.vpAllTags.getAdapter()).getItem(0), "工作").performClick();
        settle();
        pinch(activity, 400, 150);
        // Two date rows plus two photos make 4 cells.
        assertEquals(4, cells(activity).size());
        cell(activity, 0).performClick();
        settle();
        ViewGroup options = activity.mPhotoViewer.findViewById(R.id.vp_edit);
        item((ViewGroup) item(options, "删除"), "删除").performClick();
        dialogButton(R.id.uikit_dialog_positive);

        // Only the kept photo's date row and the photo itself remain; the deleted day's row is
        // gone even though the list was not fetched again.
        assertEquals(Arrays.asList(TimeUtils.formatTime(kept, "MM月dd日"), "IMG_kept.jpg"), cells(activity));
    }
}
