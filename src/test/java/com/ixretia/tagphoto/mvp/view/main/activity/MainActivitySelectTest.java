package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class MainActivitySelectTest extends GalleryBase {

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_select_title)).getText().toString();
    }

    private static void option(MainActivity activity, String text) {
        ViewGroup options = activity.findViewById(R.id.vp_edit);
        item((ViewGroup) item(options, text), text).performClick();
        settle();
    }

    private static File[] photos() throws Exception {
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = photo(cameraDir(), "IMG_20260301_10000" + i + ".jpg", Color.GRAY, System.currentTimeMillis());
        }
        return files;
    }

    /**
     * G11: a long press starts selecting with the pressed photo; select all takes every photo (and
     * none of the blank cells a pinch puts before them); cancel ends it.
     */
    @Test
    public void longPressSelectAllAndCancel() throws Exception {
        photos();
        MainActivity activity = home();
        // To five columns and back, around the third photo: the three-column grid then starts
        // with blank cells, so that photo stays in its column.
        int[] at = new int[2];
        cell(activity, 0).getLocationInWindow(at);
        pinch(activity, activity.mScaleBox.getWidth() / 2f, at[1] + cell(activity, 0).getHeight() / 2f, 400, 150);
        cell(activity, 0).getLocationInWindow(at);
        pinch(activity, activity.mScaleBox.getWidth() / 2f, at[1] + cell(activity, 0).getHeight() / 2f, 150, 500);
        assertEquals(Arrays.asList(null, null, "IMG_20260301_100002.jpg", "IMG_20260301_100001.jpg",
                "IMG_20260301_100000.jpg"), cells(activity));

        // Cells 0 and 1 are the blank ones, cell 2 the first photo.
        cell(activity, 2).performLongClick();
        settle();
        assertEquals(View.VISIBLE, activity.mTitleSelect.getVisibility());
        assertEquals(View.VISIBLE, activity.vpEdit.getVisibility());
        assertEquals("已选择1张", title(activity));
        // A blank cell holds no photo: a tap on it selects nothing.
        cell(activity, 0).performClick();
        settle();
        assertEquals("已选择1张", title(activity));

        click(activity, R.id.bt_select_all);
        assertEquals("已选择3张", title(activity));
        assertEquals(3, activity.mPhotoListHelper.getSelectedList().size());
        assertTrue(activity.cbSelectAll.isChecked());
        click(activity, R.id.bt_select_all);
        assertEquals("已选择0张", title(activity));

        click(activity, R.id.bt_select_cancel);
        assertFalse(activity.mPhotoListHelper.isSelectMode());
        assertEquals(View.GONE, activity.mTitleSelect.getVisibility());
        assertEquals(View.VISIBLE, activity.btCamera.getVisibility());
    }

    /** G11: in five columns a tap on a date row, in select mode, selects nothing. */
    @Test
    public void dateRowsAreNotSelected() throws Exception {
        photos();
        MainActivity activity = home();
        pinch(activity, 400, 150);
        assertEquals(Arrays.asList("03月01日", "IMG_20260301_100002.jpg", "IMG_20260301_100001.jpg",
                "IMG_20260301_100000.jpg"), cells(activity));
        cell(activity, 0).performLongClick();
        settle();
        activity.mPhotoListHelper.getCurrentRecyclerView().getChildAt(0).performClick();
        settle();
        assertEquals("已选择1张", title(activity));
        assertEquals(1, activity.mPhotoListHelper.getSelectedList().size());
    }

    /** G12: the option bar moves the selected photos to the recycle folder; with none selected it does nothing. */
    @Test
    public void deleteSelectedToTheRecycleBin() throws Exception {
        File[] files = photos();
        MainActivity activity = home();
        cell(activity, 0).performLongClick();
        settle();
        cell(activity, 0).performClick();
        settle();
        assertEquals("已选择0张", title(activity));
        option(activity, "删除");
        assertNull(ShadowDialog.getLatestDialog());

        cell(activity, 0).performClick();
        cell(activity, 2).performClick();
        settle();
        assertEquals("已选择2张", title(activity));
        option(activity, "删除");
        dialogButton(R.id.uikit_dialog_positive);
        settle();

        File recycle = new File(cameraDir().getParentFile(), "recycle/"
                + TimeUtils.formatTime(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000, "yyyyMMdd"));
        assertEquals("已放入回收站", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(recycle, files[2].getName()).isFile());
        assertTrue(new File(recycle, files[0].getName()).isFile());
        assertFalse(files[0].exists());
        assertTrue(files[1].exists());
        assertTrue(waitFor(() -> activity.mPhotoList.size() == 1));
        assertEquals("已选择0张", title(activity));
    }
}
