/*
 * Exercises the two sign-in paths against the test server: phone plus code, and one-key login for
 * a phone already cached. The code button starts a countdown, which the test runs out by advancing
 * the main looper's clock. Codes are read back from the server for each phone. Success is checked
 * in the saved user, the server's user, the cached phone and the user centre left open behind the
 * login screens.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginActivityTest extends UserAppTest {

    /** U2: a code from the server, a 60 s countdown, then login: user saved, phone cached, event 5. */
    @Test
    public void codeThenLoginSignsIn() {
        String phone = "13800000201";
        UserActivity centre = start(UserActivity.class);
        click(centre, R.id.bt_login);
        assertEquals(LoginActivity.class.getName(), nextClass());
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone_number, phone);
        click(login, R.id.bt_verify_code);
        // The label changes once the request returns, so the test waits for it; while it counts
        // down, the button stays disabled.
        assertTrue(waitFor(() -> text(login, R.id.tv_verify_code).startsWith("重新获取(")));
        assertFalse(login.findViewById(R.id.bt_verify_code).isEnabled());
        // Advancing the main looper by 62 seconds, past the 60-second countdown, resets the label
        // and re-enables the button without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("获取验证码", text(login, R.id.tv_verify_code));
        assertTrue(login.findViewById(R.id.bt_verify_code).isEnabled());

        // The code sent before the countdown ran out is still accepted for login.
        type(login, R.id.et_verify_code, server.lastCode(phone));
        click(login, R.id.bt_login);
        assertTrue(waitFor(login::isFinishing));
        assertEquals(phone, Utils.getUserInfo().getPhone());
        assertEquals(phone, serverUser().getPhone());
        assertEquals(phone, Cache.readString("phoneNumber", null));
        // The centre shows the default name, 用户 plus the last four digits, and hides its login
        // button.
        assertEquals("用户0201", text(centre, R.id.tv_username));
        assertEquals(View.GONE, centre.findViewById(R.id.bt_login).getVisibility());
    }

    /** U2: no phone asks for one; a wrong code is refused with the server's message. */
    @Test
    public void emptyPhoneAndWrongCodeAreRefused() {
        String phone = "13800000202";
        LoginActivity login = start(LoginActivity.class);
        // With no phone entered, the code request is refused at once with a toast.
        click(login, R.id.bt_verify_code);
        assertEquals("手机号输入为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone_number, phone);
        click(login, R.id.bt_verify_code);
        // The wrong code is the real one plus one, modulo 10000, padded to four digits, so it
        // never equals the real code.
        String wrong = String.format("%04d", (Integer.parseInt(server.lastCode(phone)) + 1) % 10000);
        type(login, R.id.et_verify_code, wrong);
        click(login, R.id.bt_login);
        assertTrue(waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(Utils.getUserInfo());
        assertFalse(login.isFinishing());
    }

    /** U3: a cached phone gets one-key login; the four boxes submit the code on their own. */
    @Test
    public void oneKeyLoginForTheCachedPhone() {
        String phone = "13800000301";
        // Caching a phone makes the centre's login button open one-key login instead of the code
        // login screen.
        Cache.writeString("phoneNumber", phone);
        UserActivity centre = start(UserActivity.class);
        click(centre, R.id.bt_login);
        assertEquals(LoginOneKeyActivity.class.getName(), nextClass());
        LoginOneKeyActivity oneKey = start(LoginOneKeyActivity.class);
        assertEquals("一键登录138****0301", text(oneKey, R.id.tv_login));
        click(oneKey, R.id.bt_login);
        // Pressing one-key login requests a code for the cached phone; after settling, the verify
        // screen has been started.
        assertTrue(waitFor(() -> server.lastCode(phone) != null));
        settle();
        assertEquals(LoginOneKeyVerifyActivity.class.getName(), nextClass());

        LoginOneKeyVerifyActivity verify = start(LoginOneKeyVerifyActivity.class);
        assertEquals("验证码发送至 138****0301", text(verify, R.id.tv_phone));
        String code = server.lastCode(phone);
        // Each box receives one digit of the four-digit code, and filling the last box submits it
        // with no button press.
        int[] boxes = {R.id.et_input_1, R.id.et_input_2, R.id.et_input_3, R.id.et_input_4};
        for (int i = 0; i < boxes.length; i++) {
            type(verify, boxes[i], code.substring(i, i + 1));
        }
        assertTrue(waitFor(verify::isFinishing));
        assertEquals(phone, Utils.getUserInfo().getPhone());
        // On success both the verify screen and the one-key screen finish.
        assertTrue(oneKey.isFinishing());
        assertEquals("用户0301", text(centre, R.id.tv_username));
    }
}
