/*
 * Handles WeChat SDK callbacks for login and sharing. On creation and on each new intent, the
 * activity passes the intent to the WeChat API object, which calls back onReq or onResp here.
 * Every callback ends by finishing the activity, and a successful response that carries an auth
 * code has that code logged. onDestroy unregisters and detaches the API object.
 */
package com.ixretia.tagphoto.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.ixretia.tagphoto.utils.Utils;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument true makes the SDK check the app signature.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        // Guards the case where the activity is destroyed before onCreate assigned api.
        if (api != null) {
            Logger.d("_TEST_UM_ onDestroy");
            api.unregisterApp();
            api.detach();
        }
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.d("_TEST_UM_ onReq:" + baseReq.toString());
        // Incoming requests from WeChat are not processed; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only login responses carry an auth code; share responses arrive here too
            SendAuth.Resp sendResp = resp instanceof SendAuth.Resp ? (SendAuth.Resp) resp : null;
            if (sendResp != null) {
                String code = sendResp.code;
                Utils.print("sendResp", sendResp);
                Logger.d("_TEST_UM_ code:" + code);
            }
        }
        // Runs for every response, successful or not, so the activity never stays open after a
        // callback.
        finish();
    }
}
