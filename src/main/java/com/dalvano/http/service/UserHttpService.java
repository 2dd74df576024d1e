/*
 * Retrofit interface for account and social calls: login and dynamic password requests,
 * third-party binding, profile and avatar uploads, push binding, settings, the chat token, and
 * paged lists of likes, followers, following and comments. Each method blocks until the reply
 * arrives, then converts it to its declared result type. Map parameters are sent either as a
 * serialized @Body or, with @PartMap, as one multipart part per key.
 */
package com.dalvano.http.service;

import com.dalvano.http.result.HttpResult;
import com.dalvano.http.result.HttpResultFollower;
import com.dalvano.http.result.HttpResultFollowing;
import com.dalvano.http.result.HttpResultImToken;
import com.dalvano.http.result.HttpResultMyAllPostComments;
import com.dalvano.http.result.HttpResultPraise;
import com.dalvano.http.result.HttpResultProfile;
import com.dalvano.http.result.HttpResultRegister;
import com.dalvano.http.result.HttpResultSettings;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * postPhoneNum issues a GET that carries the number as the username query parameter. postBasicInfo
 * and updateUserInfo both post multipart forms to /user/saveProfile. The first sends fixed fields
 * plus an avatar file; the second sends only uid plus whatever parts its map holds. watchingUser
 * uses a multipart POST with followingUid as a part. cancelWatchingUser instead sends followingUid
 * as a query on a DELETE to the same path. getUserCard returns the same profile type as getProfile
 * but adds fromUid. getProfiles takes every uid in one uids string and returns a bare HttpResult.
 */
public interface UserHttpService {

    // 获取验证码
    @POST("/user/login")
    HttpResultRegister postAuthCode(@Body Map<String, String> options);

    // 手机获取动态秘密
    @GET("/user/dynamicPwd")
    HttpResultRegister postPhoneNum(@Query("username") String phoneNum);

    // 绑定第三方
    @POST("/user/thirdPartyLogin")
    HttpResultRegister postOpenId(@Body Map<String, Object> options);

    // 上传用户姓名等基本信息
    @Multipart
    @POST("/user/saveProfile")
    HttpResultRegister postBasicInfo(@Part("uid") int uid, @Part("nickname") String nickname,
                                     @Part("gender") int gender, @Part("avatarFile") TypedFile avatarFile);

    // 上传推送ID信息
    @POST("/common/push/bind")
    HttpResult postPushInfo(@Body Map<String, Object> options);

    // 获取个人信息
    @GET("/user/{uid}/profile")
    HttpResultProfile getProfile(@Path("uid") int uid, @Query("ts") long ts);

    // 获取环信Token
    @GET("/chat/user/{uid}/token")
    HttpResultImToken getImToken(@Path("uid") int uid);

    // 获取设置信息
    @GET("/user/setting/{uid}")
    HttpResultSettings getSettings(@Path("uid") int uid);

    // 修改设置信息
    @POST("/user/setting/{uid}")
    HttpResult postSettings(@Path("uid") int uid, @Body Map<String, Object> options);

    // 上传头像
    @Multipart
    @POST("/user/avatar/{uid}")
    HttpResult updatePhoto(@Path("uid") int uid, @Part("avatarFile") TypedFile avatarFile);

    // 修改用户信息
    @Multipart
    @POST("/user/saveProfile")
    HttpResult updateUserInfo(@Part("uid") int uid, @PartMap Map<String, Object> imageFiles);

    // 获取点赞列表
    @GET("/posts/favour/{uid}")
    HttpResultPraise getFavour(@Path("uid") int uid, @Query("ts")long ts, @Query("pageNumber")int pageNumber,
                               @Query("pageSize")int pageSize);

    // 获取粉丝列表
    @GET("/user/relation/{uid}/follower")
    HttpResultFollower getFans(@Path("uid") int uid, @Query("ts")long ts,
                               @Query("pageNumber")int pageNumber, @Query("pageSize")int pageSize);

    // 获取关注列表
    @GET("/user/relation/{uid}/following")
    HttpResultFollowing getFollowing(@Path("uid") int uid, @Query("ts") long ts,
                                     @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize);

    // 取消关注
    @DELETE("/user/relation/{uid}/follow")
    HttpResult cancelWatchingUser(@Path("uid") int uid, @Query("followingUid") int followingUid);

    // 关注
    @Multipart
    @POST("/user/relation/{uid}/follow")
    HttpResult watchingUser(@Path("uid") int uid, @Part("followingUid") int followingUid);

    // 获取关注列表的资料
    @GET("/user/profiles")
    HttpResult getProfiles(@Query("uids") String uids);

    // 查看用户信息卡片
    @GET("/user/{uid}/card")
    HttpResultProfile getUserCard(@Path("uid") int uid, @Query("fromUid") int fromUid, @Query("ts") long ts);

    // 获取自己的所有帖子的评论
    @GET("/posts/mycomment/{uid}")
    HttpResultMyAllPostComments getAllPostComments(@Path("uid") int uid, @Query("ts") long ts,
                                                   @Query("pageNumber")int pageNumber, @Query("pageSize")int pageSize);
}
