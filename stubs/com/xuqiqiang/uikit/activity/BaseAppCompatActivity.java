// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): the base activity that
// owns the keyboard manager and hides the soft keyboard on a touch outside the focused EditText.
package com.xuqiqiang.uikit.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.xuqiqiang.uikit.utils.KeyboardManager;

public class BaseAppCompatActivity extends AppCompatActivity {

    protected KeyboardManager mKeyboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKeyboardManager = new KeyboardManager(this);
    }

    public KeyboardManager getKeyboardManager() {
        return mKeyboardManager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mKeyboardManager != null) {
            View focus = getCurrentFocus();
            if (isShouldHideKeyboard(focus, ev)) {
                mKeyboardManager.hiddenKeyboard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when the touch falls outside the focused EditText, so the keyboard should close.
     * Screens that keep the keyboard open override this to return false.
     */
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x < location[0] || x > location[0] + v.getWidth()
                || y < location[1] || y > location[1] + v.getHeight();
    }
}
