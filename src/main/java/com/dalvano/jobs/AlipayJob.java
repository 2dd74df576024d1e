/*
 * Background job that builds and signs an Alipay order string from a UserOrder, runs the SDK
 * payment flow and broadcasts the outcome on EventBus.
 */
package com.dalvano.jobs;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dalvano.model.UserOrder;
import com.dalvano.pay.AliPayUtils;
import com.dalvano.pay.PayResult;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;

public class AlipayJob extends HttpNetworkJob{
    private Activity activity;
    private UserOrder order;
    private String payResult;

    public AlipayJob(Activity activity, UserOrder order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void onRun() throws Throwable {
        String orderInfo = AliPayUtils.getOrderInfo(order.getPaymentMethod(), "" + order.getOrderId(),
                order.getPaymentMethod(), "" + order.getTotalDue());
        String sign = AliPayUtils.sign(orderInfo);
        // The signature is URL-encoded as UTF-8 before being quoted into the pay string.
        sign = URLEncoder.encode(sign, "UTF-8");
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AliPayUtils.getSignType();

        // 构造PayTask 对象
        PayTask alipay = new PayTask(activity);
        // PayTask.pay blocks until the payment flow ends and returns its result string, so it must
        // run off the main thread, as it does inside this job.
        payResult  = alipay.pay(payInfo);
        EventBus.getDefault().post(new PayResult(payResult));
    }

    /**
     * Null until onRun has received a result from PayTask.
     */
    public String getPayResult() {
        return payResult;
    }
}
