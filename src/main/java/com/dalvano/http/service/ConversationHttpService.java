/*
 * Retrofit interface whose single blocking call fetches chat rooms, sending uid and ts as query
 * parameters.
 */
package com.dalvano.http.service;

import com.dalvano.http.result.HttpResultChatRooms;

import retrofit.http.GET;
import retrofit.http.Query;

public interface ConversationHttpService {
    /// 获取会话列表
    @GET("/chat/room")
    HttpResultChatRooms getChatRooms(@Query("uid")int uid, @Query("ts") long ts);

}
