// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android), a payment service that
// is not rebuilt: without the Alipay app the served SDK sends the order to Alipay's gateways on
// fixed outside hosts. This plain stand-in reaches no payment service, so every order ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers as Alipay does for an order that was not paid: resultStatus "4000" (订单支付失败).
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "订单支付失败");
        return result;
    }
}
