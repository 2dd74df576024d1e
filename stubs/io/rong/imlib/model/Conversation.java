// Stands in for the RongCloud IM conversation (io.rong.imlib.model.Conversation): a type and target
// with its latest message, the time it arrived and the unread count, kept by RongIMClient.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType { PRIVATE, CHATROOM, CUSTOMER_SERVICE }

    private final ConversationType conversationType;
    private final String targetId;
    private int unreadMessageCount;
    private long receivedTime;
    private MessageContent latestMessage;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /** When the latest message (sent or received) was stored here, in milliseconds. */
    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }
}
