/*
 * Covers CameraTagActivity, the screen the camera opens after a shot taken with no tag chosen.
 * tagScreenAfterAShot takes a shot in CameraActivity1 and checks the start request: code 100, a
 * photoPath extra and no asset yet. It then builds the tagging screen from that intent and keeps
 * the photo in mPhoto and the controller in mScreen. Each test picks tags, memo, lock or delete
 * day, leaves by OK or back, and checks the RMAsset stored under the file's name or the set
 * folder's name.
 */
package com.ixretia.tagphoto.mvp.view.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.view.main.activity.MainActivity;
import com.ixretia.tagphoto.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

public class CameraTagActivityTest extends CameraTest {

    /**
     * Set by tagScreenAfterAShot, so a test reads it only after calling that method.
     */
    private File mPhoto;
    /**
     * Kept from tagScreenAfterAShot so a test can recreate the same screen.
     */
    private ActivityController<CameraTagActivity> mScreen;

    /** A single shot with no tag chosen: the camera opens the tagging screen for it. */
    private CameraTagActivity tagScreenAfterAShot() throws Exception {
        CameraActivity1 camera = open(CameraActivity1.class, new Intent(app(), CameraActivity1.class));
        closeGuides();
        shoot(camera);
        ShadowActivity.IntentForResult started = started(camera, CameraTagActivity.class);
        assertEquals(100, started.requestCode);
        mPhoto = camera.mThumbFile;
        assertEquals(mPhoto.getPath(), started.intent.getStringExtra("photoPath"));
        // The shot is expected to have no asset until the tagging screen saves one.
        assertNull(asset(mPhoto.getName()));
        // Built with the controller instead of open so that the controller survives for recreate.
        mScreen = Robolectric.buildActivity(CameraTagActivity.class, started.intent).setup().visible();
        settle();
        return mScreen.get();
    }

    /** C4: tags, memo, lock and auto-delete chosen after the shot are written on OK. */
    @Test
    public void okWritesTagsMemoLockAndDeleteDate() throws Exception {
        // The paid user and the secure keyguard are set before the lock is turned on, which the
        // toast below confirms.
        paidUser();
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        CameraTagActivity activity = tagScreenAfterAShot();
        click(activity, R.id.bt_tag);
        tap(activity.llTags, "私人");
        tap(activity.llTags, "工作");
        click(activity, R.id.bt_desc);
        activity.etDesc.setText("车位 B2-17");
        click(activity, R.id.bt_desc_ok);
        click(activity, R.id.bt_lock);
        assertEquals("已开启私密加锁", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.bt_auto_delete);
        tap(activity.rvDeleteTime, "15天");
        // 15 days is 15 × 86,400,000 = 1,296,000,000 ms after now, and the delete date is checked
        // against it within one minute.
        long now = System.currentTimeMillis();
        click(activity, R.id.bt_ok);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(waitFor(() -> asset(mPhoto.getName()) != null));
        RMAsset asset = asset(mPhoto.getName());
        // 工作 comes before 私人 in the expected list, the reverse of the order they were tapped.
        assertEquals(java.util.Arrays.asList("工作", "私人"), tagNames(asset));
        assertEquals("车位 B2-17", asset.getFile_desc());
        assertTrue(asset.isIs_private());
        assertEquals((double) (now + 15 * 86_400_000L), asset.getDelete_date(), 60_000);
    }

    /** C4: back writes the tags too; for a logged-out user the lock asks to log in and stays off. */
    @Test
    public void backWritesTagsAndTheLockNeedsVip() throws Exception {
        CameraTagActivity activity = tagScreenAfterAShot();
        click(activity, R.id.bt_lock);
        assertEquals("登录后使用VIP功能:私密加锁是VIP功能，登录后即可开通使用", dialogText());
        click(activity, R.id.bt_tag);
        tap(activity.llTags, "停车");
        // Leaving by back still saves: one tag with a use count of 1, no lock and a delete date of
        // 0.
        pressBack(activity);

        assertTrue(activity.isFinishing());
        assertTrue(waitFor(() -> asset(mPhoto.getName()) != null));
        RMAsset asset = asset(mPhoto.getName());
        assertEquals(java.util.Collections.singletonList("停车"), tagNames(asset));
        assertEquals(1, asset.getTags().get(0).getMarking_use_count());
        assertFalse(asset.isIs_private());
        assertEquals(0, asset.getDelete_date());
    }

    /** C4: recreated (a configuration change), the screen still shows the shot and saves its tags. */
    @Test
    public void aRecreatedScreenStillSaves() throws Exception {
        tagScreenAfterAShot();
        // recreate destroys the activity and builds it again from the same intent and saved state,
        // as a configuration change does.
        CameraTagActivity activity = mScreen.recreate().get();
        settle();
        click(activity, R.id.bt_tag);
        tap(activity.llTags, "停车");
        click(activity, R.id.bt_ok);

        assertTrue(waitFor(() -> asset(mPhoto.getName()) != null));
        assertEquals(Collections.singletonList("停车"), tagNames(asset(mPhoto.getName())));
    }

    /** C4: opened with the lock and a delete day but no photo, the screen just closes. */
    @Test
    public void withoutAPhotoTheScreenCloses() throws Exception {
        // The intent carries lock and deleteDay extras but no photoPath, and the screen finishes
        // with RESULT_CANCELED.
        CameraTagActivity activity = open(CameraTagActivity.class, new Intent(app(), CameraTagActivity.class)
                .putExtra("isAddLock", true).putExtra("deleteDay", 7));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** C4: a photo set shot with no tag chosen is tagged as a whole, and the home list shows it. */
    @Test
    public void aPhotoSetIsTaggedUnderItsFolder() throws Exception {
        CameraActivity1 camera = open(CameraActivity1.class, new Intent(app(), CameraActivity1.class));
        closeGuides();
        // A set of two shots with no tag chosen opens the tagging screen when the set is turned
        // off, and photoPath is the set's folder, not a single file.
        click(camera, R.id.bt_photo_set);
        closeGuides();
        String set = camera.mPhotoSetName;
        shoot(camera);
        shoot(camera);
        click(camera, R.id.bt_photo_set);
        ShadowActivity.IntentForResult started = started(camera, CameraTagActivity.class);
        assertEquals(new File(cameraDir(), set).getPath(), started.intent.getStringExtra("photoPath"));
        CameraTagActivity activity = open(CameraTagActivity.class, started.intent);
        click(activity, R.id.bt_tag);
        tap(activity.llTags, "工作");
        click(activity, R.id.bt_desc);
        activity.etDesc.setText("报销单");
        click(activity, R.id.bt_desc_ok);
        click(activity, R.id.bt_ok);

        assertTrue(waitFor(() -> asset(set) != null));
        assertEquals(Collections.singletonList("工作"), tagNames(asset(set)));
        assertEquals("报销单", asset(set).getFile_desc());
        // The home list is then expected to hold a single entry named after the set, carrying its
        // tag and memo.
        start(MainActivity.class);
        assertTrue(waitFor(() -> Utils.mAllPhotoList.size() == 1));
        PhotoEntity shown = Utils.mAllPhotoList.get(0);
        assertEquals(set, shown.getFileName());
        assertEquals(Collections.singletonList(new TagEntity("工作")), shown.getTags());
        assertEquals("报销单", shown.getDesc());
    }
}
