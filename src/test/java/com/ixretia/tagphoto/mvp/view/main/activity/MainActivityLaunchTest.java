package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.utils.Utils;

import org.junit.Test;

import java.io.File;

import io.realm.Realm;

public class MainActivityLaunchTest extends AppTest {

    /** G1: the launcher opens the gallery of /camera, newest first, with the built-in tags. */
    @Test
    public void launcherShowsTheGalleryNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        File older = photo(cameraDir(), "IMG_older.jpg", Color.RED, now - 60_000);
        File newer = photo(cameraDir(), "IMG_newer.jpg", Color.BLUE, now);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = start(MainActivity.class, launch);

        assertTrue(waitFor(() -> Utils.mAllPhotoList.size() == 2));
        assertEquals(newer.getAbsolutePath(), Utils.mAllPhotoList.get(0).getFilePath());
        assertEquals(older.getAbsolutePath(), Utils.mAllPhotoList.get(1).getFilePath());
        assertEquals(4, Realm.getDefaultInstance().where(RMTag.class).findAll().size());
        // The first-run guide opens once.
        Intent guide = nextStarted();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(!activity.isFinishing());
    }
}
