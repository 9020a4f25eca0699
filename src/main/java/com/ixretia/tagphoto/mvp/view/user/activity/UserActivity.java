/*
 * Shows the cached user's name, avatar and VIP state, or a logged-out look, above two option lists
 * that open other screens. initData builds both lists from plain names and then fills the account
 * area through initUser. initUser runs again on the main thread for each event with code 5, so the
 * page follows login, logout and VIP changes while it is open. The account, login, VIP and invite
 * buttons open their screens only after Utils.checkLoginWithEvent passes.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyletec.librxutils.RxImageUtils;
import com.cyletec.librxutils.entity.BaseEvent;
import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.SettingOption;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.tag.activity.TagManageActivity;
import com.ixretia.tagphoto.mvp.view.user.adapter.OptionAdapter;
import com.ixretia.tagphoto.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user centre: the signed-in user with the VIP state, or a login prompt, and the entries to
 * the photo tools (recycle bin, tags, quick shots) and to help and about.
 */
public class UserActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.rv_option_photo)
    RecyclerView rvOptionPhoto;
    @BindView(R.id.rv_option_app)
    RecyclerView rvOptionApp;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_user_vip_info)
    TextView tvUserVipInfo;
    @BindView(R.id.tv_get_vip)
    TextView tvGetVip;
    @BindView(R.id.tv_vip_info)
    TextView tvVipInfo;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserActivity.class));
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_user;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        rvOptionPhoto.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The listener maps a position to a screen by the order of the names passed to options():
        // 0 recycle bin, 1 tag management, 2 quick shot, so reordering the names means reordering
        // these branches too.
        rvOptionPhoto.setAdapter(new OptionAdapter(this, options("回收站", "标签管理", "快捷拍照"))
                .setOnItemClickListener((itemView, position) -> {
                    if (position == 0) {
                        RecycleActivity.start(this);
                    } else if (position == 1) {
                        TagManageActivity.start(this);
                    } else if (position == 2) {
                        ShortcutActivity.start(this);
                    }
                }));
        rvOptionApp.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Same position rule: 0 is help and 1 is about.
        rvOptionApp.setAdapter(new OptionAdapter(this, options("帮助", "关于"))
                .setOnItemClickListener((itemView, position) -> {
                    if (position == 0) {
                        HelpActivity.start(this);
                    } else if (position == 1) {
                        AboutActivity.start(this);
                    }
                }));
        // Runs after both adapters are set, so the account area is filled from the cache once per
        // creation, before any event arrives.
        initUser();
    }

    /**
     * Builds one SettingOption per name with only its name set, keeping the given order that the
     * click listeners rely on; no names gives an empty array.
     */
    private static SettingOption[] options(String... names) {
        SettingOption[] list = new SettingOption[names.length];
        for (int i = 0; i < names.length; i++) {
            list[i] = new SettingOption();
            list[i].setName(names[i]);
        }
        return list;
    }

    /**
     * Code 5: the user logged in or out, or the profile or VIP state changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object msg) {
        // The subscriber accepts any Object, so the instanceof check guards the cast; events of
        // other types or codes are ignored.
        if (msg instanceof BaseEvent && ((BaseEvent) msg).getCode() == 5) {
            initUser();
        }
    }

    /**
     * Shows the cached user; logged out, the login row covers the account row.
     */
    private void initUser() {
        UserInfo userInfo = Utils.getUserInfo();
        boolean isLogin = Utils.checkLogin(userInfo);
        // The login row is visible only while logged out and lies over the account row.
        findViewById(R.id.bt_login).setVisibility(isLogin ? View.GONE : View.VISIBLE);
        // Logged out: the name and VIP label are cleared, the default avatar returns and the
        // button offers VIP; returning here means the getters below run only for a logged-in user.
        if (!isLogin) {
            tvUsername.setText("");
            tvUserVipInfo.setText("");
            ivAvatar.setImageResource(R.mipmap.user_avatar);
            tvVipInfo.setText("登录后即可开通VIP会员");
            tvGetVip.setText("开通VIP");
            return;
        }
        // An empty nickname falls back to the phone number passed through Utils.shieldPhoneNumber.
        tvUsername.setText(TextUtils.isEmpty(userInfo.getNickname())
                ? Utils.shieldPhoneNumber(userInfo.getPhone()) : userInfo.getNickname());
        // Passes the same default avatar resource that the logged-out branch shows.
        RxImageUtils.loadImage(this, userInfo.getAvatar(), ivAvatar, R.mipmap.user_avatar, true, true);
        // The label, the info line and the button text change together; a VIP sees renew, everyone
        // else sees open.
        if (userInfo.isVip()) {
            tvUserVipInfo.setText("VIP会员");
            tvVipInfo.setText("已开通VIP会员，尽享全部功能");
            tvGetVip.setText("续费VIP");
        } else {
            tvUserVipInfo.setText("普通用户");
            tvVipInfo.setText("私密加锁、无限标签、更长分享有效期");
            tvGetVip.setText("开通VIP");
        }
    }

    @OnClick({R.id.bt_account, R.id.bt_login})
    public void onAccount() {
        // Opens the account screen only when Utils.checkLoginWithEvent returns true; the login row
        // and the account row share this handler.
        if (Utils.checkLoginWithEvent(this)) {
            AccountActivity.start(this);
        }
    }

    @OnClick({R.id.bt_get_vip, R.id.bt_invite_info})
    public void onGetVip() {
        // Same gate; the VIP row and the invite row both lead to UserVipActivity.
        if (Utils.checkLoginWithEvent(this)) {
            UserVipActivity.start(this);
        }
    }
}
