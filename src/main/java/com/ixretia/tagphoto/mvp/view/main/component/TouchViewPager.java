/*
 * A ViewPager that can be frozen. After setTouchable(false) it consumes every touch at the
 * dispatch, intercept and touch stages without calling the ViewPager logic, so neither paging nor
 * its children respond. It also dims itself to 0.2 alpha until it is made touchable again.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class TouchViewPager extends ViewPager {

    public TouchViewPager(@NonNull Context context) {
        this(context, null);
    }

    public TouchViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Defaults to true, so the pager behaves as a normal ViewPager until setTouchable(false) is
     * called.
     */
    private boolean mTouchable = true;

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
        setAlpha(mTouchable ? 1.0f : 0.2f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mTouchable) return true;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true before super means child pages never receive the event at all, not merely
        // that the pager refuses to scroll.
        if (!mTouchable) return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchable) return true;
        return super.onTouchEvent(ev);
    }
}
