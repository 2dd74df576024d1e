package com.dalvano.pay;

import com.dalvano.model.UserOrder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The outcome of a payment, posted on EventBus. From Alipay it is the raw answer
 * resultStatus={...};memo={...};result={...}, of which only the status is read (9000 means paid);
 * from WeChat it is the success flag of the pay response.
 */
public class PayResult {
    public static final String ALIPAY_STATUS_SUCCESS = "9000";
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private final String payMethod;
    private final boolean paySuccess;

    /**
     * Parses the raw Alipay answer; null or an unreadable answer counts as not paid.
     */
    public PayResult(String rawResult) {
        this.payMethod = UserOrder.ALIPAY;
        String resultStatus = null;
        if (rawResult != null) {
            Matcher matcher = FIELD.matcher(rawResult);
            while (matcher.find()) {
                if ("resultStatus".equals(matcher.group(1))) {
                    resultStatus = matcher.group(2);
                }
            }
        }
        this.paySuccess = ALIPAY_STATUS_SUCCESS.equals(resultStatus);
    }

    /**
     * A result of another pay method, e.g. UserOrder.WECHAT, with its success flag.
     */
    public PayResult(String payMethod, boolean paySuccess) {
        this.payMethod = payMethod;
        this.paySuccess = paySuccess;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public boolean isPaySuccess() {
        return paySuccess;
    }
}
