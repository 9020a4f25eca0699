/*
 * Wires LoginOneKeyActivity's views and click handlers. The constructor fills tvLogin, routes
 * bt_login to onLogin and bt_login_other to onLoginOther, and keeps the two buttons so that unbind
 * can detach their listeners.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class LoginOneKeyActivity_ViewBinding implements Unbinder {
  private LoginOneKeyActivity target;

  private View btLogin;

  private View btLoginOther;

  public LoginOneKeyActivity_ViewBinding(LoginOneKeyActivity target) {
    // Binds against the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LoginOneKeyActivity_ViewBinding(final LoginOneKeyActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, so a renamed id fails at bind
    // time rather than later.
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tvLogin'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_login, "method 'onLogin'");
    btLogin = view;
    // The ButterKnife debouncing listener drops a second click posted before the first is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_login_other, "method 'onLoginOther'");
    btLoginOther = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginOther();
      }
    });
  }

  @Override
  public void unbind() {
    LoginOneKeyActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLogin = null;

    btLogin.setOnClickListener(null);
    btLogin = null;
    btLoginOther.setOnClickListener(null);
    btLoginOther = null;
  }
}
