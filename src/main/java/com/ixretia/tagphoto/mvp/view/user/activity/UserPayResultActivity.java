/*
 * Shows the payment result screen. start passes the outcome as a boolean extra, and the OK button
 * opens MainActivity.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.main.activity.MainActivity;

public class UserPayResultActivity extends BaseActivity<IPresenter> {
    /**
     * The outcome is stored under the "success" key in the extras bundle.
     */
    public static void start(Context context, boolean success) {
        Intent intent = new Intent(context, UserPayResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_pay_result;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Connected to bt_ok by UserPayResultActivity_ViewBinding. Starts MainActivity from this
     * screen.
     */
    @OnClick(R.id.bt_ok)
    public void onOk() {
        startActivity(new Intent(this, MainActivity.class));
    }
}
