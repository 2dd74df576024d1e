/*
 * Retrofit interface for order calls, each a blocking request whose reply is converted to the
 * declared result type. It covers posting a product review, adding a product to the cart as
 * multipart fields, paging a user's orders filtered by orderStatus, submitting an order from a map
 * body, and confirming receipt by order id.
 */
package com.dalvano.http.service;

import com.dalvano.http.result.HttpResult;
import com.dalvano.http.result.HttpResultOrder;
import com.dalvano.http.result.HttpResultOrders;
import com.dalvano.jobs.ProductOrderJob;

import java.util.HashMap;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;

public interface OrderHttpService {

    /**
     * The comment object travels as the serialized request body, while ProductHttpService posts to
     * this same path as multipart form fields.
     */
    @POST("/product/{productId}/review")
    HttpResult publishProductReview(@Path("productId") int productId, @Body ProductOrderJob.ProductComment comment);

    //加入购物车
    @Multipart
    @POST("/sales/cart")
    HttpResult postProductToCart(@Part("uid") int uid, @Part("productId") int productId,
                               @Part("quantity") int quantity);

    //获取全部订单
    @GET("/sales/order/{uid}")
    HttpResultOrders getOrders(@Path("uid") int uid, @Query("ts") long ts,
                               @Query("pageNumber") int pageNumber,@Query("pageSize") int pageSize,
                               @Query("orderStatus")int orderStatus);
    //提交订单
    @POST("/sales/order")
    HttpResultOrder postProductOrder(@Body HashMap options);

    //orderId 确认收货
    @POST("/sales/order/{orderId}/confirm")
    HttpResultOrder postConfirmOrder(@Path("orderId") int orderId);

}
