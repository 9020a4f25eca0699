/*
 * Binds seven views of UserActivity and routes four buttons to two handlers. The account and login
 * buttons both call onAccount, and the get-VIP and invite-info buttons both call onGetVip. The
 * listeners debounce repeated taps. unbind clears the fields and detaches every listener, and a
 * second call throws because target is already null.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

/**
 * Implements Unbinder directly, so there is no parent binding to run or to clear.
 */
public class UserActivity_ViewBinding implements Unbinder {
    private UserActivity target;

    private View btAccount;
    private View btLogin;
    private View btGetVip;
    private View btInviteInfo;

    /**
     * Uses the decor view, so the activity's layout must already be inflated.
     */
    public UserActivity_ViewBinding(UserActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UserActivity_ViewBinding(UserActivity target, View source) {
        this.target = target;
        // Each lookup throws when the layout lacks the id or the view has another type; the
        // description text names the field or method in that error.
        target.rvOptionPhoto = Utils.findRequiredViewAsType(source, R.id.rv_option_photo, "field 'rvOptionPhoto'", RecyclerView.class);
        target.rvOptionApp = Utils.findRequiredViewAsType(source, R.id.rv_option_app, "field 'rvOptionApp'", RecyclerView.class);
        target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvUserVipInfo = Utils.findRequiredViewAsType(source, R.id.tv_user_vip_info, "field 'tvUserVipInfo'", TextView.class);
        target.tvGetVip = Utils.findRequiredViewAsType(source, R.id.tv_get_vip, "field 'tvGetVip'", TextView.class);
        target.tvVipInfo = Utils.findRequiredViewAsType(source, R.id.tv_vip_info, "field 'tvVipInfo'", TextView.class);
        btAccount = Utils.findRequiredView(source, R.id.bt_account, "method 'onAccount'");
        btAccount.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAccount();
            }
        });
        // A second entry point to onAccount. Each button keeps its own field so that unbind can
        // detach both.
        btLogin = Utils.findRequiredView(source, R.id.bt_login, "method 'onAccount'");
        btLogin.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAccount();
            }
        });
        btGetVip = Utils.findRequiredView(source, R.id.bt_get_vip, "method 'onGetVip'");
        btGetVip.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGetVip();
            }
        });
        // The invite-info button also routes to onGetVip.
        btInviteInfo = Utils.findRequiredView(source, R.id.bt_invite_info, "method 'onGetVip'");
        btInviteInfo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGetVip();
            }
        });
    }

    @Override
    public void unbind() {
        // target is nulled before the views, so a repeated call hits the check.
        UserActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.rvOptionPhoto = null;
        target.rvOptionApp = null;
        target.tvUsername = null;
        target.ivAvatar = null;
        target.tvUserVipInfo = null;
        target.tvGetVip = null;
        target.tvVipInfo = null;

        // Detaching the listeners stops the anonymous classes from holding the activity.
        btAccount.setOnClickListener(null);
        btAccount = null;
        btLogin.setOnClickListener(null);
        btLogin = null;
        btGetVip.setOnClickListener(null);
        btGetVip = null;
        btInviteInfo.setOnClickListener(null);
        btInviteInfo = null;
    }
}
