/*
 * Second login step: it sends a captcha to the cached phone number and collects a four-digit code
 * across four boxes. initData starts a 60-second resend countdown driven by mHandler and attaches
 * touch, key and text listeners to each box. Every typed digit is appended to mVerifyCode. onInput
 * moves the keyboard to the box at mVerifyCode's length, and reaching four digits calls
 * onInputComplete. That method logs in, saves the user, writes the number back to the cache and
 * posts event 5 so that LoginOneKeyActivity also closes.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.utils.Utils;
import com.orhanobut.logger.Logger;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DeviceUtils;
import com.xuqiqiang.uikit.view.TouchOpacity;
import com.xuqiqiang.uikit.view.listener.JustAfterChangedTextWatcher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LoginOneKeyVerifyActivity extends BaseActivity<IPresenter> {

    private static final int MESSAGE_ONTIMER = 1;

    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.bt_verify_code)
    TouchOpacity btVerifyCode;
    @BindView(R.id.tv_verify_code)
    TextView tvVerifyCode;
    @BindViews({R.id.et_input_1, R.id.et_input_2, R.id.et_input_3, R.id.et_input_4})
    List<EditText> etInputs;

    /**
     * Every message goes to handle. Returning false tells Handler that the callback did not fully
     * consume the message.
     */
    private final Handler mHandler = new Handler(msg -> {
        handle(msg);
        return false;
    });
    /**
     * Seconds left before a resend is allowed. Set to 60 by onGetCode and reset to 60 by handle
     * when the countdown ends.
     */
    private int mTime;
    private String mPhoneNumber;
    /**
     * Digits entered so far. It starts empty so that its length indexes the next box, and the
     * boxes themselves are never read back.
     */
    private String mVerifyCode = "";

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginOneKeyVerifyActivity.class));
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_login_one_key_verify;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mPhoneNumber = Cache.readString("phoneNumber", null);
        if (TextUtils.isEmpty(mPhoneNumber)) {
            finish();
            return;
        }
        tvPhone.setText("验证码发送至 " + Utils.shieldPhoneNumber(mPhoneNumber));

        // LoginOneKeyActivity has already requested the captcha, so this screen only starts the
        // countdown instead of sending a second request.
        onGetCode();

        for (EditText editText : etInputs) {
            // The touch is consumed and the box never takes focus itself. On release, focus goes
            // to the next box to fill rather than to the box that was tapped.
            editText.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onInput();
                }
                return true;
            });
            editText.setOnKeyListener((v, keyCode, event) -> {
                Logger.d("onKey:" + keyCode + "," + event.getAction());
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Backspace drops the last digit and clears the boxes after it
                    if (event.getAction() == KeyEvent.ACTION_UP && !TextUtils.isEmpty(mVerifyCode)) {
                        // Example: "123" becomes "12", the loop clears boxes 2 and 3, and onInput
                        // focuses box 2.
                        mVerifyCode = mVerifyCode.substring(0, mVerifyCode.length() - 1);
                        for (int i = mVerifyCode.length(); i < etInputs.size(); i++) {
                            // Clearing a box triggers afterTextChanged, which appends an empty
                            // string and leaves mVerifyCode unchanged.
                            etInputs.get(i).setText("");
                        }
                        onInput();
                    }
                    // DEL is consumed on both key down and key up. Only key up removes a digit, so
                    // one key press deletes exactly one digit.
                    return true;
                }
                return false;
            });
            editText.addTextChangedListener(new JustAfterChangedTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Appends whatever the changed box now holds, trimmed. The code relies on each
                    // box holding at most one character.
                    mVerifyCode = mVerifyCode + s.toString().trim();
                    onInput();
                    if (mVerifyCode.length() >= etInputs.size()) {
                        onInputComplete();
                    }
                }
            });
        }
    }

    @OnClick({R.id.bt_input})
    public void onInput() {
        Logger.d("mVerifyCode:" + mVerifyCode);
        int length = mVerifyCode.length();
        // Clamped so that a full code keeps the last box focused. With 4 boxes, a length of 4
        // selects index 3. A length of 2 selects index 2, the third box.
        if (length >= etInputs.size()) {
            length = etInputs.size() - 1;
        }
        mKeyboardManager.showKeyboard(etInputs.get(length));
    }

    @OnClick(R.id.bt_verify_code)
    public void onVerifyCode() {
        // Resending first requests a new captcha, and the countdown restarts only after the
        // request succeeds.
        RxUtils.observable(RxUtils.retrofit(this, MainService.class)
                .loginCaptcha(mPhoneNumber), this)
                .subscribe(new HandleSubscriber<BaseResponse<Void>>() {
                    @Override
                    public void onNext(BaseResponse<Void> voidBaseResponse) {
                        onGetCode();
                    }
                });
    }

    private void onGetCode() {
        mTime = 60;
        // The button stays disabled until handle counts mTime down to 0, so onVerifyCode cannot
        // fire during the countdown.
        btVerifyCode.setEnabled(false);
        tvVerifyCode.setText("重新获取(" + mTime + "s)");
        tvVerifyCode.setTextColor(0xffcbcecf);
        // First tick after one second. Each tick reschedules the next, so the button is re-enabled
        // on the 61st tick, about 61 seconds after this call.
        mHandler.sendEmptyMessageDelayed(MESSAGE_ONTIMER, 1000);
    }

    private void onInputComplete() {
        Logger.d("onInputComplete:" + mVerifyCode);
        // Sends the phone number, the entered code and the device MAC address. Progress is shown
        // on subscribe and dismissed in doFinally. The request is bound to the activity lifecycle.
        BaseResponse.<UserInfo>dataMsg(RxUtils.retrofit(this, MainService.class)
                .login(new MainService.LoginRequest(mPhoneNumber, mVerifyCode, DeviceUtils.getMacAddress(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindToLifecycle(this))
                .doOnSubscribe(disposable -> displayProgress("请稍等..."))
                .doFinally(this::dismissProgress))
                .subscribe(new HandleSubscriber<UserInfo>() {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        Utils.saveUserInfo(LoginOneKeyVerifyActivity.this, userInfo);
                        // Stores the number again so that a later one-key login can reuse it.
                        Cache.writeString("phoneNumber", mPhoneNumber);
                        setResult(Activity.RESULT_OK);
                        finish();
                        // Posted after finish. LoginOneKeyActivity listens for code 5 and closes
                        // too.
                        Utils.sendEvent(5);
                        Utils.checkNewUser(LoginOneKeyVerifyActivity.this, userInfo);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }
                });
    }

    private void handle(Message msg) {
        if (msg.what == MESSAGE_ONTIMER) {
            // The binding's unbind nulls tvVerifyCode. Returning here stops the tick loop after
            // the views are released.
            if (tvVerifyCode == null) {
                return;
            }
            // When the countdown reaches 0, the button is enabled again and the loop ends without
            // scheduling another tick.
            if (mTime <= 0) {
                btVerifyCode.setEnabled(true);
                mTime = 60;
                tvVerifyCode.setText("获取验证码");
                tvVerifyCode.setTextColor(0xff00a169);
                return;
            }
            mTime--;
            tvVerifyCode.setText("重新获取(" + mTime + "s)");
            mHandler.sendEmptyMessageDelayed(MESSAGE_ONTIMER, 1000);
        }
    }
}
