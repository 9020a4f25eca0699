/*
 * Edits the user's nickname. The field's hint shows the current nickname, and a text watcher
 * toggles the clear button and recolours the "done" menu while the user types. Tapping the menu
 * validates the trimmed text through checkEnable, sends it with the unchanged avatar to modifyUser
 * and, on success, updates and saves the local UserInfo, posts event 5, returns RESULT_OK and
 * finishes.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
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
import com.xuqiqiang.uikit.view.listener.JustAfterChangedTextWatcher;

public class ModifyNameActivity extends BaseActivity<IPresenter> {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.bt_clear_phone)
    View btClearPhone;
    @BindView(R.id.tv_menu)
    TextView tvMenu;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ModifyNameActivity.class));
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_modify_name;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        UserInfo userInfo = Utils.getUserInfo();
        // The current name appears only as a hint, so the field starts empty and the menu starts
        // in its disabled colour.
        etName.setHint(userInfo.getNickname());

        etName.addTextChangedListener(new JustAfterChangedTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // This check uses the untrimmed text. Input of only spaces therefore shows the
                // clear button while checkEnable still reports it empty.
                btClearPhone.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                // Passing false recolours the menu without showing a toast on every keystroke.
                tvMenu.setTextColor(checkEnable(false) ? 0xff00a169 : 0xffcbcecf);
            }
        });

        setTitleMenuText("完成", 15, 0xffcbcecf, v -> {
            // The menu stays clickable whatever its colour. An empty or whitespace-only name is
            // rejected here, with a toast.
            if (!checkEnable(true)) {
                return;
            }
            String name = etName.getText().toString().trim();
            RxUtils.observable(RxUtils.retrofit(ModifyNameActivity.this, MainService.class)
                    .modifyUser(new MainService.ModifyUserRequest(
                            name, userInfo.getAvatar())), ModifyNameActivity.this)
                    .subscribe(new HandleSubscriber<BaseResponse<Void>>() {
                        @Override
                        public void onNext(BaseResponse<Void> voidBaseResponse) {
                            showMessage("账户昵称修改成功");
                            // The local UserInfo is updated only after the server accepts the
                            // change, then saved and broadcast with event 5.
                            userInfo.setNickname(name);
                            Utils.saveUserInfo(ModifyNameActivity.this, userInfo);
                            Utils.sendEvent(5);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
        });
    }

    /**
     * Returns false when the trimmed text is empty. The toast is shown only when showToast is
     * true.
     */
    protected boolean checkEnable(boolean showToast) {
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            if (showToast) {
                showMessage("昵称输入为空");
            }
            return false;
        }
        return true;
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        return false;
    }

    @OnClick(R.id.bt_clear_phone)
    public void onClearPhone() {
        etName.setText("");
    }
}
