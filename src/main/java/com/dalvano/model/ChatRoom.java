/*
 * ActiveAndroid table of chat rooms keyed by a unique roomId. getChatRoom looks a room up by that
 * id, and update writes an incoming room over the stored one or stores it as new. Both go through
 * the roomId column, so a room is matched by server id, not by the table's own row Id.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "ChatRooms")
public class ChatRoom extends Model {
    public static final String COLUMN_ROOM_ID = "roomId";
    public static final String COLUMN_ROOM_NAME = "roomName";
    public static final String COLUMN_ROOM_AVATAR = "roomAvatar";
    public static final String COLUMN_ROOM_DESCRIPTION = "roomDescription";

    /**
     * A second insert with the same roomId replaces the existing row instead of failing.
     */
    @Column(name = COLUMN_ROOM_ID, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int roomId;
    @Column(name = COLUMN_ROOM_NAME)
    private String roomName;
    @Column(name = COLUMN_ROOM_AVATAR)
    private String roomAvatar;
    @Column(name = COLUMN_ROOM_DESCRIPTION)
    private String roomDescription;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomAvatar() {
        return roomAvatar;
    }

    public void setRoomAvatar(String roomAvatar) {
        this.roomAvatar = roomAvatar;
    }

    public String getRoomDescription() {
        return roomDescription;
    }

    public void setRoomDescription(String roomDescription) {
        this.roomDescription = roomDescription;
    }

    /**
     * Returns null when no row has this roomId.
     */
    public static ChatRoom getChatRoom(int roomId) {
        // The ? placeholder binds roomId; executeSingle yields the first matching row or null.
        return new Select().from(ChatRoom.class).where(COLUMN_ROOM_ID + "=?", roomId).executeSingle();
    }

    /**
     * Stores the room or refreshes the stored one matched by roomId; returns the stored room.
     */
    public static ChatRoom update(ChatRoom room) {
        // Copying onto the stored row keeps its row Id; saving the incoming room instead would
        // insert a fresh row that the REPLACE rule swaps in for the old one.
        ChatRoom origin = getChatRoom(room.getRoomId());
        if (origin != null) {
            origin.roomName = room.roomName;
            origin.roomAvatar = room.roomAvatar;
            origin.roomDescription = room.roomDescription;
            origin.save();
        } else {
            // With no match the caller's own object is saved and returned, so that instance
            // becomes the stored room.
            origin = room;
            origin.save();
        }
        return origin;
    }
}
