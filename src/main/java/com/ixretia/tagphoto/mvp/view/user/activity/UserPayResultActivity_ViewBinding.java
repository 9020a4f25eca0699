/*
 * Wires the OK button of UserPayResultActivity to onOk through a debouncing listener and detaches
 * it in unbind. A second unbind throws because target is already null.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class UserPayResultActivity_ViewBinding implements Unbinder {
    private UserPayResultActivity target;

    private View btOk;

    public UserPayResultActivity_ViewBinding(UserPayResultActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UserPayResultActivity_ViewBinding(UserPayResultActivity target, View source) {
        this.target = target;
        // Throws if bt_ok is absent from the layout, and the error message names onOk.
        btOk = Utils.findRequiredView(source, R.id.bt_ok, "method 'onOk'");
        btOk.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOk();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any repeated unbind call fail at the check above.
        target = null;

        btOk.setOnClickListener(null);
        btOk = null;
    }
}
