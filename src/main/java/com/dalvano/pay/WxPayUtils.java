package com.dalvano.pay;

import com.dalvano.http.result.HttpPayWx;
import com.dalvano.model.UserOrder;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Makes the WeChat pay request from the payment data the server sent with the order.
 */
public class WxPayUtils {

    public static PayReq genPayReq(UserOrder order) {
        HttpPayWx payWx = order.getPayWx();
        PayReq req = new PayReq();
        req.appId = payWx.getAppId();
        req.partnerId = payWx.getPartnerId();
        req.prepayId = payWx.getPrepayId();
        req.packageValue = payWx.getPackageValue();
        req.nonceStr = payWx.getNonceStr();
        req.timeStamp = payWx.getTimeStamp();
        req.sign = payWx.getSign();
        return req;
    }
}
