/*
 * Tests for the home screen's untapped work. Expired photos and sets are removed when the list is
 * built; recycle folders older than a day are purged at start; changes in the camera folder
 * refresh the gallery; and numbered events from Utils.sendEvent update the list, the tags or the
 * grid. Each test writes files and Realm rows before home() starts the activity, then polls with
 * waitFor for results that arrive later.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.TimeUtils;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.fragment.ViewPagerAdapter;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import io.realm.Realm;

/** The home screen's work that no tap starts: expiry, the recycle purge, the folder watch, the event bus. */
public class MainActivityBackgroundTest extends GalleryBase {
    /**
     * One day in milliseconds, 86,400,000, kept as a long so that the multiplications cannot
     * overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static RMAsset row(String name) {
        // Returns null once the row is gone, which is what the deletion checks wait for.
        return Realm.getDefaultInstance().where(RMAsset.class).equalTo("file_name", name).findFirst();
    }

    /** G21: a photo and a set whose auto-delete date has passed are deleted, with their rows, when the list is built. */
    @Test
    public void expiredItemsAreDeletedWhenListed() throws Exception {
        long t = System.currentTimeMillis();
        File old = photo(cameraDir(), "IMG_old.jpg", Color.RED, t);
        File set = new File(cameraDir(), "SET_20260301_100000");
        photo(set, "IMG_0.jpg", Color.RED, t);
        File later = photo(cameraDir(), "IMG_later.jpg", Color.BLUE, t);
        // A delete date one second before t has already passed when the list is built; IMG_later's
        // date, a day ahead, has not.
        asset("IMG_old.jpg", (realm, asset) -> asset.setDelete_date(t - 1000));
        asset(set.getName(), (realm, asset) -> asset.setDelete_date(t - 1000));
        asset("IMG_later.jpg", (realm, asset) -> asset.setDelete_date(t + DAY));
        MainActivity activity = home();

        assertEquals(Collections.singletonList("IMG_later.jpg"), names(activity.mPhotoList));
        assertFalse(old.exists());
        // The whole set folder goes, not just the photo inside it.
        assertFalse(set.exists());
        assertTrue(later.isFile());
        // The files are gone right after home(), but the rows are polled, since their removal is
        // not checked to finish by then.
        assertTrue(waitFor(() -> row("IMG_old.jpg") == null && row(set.getName()) == null));
        assertNotNull(row("IMG_later.jpg"));
    }

    /** G22: at start, recycle folders more than a day past their date go, with the rows of their files. */
    @Test
    public void oldRecycleFoldersArePurgedAtStart() throws Exception {
        long t = System.currentTimeMillis();
        // The recycle folder sits beside the camera folder, and each subfolder is named by a
        // yyyyMMdd day.
        File recycle = new File(cameraDir().getParentFile(), "recycle");
        // Two days back is more than a day past, so this folder qualifies for the purge, while
        // today's does not.
        File past = new File(recycle, TimeUtils.formatTime(t - 2 * DAY, "yyyyMMdd"));
        File today = new File(recycle, TimeUtils.formatTime(t, "yyyyMMdd"));
        photo(past, "IMG_past.jpg", Color.RED, t);
        photo(today, "IMG_today.jpg", Color.RED, t);
        // The camera photo keeps the gallery from being empty, which home() needs.
        photo(cameraDir(), "IMG_a.jpg", Color.BLUE, t);
        asset("IMG_past.jpg", (realm, asset) -> asset.setFile_desc("x"));
        asset("IMG_today.jpg", (realm, asset) -> asset.setFile_desc("y"));
        home();

        assertTrue(waitFor(() -> !past.exists()));
        assertTrue(new File(today, "IMG_today.jpg").isFile());
        assertTrue(waitFor(() -> row("IMG_past.jpg") == null));
        assertNotNull(row("IMG_today.jpg"));
    }

    /**
     * G23: a photo written into /camera by another app joins the gallery, one removed leaves it; a
     * change inside a set drops the set's thumbnails and shows the set's new photo.
     */
    @Test
    public void cameraFolderChangesRefreshTheGallery() throws Exception {
        long t = System.currentTimeMillis();
        // IMG_a is one minute old and the set two minutes old, so the list reads IMG_a and then
        // the set.
        photo(cameraDir(), "IMG_a.jpg", Color.RED, t - 60_000);
        File set = new File(cameraDir(), "SET_20260301_100000");
        photo(set, "IMG_0.jpg", Color.RED, t - 120_000);
        File thumbnails = new File(set, "thumbnail");
        photo(thumbnails, "IMG_0.jpg", Color.RED, t - 120_000);
        MainActivity activity = home();

        File added = photo(cameraDir(), "IMG_b.jpg", Color.BLUE, t);
        // The new photo is the newest, which is why it is expected at index 0.
        assertTrue(waitFor(() -> activity.mPhotoList.size() == 3));
        assertEquals("IMG_b.jpg", activity.mPhotoList.get(0).getFileName());
        assertTrue(added.delete());
        // Once IMG_b is gone, index 1 is the set again, which the last check relies on.
        assertTrue(waitFor(() -> activity.mPhotoList.size() == 2));

        photo(set, "IMG_1.jpg", Color.GREEN, t);
        // Writing into the set is expected to remove its thumbnail folder before the set shows two
        // children.
        assertTrue(waitFor(() -> !thumbnails.exists()));
        assertTrue(waitFor(() -> activity.mPhotoList.get(1).getChildren().size() == 2));
    }

    /**
     * G24: other screens' events reach the gallery: 8 (tags edited in the viewer) re-filters the
     * chosen tag, 1 (tags renamed) reloads the tags and clears the filter, 6 re-reads the photo at a
     * path, 9 (unlocked) redraws the grid.
     */
    @Test
    public void eventsFromOtherScreensReachTheGallery() throws Exception {
        long t = System.currentTimeMillis();
        photo(cameraDir(), "a.jpg", Color.RED, t);
        // b is a minute older than a, so a is at index 0 and b at index 1 throughout.
        File b = photo(cameraDir(), "b.jpg", Color.BLUE, t - 60_000);
        asset("a.jpg", (realm, asset) -> tag(realm, asset, "工作"));
        asset("b.jpg", (realm, asset) -> tag(realm, asset, "工作"));
        MainActivity activity = home();
        RecyclerView allTags = (RecyclerView) ((ViewPagerAdapter) activity.vpAllTags.getAdapter()).getItem(0);
        item(allTags, "工作").performClick();
        settle();
        assertEquals(2, activity.mPhotoList.size());

        // Taps the first cell, a.jpg; the result below then arrives as if the opened screen had
        // returned 临时 as a.jpg's only tags.
        cell(activity, 0).performClick();
        settle();
        Intent tags = new Intent().putExtra("selectTagList", new ArrayList<>(Arrays.asList(new TagEntity("临时"))));
        activity.onActivityResult(0x3727, Activity.RESULT_OK, tags);
        // a.jpg has lost 工作, so the active 工作 filter leaves only b.jpg.
        assertTrue(waitFor(() -> names(activity.mPhotoList).equals(Collections.singletonList("b.jpg"))));
        activity.onBackPressed();

        // Renames the stored tag directly in Realm; the gallery sees the change only after the
        // event that follows.
        RealmUtils.getOrCreateRMTag("工作", (realm, tag) -> tag.setName("上班"));
        Utils.sendEvent(1);
        // The filter on the old name is cleared, so both photos return.
        assertTrue(waitFor(() -> activity.mPhotoList.size() == 2));
        assertTrue(waitFor(() -> Utils.mAllTagList.contains(new TagEntity("上班"))));
        // Index 1 is b.jpg, whose only tag now reads 上班.
        assertEquals(Collections.singletonList(new TagEntity("上班")), activity.mPhotoList.get(1).getTags());

        // The memo is written to Realm first; event 6 with b's path is what makes the list pick it
        // up.
        asset("b.jpg", (realm, asset) -> asset.setFile_desc("备忘"));
        Utils.sendEvent(6, b.getPath());
        assertTrue(waitFor(() -> "备忘".equals(activity.mPhotoList.get(1).getDesc())));

        AtomicBoolean redrawn = new AtomicBoolean();
        // The observer is attached to the adapter currently on screen, so a full
        // notifyDataSetChanged on it sets the flag.
        activity.mPhotoListHelper.getCurrentRecyclerView().getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        redrawn.set(true);
                    }
                });
        Utils.sendEvent(9);
        settle();
        assertTrue(redrawn.get());
    }
}
