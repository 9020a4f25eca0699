/*
 * Tests for the home grid's own controls. They cover pinch steps between column counts with date
 * rows, tag filters whose groups combine as AND across groups and OR within a group, the tag
 * area's opening and closing, and type filters with the two sort orders. Each test writes photos
 * and Realm rows before home(), then acts through taps, synthetic pinches and drags and reads
 * mPhotoList or the adapter's entries.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.xuqiqiang.uikit.fragment.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

public class MainActivityGalleryTest extends GalleryBase {

    /**
     * Column count of the grid currently on screen, read from its GridLayoutManager.
     */
    private static int span(MainActivity activity) {
        return ((GridLayoutManager) activity.mPhotoListHelper.getCurrentRecyclerView().getLayoutManager()).getSpanCount();
    }

    /** G6: pinching the grid steps through 3, 5, 9 columns and back; the wider levels carry date rows. */
    @Test
    public void pinchChangesTheColumnsWithDateRows() throws Exception {
        long t = System.currentTimeMillis();
        // All three photos share one modified time; the expected order is newest name first.
        photo(cameraDir(), "IMG_20260301_100000.jpg", Color.RED, t);
        photo(cameraDir(), "IMG_20260301_110000.jpg", Color.GREEN, t);
        photo(cameraDir(), "IMG_20260305_090000.jpg", Color.BLUE, t);
        MainActivity activity = home();
        assertEquals(3, span(activity));
        assertEquals(Arrays.asList("IMG_20260305_090000.jpg", "IMG_20260301_110000.jpg", "IMG_20260301_100000.jpg"),
                cells(activity));

        // Fingers closing from 400 to 150 pixels step to the next narrower cell size: 3 to 5
        // columns, with a day row in front of each day's photos.
        pinch(activity, 400, 150);
        assertEquals(5, span(activity));
        assertEquals(Arrays.asList("03月05日", "IMG_20260305_090000.jpg", "03月01日", "IMG_20260301_110000.jpg",
                "IMG_20260301_100000.jpg"), cells(activity));

        // The next pinch gives 9 columns with a month row at the top; a third stays at 9, the
        // narrowest level.
        pinch(activity, 400, 150);
        assertEquals(9, span(activity));
        assertEquals("2026年03月", cells(activity).get(0));
        pinch(activity, 400, 150);
        assertEquals(9, span(activity));

        // Spreading the fingers from 150 to 500 steps back, to 5 columns.
        pinch(activity, 150, 500);
        assertEquals(5, span(activity));
        // A pinch that does not go half way springs back.
        pinch(activity, 400, 380);
        assertEquals(5, span(activity));
        pinch(activity, 150, 500);
        pinch(activity, 150, 500);
        // Two more spreads go from 5 to 3 and then to 1 column.
        assertEquals(1, span(activity));
    }

    /**
     * G7: tags of different groups must all be on a photo, tags dragged into one group are
     * alternatives; reset shows all again; a chosen tag counts a filter use.
     */
    @Test
    public void filterByTagGroups() throws Exception {
        // Each row is a photo name followed by its tags.
        String[][] tags = {{"a", "临时"}, {"b", "工作"}, {"c", "临时", "工作"}, {"d", "停车"}, {"e", "工作", "停车"}};
        for (String[] photo : tags) {
            photo(cameraDir(), photo[0] + ".jpg", Color.GRAY, System.currentTimeMillis());
            // The photo array is captured by the lambda; its tags are the elements after the name.
            asset(photo[0] + ".jpg", (realm, asset) -> tag(realm, asset, Arrays.copyOfRange(photo, 1, photo.length)));
        }
        MainActivity activity = home();
        RecyclerView allTags = (RecyclerView) ((ViewPagerAdapter) activity.vpAllTags.getAdapter()).getItem(0);

        item(allTags, "临时").performClick();
        settle();
        // One chosen tag keeps the photos that carry it: a and c.
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), sorted(activity));
        assertEquals(View.VISIBLE, activity.btTagReset.getVisibility());
        item(allTags, "工作").performClick();
        settle();
        // 工作 is a separate group, so both must be present, and only c has 临时 and 工作.
        assertEquals(Collections.singletonList("c.jpg"), sorted(activity));
        item(allTags, "工作").performClick();
        settle();
        // Tapping a chosen tag again removes it, restoring the one-group result.
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), sorted(activity));

        // Long press on 工作 and drop it on the chosen 临时: one group of either tag.
        item(allTags, "工作").performLongClick();
        settle();
        int[] from = new int[2];
        int[] to = new int[2];
        item(allTags, "工作").getLocationInWindow(from);
        item(activity.rvSelectTags, "临时").getLocationInWindow(to);
        // The drag starts on 工作, nudges 5 pixels, moves onto the chosen 临时 and lifts there; the
        // last point repeats so that the up lands on the target.
        drag(activity, new float[]{from[0], from[1]}, new float[]{from[0] + 5, from[1] + 5},
                new float[]{to[0] + 5, to[1] + 5}, new float[]{to[0] + 5, to[1] + 5});
        settle();
        // Now either tag suffices: a, b, c and e carry 临时 or 工作.
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg", "e.jpg"), sorted(activity));

        item(allTags, "停车").performClick();
        settle();
        // 停车 forms a second group: (临时 or 工作) and 停车 leaves only e; d has 停车 alone.
        assertEquals(Collections.singletonList("e.jpg"), sorted(activity));

        click(activity, R.id.bt_tag_reset);
        assertEquals(5, activity.mPhotoList.size());
        assertEquals(View.GONE, activity.flSelectTags.getVisibility());
        RMTag temporary = Realm.getDefaultInstance().where(RMTag.class).equalTo("name", "临时").findFirst();
        // 临时 was chosen once, so its filter count is 1.
        assertEquals(1, temporary.getFilter_use_count());
    }

    /** G7: the tag area opens from two rows to all rows and closes again. */
    @Test
    public void tagAreaOpensAndCloses() throws Exception {
        photo(cameraDir(), "a.jpg", Color.GRAY, System.currentTimeMillis());
        asset("a.jpg", (realm, asset) -> {
            // Six tags are more than two rows hold, so the open button shows.
            for (int i = 0; i < 6; i++) {
                tag(realm, asset, "标签名" + i);
            }
        });
        MainActivity activity = home();
        // The row height is 36 dp converted to pixels for this display; the closed area is exactly
        // two rows.
        int row = (int) com.xuqiqiang.uikit.utils.DisplayUtils.dip2px(activity, 36);
        assertEquals(View.VISIBLE, activity.btTagOpen.getVisibility());
        assertEquals(2 * row, activity.llAllTags.getHeight());

        click(activity, R.id.bt_tag_open);
        // The heights are polled, since the change need not be complete when the click returns.
        assertTrue(waitFor(() -> activity.llAllTags.getHeight() > 2 * row));
        click(activity, R.id.bt_tag_open);
        assertTrue(waitFor(() -> activity.llAllTags.getHeight() == 2 * row));
    }

    /** G8: the type list keeps videos, screenshots, locked, with-memo or untagged items; sorting by use or time. */
    @Test
    public void filterByTypeAndSort() throws Exception {
        long t = System.currentTimeMillis();
        for (String name : new String[]{"IMG_a.jpg", "IMG_s.jpg", "IMG_l.jpg", "IMG_m.jpg", "IMG_u.jpg"}) {
            // Each photo is a minute older than the one before, so IMG_a is the newest and IMG_u
            // the oldest; the video ends one minute older than IMG_u.
            photo(cameraDir(), name, Color.GRAY, t -= 60_000);
        }
        try (FileOutputStream video = new FileOutputStream(new File(cameraDir(), "VID_v.mp4"))) {
            video.write(new byte[64]);
        }
        new File(cameraDir(), "VID_v.mp4").setLastModified(t - 60_000);
        asset("IMG_a.jpg", (realm, asset) -> {
            tag(realm, asset, "临时");
            asset.setUsed_amount(3);
        });
        // Every item except IMG_u gets 临时, so IMG_u is the only untagged one and the untagged
        // filter isolates it.
        asset("VID_v.mp4", (realm, asset) -> tag(realm, asset, "临时"));
        asset("IMG_s.jpg", (realm, asset) -> {
            tag(realm, asset, "临时");
            asset.setIs_screenshot(true);
        });
        asset("IMG_l.jpg", (realm, asset) -> {
            tag(realm, asset, "临时");
            asset.setIs_private(true);
        });
        asset("IMG_m.jpg", (realm, asset) -> {
            tag(realm, asset, "临时");
            asset.setFile_desc("备忘");
        });
        asset("IMG_u.jpg", (realm, asset) -> asset.setUsed_amount(5));
        MainActivity activity = home();

        // The index is the type list position: 1 video, 2 screenshot, 3 locked, 4 with memo, 5
        // untagged; position 0 shows all, so it has no single expected photo.
        String[] only = {null, "VID_v.mp4", "IMG_s.jpg", "IMG_l.jpg", "IMG_m.jpg", "IMG_u.jpg"};
        // The loop runs downwards so that it ends on position 0, leaving all items shown for the
        // sort checks.
        for (int type = 5; type >= 0; type--) {
            activity.nsType.performClick();
            assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(type));
            settle();
            if (only[type] != null) {
                assertEquals(Collections.singletonList(only[type]), names(activity.mPhotoList));
            }
        }
        assertEquals("全部", activity.nsType.getText().toString());
        assertEquals(6, activity.mPhotoList.size());

        click(activity, R.id.bt_sort_usage);
        // By use, IMG_u with 5 comes before IMG_a with 3.
        assertEquals(Arrays.asList("IMG_u.jpg", "IMG_a.jpg"), names(activity.mPhotoList).subList(0, 2));
        click(activity, R.id.bt_sort_time);
        // By time, newest first, ending with the video, the oldest.
        assertEquals(Arrays.asList("IMG_a.jpg", "IMG_s.jpg", "IMG_l.jpg", "IMG_m.jpg", "IMG_u.jpg", "VID_v.mp4"),
                names(activity.mPhotoList));
    }

    private static List<String> sorted(MainActivity activity) {
        // Sorted so that the filter assertions do not depend on the displayed order.
        List<String> names = names(activity.mPhotoList);
        Collections.sort(names);
        return names;
    }
}
