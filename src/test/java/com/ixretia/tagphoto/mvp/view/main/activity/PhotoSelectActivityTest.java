package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhotoSelectActivityTest extends GalleryBase {

    /** Opened, as always, from a screen that the home screen (which opens the gallery's data) led to. */
    private static PhotoSelectActivity open(Intent intent) throws Exception {
        long t = System.currentTimeMillis();
        photo(cameraDir(), "IMG_a.jpg", Color.RED, t);
        photo(cameraDir(), "IMG_b.jpg", Color.BLUE, t - 60_000);
        home();
        PhotoSelectActivity activity = start(PhotoSelectActivity.class, intent);
        assertTrue(waitFor(() -> activity.mPhotoList.size() == 2));
        settle();
        return activity;
    }

    /** The result as the caller gets it. */
    private static Intent result(PhotoSelectActivity activity) {
        assertTrue(activity.isFinishing());
        return parceled(shadowOf(activity).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static List<String> chosen(Intent result) {
        return names((List<PhotoEntity>) result.getSerializableExtra("selectPhotoList"));
    }

    /** G18, one photo (as the account screen asks): a tap returns that photo at once. */
    @Test
    public void singleReturnsTheTappedPhoto() throws Exception {
        PhotoSelectActivity activity = open(new Intent(app(), PhotoSelectActivity.class).putExtra("single", true));
        assertEquals("选择图片", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        cell(activity, 1).performClick();
        settle();
        Intent result = result(activity);
        assertEquals(Collections.singletonList("IMG_b.jpg"), chosen(result));
        assertFalse(result.hasExtra("deleteOrigin"));
    }

    /**
     * G18, several photos (as a photo set asks): 完成 asks whether to delete the originals and
     * returns the choice with the photos; with none chosen it returns none without asking.
     */
    @Test
    public void multipleAsksAboutTheOriginals() throws Exception {
        PhotoSelectActivity activity = open(new Intent(app(), PhotoSelectActivity.class));
        click(activity, R.id.tv_menu);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.emptyList(), chosen(result(activity)));

        PhotoSelectActivity again = start(PhotoSelectActivity.class);
        assertTrue(waitFor(() -> again.mPhotoList.size() == 2));
        settle();
        cell(again, 1).performClick();
        cell(again, 0).performClick();
        settle();
        assertEquals("已选择2张", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
        click(again, R.id.tv_menu);
        assertEquals("是否删除原图", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.uikit_dialog_title)).getText().toString());
        dialogButton(R.id.uikit_dialog_negative);
        Intent result = result(again);
        assertEquals(Arrays.asList("IMG_b.jpg", "IMG_a.jpg"), chosen(result));
        assertFalse(result.getBooleanExtra("deleteOrigin", true));
    }
}
