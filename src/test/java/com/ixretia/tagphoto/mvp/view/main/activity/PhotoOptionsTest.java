/*
 * Tests the actions of the viewer's option bar and of the selection bar activity.vpEdit: export,
 * auto delete, lock and memo. A selection starts with a long click on a cell, and each later click
 * toggles a cell in or out. Results are read back from the RMAsset rows through row(), from files
 * in the public DCIM/Camera folder, and from toasts and dialogs. Lock and unlock depend on the
 * user info saved with Utils.saveUserInfo and on secureDevice() making the shadow keyguard report
 * a screen lock.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.mvp.view.photo.activity.PhotoDescActivity;
import com.ixretia.tagphoto.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import io.realm.Realm;

/** The actions of the viewer's option bar and of the selection's option bar. */
public class PhotoOptionsTest extends GalleryBase {
    /**
     * A day in milliseconds, as a long so that products such as 7 * DAY do not overflow.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static File[] exported() {
        // Matches tpexport_ followed by 36 characters of hex digits and dashes, then .jpg.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .listFiles((dir, name) -> name.matches("tpexport_[0-9a-f-]{36}\\.jpg"));
        // listFiles returns null when the folder does not exist, which is read here as no exports.
        return files == null ? new File[0] : files;
    }

    /** G13: 更多 → 导出 copies the photo to the system gallery; the option bar exports the selection. */
    @Test
    public void exportCopiesToTheSystemGallery() throws Exception {
        long t = System.currentTimeMillis();
        File first = photo(cameraDir(), "IMG_a.jpg", Color.RED, t);
        photo(cameraDir(), "IMG_b.jpg", Color.BLUE, t - 60_000);
        MainActivity activity = home();
        cell(activity, 0).performClick();
        settle();
        PhotoViewer viewer = activity.mPhotoViewer;
        tap(viewer, "更多");
        tap(viewer, "导出");
        dialogButton(R.id.uikit_dialog_positive);
        assertTrue(waitFor(() -> exported().length == 1));
        // The export is a byte-for-byte copy of the source file.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(exported()[0].toPath()));
        assertEquals("已导入到相册", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        // Two back presses return to the grid before the selection is made.
        activity.onBackPressed();
        settle();

        cell(activity, 0).performLongClick();
        // The long click selects cell 0 and the click adds cell 1, so two more exports make 1 + 2
        // = 3 files.
        cell(activity, 1).performClick();
        settle();
        tap(activity.vpEdit, "导出");
        dialogButton(R.id.uikit_dialog_positive);
        assertTrue(waitFor(() -> exported().length == 3));
        assertEquals("已导入到相册", ShadowToast.getTextOfLatestToast());
    }

    private static RMAsset row(String name) {
        return Realm.getDefaultInstance().where(RMAsset.class).equalTo("file_name", name).findFirst();
    }

    private static long deleteDate(String name) {
        RMAsset asset = row(name);
        // 0 means either no row or no delete date.
        return asset == null ? 0 : asset.getDelete_date();
    }

    private static boolean locked(String name) {
        RMAsset asset = row(name);
        // False when the row does not exist.
        return asset != null && asset.isIs_private();
    }

    /** A screen lock is set on the device. */
    private static void secureDevice() {
        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
    }

    /** G14: 自动删除 sets delete_date N days ahead ("关闭" clears it), from the viewer and for a selection. */
    @Test
    public void autoDeleteSetsTheDeleteDate() throws Exception {
        long t = System.currentTimeMillis();
        photo(cameraDir(), "IMG_a.jpg", Color.RED, t);
        photo(cameraDir(), "IMG_b.jpg", Color.BLUE, t - 60_000);
        MainActivity activity = home();
        cell(activity, 0).performClick();
        settle();
        PhotoViewer viewer = activity.mPhotoViewer;
        tap(viewer, "自动删除");
        // The time is read just before the choice, and the check allows 5000 ms of difference.
        t = System.currentTimeMillis();
        tap(viewer.findViewById(R.id.rv_delete_time), "7天");
        // The long values are cast to double to use assertEquals with a tolerance.
        assertEquals((double) (t + 7 * DAY), deleteDate("IMG_a.jpg"), 5000);
        assertEquals("已设置7天后自动删除", ShadowToast.getTextOfLatestToast());
        assertEquals("7天后删", ((TextView) viewer.findViewById(R.id.tv_tag_delete)).getText().toString());
        // Setting a date shows a badge in the viewer, and the badge reopens the same chooser.
        assertTrue(viewer.findViewById(R.id.bt_tag_delete).isShown());

        viewer.findViewById(R.id.bt_tag_delete).performClick();
        settle();
        tap(viewer.findViewById(R.id.rv_delete_time), "关闭");
        // 关闭 resets the date to 0 and hides the badge.
        assertEquals(0, deleteDate("IMG_a.jpg"));
        assertFalse(viewer.findViewById(R.id.bt_tag_delete).isShown());
        activity.onBackPressed();
        settle();

        cell(activity, 0).performLongClick();
        cell(activity, 1).performClick();
        settle();
        tap(activity.vpEdit, "更多");
        tap(activity.vpEdit, "自动删除");
        t = System.currentTimeMillis();
        // Both selected rows get the same date, and the chooser hides after a choice.
        tap(activity.flDeleteTime, "3天");
        assertEquals((double) (t + 3 * DAY), deleteDate("IMG_a.jpg"), 5000);
        assertEquals((double) (t + 3 * DAY), deleteDate("IMG_b.jpg"), 5000);
        assertFalse(activity.flDeleteTime.isShown());
    }

    /**
     * G15: the viewer's lock is a VIP feature: signed out, a sign-in question; signed in unpaid,
     * the VIP offer; nothing is locked. A paid user locks, and unlocks through the device credential.
     */
    @Test
    public void lockFromTheViewerNeedsVip() throws Exception {
        photo(cameraDir(), "IMG_a.jpg", Color.RED, System.currentTimeMillis());
        MainActivity activity = home();
        cell(activity, 0).performClick();
        settle();
        PhotoViewer viewer = activity.mPhotoViewer;
        tap(viewer, "私密加锁");
        assertEquals("登录后使用VIP功能", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.uikit_dialog_title)).getText().toString());
        // Signed out, the lock asks to sign in, and the negative button closes that dialog.
        dialogButton(R.id.uikit_dialog_negative);
        // A token alone counts as signed in but not paid, so the next tap shows the VIP picture
        // instead of locking.
        Utils.saveUserInfo(app(), new Gson().fromJson("{token:'t'}", UserInfo.class));
        tap(viewer, "私密加锁");
        assertTrue(waitFor(() -> ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0) instanceof ImageView));
        assertFalse(locked("IMG_a.jpg"));

        // A paid user (the backend stand-in never grants VIP).
        Utils.saveUserInfo(app(), new Gson().fromJson("{token:'t',isVip:true}", UserInfo.class));
        tap(viewer, "私密加锁");
        // The lock is written asynchronously, hence the wait.
        assertTrue(waitFor(() -> locked("IMG_a.jpg")));
        assertEquals("已开启私密加锁", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mPhotoList.get(0).isLock());

        secureDevice();
        // On a locked photo the same entry unlocks, but only after the device credential is
        // confirmed.
        tap(viewer, "私密加锁");
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(waitFor(() -> !locked("IMG_a.jpg")));
        assertEquals("已关闭私密加锁", ShadowToast.getTextOfLatestToast());
    }

    /**
     * G15: the selection is locked without a VIP check, and unlocked after the device credential;
     * with nothing selected the bar does nothing.
     */
    @Test
    public void batchLockAndUnlock() throws Exception {
        long t = System.currentTimeMillis();
        photo(cameraDir(), "IMG_a.jpg", Color.RED, t);
        photo(cameraDir(), "IMG_b.jpg", Color.BLUE, t - 60_000);
        MainActivity activity = home();
        cell(activity, 0).performLongClick();
        // Clicking cell 0 again deselects it, leaving nothing selected, so 更多 does nothing and the
        // bar stays on page 0.
        cell(activity, 0).performClick();
        settle();
        tap(activity.vpEdit, "更多");
        assertEquals(0, activity.vpEdit.getCurrentItem());

        cell(activity, 0).performClick();
        cell(activity, 1).performClick();
        settle();
        tap(activity.vpEdit, "更多");
        tap(activity.vpEdit, "私密加锁");
        // The message counts the selected photos: 2.
        assertEquals("是否为选中的2张图片加密?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.uikit_dialog_message)).getText().toString());
        dialogButton(R.id.uikit_dialog_positive);
        assertTrue(waitFor(() -> locked("IMG_a.jpg") && locked("IMG_b.jpg")));

        secureDevice();
        tap(activity.vpEdit, "点击解锁");
        // Unlocking asks first, then starts the credential confirmation; only RESULT_OK clears the
        // lock on both rows.
        dialogButton(R.id.uikit_dialog_positive);
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> !locked("IMG_a.jpg") && !locked("IMG_b.jpg")));
        // Once unlocked, the bar offers 私密加锁 again.
        assertTrue(item(activity.vpEdit, "私密加锁") != null);
    }

    private static String memo(String name) {
        RMAsset asset = row(name);
        // Null when the photo has no row.
        return asset == null ? null : asset.getFile_desc();
    }

    /** G16: 添加备忘 opens the memo editor; 保存 stores file_desc and the viewer shows it; back after a change asks. */
    @Test
    public void memoIsSavedAndBackAsks() throws Exception {
        photo(cameraDir(), "IMG_a.jpg", Color.RED, System.currentTimeMillis());
        MainActivity activity = home();
        cell(activity, 0).performClick();
        settle();
        PhotoViewer viewer = activity.mPhotoViewer;
        viewer.findViewById(R.id.bt_add_desc).performClick();
        // The viewer starts the editor for a result; the test builds the editor itself from that
        // intent.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        PhotoDescActivity editor = start(PhotoDescActivity.class, open);
        ((EditText) editor.findViewById(R.id.et_desc_input)).setText(" 停在B2 ");
        click(editor, R.id.tv_menu);
        assertTrue(editor.isFinishing());
        assertEquals("停在B2", shadowOf(editor).getResultIntent().getStringExtra("desc"));
        assertTrue(waitFor(() -> "停在B2".equals(memo("IMG_a.jpg"))));
        // getText returns a CharSequence, so contentEquals is used to compare it.
        assertTrue(waitFor(() -> "停在B2".contentEquals(((TextView) viewer.findViewById(R.id.tv_desc)).getText())));

        // The negative button runs first and discards the edit, leaving "停在B2"; then the positive
        // button saves "停在B3". Reversing the order would leave nothing to tell the two outcomes
        // apart.
        for (int save : new int[]{R.id.uikit_dialog_negative, R.id.uikit_dialog_positive}) {
            editor = start(PhotoDescActivity.class, open);
            ((EditText) editor.findViewById(R.id.et_desc_input)).setText("停在B3");
            editor.onBackPressed();
            assertEquals("当前修改未保存", ((TextView) ShadowDialog.getLatestDialog()
                    .findViewById(R.id.uikit_dialog_title)).getText().toString());
            dialogButton(save);
            assertTrue(editor.isFinishing());
            settle();
            assertEquals(save == R.id.uikit_dialog_negative ? "停在B2" : "停在B3", memo("IMG_a.jpg"));
        }
    }
}
