/*
 * Shows the cached phone number masked and offers a one-tap login for it. initData reads
 * "phoneNumber" from Cache and closes the screen when it is missing. onLogin requests a login
 * captcha for that number and, on success, opens LoginOneKeyVerifyActivity. onLoginOther switches
 * to the ordinary LoginActivity. The screen also finishes itself when an event with code 5
 * arrives, which LoginOneKeyVerifyActivity posts after a successful login.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.utils.Utils;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.cyletec.librxutils.entity.BaseEvent;
import com.xuqiqiang.uikit.utils.Cache;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginOneKeyActivity extends BaseActivity {

    @BindView(R.id.tv_login)
    TextView tvLogin;

    /**
     * Filled only from the cache in initData, and never null after initData returns normally,
     * because an empty value finishes the activity first.
     */
    private String mPhoneNumber;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginOneKeyActivity.class));
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_login_one_key;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mPhoneNumber = Cache.readString("phoneNumber", null);
        // A null or empty cache entry means there is no number to log in with, so the screen
        // closes before the label is set.
        if (TextUtils.isEmpty(mPhoneNumber)) {
            finish();
            return;
        }
        tvLogin.setText("一键登录" + Utils.shieldPhoneNumber(mPhoneNumber));
    }

    @OnClick(R.id.bt_login)
    public void onLogin() {
        // The progress dialog appears when the request is subscribed and is dismissed on success,
        // error or disposal alike. The next screen opens only from onNext.
        RxUtils.observable(RxUtils.retrofit(this, MainService.class)
                .loginCaptcha(mPhoneNumber), this)
                .doOnSubscribe(disposable -> displayProgress("请稍等..."))
                .doFinally(this::dismissProgress)
                .subscribe(new HandleSubscriber<BaseResponse<Void>>() {
                    @Override
                    public void onNext(BaseResponse<Void> voidBaseResponse) {
                        LoginOneKeyVerifyActivity.start(LoginOneKeyActivity.this);
                    }
                });
    }

    @OnClick(R.id.bt_login_other)
    public void onLoginOther() {
        LoginActivity.start(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object data) {
        // Other event types and other codes are ignored, so only code 5 closes this screen.
        if (data instanceof BaseEvent && ((BaseEvent) data).getCode() == 5) {
            finish();
        }
    }
}
