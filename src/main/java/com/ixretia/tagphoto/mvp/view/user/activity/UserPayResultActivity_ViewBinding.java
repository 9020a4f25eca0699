package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

/**
 * View binding for UserPayResultActivity; only the OK button is bound.
 */
public class UserPayResultActivity_ViewBinding implements Unbinder {
    private UserPayResultActivity target;

    private View view2131296423;

    public UserPayResultActivity_ViewBinding(UserPayResultActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UserPayResultActivity_ViewBinding(UserPayResultActivity target, View source) {
        this.target = target;
        // Throws if bt_ok is missing from the layout.
        view2131296423 = Utils.findRequiredView(source, R.id.bt_ok, "method 'onOk'");
        view2131296423.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // This target is the constructor parameter, not the field, so it still points at
                // the activity after unbind.
                target.onOk();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first one nulls target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        view2131296423.setOnClickListener(null);
        view2131296423 = null;
    }
}
