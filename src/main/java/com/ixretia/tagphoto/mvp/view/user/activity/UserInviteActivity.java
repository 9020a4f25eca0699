/*
 * Shows a static invite page from activity_user_invite under a title bar and loads no data.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;

public class UserInviteActivity extends BaseActivity<IPresenter> {
    /**
     * Works from any Context and passes no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UserInviteActivity.class));
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_user_invite;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    /**
     * Intentionally empty, because all content comes from the layout.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
