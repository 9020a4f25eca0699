// Stand-in for the com.xuqiqiang.view.touch drag helper (not served by any registry): marks a screen that forwards its touches to a RecyclerTouchHelper.
package com.xuqiqiang.view.touch;

import android.view.MotionEvent;

/**
 * A screen (an Activity) whose dispatchTouchEvent hands every event to
 * RecyclerTouchHelper.dispatchTouchEvent first.
 */
public interface TouchListener {
    boolean dispatchTouchEvent(MotionEvent ev);
}
