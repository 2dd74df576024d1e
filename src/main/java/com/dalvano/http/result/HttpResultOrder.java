/*
 * Holds an order result made of a payment object, an order id and a total due. bindOrder copies
 * these three values onto a caller's UserOrder and then keeps that order. bindOrder reads the
 * fields at the moment it is called, so any setter called afterwards does not reach the bound
 * order.
 */
package com.dalvano.http.result;

import com.dalvano.model.UserOrder;

public class HttpResultOrder extends HttpResult {

    private UserOrder order;
    private HttpPayWx weixinPay;

    private int orderId;
    private float totalDue;

    /**
     * Returns null until bindOrder has run.
     */
    public UserOrder peekOrder() {
        return order;
    }

    /**
     * Writes to the order before storing it, so a null order throws NullPointerException and
     * nothing is kept.
     */
    public void bindOrder(UserOrder order) {
        order.setOrderId(orderId);
        order.setTotalDue(totalDue);
        order.setPayWx(weixinPay);
        this.order = order;
    }

    public HttpPayWx getWeixinPay() {
        return weixinPay;
    }

    public void setWeixinPay(HttpPayWx weixinPay) {
        this.weixinPay = weixinPay;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public float getTotalDue() {
        return totalDue;
    }

    public void setTotalDue(float totalDue) {
        this.totalDue = totalDue;
    }
}
