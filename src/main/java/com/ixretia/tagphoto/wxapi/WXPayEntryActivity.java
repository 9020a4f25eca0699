/*
 * Reports the outcome of a WeChat payment to a single static listener. A caller registers the
 * listener with setOnPayListener before starting the payment. WeChat then returns an intent here,
 * and handleIntent dispatches it to onResp. onResp shows a result dialog for pay-type responses,
 * reports success when errCode is 0, clears the listener and finishes. The listener is cleared
 * after one use and again on destroy, so each registration fires at most once.
 */
package com.ixretia.tagphoto.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixretia.tagphoto.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    /**
     * Static so it can be set before this activity exists; each setOnPayListener call replaces the
     * previous one.
     */
    private static OnPayListener mListener;
    private IWXAPI api;

    public interface OnPayListener {
        public void onPay(boolean paySuccess);
    }

    public static void setOnPayListener(OnPayListener l) {
        mListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent delivered to the reused activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // 5 is the WeChat pay response type
        if (resp.getType() == 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.prompt);
            // Shows the raw numeric code, for example 0 for a successful payment.
            builder.setMessage("微信支付结果：" + resp.errCode);
            builder.show();
        }
        if (mListener != null) {
            // Only errCode 0 counts as success; any other code, such as a user cancel, reports
            // false.
            mListener.onPay(resp.errCode == 0);
            // Cleared so a later response cannot call a stale listener a second time.
            mListener = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (api != null) {
            api.unregisterApp();
            api.detach();
        }
        // Also drops the listener when the activity is destroyed without any response arriving.
        mListener = null;
        super.onDestroy();
    }
}
