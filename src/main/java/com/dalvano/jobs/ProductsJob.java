/*
 * Queues and runs background HTTP requests for recommended products, product lists, details,
 * reviews, topics, favourites and recipient addresses. Each static request method builds a private
 * ProductsJob, sets its type and the fields that type reads, and adds it to the application's job
 * manager. Later, onRun injects httpService and switches on type to one http method. Nine of the
 * twelve http methods post their result object to the default EventBus for subscribers. The favour
 * post, favour delete and recipient delete paths post nothing.
 */
package com.dalvano.jobs;

import android.util.Log;

import com.dalvano.OliveApplication;
import com.dalvano.http.HttpServiceTemplate;
import com.dalvano.http.result.HttpResultPostRecipient;
import com.dalvano.http.result.HttpResultProduct;
import com.dalvano.http.result.HttpResultProductDetails;
import com.dalvano.http.result.HttpResultProductFollow;
import com.dalvano.http.result.HttpResultProductList;
import com.dalvano.http.result.HttpResultProductReviews;
import com.dalvano.http.result.HttpResultProductTopic;
import com.dalvano.http.result.HttpResultProductsOfTopic;
import com.dalvano.http.result.HttpResultRecipient;
import com.dalvano.model.Product;
import com.dalvano.model.ProductTopic;
import com.dalvano.model.RecipientInfo;
import com.dalvano.model.UserOrder;
import com.dalvano.pref.UserPref;
import com.dalvano.utils.JsonUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import javax.inject.Inject;

import retrofit.RetrofitError;

public class ProductsJob extends HttpNetworkJob {
    private static final String TAG = "ProductsJob";

    /**
     * Stays null until onRun calls inject; ProductsJob$$InjectAdapter fills it, so every http
     * method depends on that call having run first.
     */
    @Inject
    HttpServiceTemplate httpService;

    // instance variables
    private int type;

    /**
     * Request type codes that onRun dispatches on; a value outside 2001 to 2012 matches no case,
     * and the job does nothing.
     */
    public static final int TYPE_GET_PRODUCT_RECOMMEND = 2001; // 获取推荐的产品
    public static final int TYPE_GET_PRODUCT_REVIEWS = 2002; // 获取产品评论
    public static final int TYPE_GET_PRODUCT_DETAILS = 2003; // 获取产品详情
    public static final int TYPE_GET_PRODUCT_TOPIC = 2004; // 获取产品专题
    public static final int TYPE_GET_RECIPIENTS = 2005; // 获取收件人列表
    public static final int TYPE_POST_RECIPIENT = 2006; // 提交收件人信息
    public static final int TYPE_DELETE_RECIPIENT = 2007; // 删除收件人

    public static final int TYPE_POST_PRODUCT_FAVOUR = 2008; // 提交产品收藏
    public static final int TYPE_GET_PRODUCT_FAVOUR = 2009; // 获取产品收藏
    public static final int TYPE_DEL_PRODUCT_FAVOUR = 2010; // 删除产品收藏

    public static final int TYPE_GET_PRODUCT_OF_TOPIC = 2011; // 获取专题下包含的产品
    public static final int TYPE_GET_PRODUCT_LIST = 2012; // 获取产品目录

    // extra variables
    long timeStamp; // 上次更新时间戳
    /**
     * Read only by the details request, together with timeStamp.
     */
    int productId; // 产品id
    /**
     * Read by the reviews, favour post and favour delete requests; a null product there throws
     * NullPointerException on the first getter call.
     */
    Product product; // 产品Model
    /**
     * Read only by the products-of-topic request; its topic id and timestamp go to the server.
     */
    ProductTopic topic;
    // recipient
    RecipientInfo recipientInfo;
    /**
     * Read only by the reviews request; the request methods here leave it at its int default of 0.
     */
    int pageNum;

    /******************* For Order ***********************/
    public static final int ORDER_STATUS_FAIL = -1; // 下单失败
    public static final int ORDER_STATUS_UNPAY = 0; // 未付款
    public static final int ORDER_STATUS_PAY_TIMEOUT = 1; // 付款超时
    public static final int ORDER_STATUS_PAY_FAIL = 2; // 付款失败
    public static final int ORDER_STATUS_PAY_SUCCESS = 3; // 付款成功
    public static final int ORDER_STATUS_DISPATCH = 4; // 派送中
    public static final int ORDER_STATUS_SIGN = 5; // 已签收
    public static final int ORDER_STATUS_COMPLITED = 6; // 已完成
    public static final int ORDER_STATUS_CLOSEED = 7; // 已关闭
    public static final int ORDER_STATUS_CANCELED = 8; // 已取消
    public static final int ORDER_STATUS_DELETED = 9; // 已删除

    int status;
    int quantity;
    UserOrder order;
    int pageSize;

    /**
     * Private, so jobs are built only through the static request methods. It reads the user id
     * into uid when the job is queued rather than when it runs, so the job keeps the user it was
     * created for.
     */
    private ProductsJob() {
        this.uid = UserPref.getUserPref().getUserInfoInt("user_id");
    }

    // 获取推荐商品
    public static void requestGetProductRecommended() {
        // Every request method follows this pattern: a new job, its type and inputs set, then
        // addJob.
        ProductsJob job = new ProductsJob();
        job.type = TYPE_GET_PRODUCT_RECOMMEND;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    public static void requestGetProductList() {
        ProductsJob job = new ProductsJob();
        job.type = TYPE_GET_PRODUCT_LIST;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    public static void requestGetProductDetails(int productId, long timeStamp) {
        ProductsJob job = new ProductsJob();
        job.type = TYPE_GET_PRODUCT_DETAILS;
        job.productId = productId;
        job.timeStamp = timeStamp;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    public static void requestGetProductReviews(Product product) {
        ProductsJob job = new ProductsJob();
        job.type = TYPE_GET_PRODUCT_REVIEWS;
        job.product = product;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    public static void requestGetProductTopic(long timeStamp) {
        ProductsJob job = new ProductsJob();
        job.type = TYPE_GET_PRODUCT_TOPIC;
        job.timeStamp = timeStamp;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    public static void requestGetProductsOfTopic(ProductTopic topic) {
        ProductsJob job = new ProductsJob();
        job.type = TYPE_GET_PRODUCT_OF_TOPIC;
        job.topic = topic;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    public static void requestGetProductFavour() {
        ProductsJob job = new ProductsJob();
        job.type = TYPE_GET_PRODUCT_FAVOUR;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    public static void requestPostProductFavour(Product product) {
        ProductsJob job = new ProductsJob();
        job.type = TYPE_POST_PRODUCT_FAVOUR;
        job.product = product;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    public static void requestDeleteProductFavour(Product product) {
        ProductsJob job = new ProductsJob();
        job.type = TYPE_DEL_PRODUCT_FAVOUR;
        job.product = product;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    public static void requestGetRecipients() {
        ProductsJob job = new ProductsJob();
        job.type = TYPE_GET_RECIPIENTS;
        // The recipients timestamp comes from the "recipients_ts" preference at queue time, not
        // when the job runs.
        job.timeStamp = UserPref.getUserPref().getUpdateTimestamp("recipients_ts");
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    public static void requestPostRecipient(RecipientInfo recipientInfo) {
        ProductsJob job = new ProductsJob();
        job.type = TYPE_POST_RECIPIENT;
        job.recipientInfo = recipientInfo;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    public static void requestDeleteRecipient(RecipientInfo recipientInfo) {
        ProductsJob job = new ProductsJob();
        job.type = TYPE_DELETE_RECIPIENT;
        job.recipientInfo = recipientInfo;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    @Override
    public void onRun() throws Throwable {
        // Must come before the switch, since every http method dereferences httpService.
        OliveApplication.getInstance().inject(this);

        switch (type) {
            case TYPE_GET_PRODUCT_RECOMMEND:
                httpGetProductRecommended();
                break;
            case TYPE_GET_PRODUCT_REVIEWS:
                httpGetProductReviews();
                break;
            case TYPE_GET_PRODUCT_DETAILS:
                httpGetProductDetails();
                break;
            case TYPE_GET_PRODUCT_TOPIC:
                httpGetProductTopics();
                break;
            case TYPE_GET_RECIPIENTS:
                httpGetRecipients();
                break;
            case TYPE_POST_RECIPIENT:
                httpPostRecipient();
                break;
            case TYPE_DELETE_RECIPIENT:
                httpDeleteRecipient();
                break;
            case TYPE_POST_PRODUCT_FAVOUR:
                httpPostProductFavour();
                break;
            case TYPE_GET_PRODUCT_FAVOUR:
                httpGetProductFavour();
                break;
            case TYPE_DEL_PRODUCT_FAVOUR:
                httpDeleteProductFavour();
                break;
            case TYPE_GET_PRODUCT_OF_TOPIC:
                httpGetProductOfTopic();
                break;
            case TYPE_GET_PRODUCT_LIST:
                httpGetProductList();
                break;
        }
    }

    private void httpGetProductRecommended() {
        // Only this request catches RetrofitError: it logs the error and posts no event, so
        // subscribers get nothing on failure. In every other method, errors propagate out of onRun
        // to the job framework.
        try {
            HttpResultProduct result = httpService.opsForProduct().getProductRecommend();
            EventBus.getDefault().post(result);
        } catch (RetrofitError e) {
            // network errors carry no response
            if (e.getResponse() != null) {
                // When the server answered, the log shows the response and its HTTP status code.
                Log.d(TAG, "" + e.getResponse().toString() + ", " + e.getResponse().getStatus(), e);
            } else {
                // The empty-string prefix keeps the message a String even when getMessage returns
                // null, in which case the text "null" is logged.
                Log.d(TAG, "" + e.getMessage(), e);
            }
        }
    }

    private void httpGetProductList() {
        // Passes a fixed 0L timestamp instead of a stored one.
        HttpResultProductList result = httpService.opsForProduct().getProductList(0L);
        EventBus.getDefault().post(result);
    }

    private void httpGetProductDetails() {
        HttpResultProductDetails result = httpService.opsForProduct().getProductDetails(productId, timeStamp);
        EventBus.getDefault().post(result);
    }

    private void httpGetProductReviews() {
        // Uses the product's own timestamp, DEFAULT_PAGE_SIZE from the superclass and pageNum as
        // the page.
        HttpResultProductReviews result = httpService.opsForProduct().getProductReviews(product.getProductId(),
                product.getTimestamp(), DEFAULT_PAGE_SIZE, pageNum);
        // Attaches the requesting Product to the result, so subscribers receive the product
        // together with its reviews.
        result.setProduct(product);
        EventBus.getDefault().post(result);
    }

    private void httpGetProductTopics() {
        HttpResultProductTopic result = httpService.opsForProduct().getProductTopic(timeStamp);
        EventBus.getDefault().post(result);
    }

    private void httpGetProductOfTopic() {
        HttpResultProductsOfTopic result =
                httpService.opsForProduct().getProductsOfTopic(topic.getTopicId(), topic.getTimestamp());
        EventBus.getDefault().post(result);
    }

    private void httpGetProductFavour() {
        HttpResultProductFollow result =
                httpService.opsForProduct().getFavourProduct(uid, timeStamp, 0, DEFAULT_PAGE_SIZE);
        EventBus.getDefault().post(result);
    }

    private void httpPostProductFavour() {
        // Key and value map handed to postFavourProduct, holding the current uid and the product's
        // id.
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("uid", uid);
        info.put("productId", this.product.getProductId());

        HttpResultProductFollow result = httpService.opsForProduct().postFavourProduct(info);
        // The result is only logged, and only when DEBUG is set; no event is posted for this
        // request.
        if (DEBUG) {
            Log.d(TAG, JsonUtils.toPrettyJSONString(result));
        }
    }

    private void httpDeleteProductFavour() {
        // The product id is sent as a String by concatenation with "", while uid stays numeric.
        httpService.opsForProduct().deleteFavourProduct("" + product.getProductId(), uid);
    }

    private void httpGetRecipients() {
        // Uses the job's uid and the "recipients_ts" timestamp captured when the job was queued.
        HttpResultRecipient result = httpService.opsForProduct().getRecipientList(this.uid, timeStamp);
        EventBus.getDefault().post(result);
    }

    private void httpPostRecipient() {
        // Sends every RecipientInfo field plus uid in one map, so an existing addressId travels
        // along with new details.
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("uid", this.uid);
        info.put("addressId", this.recipientInfo.getAddressId());
        info.put("name", this.recipientInfo.getName());
        info.put("provinceId", this.recipientInfo.getProvinceId());
        info.put("cityId", this.recipientInfo.getCityId());
        info.put("regionId", this.recipientInfo.getRegionId());
        info.put("address", this.recipientInfo.getAddress());
        info.put("phoneNumber", this.recipientInfo.getPhoneNumber());
        info.put("postalCode", this.recipientInfo.getPostalCode());
        // The boolean default flag is sent as 1 or 0 rather than true or false.
        info.put("isDefault", this.recipientInfo.isDefault() ? 1 : 0);
        HttpResultPostRecipient result = httpService.opsForProduct().postRecipient(info);
        // Attaches the submitted RecipientInfo to the result, so subscribers get the address along
        // with the server reply.
        result.setRecipientInfo(recipientInfo);
        // A returned id of 0 leaves the local addressId unchanged; any other value replaces it.
        // For example, a local id of 0 and a returned id of 57 saves the record with 57.
        if (result.getAddressId() != 0) {
            this.recipientInfo.setAddressId(result.getAddressId());
        }
        // save runs before the event is posted, so subscribers are notified only after save has
        // returned.
        this.recipientInfo.save();
        EventBus.getDefault().post(result);
    }

    private void httpDeleteRecipient() {
        // Sends only the address id; no event is posted, and the local RecipientInfo is left
        // untouched here.
        httpService.opsForProduct().deleteRecipient(this.recipientInfo.getAddressId());
    }
}
