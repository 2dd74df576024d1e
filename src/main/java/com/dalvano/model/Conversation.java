/*
 * Stores a conversation row in the Conversations table through ActiveAndroid, with an owner id, a
 * name, a description and a type code matching one of the two constants.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Conversations")
public class Conversation extends Model {
    public static final int TYPE_CHAT_ROOM = 1;
    public static final int TYPE_CHAT_PRIVATE = 2;
    @Column(name = "converstaion_id")
    public int conv_id;
    @Column(name = "description")
    public String description;
    @Column(name = "name")
    public String name;
    @Column(name = "owner_id")
    public int owner_id;
    @Column(name = "type")
    public int type;

    /**
     * Queries Msg rows whose conversation column references this row's database id.
     */
    public List<Msg> messages() {
        return getMany(Msg.class, "conversation");
    }
}
