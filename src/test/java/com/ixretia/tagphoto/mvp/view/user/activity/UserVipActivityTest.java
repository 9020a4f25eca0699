package com.ixretia.tagphoto.mvp.view.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cyletec.html.WebActivity;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.view.main.activity.MainActivity;
import com.ixretia.tagphoto.utils.TimeUtils;
import com.ixretia.tagphoto.utils.Utils;
import com.ixretia.tagphoto.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

public class UserVipActivityTest extends UserAppTest {

    /** What the VIP page's script does: android.postMessage(json). */
    private static void post(UserVipActivity vip, String json) throws Exception {
        Object bridge = shadowOf(vip.mSWebComponent.getWebView()).getJavascriptInterface("android");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, json);
        settle();
    }

    private static PopupWindow sheet() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static void tapSheet(int id) {
        sheet().getContentView().findViewById(id).performClick();
        settle();
    }

    /** The page asks to pay the month; the user taps 立即支付 (WeChat Pay unless 支付宝 was chosen). */
    private static UserVipActivity payFromTheVipPage(boolean alipay) throws Exception {
        UserVipActivity vip = start(UserVipActivity.class);
        post(vip, "{type:'month',price:'6'}");
        if (alipay) {
            tapSheet(R.id.bt_alipay);
        }
        tapSheet(R.id.bt_pay);
        return vip;
    }

    /** The listener WXPayEntryActivity keeps for WeChat's answer: set once the order is made. */
    private static Object weChatListener() {
        try {
            Field field = WXPayEntryActivity.class.getDeclaredField("mListener");
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the WeChat app does after the user acts on the order: it answers the entry screen. */
    private static WXPayEntryActivity weChatAnswers(int errCode) {
        assertTrue(waitFor(() -> weChatListener() != null));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        settle();
        return entry;
    }

    /** A payment service that answers paid, set among the tests alone (the app's own answers unpaid). */
    @Implements(value = PayTask.class, isInAndroidSdk = false)
    public static class PaidAlipay {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    /** P1: the page gets the user's token; its bridge opens a named page, pays, or refuses bad JSON. */
    @Test
    public void vipPageCarriesTheTokenAndItsBridgeNavigatesOrOffersPayment() throws Exception {
        UserInfo user = signIn("13800001001");
        UserVipActivity vip = start(UserVipActivity.class);
        assertEquals("https://web.example/vip.html?auth=" + user.getToken(),
                shadowOf(vip.mSWebComponent.getWebView()).getLastLoadedUrl());

        post(vip, "{\"type\":\"navigate\",\"page\":\"vip-rules\"}");
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://web.example/vip-rules.html", web.getStringExtra("url"));

        post(vip, "{\"type\":");
        assertEquals(app().getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertNull(sheet());

        post(vip, "{\"type\":\"year\",\"price\":\"45\"}");
        assertTrue(sheet().isShowing());
        assertEquals("45", ((TextView) sheet().getContentView().findViewById(R.id.tv_price)).getText().toString());
    }

    /**
     * P2, P4: WeChat's paid answer (given by the test, as the WeChat app would) closes the sheet
     * and the page, shows the result, makes the user VIP for 30 days and opens every gate; OK
     * goes home.
     */
    @Test
    public void weChatPaidAnswerShowsTheResultAndOpensTheGates() throws Exception {
        signIn("13800001002");
        UserActivity centre = start(UserActivity.class);
        UserVipActivity vip = payFromTheVipPage(false);
        WXPayEntryActivity entry = weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("微信支付结果：0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(entry.isFinishing());

        Intent result = awaitStarted();
        assertEquals(UserPayResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("success", false));
        assertTrue(vip.isFinishing());
        assertFalse(sheet().isShowing());
        assertTrue(Utils.getUserInfo().isVip());
        assertTrue(com.xuqiqiang.uikit.utils.Cache.readString("userInfo", null).contains("\"endTime\":\""
                + TimeUtils.formatDate(System.currentTimeMillis() + 30L * 86_400_000) + "\""));
        assertEquals("VIP会员", text(centre, R.id.tv_user_vip_info));
        for (int gate = 0; gate < 4; gate++) {
            assertTrue(Utils.checkVipWithEvent(centre, gate));
        }

        UserPayResultActivity done = start(UserPayResultActivity.class, result);
        click(done, R.id.bt_ok);
        assertEquals(MainActivity.class.getName(), nextClass());
    }

    /** P2, P3: a WeChat cancel, and Alipay (which answers unpaid here), change nothing; the sheet stays. */
    @Test
    public void cancelledOrUnpaidPaymentChangesNothing() throws Exception {
        signIn("13800001003");
        UserActivity centre = start(UserActivity.class);
        UserVipActivity vip = payFromTheVipPage(false);
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet().isShowing());

        ShadowToast.reset();
        tapSheet(R.id.bt_alipay);
        tapSheet(R.id.bt_pay);
        assertTrue(waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(sheet().isShowing());
        assertFalse(vip.isFinishing());
        assertNull(nextStarted());
        assertFalse(Utils.getUserInfo().isVip());
        assertEquals("普通用户", text(centre, R.id.tv_user_vip_info));
        assertFalse(Utils.checkVipWithEvent(centre, 0));
    }

    /** P3: Alipay's "9000" (given by a test-only payment service) reaches the result and makes the user VIP. */
    @Test
    @Config(shadows = PaidAlipay.class)
    public void alipaySuccessReachesTheResult() throws Exception {
        signIn("13800001004");
        UserVipActivity vip = payFromTheVipPage(true);
        assertEquals(UserPayResultActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(vip.isFinishing());
        assertTrue(Utils.getUserInfo().isVip());
    }
}
