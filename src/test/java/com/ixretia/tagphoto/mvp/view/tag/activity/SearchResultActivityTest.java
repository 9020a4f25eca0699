/*
 * Tests of the screen that shows a found tag's photos, built from intents the search screen or the
 * test provides. The first test goes from search to the result grid, then to the viewer, then to
 * selection mode. It then runs the batch tag picker and checks how the picker's result is merged
 * into each photo's own tags and the use count. The second test deletes a photo through the viewer
 * and checks that the grid, laid out by day, drops the day left empty.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchResultActivityTest extends TagAppTest {

    /** T4 from a found tag: its photos in a grid, the viewer, and the batch 标签 option on both. */
    @Test
    public void foundPhotosOpenTheViewerAndTakeBatchTags() throws Exception {
        long now = System.currentTimeMillis();
        photo(cameraDir(), "IMG_a.jpg", Color.RED, now);
        photo(cameraDir(), "IMG_b.jpg", Color.BLUE, now - 1000);
        photo(cameraDir(), "IMG_c.jpg", Color.GREEN, now - 2000);
        openStore();
        // All three photos share 工作. IMG_a also has 发票 and IMG_c also has 私人, so 工作 is the only
        // common tag.
        tagPhoto("IMG_a.jpg", null, "工作", "发票");
        tagPhoto("IMG_b.jpg", null, "工作");
        tagPhoto("IMG_c.jpg", null, "工作", "私人");
        SearchActivity search = start(SearchActivity.class);
        ((android.widget.EditText) search.findViewById(R.id.et_input)).setText("工作");
        click(search, R.id.bt_search);
        tap(search.findViewById(R.id.rv_tags), "工作");
        ShadowActivity.IntentForResult found = shadowOf(search).getNextStartedActivityForResult();
        // A found tag opens its results for result with request code 100.
        assertEquals(100, found.requestCode);

        SearchResultActivity result = open(SearchResultActivity.class, found.intent).get();
        assertEquals("工作", result.getTitle().toString());
        List<View> cells = cells(result.findViewById(R.id.rl_photos));
        assertEquals(3, cells.size());
        PhotoViewer viewer = result.findViewById(R.id.photo_viewer);
        cells.get(1).performClick();
        settle();
        assertTrue(viewer.isImageShowing());
        // The viewer opens at the index of the clicked cell.
        assertEquals(1, viewer.getCurrentPosition());
        // Back closes the first-time guide, then the viewer.
        for (int i = 0; i < 3 && viewer.isImageShowing(); i++) {
            // The cap of three presses keeps the loop finite if back never closes the viewer.
            result.onBackPressed();
            settle();
        }
        assertFalse(viewer.isImageShowing());

        // A long click starts selection mode, and select all then takes all three cells.
        cells.get(0).performLongClick();
        settle();
        click(result, R.id.bt_select_all);
        assertEquals("已选择3张", text(result, R.id.tv_select_title));
        tap(result.findViewById(R.id.vp_edit), "标签");
        ShadowActivity.IntentForResult picker = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(14120, picker.requestCode);
        assertEquals("修改共有标签", picker.intent.getStringExtra("title"));
        // The picker gets only the tags common to every selected photo, here 工作 alone; 发票 and 私人
        // each sit on one photo.
        assertEquals(Arrays.asList(new TagEntity("工作")), picker.intent.getSerializableExtra("tagList"));

        PhotoTagActivity tags = open(PhotoTagActivity.class, picker.intent).get();
        // 工作 is deselected and 私人 is added, so the shared set changes from 工作 to 私人.
        tap(tags.findViewById(R.id.rv_select_tags), "工作");
        tap(tags.findViewById(R.id.rv_all_tags), "私人");
        tap(tags.getWindow().getDecorView(), "完成");
        shadowOf(result).receiveResult(picker.intent, Activity.RESULT_OK, parceled(shadowOf(tags).getResultIntent()));
        assertTrue(waitFor(() -> tagNames("IMG_b.jpg").equals(Arrays.asList("私人"))));
        // Each photo keeps its own tags and has the shared set replaced. IMG_a goes from 工作, 发票 to
        // 发票, 私人, and IMG_b goes from 工作 to 私人.
        assertEquals(Arrays.asList("发票", "私人"), tagNames("IMG_a.jpg"));
        // 私人 was already IMG_c's own tag: it stays there once.
        assertEquals(Arrays.asList("私人"), tagNames("IMG_c.jpg"));
        // 私人 now sits on all three selected photos, which gives a count of 3.
        assertEquals(3, tag("私人").getMarking_use_count());
    }

    /** T4: the viewer deletes the only photo of a day, and the day grid drops that day's title. */
    @Test
    public void deletingADaysOnlyPhotoDropsItsTitle() throws Exception {
        long now = System.currentTimeMillis();
        photo(cameraDir(), "IMG_a.jpg", Color.RED, now);
        // The photos are three days apart, so the grid has two day groups.
        photo(cameraDir(), "IMG_b.jpg", Color.BLUE, now - 3 * 86_400_000L);
        openStore();
        // The results screen is opened directly with the extras the search screen would send: the
        // query and the file names.
        SearchResultActivity result = open(SearchResultActivity.class, new Intent(app(), SearchResultActivity.class)
                .putExtra("input", "工作").putExtra("photos", new ArrayList<>(Arrays.asList("IMG_a.jpg", "IMG_b.jpg")))).get();
        // The five-column grid: a title before each day's photos.
        RecyclerView days = (RecyclerView) ((ViewGroup) result.findViewById(R.id.rl_photos)).getChildAt(2);
        // Four items: a title and a photo for each of the two days.
        assertEquals(4, days.getAdapter().getItemCount());
        cells(result.findViewById(R.id.rl_photos)).get(0).performClick();
        settle();
        tap(result.findViewById(R.id.photo_viewer).findViewById(R.id.vp_edit), "删除");
        // Deleting asks for confirmation first, and the positive button commits it.
        ShadowDialog.getLatestDialog().findViewById(R.id.uikit_dialog_positive).performClick();
        settle();

        // Two items are left: one day's title and its single photo.
        assertEquals(2, days.getAdapter().getItemCount());
    }
}
