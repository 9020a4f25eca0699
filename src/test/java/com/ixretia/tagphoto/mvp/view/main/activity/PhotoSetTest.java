/*
 * Drives a photo set's own screen end to end under Robolectric. Each test seeds photo files on
 * disk, opens the home screen, walks through the set's viewer to its 整理 action, and starts the set
 * screen with the intent the home screen recorded. Gestures are sent as raw motion events at view
 * centres on screen, so long-press drags inside the grid and onto the bin go through the
 * activity's normal touch dispatch. Checks read the files themselves (modified times, existence)
 * and the grid adapter's item count, which runs one above the photo count because of the trailing
 * cell that add() taps.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity;
import com.ixretia.tagphoto.mvp.view.photo.activity.PhotoSetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** G19: a photo set's own screen, opened from the set's viewer with 整理. */
public class PhotoSetTest extends GalleryBase {
    /**
     * The set's folder sits inside the camera folder; openSet asserts that the home screen passes
     * exactly this path, so every test seeds its set photos here.
     */
    private static File set() {
        return new File(cameraDir(), "SET_20260301_100000");
    }

    /** Home → the set's viewer → its photos → 整理. */
    private static PhotoSetActivity openSet(MainActivity home) {
        cell(home, 0).performClick();
        settle();
        ViewGroup frame = home.mPhotoViewer.findViewById(R.id.fl_image_viewer);
        // The viewer's page is found by position, three levels down from its frame. The page's
        // second child is the control tapped to reach the set's photos, so a change to that layout
        // breaks this lookup first.
        ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(0)).getChildAt(0);
        page.getChildAt(1).performClick();
        settle();
        tap(home.mPhotoViewer.getPhotoViewerSet(), "整理");
        // The home screen's start is only recorded by its shadow, not launched, so the test starts
        // the set screen itself with that intent.
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(set().getPath(), open.intent.getStringExtra("filePath"));
        return start(PhotoSetActivity.class, open.intent);
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Screen coordinates are used because touch hands the events to the activity's window, not
        // to the view. For example, a view at (100, 200) that is 60 by 40 gives (130, 220).
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private static void touch(Activity activity, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with one pointer and no meta state; the event is
        // recycled once dispatched because nothing refers to it afterwards.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A long press on from, then a drag to to, and let go. */
    private static void drag(Activity activity, View from, View to) {
        touch(activity, MotionEvent.ACTION_DOWN, centre(from));
        // The settle between the down and the move lets the press be held before the finger moves,
        // as the long press needs. The move and the up then land on the same target point.
        settle();
        float[] target = centre(to);
        touch(activity, MotionEvent.ACTION_MOVE, target);
        touch(activity, MotionEvent.ACTION_UP, target);
        settle();
    }

    /** Dragging a photo onto another stores the new order as file times; dragging one to the bin deletes it. */
    @Test
    public void reorderAndDeleteByDragging() throws Exception {
        // t is ten minutes back, so the seeded times are t, t+100 s and t+200 s, all in the past,
        // with file 0 the oldest.
        long t = System.currentTimeMillis() - 600_000;
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            // The red channel is 0, 80 and 160, so the three images differ.
            files[i] = photo(set(), "IMG_" + i + ".jpg", Color.rgb(80 * i, 0, 0), t + i * 100_000);
        }
        PhotoSetActivity activity = openSet(home());
        RecyclerView grid = activity.findViewById(R.id.rv_photo);
        drag(activity, grid.getChildAt(0), grid.getChildAt(1));
        // Dropping cell 0 on cell 1 must rewrite the times. File 1 has to pass t+200 s, the newest
        // seeded time, and then the order must be 1 < 0 < 2, so all three files get new times in
        // the new order.
        assertTrue(waitFor(() -> files[1].lastModified() > t + 200_000));
        assertTrue(files[1].lastModified() < files[0].lastModified());
        assertTrue(files[0].lastModified() < files[2].lastModified());

        View bin = activity.findViewById(R.id.ll_delete);
        drag(activity, grid.getChildAt(2), bin);
        dialogButton(R.id.uikit_dialog_positive);
        assertTrue(waitFor(() -> !files[2].exists()));
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        // Two photos remain, so there are three items counting the trailing add cell.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 3));
        // The bin is expected to hide again once the drag has ended.
        assertFalse(bin.isShown());
    }

    /** The set's viewer, opened on its first photo and moved to its last, deletes it though its cell is out of sight. */
    @Test
    public void deleteInTheViewerOutOfTheGridsSight() throws Exception {
        long t = System.currentTimeMillis() - 600_000;
        // Twenty photos one second apart are more than the grid shows at once, so the last one's
        // cell is out of sight while the viewer sits on it.
        for (int i = 0; i < 20; i++) {
            photo(set(), "IMG_" + i + ".jpg", Color.RED, t + i * 1000);
        }
        PhotoSetActivity activity = openSet(home());
        RecyclerView grid = activity.findViewById(R.id.rv_photo);
        grid.getChildAt(0).performClick();
        settle();
        ViewGroup frame = activity.findViewById(R.id.fl_image_viewer);
        ViewPager pages = (ViewPager) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        pages.setCurrentItem(19);
        settle();
        // The outer lookup searches inside the view that the inner one returns, and both look for
        // 删除.
        item((ViewGroup) item(activity.findViewById(R.id.vp_edit), "删除"), "删除").performClick();
        dialogButton(R.id.uikit_dialog_positive);
        // 19 photos plus the add cell keep the count at 20, and the pager falls back from the
        // deleted last page, 19, to 18.
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals(18, pages.getCurrentItem());
    }

    /** Taps + and the menu's row with this text. */
    private static void add(PhotoSetActivity activity, String row) {
        RecyclerView grid = activity.findViewById(R.id.rv_photo);
        // The last grid child is the add cell. Its container, not the cell itself, takes the click
        // that opens the menu dialog.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.fl_container).performClick();
        settle();
        item(ShadowDialog.getLatestDialog().findViewById(R.id.uikit_menu_items), row).performClick();
    }

    /**
     * + → 拍照 opens the camera into the set and shows its shot; + → 从标记相册导入 copies the chosen
     * gallery photo into the set and, with 删除原图, the original leaves the gallery.
     */
    @Test
    public void addFromTheCameraAndFromTheGallery() throws Exception {
        photo(set(), "IMG_0.jpg", Color.RED, System.currentTimeMillis() - 600_000);
        // The gallery photo gets a fixed, much older time than the set's photo, and it stays a
        // separate entry beside the set on the home screen.
        File original = photo(cameraDir(), "gallery.jpg", Color.BLUE, 1_500_000_000_000L);
        MainActivity home = home();
        PhotoSetActivity activity = openSet(home);
        RecyclerView grid = activity.findViewById(R.id.rv_photo);

        add(activity, "拍照");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The camera is told to write into the set's folder. The test makes the shot file itself
        // and returns its path as the camera's result.
        assertEquals(set().getPath(), camera.intent.getStringExtra("dirPath"));
        File shot = photo(set(), "IMG_shot.jpg", Color.GREEN, System.currentTimeMillis());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", shot.getPath()));
        // Two photos plus the add cell.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 3));

        add(activity, "从标记相册导入");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        PhotoSelectActivity select = start(PhotoSelectActivity.class, pick.intent);
        // The home screen lists the set and the gallery photo, hence two entries; cell 1 is the
        // gallery photo that gets imported.
        assertTrue(waitFor(() -> select.mPhotoList.size() == 2));
        cell(select, 1).performClick();
        click(select, R.id.tv_menu);
        // The positive button answers the delete-originals question, so the gallery original is
        // expected to go.
        dialogButton(R.id.uikit_dialog_positive);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, parceled(shadowOf(select).getResultIntent()));
        assertTrue(waitFor(() -> "导入完成".equals(ShadowToast.getTextOfLatestToast())));
        File copy = new File(set(), "gallery.jpg");
        assertTrue(copy.isFile());
        assertEquals(4, grid.getAdapter().getItemCount());
        // After the import the home list keeps only the set, which now holds three photos.
        assertTrue(waitFor(() -> !original.exists() && home.mPhotoList.size() == 1));
        assertTrue(waitFor(() -> home.mPhotoList.get(0).getChildren().size() == 3));

        // The new cell is the set's copy: the bin takes it out of the set.
        drag(activity, grid.getChildAt(2), activity.findViewById(R.id.ll_delete));
        dialogButton(R.id.uikit_dialog_positive);
        assertTrue(waitFor(() -> !copy.exists()));
    }
}
