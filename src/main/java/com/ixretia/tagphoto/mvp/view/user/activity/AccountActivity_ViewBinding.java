/*
 * Connects an AccountActivity to its layout: the constructor looks up the option list and avatar
 * image by id, stores them in the activity's fields, and routes clicks on the modify-avatar and
 * logout buttons to the activity's handlers through debouncing listeners. The two button views are
 * kept here only so unbind can detach their listeners. Every lookup starts from the window's decor
 * view, so binding must happen after the content view is set, and unbind can succeed only once.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  private View btModifyAvatarView;

  private View btLogoutView;

  @UiThread
  public AccountActivity_ViewBinding(AccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    target.rvOption = Utils.findRequiredViewAsType(source, R.id.rv_option, "field 'rvOption'", RecyclerView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bt_modify_avatar, "method 'onModifyAvatar'");
    btModifyAvatarView = view;
    // ButterKnife's debouncing listener drops a click that arrives while another click is still
    // being handled, so a quick double tap runs onModifyAvatar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifyAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_logout, "method 'onLogout'");
    btLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountActivity target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvOption = null;
    target.ivAvatar = null;

    btModifyAvatarView.setOnClickListener(null);
    btModifyAvatarView = null;
    btLogoutView.setOnClickListener(null);
    btLogoutView = null;
  }
}
