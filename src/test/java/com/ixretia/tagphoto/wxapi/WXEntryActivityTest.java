package com.ixretia.tagphoto.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.ixretia.tagphoto.AppTest;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** S3: WeChat's callbacks reach the app's wxapi screens, which handle them and close. */
public class WXEntryActivityTest extends AppTest {

    /** The intent WeChat sends to a screen of the app, carrying the message, through the SDK's channel. */
    private static Intent fromWechat(Class<?> screen, Bundle message) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = screen.getName();
        args.content = "weixin://sendresp";
        message.putString("wx_token_key", ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.bundle = message;
        assertTrue(MMessageActV2.send(app(), args));
        return nextStarted();
    }

    /** S3: a sign-in answer and a request from WeChat each close WXEntryActivity once handled. */
    @Test
    public void entryClosesOnEveryCallback() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWechat(WXEntryActivity.class, answer))
                .setup().get().isFinishing());

        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        Bundle request = new Bundle();
        req.toBundle(request);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWechat(WXEntryActivity.class, request))
                .setup().get().isFinishing());
    }

    /** S3: a pay answer shows its result, tells the waiting listener once whether it was paid, and closes. */
    @Test
    public void payEntryReportsTheResultAndCloses() {
        List<Boolean> paid = new ArrayList<>();
        WXPayEntryActivity.setOnPayListener(paid::add);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWechat(WXPayEntryActivity.class, answer)).setup().get();

        assertEquals("微信支付结果：-2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Collections.singletonList(false), paid);
        assertTrue(pay.isFinishing());
    }
}
