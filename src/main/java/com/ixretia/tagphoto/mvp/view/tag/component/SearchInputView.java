/*
 * A horizontal search box built from an inflated layout: a text field plus a clear button that is
 * visible only while the trimmed input is non-empty. Searches are reported through
 * OnSearchListener. The keyboard's search action calls onSearch(false), and when the listener was
 * registered with isSearchAfterInput set, every text change calls onSearch(true). Nothing is
 * reported until setOnSearchListener has been called, because both paths check for a null
 * listener.
 */
package com.ixretia.tagphoto.mvp.view.tag.component;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.xuqiqiang.uikit.utils.KeyboardManager;
import com.xuqiqiang.uikit.view.listener.JustAfterChangedTextWatcher;

public class SearchInputView extends LinearLayout {
    @BindView(R.id.et_input) EditText etInput;
    @BindView(R.id.bt_clear_input) View btClearInput;
    private final Context mContext;
    private boolean isSearchAfterInput;
    private OnSearchListener mOnSearchListener;

    public SearchInputView(Context context) {
        this(context, null);
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.round_grey_corner_2_stroke);
        // inflate attaches the layout to this view, and ButterKnife.bind fills etInput and
        // btClearInput, so both must run before the listeners below use those fields.
        View view = inflate(context, R.layout.layout_search_input, this);
        ButterKnife.bind(this, view);

        etInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearch(false);
                }
            }
            // Returning false leaves the action unconsumed, so the editor still does its default
            // handling after the listener has been told.
            return false;
        });

        etInput.addTextChangedListener(new JustAfterChangedTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The check uses the trimmed getText, so input of only spaces, such as "   ",
                // still hides the clear button.
                btClearInput.setVisibility(TextUtils.isEmpty(SearchInputView.this.getText()) ? GONE : VISIBLE);
                if (isSearchAfterInput && mOnSearchListener != null) {
                    mOnSearchListener.onSearch(true);
                }
            }
        });
    }

    @OnClick(R.id.bt_clear_input)
    public void onClearInput() {
        // Setting empty text fires afterTextChanged, which hides the button and, in
        // search-after-input mode, also reports onSearch(true).
        etInput.setText("");
    }

    public void setOnSearchListener(boolean isSearchAfterInput, OnSearchListener listener) {
        this.isSearchAfterInput = isSearchAfterInput;
        this.mOnSearchListener = listener;
    }

    public String getText() {
        return etInput.getText().toString().trim();
    }

    public void setText(CharSequence text) {
        etInput.setText(text);
    }

    public boolean hiddenKeyboard() {
        // mContext is cast to Activity, so a view built with any other kind of Context throws
        // ClassCastException here.
        return KeyboardManager.hiddenKeyboard((Activity) mContext, etInput);
    }

    public interface OnSearchListener {
        void onSearch(boolean fromInput);
    }
}
