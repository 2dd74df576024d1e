// Stands in for the RongCloud IM push notification (io.rong.notification.PushNotificationMessage),
// the argument of RongIMClient.OnReceivePushMessageListener.
package io.rong.notification;

public class PushNotificationMessage {
    private final String content;

    public PushNotificationMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
