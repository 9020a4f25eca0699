/*
 * Binds LoginActivity's two inputs, two labels and three buttons by id from the window's decor
 * view into its fields, and attaches debouncing click listeners that call onClearPhone,
 * onVerifyCode and onLogin. The clickable views are also kept here so unbind can detach their
 * listeners after clearing the target's fields. The layout must hold every id with the expected
 * type or binding fails. unbind can succeed only once.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;
import com.xuqiqiang.uikit.view.TouchOpacity;
import com.xuqiqiang.uikit.view.TouchRipple;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View btClearPhoneView;

  private View btVerifyCodeView;

  private View btLoginView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", EditText.class);
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
    View view;
    // This view serves both as the target's btClearPhone field and as a click source; a plain View
    // needs no cast.
    view = Utils.findRequiredView(source, R.id.bt_clear_phone, "field 'btClearPhone' and method 'onClearPhone'");
    target.btClearPhone = view;
    btClearPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_verify_code, "field 'btVerifyCode' and method 'onVerifyCode'");
    // The view is found once as a View and then cast to TouchOpacity for the field, while the
    // listener stays on the same view.
    target.btVerifyCode = Utils.castView(view, R.id.bt_verify_code, "field 'btVerifyCode'", TouchOpacity.class);
    btVerifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVerifyCode();
      }
    });
    target.tvVerifyCode = Utils.findRequiredViewAsType(source, R.id.tv_verify_code, "field 'tvVerifyCode'", TextView.class);
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tvLogin'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onLogin'");
    // Same pattern as the code button: one lookup, a cast to TouchRipple for the field, and the
    // original View kept for the listener.
    target.btLogin = Utils.castView(view, R.id.bt_login, "field 'btLogin'", TouchRipple.class);
    btLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A null target means bindings were already cleared, so the second call fails rather than
    // touching nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhoneNumber = null;
    target.etVerifyCode = null;
    target.btClearPhone = null;
    target.btVerifyCode = null;
    target.tvVerifyCode = null;
    target.tvLogin = null;
    target.btLogin = null;

    // Removing the listeners drops their references to the target activity, since each anonymous
    // listener holds it.
    btClearPhoneView.setOnClickListener(null);
    btClearPhoneView = null;
    btVerifyCodeView.setOnClickListener(null);
    btVerifyCodeView = null;
    btLoginView.setOnClickListener(null);
    btLoginView = null;
  }
}
