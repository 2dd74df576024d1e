/*
 * Queues and runs background network jobs for orders, cart entries, order confirmation and product
 * comments. The constructor is private, so jobs come only from the static request methods, which
 * set a type code and its data and add the job to the application's job manager. onRun injects
 * httpService, then dispatches on type to one handler that calls opsForOrder(). Order listing,
 * order posting and cart posting publish their results on the default EventBus; confirmation and
 * comment posting publish nothing.
 */
package com.dalvano.jobs;

import com.dalvano.OliveApplication;
import com.dalvano.http.HttpServiceTemplate;
import com.dalvano.http.result.HttpResult;
import com.dalvano.http.result.HttpResultOrder;
import com.dalvano.http.result.HttpResultOrders;
import com.dalvano.model.ProductCart;
import com.dalvano.model.UserOrder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

public class ProductOrderJob extends HttpNetworkJob {
    private static final String TAG = "ProductOrderJob";
    /**
     * Codes for the type field below; onRun ignores any other value.
     */
    public static final int TYPE_POST_ORDER = 50001;
    public static final int TYPE_GET_ORDER = 50002;
    public static final int TYPE_POST_CART = 50003;
    public static final int TYPE_POST_COMFIRM = 50004;
    public static final int TYPE_POST_COMMENT = 50005;
    
    private static final int ORDER_QUERY_ALL = 0;
    private static final int ORDER_QUERY_WAIT_PAY = 1;
    private static final int ORDER_QUERY_WAIT_DISPATCH = 2;
    private static final int ORDER_QUERY_WAIT_SIGN = 3;
    private static final int ORDER_QUERY_WAIT_COMPLIETE = 4;
    
    public static final int ORDER_STATUS_FAIL = -1;
    public static final int ORDER_STATUS_UNPAY = 0;
    public static final int ORDER_STATUS_PAY_TIMEOUT = 1;
    public static final int ORDER_STATUS_PAY_FAIL = 2;
    public static final int ORDER_STATUS_PAY_SUCCESS = 3;
    public static final int ORDER_STATUS_DISPATCH = 4;
    public static final int ORDER_STATUS_SIGN = 5;
    public static final int ORDER_STATUS_COMPLITED = 6;
    public static final int ORDER_STATUS_CLOSEED = 7;
    public static final int ORDER_STATUS_CANCELED = 8;
    public static final int ORDER_STATUS_DELETED = 9;
    
    /**
     * This private field hides any type inherited from HttpNetworkJob; the request methods set it,
     * and onRun switches on it.
     */
    private int type;
    private UserOrder order;
    private ProductCart productCart;
    private ProductComment comment;
    private long timeStamp;
    
    @Inject
    HttpServiceTemplate httpService;
    
    private ProductOrderJob() {
    }
    
    public static void requestGetProductOrders() {
        ProductOrderJob job = new ProductOrderJob();
        job.type = TYPE_GET_ORDER;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    public static void requestPostProductOrder(UserOrder order) {
        ProductOrderJob job = new ProductOrderJob();
        job.type = TYPE_POST_ORDER;
        job.order = order;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    public static void requestPostProductCart(ProductCart cart) {
        ProductOrderJob job = new ProductOrderJob();
        job.type = TYPE_POST_CART;
        job.productCart = cart;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    public static void requestPostConfirm(UserOrder order){
        ProductOrderJob job = new ProductOrderJob();
        job.type = TYPE_POST_COMFIRM;
        job.order = order;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    public static void requestPostComment(ProductComment comment) {
        ProductOrderJob job = new ProductOrderJob();
        job.type = TYPE_POST_COMMENT;
        job.comment = comment;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    @Override
    public void onRun() throws Throwable {
        // Injection has to come first, because every handler uses httpService.
        OliveApplication.getInstance().inject(this);
        
        switch (type) {
            case TYPE_POST_ORDER:
                httpPostOrder();
                break;
            case TYPE_GET_ORDER:
                httpGetOrderList();
                break;
            case TYPE_POST_CART:
                httpPostProductCart();
                break;
            case TYPE_POST_COMFIRM:
                httpPostConfirm();
                break;
            case TYPE_POST_COMMENT:
                httpPostProductComment();
                break;
        }
    }
    
    private void httpGetOrderList(){
        // Requests one page of DEFAULT_PAGE_SIZE orders for the job's uid, using the
        // ORDER_QUERY_ALL filter.
        HttpResultOrders result = httpService.opsForOrder().getOrders(uid, 0, 0, DEFAULT_PAGE_SIZE, ORDER_QUERY_ALL);
        EventBus.getDefault().post(result);
    }
    
    private void httpPostOrder(){
        // Builds the body by hand: uid comes from the job and the rest from order. Each cart line
        // becomes a map with productId and quantity, so an order with two lines sends items as a
        // list of two maps.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("uid", uid);
        body.put("orderId", order.getOrderId());
        body.put("paymentMethod", order.getPaymentMethod());
        body.put("shippingAddressId", order.getShippingAddressId());
        
        List<HashMap<String, Object>> orderItems = new LinkedList<HashMap<String,Object>>();
        for(ProductCart cart : order.getOrderItems()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("productId", cart.getProductId());
            map.put("quantity", cart.getQuantity());
            orderItems.add(map);
        }
        body.put("items", orderItems);
        HttpResultOrder result = httpService.opsForOrder().postProductOrder(body);
        // Hands the order that was sent to the result's bindOrder before the result is posted.
        result.bindOrder(order);
        EventBus.getDefault().post(result);
    }
    
    private void httpPostProductCart(){
        // Sends the job's uid together with the cart entry's product and quantity.
        HttpResult result = httpService.opsForOrder().postProductToCart(uid, productCart.getProductId(), productCart.getQuantity());
        EventBus.getDefault().post(result);
    }
    
    private void httpPostConfirm(){
        // Sends only the order id and posts no event.
        httpService.opsForOrder().postConfirmOrder(order.getOrderId());
    }
    
    private void httpPostProductComment(){
        // Overwrites any uid the caller set with the job's uid, then sends the whole comment
        // object keyed by its productId.
        comment.setUid(uid);
        httpService.opsForOrder().publishProductReview(comment.getProductId(), comment);
    }
    
    /**
     * Comment data that callers build for requestPostComment; uid does not need to be set, because
     * the job fills it in before sending.
     */
    public static class ProductComment{
        private int productId;
        private int score;
        private String content;
        private int uid;
        
        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
        
        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }
    }
}
