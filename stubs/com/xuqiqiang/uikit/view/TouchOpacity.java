// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): a container that dims while pressed.
package com.xuqiqiang.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TouchOpacity extends FrameLayout {

    public TouchOpacity(Context context) {
        this(context, null);
    }

    public TouchOpacity(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
