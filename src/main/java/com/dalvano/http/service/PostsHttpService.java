/*
 * Retrofit interface for the posts feature. Each method makes a blocking HTTP call on the caller's
 * thread, filling path placeholders from @Path arguments and appending @Query arguments to the
 * URL. It covers the category list, publishing posts and comments as multipart forms, paged post
 * and comment lists, post details, liking and unliking, deleting comments, listing a user's own
 * posts and reporting a post.
 */
package com.dalvano.http.service;

import com.dalvano.http.result.HttpPublishResult;
import com.dalvano.http.result.HttpResult;
import com.dalvano.http.result.HttpResultPostCategories;
import com.dalvano.http.result.HttpResultPostComments;
import com.dalvano.http.result.HttpResultPostDetail;
import com.dalvano.http.result.HttpResultPosts;
import com.dalvano.http.result.HttpResultPostsForUser;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * putPraise and deleteComments return the raw Response rather than a parsed HttpResult, so callers
 * read the status themselves. In publishPost each entry of the files map becomes its own multipart
 * part, named by its key. Four of the five GET calls send a ts query value; getPostForUser sends
 * only the uid path segment.
 */
public interface PostsHttpService {
    //获取帖子分类列表
    @GET("/posts/category/list")
    HttpResultPostCategories getPostsCategoryList(@Query("ts")long ts);

    //发布贴子
    @Multipart
    @POST("/posts")
    HttpPublishResult publishPost(@Part("uid")int uid, @Part("title") String title,
                                  @Part("content") String content, @Part("categoryId") int CategoryId,
                                  @PartMap Map<String, TypedFile> files);

    //帖子列表
    @GET("/posts/list/{categoryId}/{uid}")
    HttpResultPosts getPostsByCategory(@Path("categoryId")int cateId, @Path("uid") int uid, @Query("ts") long ts, @Query("pageSize")int pageSize, @Query("pageNumber")int pageNumber);

    //帖子详情
    @GET("/posts/{postId}/{uid}")
    HttpResultPostDetail getPostDetails(@Path("postId")int postId, @Path("uid")int uid, @Query("ts") long ts);

    //赞
    @PUT("/posts/{postId}/favour/{uid}")
    Response putPraise(@Path("postId") int postId, @Path("uid") int uid);

    //取消赞
    @DELETE("/posts/{postId}/favour/{uid}")
    HttpResult deletePraise(@Path("postId") int postId, @Path("uid") int uid);

    //发表评论
    @Multipart
    @POST("/posts/{postId}/comments")
    HttpPublishResult publishPostComment(@Path("postId")int postId, @Part("uid")int uid,
                               @Part("replayId")int replayId, @Part("parentId")int parentId,
                               @Part("content")String content, @Part("file")TypedFile file);

    //删除评论
    @DELETE("/posts/{postId}/comments/{commentId}")
    Response deleteComments(@Path("postId")int postId, @Path("commentId")int commentId);

    //帖子评论列表(楼主进入)
    @GET("/posts/{postId}/comments")
    HttpResultPostComments getPostComments(@Path("postId")int postId, @Query("ts")long ts, @Query("pageSize")int pageSize, @Query("pageNumber")int pageNumber);


    //个人帖子列表
    @GET("/posts/{uid}")
    HttpResultPostsForUser getPostForUser(@Path("uid") int uid);

    //举报
    @POST("/posts/{postId}/report/{uid}")
    HttpResult accuseUser(@Path("postId")int postId, @Path("uid") int uid);


}
