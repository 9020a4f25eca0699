// Stand-in for the me.kareluo.imaging image editor (not served by any registry): a row of colour choices.
package me.kareluo.imaging.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose RadioButton children each stand for the colour in their tag: a String such as
 * "#FFFF0000" (parsed with Color.parseColor, so "#00654321" gives exactly 0x654321) or an Integer.
 * Each such child is drawn as a colour dot. A group with no children gets a default palette;
 * the first child is checked unless one already is.
 */
public class IMGColorGroup extends RadioGroup {
    private static final int[] DEFAULT_COLORS = {
            Color.WHITE, Color.BLACK, 0xFFFF3B30, 0xFFFFCC00, 0xFF4CD964, 0xFF007AFF, 0xFFAF52DE};

    public IMGColorGroup(Context context) {
        super(context);
        setUp();
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUp();
    }

    private void setUp() {
        setOrientation(HORIZONTAL);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        if (getChildCount() == 0) {
            for (int color : DEFAULT_COLORS) {
                RadioButton button = new RadioButton(getContext());
                button.setTag(color);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(size / 4, size / 4, size / 4, size / 4);
                addView(button, lp);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton && child.getTag() != null) {
                ((RadioButton) child).setButtonDrawable(dot(colorOf(child), size));
            }
        }
        if (getCheckedRadioButtonId() == View.NO_ID && getChildCount() > 0) {
            check(getChildAt(0).getId());
        }
    }

    public int getCheckColor() {
        View checked = findViewById(getCheckedRadioButtonId());
        return checked == null ? 0 : colorOf(checked);
    }

    private static int colorOf(View view) {
        Object tag = view.getTag();
        return tag instanceof Integer ? (Integer) tag : Color.parseColor(String.valueOf(tag));
    }

    /**
     * An opaque dot of the colour; the checked one gets a thick white ring.
     */
    private static StateListDrawable dot(int color, int size) {
        StateListDrawable drawable = new StateListDrawable();
        for (boolean checked : new boolean[]{true, false}) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color | 0xFF000000);
            circle.setStroke(size / (checked ? 6 : 16), Color.WHITE);
            circle.setSize(size, size);
            drawable.addState(checked ? new int[]{android.R.attr.state_checked} : new int[0], circle);
        }
        return drawable;
    }
}
