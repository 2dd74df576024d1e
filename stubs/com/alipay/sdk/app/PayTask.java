// Stand-in for the Alipay SDK's PayTask (billing). It never pays: every payment answers
// "cancelled by the user" (resultStatus 6001). Only code among the tests may make it paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static final String UNPAID_RESULT = "resultStatus={6001};memo={payment cancelled};result={}";

    public PayTask(Activity activity) {
    }

    /** Answers the payment as not paid; payInfo is not sent anywhere. */
    public String pay(String payInfo) {
        return UNPAID_RESULT;
    }
}
