/*
 * Extends TagSelectAdapter with one input row after the tags. The last position gets TYPE_INPUT
 * and the input layout, and earlier positions go to the parent adapter. mInput holds the trimmed
 * text: the text watcher updates it and bind puts it back into the field. Pressing the IME next
 * action sends the trimmed text to OnInputListener, clears the field and shows the keyboard again
 * after 300 ms. mEditText holds the input field that was bound most recently, which getEditText
 * returns.
 */
package com.ixretia.tagphoto.mvp.view.tag.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.xuqiqiang.uikit.utils.KeyboardManager;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.view.listener.JustAfterChangedTextWatcher;

import java.util.List;

public class TagSelectWithInputAdapter extends TagSelectAdapter {
    private String mInput;
    private OnInputListener mOnInputListener;
    private EditText mEditText;
    private static final int TYPE_INPUT = 1;
    private static final int TYPE_NORMAL = 0;

    public interface OnInputListener {
        void onTextChanged(String text);

        void onInput(String tag);
    }

    public TagSelectWithInputAdapter(Context context, List<TagEntity> list) {
        super(context, list);
    }

    public void setOnInputListener(OnInputListener listener) {
        mOnInputListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_INPUT) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.photo_tag_item_input, parent, false);
            return new ViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For example, 3 tags give a count of 4; positions 0 to 2 go to the parent and position 3
        // is the input row.
        if (position < getItemCount() - 1) {
            super.onBindViewHolder(holder, position);
            return;
        }
        // Only this class's holder has etInput, so other holder types at the last position are
        // left unbound.
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        ViewHolder viewHolder = ((ViewHolder) holder);
        // setText also fires the text watcher, which re-stores the trimmed text in mInput and
        // calls onTextChanged.
        viewHolder.etInput.setText(mInput);
        // Puts the cursor at the end of the restored text.
        viewHolder.etInput.setSelection(mInput.length());
        mEditText = viewHolder.etInput;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the input row, so the input row always comes after all the
        // tags.
        return position < getItemCount() - 1 ? TYPE_NORMAL : TYPE_INPUT;
    }

    @Override
    public int getItemCount() {
        // The extra row is the input row, so an empty tag list still shows one input row.
        return super.getItemCount() + 1;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.et_input)
        EditText etInput;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            etInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                // Only the IME next action submits text; other actions fall through to return
                // false.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String tag = etInput.getText().toString().trim();
                    // Whitespace-only input is ignored, and the text stays in the field.
                    if (TextUtils.isEmpty(tag)) {
                        return false;
                    }
                    if (mOnInputListener != null) {
                        mOnInputListener.onInput(tag);
                    }
                    // Clears the text before setText, and the watcher then reports an empty string
                    // through onTextChanged.
                    mInput = "";
                    etInput.setText(mInput);
                    // After 300 ms the keyboard opens on the input field bound most recently;
                    // mContext must be an Activity or the cast fails.
                    Utils.mMainHandler.postDelayed(() -> {
                        if (mEditText != null) {
                            KeyboardManager.showKeyboard((Activity) mContext, mEditText);
                        }
                    }, 300);
                }
                // Always returns false, so the default IME handling still runs after a submit.
                return false;
            });
            etInput.addTextChangedListener(new JustAfterChangedTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the trimmed text, so " cat " in the field is held and reported as
                    // "cat".
                    mInput = etInput.getText().toString().trim();
                    if (mOnInputListener != null) {
                        mOnInputListener.onTextChanged(mInput);
                    }
                }
            });
        }
    }
}
