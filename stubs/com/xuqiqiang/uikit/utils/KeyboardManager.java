// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): shows and hides the
// soft keyboard of an activity and tracks whether it is open.
package com.xuqiqiang.uikit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard counts as open while the window's visible frame is short of the root view by more
 * than a quarter of its height (the window has to resize or pan for the keyboard), or after
 * showKeyboard() until hiddenKeyboard() or the next measured change.
 */
public class KeyboardManager implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity mActivity;
    private final View mDecorView;
    private final List<OnKeyboardStatusChangeListener> mListeners = new ArrayList<>();
    private boolean mShowing;
    private boolean mMeasuredShowing;

    public KeyboardManager(Activity activity) {
        mActivity = activity;
        mDecorView = activity.getWindow().getDecorView();
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean hiddenKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showKeyboard(EditText editText) {
        showKeyboard(mActivity, editText);
        mShowing = true;
    }

    /**
     * Hides the keyboard of the focused view (or of the window when nothing has focus).
     */
    public boolean hiddenKeyboard() {
        mShowing = false;
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return false;
        }
        View focus = mActivity.getCurrentFocus();
        return imm.hideSoftInputFromWindow((focus != null ? focus : mDecorView).getWindowToken(), 0);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void addOnKeyboardStatusChangeListener(OnKeyboardStatusChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onGlobalLayout() {
        View root = mDecorView.getRootView();
        int height = root.getHeight();
        if (height <= 0) {
            return;
        }
        Rect frame = new Rect();
        mDecorView.getWindowVisibleDisplayFrame(frame);
        int size = Math.max(0, height - frame.bottom);
        boolean show = size > height / 4;
        if (show != mMeasuredShowing) {
            mMeasuredShowing = show;
            mShowing = show;
            for (OnKeyboardStatusChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onKeyboardStatusChange(show, show ? size : 0);
            }
        }
    }

    public interface OnKeyboardStatusChangeListener {
        void onKeyboardStatusChange(boolean show, int size);
    }
}
