/*
 * Tests the user centre reached from the home avatar, both logged out and signed in, and the
 * invite page. Each step taps a button or a row of an option list and checks the class of the next
 * activity started, which nextClass reads one at a time.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.main.activity.GuideActivity;
import com.ixretia.tagphoto.mvp.view.main.activity.MainActivity;
import com.ixretia.tagphoto.mvp.view.tag.activity.TagManageActivity;

import org.junit.Test;

public class UserActivityTest extends UserAppTest {

    /** U1: the home avatar opens the user centre: logged out it offers login; its lists open the tools. */
    @Test
    public void avatarOpensUserCentreWithLoginPromptAndTools() {
        MainActivity home = start(MainActivity.class);
        // Home starts the guide screen first, so that start is read off before the avatar's is
        // checked.
        assertEquals(GuideActivity.class.getName(), nextClass());
        click(home, R.id.bt_avatar);
        assertEquals(UserActivity.class.getName(), nextClass());

        UserActivity user = start(UserActivity.class);
        assertEquals(View.VISIBLE, user.findViewById(R.id.bt_login).getVisibility());
        click(user, R.id.bt_login);
        assertEquals(LoginActivity.class.getName(), nextClass());
        // Logged out, the get-VIP button also leads to login.
        click(user, R.id.bt_get_vip);
        assertEquals(LoginActivity.class.getName(), nextClass());
        // The order of this array is the rows' adapter order in the photo options list.
        Class<?>[] photo = {RecycleActivity.class, TagManageActivity.class, ShortcutActivity.class};
        for (int i = 0; i < photo.length; i++) {
            tapRow(user, R.id.rv_option_photo, i);
            assertEquals(photo[i].getName(), nextClass());
        }
        Class<?>[] about = {HelpActivity.class, AboutActivity.class};
        for (int i = 0; i < about.length; i++) {
            tapRow(user, R.id.rv_option_app, i);
            assertEquals(about[i].getName(), nextClass());
        }
    }

    /** U1: signed in, it shows the server's user and opens Account and the VIP page. */
    @Test
    public void signedInShowsUserAndOpensAccountAndVip() {
        signIn("13800000101");
        UserActivity user = start(UserActivity.class);
        // The name shown ends in the phone's last four digits, and the account is not VIP.
        assertEquals("用户0101", text(user, R.id.tv_username));
        assertEquals("普通用户", text(user, R.id.tv_user_vip_info));
        assertEquals(View.GONE, user.findViewById(R.id.bt_login).getVisibility());
        click(user, R.id.bt_account);
        assertEquals(AccountActivity.class.getName(), nextClass());
        // The invite-info button leads to the VIP page, not to the invite page.
        click(user, R.id.bt_invite_info);
        assertEquals(UserVipActivity.class.getName(), nextClass());
    }

    /** U11: the invite page shows its text under a title bar. */
    @Test
    public void invitePageShows() {
        UserInviteActivity invite = start(UserInviteActivity.class);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Searches the whole window for views whose text contains the given text, ignoring case,
        // so a second match would make the count fail.
        invite.getWindow().getDecorView().findViewsWithText(found, "邀请说明", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals(true, found.get(0).isShown());
    }
}
