/*
 * Maps a message row in the Messages table, with foreign-key columns pointing to its Conversation
 * and User, plus an id, an int content and a timestamp.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Messages")
public class Msg extends Model {
    @Column(name = "content")
    public int content;

    @Column(name = "conversation")
    public Conversation conversation;

    @Column(name = "msg_id")
    public int msg_id;
    @Column(name = "timestamp")
    public long timestamp;
    @Column(name = "user")
    public User user;
}
