/*
 * Retrofit interface for product browsing, product follows, reviews and recipient addresses. Each
 * method is a blocking call whose reply is converted to the declared result type. List and detail
 * calls take a ts query value, and paged calls add a page size and number. Adding a follow or an
 * address sends a Map as the serialized request body.
 */
package com.dalvano.http.service;

import com.dalvano.http.result.HttpResult;
import com.dalvano.http.result.HttpResultPostRecipient;
import com.dalvano.http.result.HttpResultProduct;
import com.dalvano.http.result.HttpResultProductDetails;
import com.dalvano.http.result.HttpResultProductFollow;
import com.dalvano.http.result.HttpResultProductList;
import com.dalvano.http.result.HttpResultProductReviews;
import com.dalvano.http.result.HttpResultProductTopic;
import com.dalvano.http.result.HttpResultProductsOfTopic;
import com.dalvano.http.result.HttpResultRecipient;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * getProductReviews names its page query pageNum, not pageNumber as the follow list does.
 * deleteFavourProduct sends every product id in one productIds string built by the caller.
 * publishProductReview here posts uid, content and score as multipart fields.
 */
public interface ProductHttpService {

    /**
     * Fetches the product topic list, sending only ts.
     */
    @GET("/product/topic")
    HttpResultProductTopic getProductTopic(@Query("ts") long ts);

    /**
     * The topicId fills the path segment and selects which topic's products are returned.
     */
    @GET("/product/topic/{topicId}/product")
    HttpResultProductsOfTopic getProductsOfTopic(@Path("topicId") int topicId, @Query("ts") long ts);

    // 今日推荐
    @GET("/product")
    HttpResultProduct getProductRecommend();

    // 上新列表
    @GET("/product/list")
    HttpResultProductList getProductList(@Query("ts") long ts);

    // 产品详情
    @GET("/product/{productId}")
    HttpResultProductDetails getProductDetails(@Path("productId") int productId, @Query("ts") long ts);

    // 获取关注产品（最新上新）列表
    @GET("/product/follow")
    HttpResultProductFollow getFavourProduct(@Query("uid") int uid, @Query("ts") long ts,
                                             @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize);

    // 关注产品（最新上新）
    @POST("/product/follow")
    HttpResultProductFollow postFavourProduct(@Body Map options);

    // 取消关注产品（最新上新）
    @DELETE("/product/follow")
    HttpResult deleteFavourProduct(@Query("productIds") String productIds, @Query("uid") int uid);

    // 产品评论列表
    @GET("/product/{productId}/review")
    HttpResultProductReviews getProductReviews(@Path("productId") int productId, @Query("ts") long ts,
                                               @Query("pageSize") int pageSize,@Query("pageNum") int pageNum);

    // 发布产品评论
    @Multipart
    @POST("/product/{productId}/review")
    HttpResult publishProductReview(@Path("productId") int productId, @Part("uid") int uid,
                                    @Part("content") String content, @Part("score") int score);

    // 收件人列表
    @GET("/customer/address")
    HttpResultRecipient getRecipientList(@Query("uid") int uid, @Query("ts") long ts);

    // 添加收件人
    @POST("/customer/address")
    HttpResultPostRecipient postRecipient(@Body Map options);

    // 删除收件人
    @DELETE("/customer/address")
    HttpResult deleteRecipient(@Query("addressId") int addressId);

}
