// Stand-in for the nice-spinner library (org.angmarch.views, not served by any registry): a text view that shows the selected item and opens a dropdown list to choose another.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap opens the list under the spinner; picking an entry selects it, shows it (through the
 * selected-text formatter) and tells the OnItemSelectedListener.
 */
public class NiceSpinner extends AppCompatTextView {
    private final List<Object> mItems = new ArrayList<>();
    private final ArrayAdapter<Object> mListAdapter;
    private final ListPopupWindow mPopup;
    private int mSelectedIndex = -1;
    private SpinnerTextFormatter mSelectedTextFormatter;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setSingleLine(true);
        mListAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, mItems);
        mPopup = new ListPopupWindow(context);
        mPopup.setAdapter(mListAdapter);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener((parent, view, position, id) -> {
            setSelectedItem(position);
            mPopup.dismiss();
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(parent, view, position, id);
            }
        });
        setOnClickListener(v -> {
            if (mPopup.isShowing()) {
                mPopup.dismiss();
            } else if (!mItems.isEmpty()) {
                mPopup.setAnchorView(this);
                mPopup.show();
            }
        });
    }

    /**
     * Replaces the entries and selects the first one, without calling the listener.
     */
    public <T> void attachDataSource(List<T> list) {
        mItems.clear();
        mItems.addAll(list);
        mListAdapter.notifyDataSetChanged();
        if (mItems.isEmpty()) {
            mSelectedIndex = -1;
            setText(null);
        } else {
            setSelectedItem(0);
        }
    }

    /**
     * Drawn at the end of the text.
     */
    public void setArrowDrawable(int drawableRes) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(getContext(), drawableRes), null);
    }

    public void setSelectedTextFormatter(SpinnerTextFormatter formatter) {
        mSelectedTextFormatter = formatter;
        if (mSelectedIndex >= 0) {
            setSelectedItem(mSelectedIndex);
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    private void setSelectedItem(int index) {
        mSelectedIndex = index;
        Object item = mItems.get(index);
        if (mSelectedTextFormatter == null) {
            setText(String.valueOf(item));
        } else if (item instanceof String) {
            setText(mSelectedTextFormatter.format((String) item));
        } else {
            setText(mSelectedTextFormatter.format(item));
        }
    }
}
