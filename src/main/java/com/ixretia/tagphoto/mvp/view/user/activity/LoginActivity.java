/*
 * Logs in with a phone number and an SMS verification code. Text watchers keep the clear button
 * and the login button's enabled state in step with the two inputs, and keyboard actions jump to
 * requesting a code or logging in. After a code request succeeds, a Handler counts down once per
 * second and keeps the code button disabled until the count runs out. A successful login saves the
 * user, caches the phone number, sends an event, sets RESULT_OK, finishes and then runs the
 * new-user check.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.utils.Utils;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DeviceUtils;
import com.xuqiqiang.uikit.view.TouchOpacity;
import com.xuqiqiang.uikit.view.TouchRipple;
import com.xuqiqiang.uikit.view.listener.JustAfterChangedTextWatcher;

public class LoginActivity extends BaseActivity<IPresenter> {
    /**
     * Only message kind the Handler acts on; each one is a tick of the countdown.
     */
    private final static int MESSAGE_ONTIMER = 1;
    @BindView(R.id.et_phone_number)
    EditText etPhoneNumber;
    @BindView(R.id.et_verify_code)
    EditText etVerifyCode;
    @BindView(R.id.bt_clear_phone)
    View btClearPhone;
    @BindView(R.id.bt_verify_code)
    TouchOpacity btVerifyCode;
    @BindView(R.id.tv_verify_code)
    TextView tvVerifyCode;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.bt_login)
    TouchRipple btLogin;
    /**
     * Seconds left before a new code may be requested; onNext sets it to 60 and handle counts it
     * down.
     */
    private int mTime;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread creating
     * the activity; returning false lets the Handler's own handleMessage run as well.
     */
    private final Handler mHandler = new Handler(msg -> {
        handle(msg);
        return false;
    });

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts disabled because both inputs are empty; the text watcher below enables it once
        // both checks pass.
        btLogin.setEnabled(false);

        etPhoneNumber.addTextChangedListener(new JustAfterChangedTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                btClearPhone.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            }
        });

        // One watcher is shared by both inputs, so a change to either field checks the whole form
        // again, with toast off so typing never shows messages.
        TextWatcher textWatcher = new JustAfterChangedTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean canLogin = checkLoginEnable(false);
                onCheckLoginEnable(canLogin);
            }
        };

        etPhoneNumber.addTextChangedListener(textWatcher);
        etVerifyCode.addTextChangedListener(textWatcher);

        // Returning false leaves the default handling of the editor action in place after the
        // extra call.
        etPhoneNumber.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                onVerifyCode();
            }
            return false;
        });
        etVerifyCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onLogin();
            }
            return false;
        });
    }

    /**
     * Keeps the button's enabled state and its label color in step; the label uses a dimmed white
     * while login is not allowed.
     */
    protected void onCheckLoginEnable(boolean canLogin) {
        btLogin.setEnabled(canLogin);
        tvLogin.setTextColor(canLogin ? Color.WHITE : 0x80FFFFFF);
    }

    private void handle(Message message) {
        switch (message.what) {
            case MESSAGE_ONTIMER:
                // The field is null once the views are unbound, so a tick that arrives after that
                // does nothing and posts no further tick.
                if (tvVerifyCode == null) return;
                // Trace: onNext sets 60 and posts a tick; ticks count 59, 58 … 0, each posting the
                // next after 1000 ms, and the tick that finds 0 re-enables the button, restores
                // the label and sets mTime back to 60 without posting again, about 61 seconds in
                // all.
                if (mTime <= 0) {
                    btVerifyCode.setEnabled(true);
                    mTime = 60;
                    tvVerifyCode.setText("获取验证码");
                    tvVerifyCode.setTextColor(0xFF00A169);
                } else {
                    --mTime;
                    tvVerifyCode.setText("重新获取(" + mTime + "s)");
                    mHandler.sendEmptyMessageDelayed(MESSAGE_ONTIMER, 1000);
                }
                break;
        }
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        return false;
    }

    /**
     * Empty input is checked first so it gets its own message; the format itself is judged by
     * Utils.checkPhoneNumber. With toast false it only returns the result.
     */
    protected boolean checkPhoneNumber(boolean toast) {
        if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
            if (toast) {
                showMessage("手机号输入为空");
            }
            return false;
        }
        if (!Utils.checkPhoneNumber(etPhoneNumber.getText().toString().trim())) {
            if (toast) {
                showMessage("手机号输入有误");
            }
            return false;
        }
        return true;
    }

    /**
     * Requires a valid phone number and a non-empty trimmed code; the code's format is not checked
     * here.
     */
    protected boolean checkLoginEnable(boolean toast) {
        if (!checkPhoneNumber(toast)) {
            return false;
        }
        if (TextUtils.isEmpty(etVerifyCode.getText().toString().trim())) {
            if (toast) {
                showMessage("验证码输入为空");
            }
            return false;
        }
        return true;
    }

    @OnClick({R.id.bt_clear_phone})
    public void onClearPhone() {
        etPhoneNumber.setText("");
    }

    @OnClick({R.id.bt_verify_code})
    public void onVerifyCode() {
        if (!checkPhoneNumber(true)) {
            return;
        }
        // The request is sent only if the number passes; the countdown starts in onNext, so the
        // button stays enabled while the request is pending.
        RxUtils.observable(RxUtils.retrofit(
                this, MainService.class)
                .loginCaptcha(etPhoneNumber.getText().toString().trim()), this)
                .subscribe(new HandleSubscriber<BaseResponse<Void>>() {
                    @Override
                    public void onNext(BaseResponse<Void> data) {
                        mTime = 60;
                        btVerifyCode.setEnabled(false);
                        tvVerifyCode.setText("重新获取(" + mTime + "s)");
                        tvVerifyCode.setTextColor(0xFFCBCECF);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_ONTIMER, 1000);
                        // Moves the keyboard to the code field so the user can type the SMS code
                        // next.
                        mKeyboardManager.showKeyboard(etVerifyCode);
                    }
                });
    }

    @OnClick({R.id.bt_login})
    public void onLogin() {
        if (!checkLoginEnable(true)) {
            return;
        }

        String phoneNumber = etPhoneNumber.getText().toString().trim();
        String verifyCode = etVerifyCode.getText().toString().trim();

        // Sends the number, the code and the value DeviceUtils.getMacAddress returns; the
        // subscriber receives the UserInfo taken from the response.
        RxUtils.observable(BaseResponse.dataMsg(RxUtils.retrofit(
                this, MainService.class)
                .login(new MainService.LoginRequest(phoneNumber, verifyCode, DeviceUtils.getMacAddress(this)))), this)
                .subscribe(new HandleSubscriber<UserInfo>() {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        // The user is saved and the event sent before finish, so a screen waiting
                        // for RESULT_OK can already read the saved user.
                        Utils.saveUserInfo(LoginActivity.this, userInfo);
                        Cache.writeString("phoneNumber", phoneNumber);
                        Utils.sendEvent(5);
                        setResult(RESULT_OK);
                        finish();
                        // Runs after finish, still passing this activity as the context.
                        Utils.checkNewUser(LoginActivity.this, userInfo);
                    }
                });
    }
}
