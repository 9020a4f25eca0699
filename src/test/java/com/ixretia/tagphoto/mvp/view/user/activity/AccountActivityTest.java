/*
 * Covers the account screen of a signed-in user: its rows, logout, changing the avatar from three
 * sources, changing the nickname, and the two-step phone change. Each test signs in its own phone
 * number against the test server. Results are then checked in the saved user, the server's copy
 * and the screen, wherever each applies. Activities started for a result are not run; the test
 * reads the started intent and feeds a result back with receiveResult. The photo editor is the
 * exception: it is really launched, so its saved file flows back to the account screen.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.imnjh.imagepicker.PhotoPickerActivity;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity;
import com.ixretia.tagphoto.mvp.view.main.activity.PhotoSelectActivity;
import com.ixretia.tagphoto.mvp.view.photo.activity.EditPhotoActivity;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

public class AccountActivityTest extends UserAppTest {

    /** U4: the rows show nickname and masked phone and open their editors; logout clears the user. */
    @Test
    public void accountRowsAndLogout() {
        signIn("13800000401");
        UserActivity centre = start(UserActivity.class);
        click(centre, R.id.bt_account);
        assertEquals(AccountActivity.class.getName(), nextClass());
        // The account activity is launched directly, because nextClass above only confirms which
        // screen the button targets.
        AccountActivity account = start(AccountActivity.class);
        // The nickname defaults to 用户 plus the phone's last four digits, so 13800000401 gives
        // 用户0401. The phone row masks the middle four digits: 138****0401.
        assertEquals("用户0401", rowInfo(account, R.id.rv_option, 0));
        assertEquals("138****0401", rowInfo(account, R.id.rv_option, 1));
        tapRow(account, R.id.rv_option, 0);
        assertEquals(ModifyNameActivity.class.getName(), nextClass());
        tapRow(account, R.id.rv_option, 1);
        assertEquals(ModifyPhoneActivity.class.getName(), nextClass());

        // Logout must finish the account screen, clear the saved user and its cached entry, and
        // show the login button again on the user centre still open behind it.
        click(account, R.id.bt_logout);
        assertTrue(account.isFinishing());
        assertNull(Utils.getUserInfo());
        assertNull(Cache.readString("userInfo", null));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.bt_login).getVisibility());
    }

    /** U5: an album pick is edited, uploaded by the signed form and set as the avatar. */
    @Test
    public void avatarPickedEditedAndUploaded() throws Exception {
        signIn("13800000501");
        // A real photo file is written into the camera folder so the picker has something to
        // return.
        File picked = photo(cameraDir(), "IMG_pick.jpg", Color.GREEN, System.currentTimeMillis());
        AccountActivity account = start(AccountActivity.class);
        click(account, R.id.bt_modify_avatar);
        tapMenu("从系统相册选择");
        IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        // The picker result carries the chosen paths under EXTRA_RESULT_SELECTION; here it holds
        // one path.
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT_SELECTION, paths));

        // The account screen answers the pick by starting the editor for a result. The editor is
        // launched with that same intent, and its save result goes back with the editor's own
        // result code.
        IntentForResult edit = shadowOf(account).getNextStartedActivityForResult();
        EditPhotoActivity editor = start(EditPhotoActivity.class, edit.intent);
        click(editor, R.id.bt_save);
        Intent saved = shadowOf(editor).getResultIntent();
        shadowOf(account).receiveResult(edit.intent, shadowOf(editor).getResultCode(), saved);

        // The upload is asynchronous, so the test waits for the success toast.
        assertTrue(waitFor(() -> "账户头像修改成功".equals(ShadowToast.getTextOfLatestToast())));
        String url = Utils.getUserInfo().getAvatar();
        // The avatar URL saved locally must equal the server's copy. The bytes served at that URL
        // must also equal the file named by the editor's filePath result, so the edited file is
        // the one uploaded.
        assertEquals(url, serverUser().getAvatar());
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(saved.getStringExtra("filePath")).toPath()),
                    in.readAllBytes());
        }
    }

    /** U5: the app's gallery (one photo) and its camera hand their picture to the editor too; a cancelled pick opens nothing. */
    @Test
    public void avatarFromAppGalleryOrCamera() throws Exception {
        signIn("13800000502");
        File photo = photo(cameraDir(), "IMG_gallery.jpg", Color.BLUE, System.currentTimeMillis());
        AccountActivity account = start(AccountActivity.class);
        click(account, R.id.bt_modify_avatar);
        // 从标记相册选择 opens the app's own gallery, with the single extra set to true.
        tapMenu("从标记相册选择");
        IntentForResult select = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        assertTrue(select.intent.getBooleanExtra("single", false));
        // The gallery returns PhotoEntity objects under selectPhotoList. Only the display file
        // path is set, and that path must be the one handed to the editor.
        PhotoEntity entity = new PhotoEntity();
        entity.setDisplayFilePath(photo.getPath());
        ArrayList<PhotoEntity> list = new ArrayList<>();
        list.add(entity);
        shadowOf(account).receiveResult(select.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectPhotoList", list));
        assertEquals(photo.getPath(), editing(account));

        click(account, R.id.bt_modify_avatar);
        tapMenu("使用标记相册拍摄");
        IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The camera returns its picture as a filePath extra, which goes to the editor unchanged.
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("filePath", photo.getPath()));
        assertEquals(photo.getPath(), editing(account));

        click(account, R.id.bt_modify_avatar);
        tapMenu("从系统相册选择");
        // A cancelled pick with null data must start nothing, so nothing new appears in the
        // started-for-result queue.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(account).getNextStartedActivityForResult());
    }

    /** The picture the account screen just gave the editor. */
    private static String editing(AccountActivity account) {
        // Takes the next started-for-result intent, so each call checks a different start, and
        // fails if that start is not the editor.
        Intent edit = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        return edit.getStringExtra("filePath");
    }

    /** U6: a new nickname goes to the server and back to the account rows; an empty one is refused. */
    @Test
    public void nicknameChanged() {
        signIn("13800000601");
        AccountActivity account = start(AccountActivity.class);
        ModifyNameActivity modify = start(ModifyNameActivity.class);
        // The hint shows the current nickname, 用户 plus the last four digits of the phone.
        assertEquals("用户0601", ((EditText) modify.findViewById(R.id.et_name)).getHint().toString());
        // A name of spaces alone counts as empty and is refused with a toast.
        type(modify, R.id.et_name, "  ");
        click(modify, R.id.tv_menu);
        assertEquals("昵称输入为空", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_name, "小明");
        click(modify, R.id.tv_menu);
        // The screen finishes only after the change is accepted. Settling afterwards lets the
        // account screen, still open, refresh its first row.
        assertTrue(waitFor(modify::isFinishing));
        assertEquals("账户昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", serverUser().getNickname());
        assertEquals("小明", Utils.getUserInfo().getNickname());
        settle();
        assertEquals("小明", rowInfo(account, R.id.rv_option, 0));
    }

    /** U7: the current phone is checked with its code, then the new one is set with its own code. */
    @Test
    public void phoneChangedInTwoSteps() {
        String old = "13800000701";
        String fresh = "13800000702";
        signIn(old);
        ModifyPhoneActivity step1 = start(ModifyPhoneActivity.class);
        assertEquals("(1/2) 验证当前手机号", text(step1, R.id.tv_title));
        type(step1, R.id.et_phone_number, old);
        click(step1, R.id.bt_verify_code);
        assertTrue(waitFor(() -> server.lastCode(old) != null));
        String oldCode = server.lastCode(old);
        // A wrong code is made by adding one to the real code modulo 10000 and padding it to four
        // digits. For example, 0420 becomes 0421 and 9999 becomes 0000, so it always differs from
        // the real code.
        type(step1, R.id.et_verify_code, String.format("%04d", (Integer.parseInt(oldCode) + 1) % 10000));
        click(step1, R.id.tv_menu);
        assertTrue(waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        type(step1, R.id.et_verify_code, oldCode);
        click(step1, R.id.tv_menu);
        // A correct code starts step two, passing the verified old code in the checkCaptcha extra.
        Intent next = awaitStarted();
        assertEquals(oldCode, next.getStringExtra("checkCaptcha"));

        // Step two is the same activity started with that intent, and the extra switches its title
        // to (2/2).
        ModifyPhoneActivity step2 = start(ModifyPhoneActivity.class, next);
        assertEquals("(2/2) 更换新手机号", text(step2, R.id.tv_title));
        type(step2, R.id.et_phone_number, fresh);
        click(step2, R.id.bt_verify_code);
        assertTrue(waitFor(() -> server.lastCode(fresh) != null));
        type(step2, R.id.et_verify_code, server.lastCode(fresh));
        click(step2, R.id.tv_menu);
        // Finishing step two also finishes step one. The new phone must then appear in the saved
        // user, the phone cache and the server's user.
        assertTrue(waitFor(step2::isFinishing));
        assertTrue(step1.isFinishing());
        assertEquals(fresh, Utils.getUserInfo().getPhone());
        assertEquals(fresh, Cache.readString("phoneNumber", null));
        assertEquals(fresh, serverUser().getPhone());
    }
}
