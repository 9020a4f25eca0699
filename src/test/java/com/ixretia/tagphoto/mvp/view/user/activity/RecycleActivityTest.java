/*
 * Checks the recycle bin, where photos sit in recycle folders named by their auto-delete day. The
 * bin lists them with the days left, restores them to the camera folder or deletes them for good,
 * and keeps private ones locked until the device credential is confirmed. Each test writes photo
 * files and Realm assets directly, then opens the bin. It reads the bin's state from mPhotoList,
 * the grid cells, toasts, the file system and Realm.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyletec.librecyclerview.DataListView;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.view.main.activity.GalleryBase;
import com.ixretia.tagphoto.mvp.view.main.activity.MainActivity;
import com.ixretia.tagphoto.utils.TimeUtils;
import com.ixretia.tagphoto.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

/** G20: the recycle bin, reached from the user centre's 回收站 row. */
public class RecycleActivityTest extends GalleryBase {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. The long literal keeps the whole
     * product in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The cell of this photo in the bin's grid (which has a header first). */
    private static View cell(RecycleActivity activity, String name) {
        // A name not in the list gives index -1, so position 0, which is the header.
        // findViewByPosition only finds a cell that is currently laid out.
        int position = names(activity.mPhotoList).indexOf(name);
        return ((DataListView) activity.findViewById(R.id.data_list)).recyclerView()
                .getLayoutManager().findViewByPosition(position + 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Deleted photos are listed by day with the days left; 恢复 moves them to /camera; 删除 deletes for good. */
    @Test
    public void listRestoreAndDeleteForGood() throws Exception {
        long t = System.currentTimeMillis();
        File recycle = new File(cameraDir().getParentFile(), "recycle");
        // Folder names are the auto-delete date in yyyyMMdd form. The two folders, 20 and 10 days
        // ahead, let the test check the days-left labels and the order.
        File later = new File(recycle, TimeUtils.formatTime(t + 20 * DAY, "yyyyMMdd"));
        File sooner = new File(recycle, TimeUtils.formatTime(t + 10 * DAY, "yyyyMMdd"));
        photo(later, "IMG_c.jpg", Color.GREEN, t);
        photo(sooner, "IMG_a.jpg", Color.RED, t);
        photo(sooner, "IMG_b.jpg", Color.BLUE, t);
        // Only IMG_b gets a memo, set through its Realm asset.
        asset("IMG_b.jpg", (realm, asset) -> asset.setFile_desc("备忘"));
        // One photo in the camera folder means that after two photos are restored, the all-photo
        // list holds three.
        photo(cameraDir(), "IMG_home.jpg", Color.GRAY, t);
        // The bin is reached the way a user would reach it: avatar, then the user centre, then the
        // 回收站 row.
        MainActivity home = home();
        click(home, R.id.bt_avatar);
        UserActivity user = start(UserActivity.class, nextStarted());
        item(user.findViewById(R.id.rv_option_photo), "回收站").performClick();
        RecycleActivity activity = start(RecycleActivity.class, nextStarted());

        List<String> listed = names(activity.mPhotoList);
        // Before sorting, IMG_c from the later folder comes third, after both photos from the
        // sooner folder. The full set is then compared sorted, because the order within one folder
        // is not asserted.
        assertEquals("IMG_c.jpg", listed.get(2));
        Collections.sort(listed);
        assertEquals(Arrays.asList("IMG_a.jpg", "IMG_b.jpg", "IMG_c.jpg"), listed);
        // The days left come from the folder date: ten days ahead shows 10天, and twenty days ahead
        // shows 20天.
        assertEquals("10天", text(cell(activity, "IMG_a.jpg"), R.id.tv_time));
        assertEquals("20天", text(cell(activity, "IMG_c.jpg"), R.id.tv_time));

        // A long click enters selection mode with IMG_c selected; after settling, a plain click
        // adds IMG_a, giving 已选择2张.
        cell(activity, "IMG_c.jpg").performLongClick();
        settle();
        cell(activity, "IMG_a.jpg").performClick();
        assertEquals("已选择2张", text(activity.getWindow().getDecorView(), R.id.tv_select_title));
        tap(activity.findViewById(R.id.rv_edit), "恢复");
        assertTrue(waitFor(() -> "已恢复".equals(ShadowToast.getTextOfLatestToast())));
        // The restore moves the file out of the bin into the camera folder. The all-photo list
        // then grows to three, the bin keeps only IMG_b, and the selection count resets to zero.
        assertTrue(new File(cameraDir(), "IMG_c.jpg").isFile());
        assertFalse(new File(later, "IMG_c.jpg").exists());
        assertTrue(waitFor(() -> Utils.mAllPhotoList.size() == 3));
        assertTrue(waitFor(() -> names(activity.mPhotoList).equals(Collections.singletonList("IMG_b.jpg"))));
        assertEquals("已选择0张", text(activity.getWindow().getDecorView(), R.id.tv_select_title));

        cell(activity, "IMG_b.jpg").performLongClick();
        settle();
        tap(activity.findViewById(R.id.rv_edit), "删除");
        // Permanent delete asks for confirmation and shows the selected count; the positive button
        // confirms it.
        assertEquals("是否永久删除当前选中的1张图片？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.uikit_dialog_message));
        dialogButton(R.id.uikit_dialog_positive);
        assertTrue(waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast())));
        // Deleting removes the file, empties the bin list, and removes the Realm asset found by
        // file name.
        assertFalse(new File(sooner, "IMG_b.jpg").exists());
        assertTrue(waitFor(() -> activity.mPhotoList.isEmpty()));
        assertTrue(waitFor(() -> Realm.getDefaultInstance().where(RMAsset.class)
                .equalTo("file_name", "IMG_b.jpg").findFirst() == null));
    }

    /**
     * A private photo with a memo and a tag stays locked in the bin until the device credential is
     * confirmed, then shows its memo; an entry past its auto-delete date is removed as the bin loads.
     */
    @Test
    public void privatePhotoStaysLockedAndExpiredOnesGo() throws Exception {
        long t = System.currentTimeMillis();
        // Both photos share one folder ten days ahead, but IMG_x's asset has a delete date one
        // second in the past, so loading the bin removes its file.
        File day = new File(new File(cameraDir().getParentFile(), "recycle"),
                TimeUtils.formatTime(t + 10 * DAY, "yyyyMMdd"));
        photo(day, "IMG_p.jpg", Color.RED, t);
        File expired = photo(day, "IMG_x.jpg", Color.BLUE, t);
        asset("IMG_p.jpg", (realm, asset) -> {
            asset.setIs_private(true);
            asset.setFile_desc("密码");
            tag(realm, asset, "工作");
        });
        asset("IMG_x.jpg", (realm, asset) -> asset.setDelete_date(t - 1000));
        RecycleActivity activity = start(RecycleActivity.class);

        assertTrue(waitFor(() -> names(activity.mPhotoList).equals(Collections.singletonList("IMG_p.jpg"))));
        assertFalse(expired.exists());
        // The private photo's tag is loaded with it from Realm.
        assertEquals(Collections.singletonList(new TagEntity("工作")), activity.mPhotoList.get(0).getTags());
        // The iv_state marker is visible on the private photo's cell.
        assertEquals(View.VISIBLE, cell(activity, "IMG_p.jpg").findViewById(R.id.iv_state).getVisibility());
        cell(activity, "IMG_p.jpg").performClick();
        settle();
        View desc = activity.mPhotoViewer.findViewById(R.id.tv_desc);
        // The memo stays hidden in the viewer while the photo is locked.
        assertFalse(desc.isShown());
        ViewGroup frame = activity.mPhotoViewer.findViewById(R.id.fl_image_viewer);
        // The viewer page is reached by fixed child indexes inside the image viewer frame, and
        // clicking its second child asks for the unlock.
        ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(0)).getChildAt(0);
        KeyguardManager keyguard = app().getSystemService(KeyguardManager.class);
        // The keyguard is marked secure so the unlock can ask for the device credential.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        page.getChildAt(1).performClick();
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.intent.getAction());
        // Returning RESULT_OK for the confirm intent unlocks the photo, and after settling the
        // memo is shown.
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(desc.isShown());
        assertEquals("密码", ((TextView) desc).getText().toString());
    }
}
