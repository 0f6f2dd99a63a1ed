// Stand-in for the Alipay payment task (PayTask): there is no Alipay here, so every payment answers unpaid (failed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        // A fixed answer, whatever the order; Alipay's PayTask runs a real payment.
        return "resultStatus={4000};memo={支付宝不可用};result={}";
    }
}
