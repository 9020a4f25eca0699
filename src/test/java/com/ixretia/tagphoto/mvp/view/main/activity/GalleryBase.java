/*
 * Shared helpers for the home-screen tests: they mark the listed guide keys as seen, start
 * MainActivity and wait for its photo list, and write Realm rows for gallery files. They also read
 * back the list and the grid, and drive the screen with taps and with synthetic one- or two-finger
 * touch streams. A test puts its photos and rows in place first and then calls home(), because
 * home() starts the activity and waits for a non-empty list.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.view.main.component.QuickPhotoEntity;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.xuqiqiang.uikit.utils.Cache;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

/** The home screen with its first-run overlays already seen, and the gestures a user makes on it. */
public abstract class GalleryBase extends AppTest {

    protected static void seenGuides() {
        // Every key named here is written as true in Cache, so the screen behaves as if each of
        // these overlays had already been shown.
        for (String key : new String[]{"hasShowGuide", "hasShowGuidePhotoList1", "hasShowGuidePhotoList2",
                "hasShowGuidePhotoList3", "hasShowGuidePhotoList4", "hasShowGuidePhotoViewer1",
                "hasShowGuidePhotoViewer2", "hasShowGuidePhotoViewer3"}) {
            Cache.writeBoolean(key, true);
        }
    }

    protected static MainActivity home() {
        seenGuides();
        // The guide flags must be written before the activity starts, which is why seenGuides()
        // runs first.
        MainActivity activity = start(MainActivity.class);
        // The wait succeeds only once the list has entries, so a caller must put at least one
        // photo in the gallery before calling home(), or this assertion fails.
        assertTrue(waitFor(() -> !activity.mPhotoList.isEmpty()));
        settle();
        return activity;
    }

    /** The intent as the receiving side of a parcel gets it (Robolectric hands on the sender's objects). */
    protected static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The write left the position at the end of the data, so it is rewound before reading, or
        // createFromParcel would start past the intent.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is complete before recycle(), which hands the parcel back to the pool.
        parcel.recycle();
        return copy;
    }

    /** Writes the Realm row of a gallery file before the app reads it. */
    protected static void asset(String fileName, RealmUtils.RMAssetListener edit) throws Exception {
        // The empty callback ignores the end of initialisation; the row edit below is the only
        // thing wanted.
        RealmUtils.initDao(app(), () -> { });
        RealmUtils.getOrCreateRMAsset(fileName, edit);
        CountDownLatch done = new CountDownLatch(1);
        // A task that only releases the latch is queued through RealmUtils.execute, and the test
        // waits up to five seconds for it; if it has not run by then, the assertion fails.
        RealmUtils.execute(realm -> done.countDown());
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Meant to run inside an edit callback, with the realm and row that callback received, as the
     * tests call it.
     */
    protected static void tag(Realm realm, RMAsset asset, String... names) {
        for (String name : names) {
            // Each name is looked up or created as a tag in the given realm and appended to the
            // row's tag list.
            asset.getTags().add(RealmUtils.getOrCreateRMTag(realm, name));
        }
    }

    /**
     * File names in list order, so a test can compare the displayed order directly.
     */
    protected static List<String> names(List<PhotoEntity> photos) {
        List<String> names = new ArrayList<>();
        for (PhotoEntity photo : photos) {
            names.add(photo.getFileName());
        }
        return names;
    }

    /** The entries of the grid on screen: photos by file name, date rows as their text. */
    protected static List<String> cells(MainActivity activity) {
        List<String> cells = new ArrayList<>();
        RecyclerView grid = activity.mPhotoListHelper.getCurrentRecyclerView();
        for (QuickPhotoEntity entry : ((com.chad.library.adapter.base.BaseQuickAdapter<QuickPhotoEntity, ?>)
                grid.getAdapter()).getData()) {
            // A grid entry with no photo is a date row and is recorded by its date text; every
            // other entry is recorded by its photo's file name.
            cells.add(entry.getPhotoEntity() == null ? entry.getDate() : entry.getPhotoEntity().getFileName());
        }
        return cells;
    }

    /** The child of list showing a TextView with this text, or null. */
    protected static View item(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The match is exact, on the whole text.
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
            // The direct child of list is returned, not the nested TextView, so the caller gets
            // the whole row to click.
            if (child instanceof ViewGroup && item((ViewGroup) child, text) != null) {
                return child;
            }
        }
        return null;
    }

    /** The grid cell of the photo at this place in the visible list. */
    protected static View cell(MainActivity activity, int position) {
        return activity.mPhotoListHelper.getPhotoPreviewView(position);
    }

    /** Taps the shown option with this text (its row holds the click). */
    protected static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case, so the exact
        // check below narrows the result to one option.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Hidden copies of the same text are skipped; the click goes to the parent because the
            // row, not the label, has the listener.
            if (view.isShown() && text.contentEquals(((TextView) view).getText())) {
                ((View) view.getParent()).performClick();
                settle();
                return;
            }
        }
        // Reaching here means no shown view has exactly this text.
        throw new AssertionError("no " + text);
    }

    protected static void dialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        settle();
    }

    /** Two fingers, level around (x, y) in the window, from one distance apart to another. */
    protected static void pinch(MainActivity activity, float x, float y, float from, float to) {
        long down = SystemClock.uptimeMillis();
        // The first finger goes down alone; the second joins as pointer index 1, which is encoded
        // into the action by the shift below.
        touch(activity, down, MotionEvent.ACTION_DOWN, x, y, from);
        touch(activity, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from);
        for (int i = 1; i <= 6; i++) {
            // Six equal steps from one span to the other; for 400 to 150 the span goes 358.3,
            // 316.7, 275, 233.3, 191.7, 150, so the last move ends exactly at the target.
            touch(activity, down, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * i / 6);
        }
        // The second finger lifts first, then the first, mirroring the way they went down.
        touch(activity, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to);
        touch(activity, down, MotionEvent.ACTION_UP, x, y, to);
        settle();
    }

    /** Pinches around the middle of the row of the grid's first cell. */
    protected static void pinch(MainActivity activity, float from, float to) {
        View first = cell(activity, 0);
        int[] at = new int[2];
        first.getLocationInWindow(at);
        // x is half the scale box's width; y is the vertical middle of the first cell, taken from
        // its window location.
        pinch(activity, activity.mScaleBox.getWidth() / 2f, at[1] + first.getHeight() / 2f, from, to);
    }

    private static void touch(MainActivity activity, long down, int action, float x, float y, float span) {
        // Only a lone down or up carries one pointer; every other action here carries both
        // fingers.
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit span/2 to the left and right of x on the same y, so their distance
            // is the span: x 540 with span 400 puts them at 340 and 740.
            coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // All events of one gesture share the same down time; meta and button state are 0,
        // precision is 1, and the source is the touchscreen.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties,
                coords, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        activity.dispatchTouchEvent(event);
        // The event is recycled once dispatch has returned, since it is not used again.
        event.recycle();
    }

    /** One finger: down, moves along the points (window coordinates), up at the last. */
    protected static void drag(MainActivity activity, float[]... points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The last point sends ACTION_UP and every other point sends ACTION_MOVE, all with the
            // same down time.
            int action = i == 0 ? MotionEvent.ACTION_MOVE
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    points[i][0], points[i][1], 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }
}
