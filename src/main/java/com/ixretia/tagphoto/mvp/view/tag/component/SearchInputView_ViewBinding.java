/*
 * Connects SearchInputView to its inflated children: it looks up etInput and btClearInput by id,
 * and it sends debounced clicks on the clear button to onClearInput. unbind undoes all of this and
 * may run only once.
 */
package com.ixretia.tagphoto.mvp.view.tag.component;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class SearchInputView_ViewBinding implements Unbinder {
    private SearchInputView target;

    private View btClearInput;

    @UiThread
    public SearchInputView_ViewBinding(SearchInputView target) {
        // The view is its own root, so it also serves as the source that the ids are searched in.
        this(target, target);
    }

    @UiThread
    public SearchInputView_ViewBinding(final SearchInputView target, View source) {
        this.target = target;

        View view;
        target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
        view = Utils.findRequiredView(source, R.id.bt_clear_input, "field 'btClearInput' and method 'onClearInput'");
        target.btClearInput = view;
        // A separate reference is kept so that unbind can still detach the click listener after
        // the target's field has been nulled.
        btClearInput = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearInput();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchInputView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a second unbind call fails at the check above
        // rather than touching null views.
        this.target = null;

        target.etInput = null;
        target.btClearInput = null;

        btClearInput.setOnClickListener(null);
        btClearInput = null;
    }
}
