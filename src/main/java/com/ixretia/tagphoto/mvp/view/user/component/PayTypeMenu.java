/*
 * Shows a bottom popup where the user picks WeChat Pay or Alipay, sees the order price and starts
 * the payment. show stores the PayInfo and listener, then builds a new popup on every call.
 * getChildView then binds the views and writes the price, so mPayInfo must be set before the popup
 * is created. The two selector clicks set mPayType. onPay reads it, asks MainService for an order
 * string and hands that string to the WeChat SDK or to Alipay's PayTask. Results return through
 * OnPayListener, and a successful payment also dismisses the popup.
 */
package com.ixretia.tagphoto.mvp.view.user.component;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.jess.arms.integration.lifecycle.ActivityLifecycleable;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;
import com.ixretia.tagphoto.mvp.model.entity.PayInfo;
import com.ixretia.tagphoto.wxapi.WXPayEntryActivity;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuqiqiang.uikit.utils.Logger;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.view.ToastMaster;
import com.xuqiqiang.uikit.view.popup.CommonPopupWindow;

import java.util.Map;

import org.json.JSONObject;

public class PayTypeMenu implements CommonPopupWindow.ViewInterface {
    private final Activity mContext;
    private CommonPopupWindow popupWindow;
    @BindView(R.id.iv_alipay) ImageView ivAlipay;
    @BindView(R.id.iv_weixin) ImageView ivWeixin;
    @BindView(R.id.tv_price) TextView tvPrice;

    /**
     * 0 means WeChat and 1 means Alipay. It starts at 0 and is not reset by show, so a reopened
     * menu keeps the last choice.
     */
    private int mPayType;
    /**
     * Read by getChildView for the price label, which is why show assigns it before creating the
     * popup.
     */
    private PayInfo mPayInfo;

    private OnPayListener mListener;

    public PayTypeMenu(Activity context) {
        mContext = context;
    }

    /**
     * Returns false if a popup is already showing. Otherwise it replaces the stored PayInfo and
     * listener, creates and shows a fresh popup, and returns true.
     */
    public boolean show(PayInfo payInfo, OnPayListener listener) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return false;
        }
        mPayInfo = payInfo;
        mListener = listener;
        popupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(R.layout.popup_pay_type)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(Color.BLACK, 0.5f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this).create();
        try {
            popupWindow.showAtLocation(mContext.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the popup closes, the static WeChat result callback is cleared, so a later WeChat
        // result is not delivered to this closed menu.
        popupWindow.setOnDismissListener(() -> WXPayEntryActivity.setOnPayListener(null));
        return true;
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        ButterKnife.bind(this, view);
        // Concatenating with an empty string passes the price to setText as text.
        tvPrice.setText("" + mPayInfo.getPrice());
    }

    /**
     * Marks the tapped option with the selected icon and resets the other one to the outline
     * drawable.
     */
    @OnClick(R.id.bt_weixin)
    public void onWeixin() {
        mPayType = 0;
        ivWeixin.setImageResource(R.mipmap.icon_select_16);
        ivAlipay.setImageResource(R.drawable.oval_black_20_stroke);
    }

    @OnClick(R.id.bt_alipay)
    public void onAlipay() {
        mPayType = 1;
        ivAlipay.setImageResource(R.mipmap.icon_select_16);
        ivWeixin.setImageResource(R.drawable.oval_black_20_stroke);
    }

    @OnClick(R.id.bt_pay)
    public void onPay() {
        if (mPayType == 0) {
            // The cast requires mContext to implement ActivityLifecycleable; the subscription is
            // tied to that activity's lifecycle.
            RxUtils.observableIO(BaseResponse.data(RxUtils
                            .retrofit(mContext, MainService.class).wxPay()),
                    (ActivityLifecycleable) mContext).subscribe(new HandleSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        // A "retcode" key marks an error reply, and its "retmsg" is logged.
                        // Without that key, the JSON carries the signed fields copied into PayReq.
                        if (!json.has("retcode")) {
                            PayReq req = new PayReq();
                            // getString throws if any field is missing, which lands in the catch
                            // and shows the unknown-error toast.
                            req.appId = json.getString("appid");
                            req.partnerId = json.getString("partnerid");
                            req.prepayId = json.getString("prepayid");
                            req.nonceStr = json.getString("noncestr");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = json.getString("package");
                            req.sign = json.getString("sign");
                            req.extData = "app data";
                            // The callback is registered before sendReq so the result delivered to
                            // WXPayEntryActivity finds it. On failure the popup stays open so the
                            // user can try again.
                            WXPayEntryActivity.setOnPayListener(success -> {
                                if (success) {
                                    if (popupWindow != null) {
                                        popupWindow.dismiss();
                                    }
                                    if (mListener != null) {
                                        mListener.onPay(1, true);
                                    }
                                } else {
                                    if (mListener != null) {
                                        mListener.onPay(1, false);
                                    }
                                }
                            });
                            // The API object is created and registered with the app id before the
                            // request is sent.
                            IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext.getApplicationContext(), "WX_APP_ID_PLACEHOLDER");
                            wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
                            wxapi.sendReq(req);
                        } else {
                            ToastMaster.showToast(mContext, R.string.unknown_error);
                            Logger.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                        }
                    } catch (Exception e) {
                        ToastMaster.showToast(mContext, R.string.unknown_error);
                        Logger.e("PAY_GET", "异常：" + e.getMessage());
                    }
                }
            });
        } else if (mPayType == 1) {
            RxUtils.observableIO(BaseResponse.data(RxUtils
                            .retrofit(mContext, MainService.class).aliPay()),
                    (ActivityLifecycleable) mContext).subscribe(new HandleSubscriber<String>() {
                @Override
                public void onNext(String response) {
                    // An empty order string is ignored: no toast and no listener call.
                    if (!TextUtils.isEmpty(response)) {
                        PayTask alipay = new PayTask(mContext);
                        // payV2 returns the result map after the Alipay flow finishes.
                        Map<String, String> result = alipay.payV2(response, true);
                        Logger.d("aliPay", result.toString());
                        // Only a resultStatus of "9000" counts as success. Any other status,
                        // including a missing one, reports failure.
                        String resultStatus = result.get("resultStatus");
                        // Posting to the main handler makes dismiss and the listener run on the UI
                        // thread.
                        Utils.mMainHandler.post(() -> {
                            if (TextUtils.equals(resultStatus, "9000")) {
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                }
                                if (mListener != null) {
                                    mListener.onPay(1, true);
                                }
                            } else {
                                if (mListener != null) {
                                    mListener.onPay(1, false);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Receives the payment outcome; success is true only after a confirmed payment.
     */
    public interface OnPayListener {
        void onPay(int type, boolean success);
    }

}
