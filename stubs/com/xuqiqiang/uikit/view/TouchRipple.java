// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): a container with a ripple on touch.
package com.xuqiqiang.uikit.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The ripple is drawn over the children and clipped to the background's outline (e.g. round corners). */
public class TouchRipple extends FrameLayout {

    public TouchRipple(Context context) {
        this(context, null);
    }

    public TouchRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setForeground(new RippleDrawable(ColorStateList.valueOf(0x33000000), null, new ColorDrawable(Color.WHITE)));
        setClipToOutline(true);
    }
}
