/*
 * Binds `ModifyPhoneActivity`'s four title and label `TextView`s by id and routes clicks on
 * `bt_login` to `onLogin` through a debouncing listener. It does this after the parent binding has
 * set up the inherited fields. `unbind` clears these references and the click listener, then hands
 * over to the parent.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class ModifyPhoneActivity_ViewBinding extends LoginActivity_ViewBinding {
  private ModifyPhoneActivity target;

  private View btLoginView;

  public ModifyPhoneActivity_ViewBinding(ModifyPhoneActivity target) {
    // With no explicit root, views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyPhoneActivity_ViewBinding(final ModifyPhoneActivity target, View source) {
    // The parent binding runs first, so `LoginActivity`'s fields are bound before the ones here.
    super(target, source);

    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tvMenu'", TextView.class);
    target.tvUserAgreement = Utils.findRequiredViewAsType(source, R.id.tv_user_agreement, "field 'tvUserAgreement'", TextView.class);
    // The button view is kept so its listener can be removed in `unbind`.
    View view = Utils.findRequiredView(source, R.id.bt_login, "method 'onLogin'");
    btLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyPhoneActivity target = this.target;
    // A second `unbind` call throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvPhone = null;
    target.tvMenu = null;
    target.tvUserAgreement = null;

    btLoginView.setOnClickListener(null);
    btLoginView = null;

    // The parent is unbound last, after this level's fields and listener are released.
    super.unbind();
  }
}
