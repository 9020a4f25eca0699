/*
 * Checks that editing from the home screen's viewer feeds the saved copy back into the gallery.
 * Two photos are seeded, the older one is opened in the viewer, its 更多 and 编辑 options record the
 * editor's start, and the test runs the editor and hands its result back to the home activity by
 * hand. Both private helpers walk the live view tree and take only views that are shown.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.photo.activity.EditPhotoActivity;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

public class ViewerEditTest extends AppTest {

    /** E1 from the viewer: 更多 → 编辑 opens the editor; its saved copy joins the gallery and is shown. */
    @Test
    public void viewerEditAddsTheSavedCopy() throws Exception {
        long now = System.currentTimeMillis();
        photo(cameraDir(), "IMG_b.jpg", Color.BLUE, now - 60_000);
        // IMG_b is a minute newer than IMG_a, so IMG_a sits second in the grid, at position 1.
        File source = photo(cameraDir(), "IMG_a.jpg", Color.RED, now - 120_000);
        MainActivity main = start(MainActivity.class);
        assertTrue(waitFor(() -> Utils.mAllPhotoList.size() == 2));
        // Each call pops one recorded start, so the loop leaves the queue empty and the next call
        // returns the editor's start.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the first-run guide
        }
        ArrayList<View> cells = new ArrayList<>();
        cells(main.findViewById(R.id.rl_photos), cells);
        cells.get(1).performClick();
        settle();
        assertEquals(1, main.mPhotoViewer.getCurrentPosition());
        tap(main.mPhotoViewer, "更多");
        tap(main.mPhotoViewer, "编辑");
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditPhotoActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(14112, edit.requestCode);
        assertEquals(source.getPath(), edit.intent.getStringExtra("filePath"));

        EditPhotoActivity editor = start(EditPhotoActivity.class, edit.intent);
        editor.findViewById(R.id.bt_save).performClick();
        Intent result = shadowOf(editor).getResultIntent();
        File saved = new File(result.getStringExtra("filePath"));
        // The saved copy must land in the camera folder.
        assertEquals(new File(Cache.getRealFilePath("/camera")), saved.getParentFile());
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, result);
        // The copy is the newest photo, so the viewer moves to position 0, and both the screen's
        // list and the app-wide list begin with it.
        assertTrue(waitFor(() -> main.mPhotoViewer.getCurrentPosition() == 0));
        assertEquals(saved.getPath(), main.mPhotoList.get(0).getFilePath());
        assertEquals(saved.getPath(), Utils.mAllPhotoList.get(0).getFilePath());
    }

    /** Taps the shown option with the text (its row, which holds the click). */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                ((View) view.getParent()).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The shown photo cells of the grid, in order. */
    private static void cells(View view, ArrayList<View> out) {
        // A matching cell is added and not searched inside. Other views are walked depth first, so
        // cells come out in layout order.
        if (view.getId() == R.id.bt_photo_cell && view.isShown()) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
