package com.ixretia.tagphoto.mvp.view.tag.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText whose enter key performs the editor action instead of inserting a line break.
 */
public class ActionEditText extends AppCompatEditText {
    public ActionEditText(Context context) {
        super(context);
    }

    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The superclass fills outAttrs first; the edits below only adjust what it set, and the
        // connection is returned unchanged.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // The low byte (0xff, IME_MASK_ACTION) holds the action id; the higher bits are IME flags.
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;

        // Remove existing actions before adding ours
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // XOR with the value just masked out zeroes only the action byte and keeps every flag
            // bit.
            outAttrs.imeOptions ^= imeActions;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }

        // Clear NO_ENTER_ACTION so the enter key triggers the action instead of a line break
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }
}
