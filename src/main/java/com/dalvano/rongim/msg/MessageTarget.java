package com.dalvano.rongim.msg;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvano.R;
import com.dalvano.model.ChatRoom;
import com.dalvano.model.User;

import io.rong.imlib.model.Conversation;

/**
 * Who a chat is with: a user (PRIVATE), a chat room (CHATROOM) or the customer-service account
 * (CUSTOMER_SERVICE). The target id is the user's uid or the room's id as a string. Travels as the
 * "chat_target" extra of SubContentActivity.
 */
public class MessageTarget implements Parcelable {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private String name;
    /**
     * Kept as a string; null when the target has no avatar.
     */
    private String avatar;
    private String description;

    private MessageTarget(Conversation.ConversationType conversationType, String targetId, String name,
                          String avatar, String description) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.name = name;
        this.avatar = avatar;
        this.description = description;
    }

    public static MessageTarget create(User user) {
        return new MessageTarget(Conversation.ConversationType.PRIVATE, "" + user.getUid(),
                user.getNickname(), user.getAvatar(), user.getIntro());
    }

    public static MessageTarget create(ChatRoom room) {
        return new MessageTarget(Conversation.ConversationType.CHATROOM, "" + room.getRoomId(),
                room.getRoomName(), room.getRoomAvatar(), room.getRoomDescription());
    }

    /**
     * The customer-service account's id, name and line come from resources; its avatar is the
     * customer-service button picture.
     */
    public static MessageTarget createCustomService(Resources resources) {
        return new MessageTarget(Conversation.ConversationType.CUSTOMER_SERVICE,
                resources.getString(R.string.custom_service_id),
                resources.getString(R.string.custom_service_name),
                "res:///" + R.drawable.button_customer_service,
                resources.getString(R.string.custom_service_description));
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the target has no avatar.
     */
    public Uri getAvatar() {
        return avatar == null ? null : Uri.parse(avatar);
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType.name());
        dest.writeString(targetId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(description);
    }

    public static final Creator<MessageTarget> CREATOR = new Creator<MessageTarget>() {
        @Override
        public MessageTarget createFromParcel(Parcel source) {
            return new MessageTarget(Conversation.ConversationType.valueOf(source.readString()),
                    source.readString(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public MessageTarget[] newArray(int size) {
            return new MessageTarget[size];
        }
    };
}
