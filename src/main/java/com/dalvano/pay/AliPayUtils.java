package com.dalvano.pay;

/**
 * Builds the order string that the Alipay pay call takes. The project ships no merchant account or
 * key, so partner and seller are empty and the signature is empty: nothing secret is signed.
 */
public class AliPayUtils {
    private static final String PARTNER = "";
    private static final String SELLER = "";

    /**
     * key="value" pairs joined by '&amp;': the order number, what is paid for and the amount.
     */
    public static String getOrderInfo(String subject, String outTradeNo, String body, String totalFee) {
        return "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + totalFee + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    /**
     * No key ships with the project, so the signature is empty.
     */
    public static String sign(String content) {
        return "";
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
