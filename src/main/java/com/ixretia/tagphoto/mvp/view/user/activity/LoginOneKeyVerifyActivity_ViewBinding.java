/*
 * Wires LoginOneKeyVerifyActivity's views and clicks. bt_verify_code is bound both as the
 * TouchOpacity field and as the onVerifyCode trigger. bt_input calls onInput. The four input boxes
 * are collected in layout order into etInputs. The two clickable views are kept so that unbind can
 * detach them.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;
import com.xuqiqiang.uikit.view.TouchOpacity;

public class LoginOneKeyVerifyActivity_ViewBinding implements Unbinder {
  private LoginOneKeyVerifyActivity target;

  private View btVerifyCode;

  private View btInput;

  public LoginOneKeyVerifyActivity_ViewBinding(LoginOneKeyVerifyActivity target) {
    // Binds against the decor view, which requires the content view to be set first.
    this(target, target.getWindow().getDecorView());
  }

  public LoginOneKeyVerifyActivity_ViewBinding(final LoginOneKeyVerifyActivity target, View source) {
    this.target = target;

    View view;
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_verify_code, "field 'btVerifyCode' and method 'onVerifyCode'");
    // castView checks that the view found is a TouchOpacity and fails at bind time on a type
    // mismatch.
    target.btVerifyCode = Utils.castView(view, R.id.bt_verify_code, "field 'btVerifyCode'", TouchOpacity.class);
    btVerifyCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVerifyCode();
      }
    });
    target.tvVerifyCode = Utils.findRequiredViewAsType(source, R.id.tv_verify_code, "field 'tvVerifyCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_input, "method 'onInput'");
    btInput = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInput();
      }
    });
    // The order et_input_1 to et_input_4 matters, because the activity uses the list index as the
    // digit position. Each view is required, so the filtered list holds all four.
    target.etInputs = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.et_input_1, "field 'etInputs'", EditText.class), 
        Utils.findRequiredViewAsType(source, R.id.et_input_2, "field 'etInputs'", EditText.class), 
        Utils.findRequiredViewAsType(source, R.id.et_input_3, "field 'etInputs'", EditText.class), 
        Utils.findRequiredViewAsType(source, R.id.et_input_4, "field 'etInputs'", EditText.class));
  }

  @Override
  public void unbind() {
    LoginOneKeyVerifyActivity target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPhone = null;
    target.btVerifyCode = null;
    target.tvVerifyCode = null;
    // Nulling tvVerifyCode here is what stops the activity's countdown handler from continuing.
    target.etInputs = null;

    btVerifyCode.setOnClickListener(null);
    btVerifyCode = null;
    btInput.setOnClickListener(null);
    btInput = null;
  }
}
