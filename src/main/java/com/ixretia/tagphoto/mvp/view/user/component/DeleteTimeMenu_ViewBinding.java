/*
 * Connects a DeleteTimeMenu to its inflated popup layout. It stores the wheel view in the target's
 * field and routes the close and OK buttons to onClose and onOk through ButterKnife's debouncing
 * click listeners. unbind reverses this exactly once; a second call throws IllegalStateException
 * because target is already null.
 */
package com.ixretia.tagphoto.mvp.view.user.component;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.iskeen.wheelview.view.WheelView;
import com.ixretia.tagphoto.R;

public class DeleteTimeMenu_ViewBinding implements Unbinder {
    private DeleteTimeMenu target;

    /**
     * The button views are kept so that unbind can detach their click listeners.
     */
    private View btClose;
    private View btOk;

    public DeleteTimeMenu_ViewBinding(final DeleteTimeMenu target, View source) {
        this.target = target;

        // The lookup fails if the id is absent or is not a WheelView; the quoted text names the
        // member in that error.
        target.mWheelView = Utils.findRequiredViewAsType(source, R.id.wheel_view, "field 'mWheelView'", WheelView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.bt_close, "method 'onClose'");
        btClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_ok, "method 'onOk'");
        btOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOk();
            }
        });
    }

    @Override
    public void unbind() {
        DeleteTimeMenu target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWheelView = null;

        btClose.setOnClickListener(null);
        btClose = null;
        btOk.setOnClickListener(null);
        btOk = null;
    }
}
