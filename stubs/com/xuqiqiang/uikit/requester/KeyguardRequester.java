// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): asks the user to confirm
// the device credential (screen-lock PIN, pattern or password) through the system keyguard.
package com.xuqiqiang.uikit.requester;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public class KeyguardRequester {

    /**
     * True if the device has a secure screen lock. Otherwise the user is told to set one first and
     * false is returned.
     */
    public static boolean checkKeyguardSecureForKeyword(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null && km.isKeyguardSecure()) {
            return true;
        }
        Toast.makeText(context, "请先在系统设置中设置锁屏密码", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Shows the system's credential screen; listener gets true only when the user confirmed it.
     * Without a secure screen lock, or from a context that is not a FragmentActivity, nothing can
     * be confirmed and listener gets false.
     */
    public static void requestAuthentication(Context context, OnAuthenticationListener listener) {
        if (!checkKeyguardSecureForKeyword(context)) {
            listener.onAuthentication(false);
            return;
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        Intent intent = km.createConfirmDeviceCredentialIntent("验证身份", "请输入锁屏密码以继续");
        if (intent == null || !(context instanceof FragmentActivity)) {
            listener.onAuthentication(false);
            return;
        }
        RequesterFragment.get((FragmentActivity) context).startForResult(intent,
                (resultCode, data) -> listener.onAuthentication(resultCode == Activity.RESULT_OK));
    }

    public interface OnAuthenticationListener {
        void onAuthentication(boolean succeed);
    }
}
