/*
 * Wraps one page of orders in the HttpResult envelope: code, message and ts sit on the outer
 * object, paging and orders in OrderPage. orderPage is null until set.
 */
package com.dalvano.http.result;

import com.dalvano.model.UserOrder;

import java.util.LinkedList;
import java.util.List;

/**
 * One page of the user's orders, each with its orderItems.
 */
public class HttpResultOrders extends HttpResult {
    private OrderPage orderPage;

    public OrderPage getOrderPage() {
        return orderPage;
    }

    public void setOrderPage(OrderPage orderPage) {
        this.orderPage = orderPage;
    }

    /**
     * hasNext and getNextPage come from HttpPage; result starts empty.
     */
    public static class OrderPage extends HttpPage {
        private List<UserOrder> result = new LinkedList<UserOrder>();

        public List<UserOrder> getResult() {
            return result;
        }

        public void setResult(List<UserOrder> result) {
            this.result = result;
        }
    }
}
