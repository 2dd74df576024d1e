/*
 * Represents an order in the Orders table with its money totals, payment data and times. Two parts
 * live only in memory: the list of ProductCart lines and an HttpPayWx payload. Cart lines are tied
 * to an order by orderId, which setOrderId and addItem push down into each line. The static update
 * writes the order by orderId and skips the write when updatedTime has not changed. It then passes
 * each cart line to ProductCart.update after checking that the line carries the same orderId.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.dalvano.http.result.HttpPayWx;

import java.util.List;

@Table(name = "Orders")
public class UserOrder extends Model {

    public static final String COLUMN_ORDER_ID = "orderId";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_SUBTOTAL = "subtotal";
    public static final String COLUMN_DISCOUNT_AMOUNT = "discountAmount";
    public static final String COLUMN_GRAND_TOTAL = "grandTotal";
    public static final String COLUMN_SHIPPING_AMOUNT = "shippingAmount";
    public static final String COLUMN_TOTAL_QTY_ORDERED = "totalQtyOrdered";
    public static final String COLUMN_TOTAL_ITEM_COUNT = "totalItemCount";
    public static final String COLUMN_TOTAL_DUE = "totalDue";
    public static final String COLUMN_SHIPPING_ADDRESS_ID = "shippingAddressId";
    public static final String COLUMN_PAYMENT_METHOD = "paymentMethod";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CREATED_TIME = "createdTime";
    public static final String COLUMN_UPDATED_TIME = "updatedTime";
    public static final String COLUMN_PREPAY_ID = "prePayId";
    public static final String ALIPAY = "ALIPAY";
    public static final String WECHAT = "WECHAT";
    /**
     * Not declared unique, unlike the keys of the other models here, so one row per orderId
     * depends on update looking the row up first.
     */
    @Column(name = COLUMN_ORDER_ID)
    private int orderId;
    @Column(name = COLUMN_UID)
    private int uid;
    @Column(name = COLUMN_SUBTOTAL)
    private float subtotal;
    @Column(name = COLUMN_DISCOUNT_AMOUNT)
    private float discountAmount;
    @Column(name = COLUMN_GRAND_TOTAL)
    private float grandTotal;
    @Column(name = COLUMN_SHIPPING_AMOUNT)
    private float shippingAmount;
    @Column(name = COLUMN_TOTAL_QTY_ORDERED)
    private int totalQtyOrdered;
    @Column(name = COLUMN_TOTAL_ITEM_COUNT)
    private int totalItemCount;
    @Column(name = COLUMN_TOTAL_DUE)
    private float totalDue;
    @Column(name = COLUMN_SHIPPING_ADDRESS_ID)
    private int shippingAddressId;
    @Column(name = COLUMN_PAYMENT_METHOD)
    private String paymentMethod;
    @Column(name = COLUMN_STATUS)
    private int status;
    @Column(name = COLUMN_CREATED_TIME)
    private long createdTime;
    @Column(name = COLUMN_UPDATED_TIME)
    private long updatedTime;
    @Column(name = COLUMN_PREPAY_ID)
    private String prePayId;

    private List<ProductCart> orderItems;
    private HttpPayWx payWx;

    public String getPrePayId() {
        return prePayId;
    }

    public void setPrePayId(String prePayId) {
        this.prePayId = prePayId;
    }

    public int getOrderId() {
        return orderId;
    }

    /**
     * Copies the new id into every cart already in orderItems, so that the per-cart orderId check
     * in update passes; carts added later get the id from addItem instead.
     */
    public void setOrderId(int orderId) {
        this.orderId = orderId;
        if (orderItems != null) {
            for (ProductCart cart : orderItems) {
                cart.setOrderId(orderId);
            }
        }
    }

    public float getTotalDue() {
        return totalDue;
    }

    public void setTotalDue(float totalDue) {
        this.totalDue = totalDue;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getShippingAddressId() {
        return shippingAddressId;
    }

    public void setShippingAddressId(int shippingAddressId) {
        this.shippingAddressId = shippingAddressId;
    }

    public void setOrderItems(List<ProductCart> items) {
        this.orderItems = items;
    }

    public List<ProductCart> getOrderItems() {
        return orderItems;
    }

    /**
     * orderItems must have been set beforehand, since add is called on it directly. The cart is
     * linked to this order, given the current orderId and saved at once, so calling this before
     * setOrderId stores the cart with the old id.
     */
    public void addItem(ProductCart item) {
        this.orderItems.add(item);
        item.setOrder(this);
        item.setOrderId(this.orderId);
        item.save();
    }

    /**
     * Reads carts from the database by their orderId column, separately from the in-memory list
     * returned by getOrderItems.
     */
    public List<ProductCart> orderItems() {
        return new Select()
                .from(ProductCart.class)
                .where("orderId=?", orderId).execute();
    }

    public HttpPayWx getPayWx() {
        return payWx;
    }

    public void setPayWx(HttpPayWx payWx) {
        this.payWx = payWx;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(float subtotal) {
        this.subtotal = subtotal;
    }

    public float getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(float grandTotal) {
        this.grandTotal = grandTotal;
    }

    public float getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(float discountAmount) {
        this.discountAmount = discountAmount;
    }

    public float getShippingAmount() {
        return shippingAmount;
    }

    public void setShippingAmount(float shippingAmount) {
        this.shippingAmount = shippingAmount;
    }

    public int getTotalQtyOrdered() {
        return totalQtyOrdered;
    }

    public void setTotalQtyOrdered(int totalQtyOrdered) {
        this.totalQtyOrdered = totalQtyOrdered;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }


    public static UserOrder update(UserOrder order) {
        // 0 is the int default of an unset orderId, so it is refused before any lookup or write.
        if (order.getOrderId() == 0) {
            throw new IllegalArgumentException("Couldn't save the UserOrder orderId = 0;");
        }
        UserOrder dOrder = new Select()
                .from(UserOrder.class)
                .where(COLUMN_ORDER_ID + "=?", order.getOrderId())
                .executeSingle();
        if (dOrder != null) {
            // If the orders already exist, then update
            if (order.getUpdatedTime() == dOrder.getUpdatedTime()) {
                return dOrder;
            }
            // uid and orderItems are not copied; payWx is assigned but, not being a column, only
            // lives on the returned object.
            dOrder.discountAmount = order.getDiscountAmount();
            dOrder.grandTotal = order.grandTotal;
            dOrder.shippingAddressId = order.shippingAddressId;
            dOrder.subtotal = order.subtotal;
            dOrder.payWx = order.payWx;
            dOrder.prePayId = order.prePayId;
            dOrder.paymentMethod = order.paymentMethod;
            dOrder.totalDue = order.totalDue;
            dOrder.totalItemCount = order.totalItemCount;
            dOrder.shippingAmount = order.shippingAmount;
            dOrder.totalQtyOrdered = order.totalQtyOrdered;
            dOrder.createdTime = order.createdTime;
            dOrder.updatedTime = order.updatedTime;
            dOrder.status = order.status;
            dOrder.save();
        } else {
            // A new order without a cart list is not saved at all, and the caller gets null
            // instead of an order.
            dOrder = order;
            if(dOrder.getOrderItems() == null){
                return null;
            }
            dOrder.save();
        }
        // Carts come from the argument, not from the stored row. A mismatched orderId throws after
        // the order itself has already been saved, and any carts handled earlier in the loop stay
        // updated.
        for (ProductCart cart : order.getOrderItems()) {
            if (cart.getOrderId() != dOrder.getOrderId()) {
                throw new IllegalArgumentException("Couldn't save the UserOrder orderId = " + dOrder.getOrderId() + ", cartId = " + cart.getOrderId());
            }
            ProductCart.update(cart);
        }
        return dOrder;
    }

}
