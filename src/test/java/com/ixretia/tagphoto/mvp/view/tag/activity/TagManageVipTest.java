/*
 * Drives the tag management screen through the VIP gate. It tags one photo with sixteen labels,
 * types a new label and presses the new-tag button three times: signed out, after a fresh phone
 * login, and signed out again. Each press checks which dialog or screen comes next and that the
 * label never becomes a tag. The login runs against the test server, and the code it sends is read
 * back from it. The same manage activity stays open across all three presses, so one instance sees
 * each change of user state.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.user.activity.LoginActivity;
import com.ixretia.tagphoto.mvp.view.user.activity.LoginOneKeyActivity;
import com.ixretia.tagphoto.mvp.view.user.activity.UserVipActivity;
import com.ixretia.tagphoto.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class TagManageVipTest extends TagAppTest {

    /**
     * Gives the class name of the next started activity, or null when none was started, so callers
     * can compare it directly with a Class name.
     */
    private static String nextClass() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The texts of the dialog now showing, or null. */
    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that is no longer showing counts as none, so assertNull(dialog()) holds
        // right after a button closes it. The texts are collected from the whole decor view into a
        // list string, to compare with Arrays.asList(...).toString().
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()).toString() : null;
    }

    /**
     * P5, gate 2 in tag management, and P6: with 20 tags and no user, a new tag asks to log in
     * (the login screen, or one-key login once a phone is known); after login the new user's
     * benefit is asked for and none is granted, so the tag needs VIP. No tag is made.
     */
    @Test
    public void twentyFirstTagAsksForLoginThenVip() throws Exception {
        openStore();
        // The labels run from 标签1 to 标签16, because i starts at 0 and each name uses i + 1.
        String[] tags = new String[16];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = "标签" + (i + 1);
        }
        tagPhoto("IMG_a.jpg", null, tags);
        TagManageActivity manage = open(TagManageActivity.class, new Intent(app(), TagManageActivity.class)).get();
        ((EditText) manage.findViewById(R.id.search_input_view).findViewById(R.id.et_input)).setText("第21个");
        // Settling after typing lets the screen take in the search text before the first press,
        // since that text is the tag being created.
        settle();

        click(manage, R.id.bt_new_tag);
        // The dialog texts are compared in order: the title, entry index 2 (the third) of
        // vip_login_info, then the cancel and login buttons.
        assertEquals(Arrays.asList("登录后使用VIP功能", app().getResources().getStringArray(R.array.vip_login_info)[2],
                "取消", "去登录").toString(), dialog());
        // Tapping 去登录 must close the dialog and start the full login screen, since no phone has
        // been cached yet.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去登录");
        assertNull(dialog());
        assertEquals(LoginActivity.class.getName(), nextClass());

        String phone = "13800001021";
        // The login screen is launched by hand from a new intent, because the intent started above
        // is only inspected.
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        click(login, R.id.bt_verify_code);
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(server.lastCode(phone));
        // The code was read back from the test server for this phone, so login succeeds only if
        // bt_verify_code really requested one.
        click(login, R.id.bt_login);
        assertTrue(waitFor(login::isFinishing));
        // Right after login the saved user is marked new. The test then polls the server's user
        // info until it no longer reports the user as new, which is when the new-user benefit has
        // been settled.
        assertTrue(Utils.getUserInfo().isNew());
        assertTrue(waitFor(() -> !api().userInfo().blockingFirst().getData().isNew()));
        settle();
        // Even after that step the user is not VIP and no dialog is showing, so the next press
        // goes straight to the VIP screen.
        assertFalse(Utils.getUserInfo().isVip());
        assertNull(dialog());

        click(manage, R.id.bt_new_tag);
        assertEquals(UserVipActivity.class.getName(), nextClass());
        assertNull(tag("第21个"));

        // Clearing the saved user signs out again. The phone cached by the login stays, so 去登录 now
        // leads to one-key login instead of the full login screen.
        Utils.saveUserInfo(app(), null);
        click(manage, R.id.bt_new_tag);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去登录");
        assertEquals(LoginOneKeyActivity.class.getName(), nextClass());
        assertNull(tag("第21个"));
    }

    /**
     * Builds the app's Retrofit service for the main API, so the test can query the same server
     * the app talks to.
     */
    private static com.ixretia.tagphoto.mvp.model.api.service.MainService api() {
        return com.cyletec.librxutils.RxUtils.retrofit(app(), com.ixretia.tagphoto.mvp.model.api.service.MainService.class);
    }
}
