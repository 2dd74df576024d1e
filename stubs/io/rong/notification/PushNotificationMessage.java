// Stands in for the RongCloud IM push notification (io.rong.notification.PushNotificationMessage),
// the argument of RongIMClient.OnReceivePushMessageListener, which this replacement never calls.
package io.rong.notification;

public abstract class PushNotificationMessage {
    public abstract String getContent();
}
