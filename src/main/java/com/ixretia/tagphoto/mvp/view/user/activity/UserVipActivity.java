/*
 * Shows a membership web page in an embedded web component and reacts to JSON messages the page
 * sends back through a JavaScript object named "android". initData builds the page address from
 * the stored user's token, registers the bridge object, then loads the page, so the object exists
 * before the page's scripts run. Each message is parsed into a PayInfo and handled on the main
 * thread: a "navigate" message opens another web page, and any other type opens the payment menu.
 * After a successful payment the local user record is marked as a member and this screen gives way
 * to the result screen.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import butterknife.BindView;

import com.google.gson.Gson;
import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PayInfo;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.user.component.PayTypeMenu;
import com.ixretia.tagphoto.utils.TimeUtils;
import com.ixretia.tagphoto.utils.Utils;
import com.cyletec.html.WebActivity;
import com.cyletec.html.components.SWebComponent;
import com.xuqiqiang.uikit.utils.Logger;

import java.util.concurrent.TimeUnit;

public class UserVipActivity extends BaseActivity<IPresenter> {

    @BindView(R.id.web_component)
    SWebComponent mSWebComponent;

    public static void start(Context context){
        Intent intent = new Intent(context, UserVipActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    @Override
    public int initView(Bundle bundle) {
        return R.layout.activity_user_vip;
    }

    @Override
    public void initData(Bundle bundle) {
        String url = "https://web.example/vip.html?auth=" + Utils.getUserInfo().getToken();
        // The auth token is kept out of the log
        Logger.d("vip: https://web.example/vip.html");
        mSWebComponent.initialize();
        // Registered before loadUrl so that scripts on the first page load already see the object
        // under the name "android".
        mSWebComponent.getWebView().addJavascriptInterface(new JavaInterface(), "android");
        mSWebComponent.loadUrl(url);
    }

    private class JavaInterface {
        @JavascriptInterface
        public void postMessage(String json) {
            Logger.d("postMessage", json);
            try {
                // Malformed JSON makes Gson throw here, which lands in the catch block and shows
                // the generic error message.
                PayInfo payInfo = new Gson().fromJson(json, PayInfo.class);
                com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> {
                    // The constant is the receiver, so a message with a null type falls through to
                    // the payment branch instead of throwing.
                    if ("navigate".equalsIgnoreCase(payInfo.getType())) {
                        WebActivity.start(UserVipActivity.this, "https://web.example/"
                                + payInfo.getPage() + ".html", true);
                    } else {
                        new PayTypeMenu(UserVipActivity.this).show(payInfo, (payType, isSuccess) -> {
                            if (isSuccess) {
                                // The user record is refreshed first; only a successful refresh is
                                // then overwritten with member status and an end date 30 days out,
                                // e.g. now plus 30 × 86,400,000 = 2,592,000,000 ms.
                                Utils.fetchUserInfo(UserVipActivity.this, (success) -> {
                                    if (success) {
                                        UserInfo userInfo = Utils.getUserInfo();
                                        userInfo.setVip(true);
                                        userInfo.setEndTime(TimeUtils.formatDate((System.currentTimeMillis() +
                                                TimeUnit.DAYS.toMillis(30))));
                                        Utils.saveUserInfo(UserVipActivity.this, userInfo);
                                    }
                                    // The event, finish and result screen happen whether or not
                                    // the refresh succeeded.
                                    Utils.sendEvent(5);
                                    finish();
                                    UserPayResultActivity.start(UserVipActivity.this, true);
                                });
                            } else {
                                // A failed or abandoned payment only shows a "payment cancelled"
                                // message and leaves this page open.
                                showMessage("支付已取消");
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                showMessage(R.string.unknown_error);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mSWebComponent != null) {
            // The bridge is detached before the activity is torn down, so the page can no longer
            // call back into this activity.
            mSWebComponent.getWebView().removeJavascriptInterface("android");
        }
        super.onDestroy();
    }
}
