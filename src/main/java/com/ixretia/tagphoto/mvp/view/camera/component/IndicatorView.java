/*
 * Builds the row itself. addItem appends one TextView per name, and each item's click handler
 * keeps its own index. select stores that index in mSelected and recolors every child through
 * updateItems. Selection can be set before the items exist: mSelected starts at -1, and adding the
 * item at the stored index repaints the row. The listener is called only from select, after the
 * colors are updated.
 */
package com.ixretia.tagphoto.mvp.view.camera.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixretia.tagphoto.R;

/**
 * A row of mode names (拍照, 视频 ...) with one selected. Tapping a name selects it while the
 * view is touchable; each change of selection goes to the listener.
 */
public class IndicatorView extends LinearLayout {
    /**
     * The normal text is white with alpha 0xB3, about 70% opaque, and the selected item uses
     * colorAccent instead.
     */
    private static final int COLOR_NORMAL = 0xB3FFFFFF;

    private int mSelected = -1;
    private boolean mTouchable = true;
    private IndicatorListener mListener;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void addItem(String name) {
        final int position = getChildCount();
        TextView item = new TextView(getContext());
        item.setText(name);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        item.setPadding(padding, 0, padding, 0);
        item.setTextColor(COLOR_NORMAL);
        item.setOnClickListener(v -> {
            if (mTouchable) {
                select(position);
            }
        });
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Covers a select call made before this item existed. For example, select(1) with only one
        // item stores 1, and adding the second item paints it selected.
        if (position == mSelected) {
            updateItems();
        }
    }

    /**
     * Selects the item at position; the listener hears of it when the selection changes.
     */
    public void select(int position) {
        if (position == mSelected) {
            return;
        }
        mSelected = position;
        updateItems();
        if (mListener != null) {
            mListener.onPositionChanged(position);
        }
    }

    /**
     * Whether tapping the names changes the selection.
     */
    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    public void setIndicatorListener(IndicatorListener listener) {
        mListener = listener;
    }

    private void updateItems() {
        int selectedColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        // Every child is cast to TextView, so views should be added only through addItem.
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            item.setTextColor(i == mSelected ? selectedColor : COLOR_NORMAL);
        }
    }

    public interface IndicatorListener {
        void onPositionChanged(int position);
    }
}
