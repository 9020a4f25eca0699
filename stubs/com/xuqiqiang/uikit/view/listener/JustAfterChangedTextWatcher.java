// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): a TextWatcher that only needs afterTextChanged.
package com.xuqiqiang.uikit.view.listener;

import android.text.TextWatcher;

public abstract class JustAfterChangedTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
