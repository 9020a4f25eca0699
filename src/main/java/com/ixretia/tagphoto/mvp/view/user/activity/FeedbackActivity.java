/*
 * Collects free-text feedback from one input box and sends it when the title-bar action is tapped.
 * The trimmed text and the logged-in user's id go to the feedback call of MainService, built
 * through RxUtils, and the reply's message is shown before the screen closes. Empty input is
 * rejected locally and no request is made. The keyboard is opened on entry.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.utils.Utils;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;

public class FeedbackActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.et_input)
    EditText etInput;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Runs after the view is bound, so etInput is already set here.
        mKeyboardManager.showKeyboard(etInput);
        setTitleMenuText(
                "提交", 15, 0xFF00A169,
                v -> {
                    String content = etInput.getText().toString().trim();
                    // Trimming first means input made only of spaces counts as empty and shows a
                    // message instead of sending a request.
                    if (TextUtils.isEmpty(content)) {
                        showMessage("输入为空");
                        return;
                    }
                    UserInfo userInfo = Utils.getUserInfo();
                    // With no saved user the id is sent as null; otherwise the numeric id is
                    // turned into a string by concatenation, for example 42 becomes "42".
                    String userId = userInfo == null ? null : userInfo.getUserId() + "";
                    RxUtils.observable(BaseResponse.data(RxUtils.retrofit(
                            this, MainService.class)
                            .feedback(new MainService.FeedbackRequest(userId, content))), this)
                            .subscribe(new HandleSubscriber<String>() {
                                @Override
                                public void onNext(String msg) {
                                    showMessage(msg);
                                    finish();
                                }
                            });
                });
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_feedback;
    }

    /**
     * Always answers false, whatever view or touch event the base activity passes in.
     */
    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        return false;
    }
}
