/*
 * Assigns AboutLumyActivity.tvWebsite and finds the call and mail buttons, which are not stored on
 * the activity. It attaches debounced click listeners to them that call onCall and onMail. The
 * buttons are kept in this binding's own fields so that unbind can remove those listeners, and
 * unbind may run only once.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class AboutLumyActivity_ViewBinding implements Unbinder {
    private AboutLumyActivity target;

    private View btCall;

    private View btMail;

    @UiThread
    public AboutLumyActivity_ViewBinding(AboutLumyActivity target) {
        // The one-argument form searches the decor view, so every id bound below must be in the
        // activity's window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AboutLumyActivity_ViewBinding(final AboutLumyActivity target, View source) {
        this.target = target;

        View view;
        target.tvWebsite = Utils.findRequiredViewAsType(source, R.id.tv_website, "field 'tvWebsite'", TextView.class);
        // Only the click handler needs this view, so the activity gets no field and the reference
        // lives here.
        view = Utils.findRequiredView(source, R.id.bt_call, "method 'onCall'");
        btCall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCall();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_mail, "method 'onMail'");
        btMail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMail();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutLumyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled first, so a repeated unbind throws at the check instead of running
        // twice.
        this.target = null;

        target.tvWebsite = null;

        // Removing the listeners drops their captured reference to the activity, along with the
        // binding's own view references.
        btCall.setOnClickListener(null);
        btCall = null;
        btMail.setOnClickListener(null);
        btMail = null;
    }
}
