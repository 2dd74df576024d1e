/*
 * Adds the room list to HttpResult's code, message and ts; roomList starts empty until setRoomList
 * replaces it as given.
 */
package com.dalvano.http.result;

import com.dalvano.model.ChatRoom;

import java.util.LinkedList;
import java.util.List;

/**
 * The chat rooms the user can join.
 */
public class HttpResultChatRooms extends HttpResult {
    private List<ChatRoom> roomList = new LinkedList<ChatRoom>();

    public List<ChatRoom> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<ChatRoom> roomList) {
        this.roomList = roomList;
    }
}
