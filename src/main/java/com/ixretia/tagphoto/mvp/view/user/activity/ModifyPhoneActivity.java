/*
 * Runs a two-step phone number change on the login screen layout. In step 1 the user enters the
 * current number and a code, `checkPhone` verifies them, and on success a second instance of this
 * activity is started with step 2 and the verified code. In step 2 the new number, the step-1 code
 * and a new code go to `modifyPhone`. On success, step 2 updates the stored user info and cache,
 * posts the event with code 5 and finishes. The step-1 instance is the only one registered on the
 * event bus, and it closes itself when that event arrives.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.utils.Utils;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.cyletec.librxutils.entity.BaseEvent;
import com.xuqiqiang.uikit.utils.Cache;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Inherits `LoginActivity`'s phone and code inputs (`etPhoneNumber`, `etVerifyCode`), its
 * `btLogin` button and its input check `checkLoginEnable`.
 */
public class ModifyPhoneActivity extends LoginActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_menu)
    TextView tvMenu;
    @BindView(R.id.tv_user_agreement)
    TextView tvUserAgreement;

    /**
     * Code verified in step 1, passed in through the intent; it stays null in the step-1 instance
     * because that intent carries no such extra.
     */
    private String mCheckCaptcha;
    /**
     * Any value other than 1 takes the step-2 branches below.
     */
    private int mStep = 1;

    public static void start(Context context) {
        // No extras are set, so `initData` falls back to step 1.
        Intent intent = new Intent(context, ModifyPhoneActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts the activity with a step and the code already verified for the current number, as
     * done after step 1 succeeds.
     */
    public static void start(Context context, String checkCaptcha, int step) {
        Intent intent = new Intent(context, ModifyPhoneActivity.class);
        intent.putExtra("step", step);
        intent.putExtra("checkCaptcha", checkCaptcha);
        context.startActivity(intent);
    }

    @Override
    protected void onCheckLoginEnable(boolean enable) {
        // Uses the first color when the inputs allow submitting and the second otherwise; the
        // second matches the initial menu color set in `initData`.
        tvMenu.setTextColor(enable ? 0xFF00A169 : 0xFFCBCECF);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The parent's setup runs first, so the inherited views exist before they are hidden and
        // reused here.
        super.initData(savedInstanceState);

        // The login button and user agreement are hidden; the title-bar menu text replaces the
        // button as the submit action.
        btLogin.setVisibility(View.GONE);
        tvUserAgreement.setVisibility(View.GONE);
        Intent intent = getIntent();
        mStep = intent.getIntExtra("step", 1);
        mCheckCaptcha = intent.getStringExtra("checkCaptcha");

        String menu;
        if (mStep == 1) {
            tvTitle.setText("(1/2) 验证当前手机号");
            tvPhone.setText("当前手机号");
            menu = "下一步";
        } else {
            tvTitle.setText("(2/2) 更换新手机号");
            tvPhone.setText("新手机号");
            menu = "完成";
        }
        // Menu click handler; nothing is sent unless `checkLoginEnable(true)` passes, and phone
        // and code are trimmed before use.
        setTitleMenuText(menu, 15, 0xFFCBCECF, view -> {
            if (!checkLoginEnable(true)) return;
            String phone = etPhoneNumber.getText().toString().trim();
            String code = etVerifyCode.getText().toString().trim();
            if (mStep == 1) {
                // Step 1 sends the current number and its code for verification.
                RxUtils.observable(
                        RxUtils.retrofit(this, MainService.class)
                                .checkPhone(phone, code), this)
                        .subscribe(new HandleSubscriber<BaseResponse<Boolean>>() {
                            @Override
                            public void onNext(BaseResponse<Boolean> booleanBaseResponse) {
                                if (booleanBaseResponse.isSuccess()) {
                                    // the verified code is carried into the second step
                                    start(ModifyPhoneActivity.this, code, 2);
                                } else {
                                    showMessage(booleanBaseResponse.getMessage());
                                }
                            }
                        });
            } else {
                // Step 2 sends the new number, the code from step 1 and the code for the new
                // number in one request.
                RxUtils.observable(RxUtils.retrofit(this, MainService.class)
                        .modifyPhone(new MainService.ModifyPhoneRequest(phone,
                                mCheckCaptcha, code)), this)
                        .subscribe(new HandleSubscriber<BaseResponse<Void>>() {
                            @Override
                            public void onNext(BaseResponse<Void> rsp) {
                                if (rsp.isSuccess()) {
                                    // The local user info and the cached phone number are updated
                                    // only after the server reports success.
                                    UserInfo userInfo = Utils.getUserInfo();
                                    userInfo.setPhone(phone);
                                    Utils.saveUserInfo(ModifyPhoneActivity.this, userInfo);
                                    Cache.writeString("phoneNumber", phone);
                                    // Code 5 reaches the step-1 instance's `onGetMessage`, which
                                    // finishes it, so both steps close together.
                                    Utils.sendEvent(5);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    showMessage(rsp.getMessage());
                                }
                            }
                        });
            }
        });
    }

    // only the first step waits for the completion event to close itself
    @Override
    public boolean useEventBus() {
        return mStep == 1;
    }

    /**
     * Receives any posted object on the main thread; only a `BaseEvent` with code 5 acts, and
     * everything else is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object event) {
        if (event instanceof BaseEvent) {
            switch (((BaseEvent) event).getCode()) {
                case 5:
                    finish();
                    break;
            }
        }
    }

    /**
     * Left empty so the inherited click binding on `bt_login` no longer runs the login flow.
     */
    @Override
    @OnClick(R.id.bt_login)
    public void onLogin() {
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        // Reuses the login layout, which supplies the inherited input fields.
        return R.layout.activity_login;
    }
}
