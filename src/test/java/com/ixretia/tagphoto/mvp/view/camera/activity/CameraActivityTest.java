/*
 * Drives the legacy CameraActivity through the CameraTest helpers in three flows. In the first,
 * tags come back from the picker and go on a shot. In the second, the mode indicator switches
 * between photo and video. In the third, the avatar capture runs from AccountActivity through the
 * camera and into EditPhotoActivity. Results of started activities are delivered with
 * receiveResult, and Realm assets are read after waitFor.
 */
package com.ixretia.tagphoto.mvp.view.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyletec.camera2.module.PhotoModule;
import com.cyletec.camera2.module.VideoModule;
import com.google.gson.Gson;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.view.camera.component.ShutterButton;
import com.ixretia.tagphoto.mvp.view.photo.activity.EditPhotoActivity;
import com.ixretia.tagphoto.mvp.view.tag.activity.PhotoTagActivity;
import com.ixretia.tagphoto.mvp.view.user.activity.AccountActivity;
import com.ixretia.tagphoto.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The legacy camera, as TestActivity (plain start), AccountActivity and PhotoSetActivity open it. */
public class CameraActivityTest extends CameraTest {

    /**
     * Opens the legacy camera with a plain intent and, unlike openCamera in CameraActivity1Test,
     * closes no guides.
     */
    private static CameraActivity openLegacy() {
        return open(CameraActivity.class, new Intent(app(), CameraActivity.class));
    }

    /** C10: tags come from PhotoTagActivity (14118) and go on the next shot. */
    @Test
    public void tagsFromThePickerGoOnTheShot() throws Exception {
        CameraActivity activity = openLegacy();
        click(activity, R.id.bt_add_tag);
        ShadowActivity.IntentForResult picker = started(activity, PhotoTagActivity.class);
        assertEquals(14118, picker.requestCode);
        ArrayList<TagEntity> chosen = new ArrayList<>(Arrays.asList(new TagEntity("工作"), new TagEntity("停车")));
        // receiveResult hands the picker's result back to the camera: a selectTagList extra
        // holding two TagEntity objects, under the intent the picker was started with. The shot
        // that follows is expected to carry both tags.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectTagList", chosen));
        settle();
        shoot(activity);

        File shot = activity.mThumbFile;
        assertEquals(cameraDir(), shot.getParentFile());
        assertTrue(waitFor(() -> asset(shot.getName()) != null));
        // The expected order is 停车 then 工作, the reverse of the list that was sent.
        assertEquals(Arrays.asList("停车", "工作"), tagNames(asset(shot.getName())));
    }

    /**
     * Drawables loaded from the same resource share one ConstantState. Comparing ConstantStates
     * therefore tells whether the button shows that icon resource without comparing pixels.
     */
    private static boolean shows(ShutterButton button, int icon) {
        Drawable expected = button.getContext().getDrawable(icon);
        return button.getDrawable().getConstantState().equals(expected.getConstantState());
    }

    /** C10: the indicator switches to video; the shutter button records and stops into /camera. */
    @Test
    public void indicatorSwitchesToVideoAndTheShutterRecords() throws Exception {
        CameraActivity activity = openLegacy();
        View indicator = activity.findViewById(R.id.indicator_view);
        ShutterButton shutter = activity.findViewById(R.id.bt_shutter);
        // Tapping 视频 swaps the module to VideoModule and sets the shutter's video icon. While
        // recording, the stop icon shows and the indicator is hidden; after the second press the
        // indicator shows again.
        tap(indicator, "视频");
        assertTrue(get(activity, "mCameraModule") instanceof VideoModule);
        assertTrue(shows(shutter, R.mipmap.icon_64_shexiang));
        click(activity, R.id.bt_shutter);
        assertTrue(shows(shutter, R.mipmap.icon_64_tingzhishexiang));
        assertEquals(View.GONE, indicator.getVisibility());
        click(activity, R.id.bt_shutter);

        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(cameraDir(), activity.mThumbFile.getParentFile());
        assertTrue(activity.mThumbFile.getName().endsWith(".mp4"));
        tap(indicator, "拍照");
        assertTrue(get(activity, "mCameraModule") instanceof PhotoModule);
        assertTrue(shows(shutter, R.mipmap.icon_64_zhaoxiang));
    }

    /** C8: the avatar's "take with the camera" shoots once into /edit and hands the path on. */
    @Test
    public void avatarCaptureReturnsTheShot() throws Exception {
        // Gson reads this relaxed JSON, with unquoted names and single quotes, into a UserInfo
        // that is saved before the account screen starts.
        Utils.saveUserInfo(app(), new Gson().fromJson("{token:'t',phone:'13800000000',nickname:'n'}", UserInfo.class));
        AccountActivity account = start(AccountActivity.class);
        click(account, R.id.bt_modify_avatar);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu entry is found by its text inside the dialog's decor view.
        tap(menu.getWindow().getDecorView(), "使用标记相册拍摄");
        ShadowActivity.IntentForResult started = started(account, CameraActivity.class);
        assertEquals(14115, started.requestCode);
        CameraActivity activity = open(CameraActivity.class, started.intent);
        // In this capture flow the mode indicator is INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.indicator_view).getVisibility());
        shoot(activity);

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File shot = new File(result.getStringExtra("filePath"));
        assertTrue(shot.isFile());
        assertEquals("edit", shot.getParentFile().getName());
        // The camera's result is delivered back to the account screen, which is expected to start
        // EditPhotoActivity on the same file path.
        shadowOf(account).receiveResult(started.intent, Activity.RESULT_OK, result);
        settle();
        assertEquals(shot.getPath(), started(account, EditPhotoActivity.class).intent.getStringExtra("filePath"));
    }
}
