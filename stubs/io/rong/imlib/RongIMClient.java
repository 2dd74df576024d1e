// Stands in for the RongCloud IM client (io.rong.imlib.RongIMClient): connects with a token to the
// stubs/ backend (/im routes, base URL from the "dalvano.endpoint" property), sends messages through
// it, polls for the signed-in user's messages, and keeps conversations, history and unread counts in
// memory per user. Network work runs in the background; store changes and callbacks on the main thread.
package io.rong.imlib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {
    private static final String TAG = "RongIMClient";
    /**
     * This stub finds new messages by polling the backend every 300 ms, while the RongCloud SDK
     * receives them over its own long-lived connection.
     */
    private static final long POLL_MILLIS = 300;
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final ExecutorService NET = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-net");
        t.setDaemon(true);
        return t;
    });
    /** Content classes by object name. */
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();
    /** Each signed-in user's conversations and history, keyed by endpoint and uid; main thread only. */
    private static final Map<String, Store> STORES = new HashMap<>();
    private static volatile Session sSession;
    private static volatile OnReceiveMessageListener sReceiveListener;

    static {
        TYPES.put("RC:TxtMsg", TextMessage.class);
        TYPES.put("RC:ImgMsg", ImageMessage.class);
    }

    /**
     * This stub has only three error codes, while the RongCloud SDK's ErrorCode enum has many
     * more, each with its own numeric value.
     */
    public enum ErrorCode { NOT_CONNECTED, NETWORK_ERROR, REFUSED }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** @param left how many more messages of the same batch follow */
        boolean onReceived(Message message, int left);
    }

    /** Not called by this replacement: it has no push channel for an app that is not connected. */
    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    /**
     * In this stub, conversations, history and unread counts live only in process memory and are
     * lost when the process ends, while the RongCloud SDK keeps them in a local database.
     */
    private static class Store {
        /** Least recently active first. */
        final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<>();
        final Map<String, List<Message>> history = new HashMap<>();
        long lastServerId;
        int nextId = 1;
    }

    private static class Session implements Runnable {
        final String endpoint;
        final String token;
        final String uid;
        final Store store;
        volatile boolean running = true;
        long since;

        Session(String endpoint, String token, String uid, Store store) {
            this.endpoint = endpoint;
            this.token = token;
            this.uid = uid;
            this.store = store;
            this.since = store.lastServerId;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    poll(this);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "poll failed: " + e);
                }
                try {
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        if (!TYPES.containsValue(type)) {
            // The object name here is the class's simple name, while the RongCloud SDK takes it
            // from the type's MessageTag annotation; a class that is already registered, such as
            // TextMessage under RC:TxtMsg, keeps its existing name.
            TYPES.put(type.getSimpleName(), type);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
    }

    /** Checks the token with the server; on success replaces any earlier connection and starts polling. */
    public static void connect(final String token, final ConnectCallback callback) {
        final String endpoint = System.getProperty("dalvano.endpoint", "https://api.example");
        NET.execute(() -> {
            final Map<String, Object> r;
            try {
                r = call(endpoint, "GET", "/im/connect?token=" + enc(token), null, null);
            } catch (IOException e) {
                onMain(() -> callback.onError(ErrorCode.NETWORK_ERROR));
                return;
            }
            // Any nonzero result code from the server ends in onTokenIncorrect here, while the
            // RongCloud SDK reports connect failures other than a bad token through onError.
            if (code(r) != 0) {
                onMain(callback::onTokenIncorrect);
                return;
            }
            final String uid = String.valueOf(r.get("uid"));
            onMain(() -> {
                stopSession();
                String key = endpoint + "#" + uid;
                Store store = STORES.get(key);
                if (store == null) {
                    STORES.put(key, store = new Store());
                }
                Session s = new Session(endpoint, token, uid, store);
                sSession = s;
                Thread t = new Thread(s, "im-poll");
                t.setDaemon(true);
                t.start();
                callback.onSuccess(uid);
            });
        });
    }

    public void logout() {
        stopSession();
    }

    /** The last {@code count} messages of the conversation, oldest first. */
    public void getLatestMessages(ConversationType type, String targetId, int count, final ResultCallback<List<Message>> callback) {
        Session s = sSession;
        if (s == null) {
            onMain(() -> callback.onError(ErrorCode.NOT_CONNECTED));
            return;
        }
        List<Message> h = s.store.history.get(key(type, targetId));
        final List<Message> result = h == null ? new ArrayList<>() : new ArrayList<>(h.subList(Math.max(0, h.size() - count), h.size()));
        onMain(() -> callback.onSuccess(result));
    }

    /**
     * Stores the message at once and hands it to {@code resultCallback}; then uploads a picture's
     * file, sends it to the server and reports that to {@code sendCallback}.
     */
    public void sendMessage(ConversationType type, String targetId, final MessageContent content, String pushContent,
                            String pushData, final SendMessageCallback sendCallback, final ResultCallback<Message> resultCallback) {
        final Session s = sSession;
        if (s == null) {
            onMain(() -> {
                resultCallback.onError(ErrorCode.NOT_CONNECTED);
                sendCallback.onError(-1, ErrorCode.NOT_CONNECTED);
            });
            return;
        }
        final int id = s.store.nextId++;
        final Message message = new Message(type, targetId, Message.MessageDirection.SEND,
                s.uid, content, System.currentTimeMillis());
        store(s.store, message, false);
        onMain(() -> resultCallback.onSuccess(message));

        final Map<String, Object> body = new HashMap<>();
        body.put("token", s.token);
        body.put("conversationType", type.name());
        body.put("targetId", targetId);
        body.put("objectName", objectName(content.getClass()));
        NET.execute(() -> {
            ErrorCode error = ErrorCode.REFUSED;
            long sentTime = 0;
            try {
                if (content instanceof ImageMessage && ((ImageMessage) content).getLocalUri() != null) {
                    ((ImageMessage) content).setRemoteUri(Uri.parse(upload(s.endpoint, ((ImageMessage) content).getLocalUri())));
                }
                body.put("content", Base64.getEncoder().encodeToString(content.encode()));
                Map<String, Object> r = call(s.endpoint, "POST", "/im/message", JSON.writeValueAsBytes(body), "application/json");
                if (code(r) == 0) {
                    error = null;
                    sentTime = ((Number) r.get("sentTime")).longValue();
                }
            } catch (IOException e) {
                Log.w(TAG, "send failed: " + e);
                error = ErrorCode.NETWORK_ERROR;
            }
            final ErrorCode err = error;
            final long time = sentTime;
            onMain(() -> {
                if (err == null) {
                    message.setSentTime(time);
                    sendCallback.onSuccess(id);
                } else {
                    sendCallback.onError(id, err);
                }
            });
        });
    }

    /** {@code count} (history to fetch on joining) is not used: the server keeps no room history. */
    public void joinChatRoom(String roomId, int count, OperationCallback callback) {
        chatRoom("join", roomId, callback);
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        chatRoom("quit", roomId, callback);
    }

    /** Newest first; all conversations when no type is given. */
    public List<Conversation> getConversationList(ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        Session s = sSession;
        if (s != null) {
            List<ConversationType> wanted = java.util.Arrays.asList(types);
            for (Conversation c : s.store.conversations.values()) {
                if (wanted.isEmpty() || wanted.contains(c.getConversationType())) {
                    list.add(c);
                }
            }
            Collections.reverse(list);
        }
        return list;
    }

    /** Takes the conversation out of the list; its history stays. */
    public boolean removeConversation(ConversationType type, String targetId) {
        Session s = sSession;
        return s != null && s.store.conversations.remove(key(type, targetId)) != null;
    }

    public void clearMessagesUnreadStatus(ConversationType type, String targetId, final ResultCallback<Boolean> callback) {
        Session s = sSession;
        if (s == null) {
            onMain(() -> callback.onError(ErrorCode.NOT_CONNECTED));
            return;
        }
        final Conversation c = s.store.conversations.get(key(type, targetId));
        if (c != null) {
            c.setUnreadMessageCount(0);
        }
        onMain(() -> callback.onSuccess(c != null));
    }

    public int getTotalUnreadCount() {
        int total = 0;
        Session s = sSession;
        if (s != null) {
            for (Conversation c : s.store.conversations.values()) {
                total += c.getUnreadMessageCount();
            }
        }
        return total;
    }

    private void chatRoom(final String op, final String roomId, final OperationCallback callback) {
        final Session s = sSession;
        if (s == null) {
            onMain(() -> callback.onError(ErrorCode.NOT_CONNECTED));
            return;
        }
        NET.execute(() -> {
            ErrorCode error;
            try {
                error = code(call(s.endpoint, "POST", "/im/chatroom/" + op + "?token=" + enc(s.token) + "&roomId=" + enc(roomId),
                        new byte[0], "text/plain")) == 0 ? null : ErrorCode.REFUSED;
            } catch (IOException e) {
                error = ErrorCode.NETWORK_ERROR;
            }
            final ErrorCode err = error;
            onMain(() -> {
                if (err == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(err);
                }
            });
        });
    }

    private static void stopSession() {
        Session s = sSession;
        sSession = null;
        if (s != null) {
            s.running = false;
        }
    }

    /** Fetches new messages (polling thread), then stores them and tells the listener on the main thread. */
    private static void poll(final Session s) throws IOException {
        Map<String, Object> r = call(s.endpoint, "GET", "/im/messages?token=" + enc(s.token) + "&since=" + s.since, null, null);
        if (code(r) != 0) {
            return;
        }
        @SuppressWarnings("unchecked")
        final List<Map<String, Object>> items = (List<Map<String, Object>>) r.get("messages");
        if (items == null || items.isEmpty()) {
            return;
        }
        s.since = ((Number) items.get(items.size() - 1).get("messageId")).longValue();
        onMain(() -> {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                long serverId = ((Number) item.get("messageId")).longValue();
                if (sSession != s || serverId <= s.store.lastServerId) {
                    continue;
                }
                s.store.lastServerId = serverId;
                MessageContent content = decode((String) item.get("objectName"), (String) item.get("content"));
                if (content == null) {
                    continue;
                }
                Message message = new Message(ConversationType.valueOf((String) item.get("conversationType")),
                        String.valueOf(item.get("targetId")), Message.MessageDirection.RECEIVE,
                        String.valueOf(item.get("senderUserId")), content, ((Number) item.get("sentTime")).longValue());
                store(s.store, message, true);
                OnReceiveMessageListener listener = sReceiveListener;
                if (listener != null) {
                    listener.onReceived(message, items.size() - 1 - i);
                }
            }
        });
    }

    private static void store(Store store, Message message, boolean received) {
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> h = store.history.get(key);
        if (h == null) {
            store.history.put(key, h = new ArrayList<>());
        }
        h.add(message);
        Conversation c = store.conversations.remove(key);
        if (c == null) {
            c = new Conversation(message.getConversationType(), message.getTargetId());
        }
        c.setLatestMessage(message.getContent());
        c.setReceivedTime(System.currentTimeMillis());
        if (received) {
            c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        }
        store.conversations.put(key, c);
    }

    private static String objectName(Class<?> type) {
        for (Map.Entry<String, Class<? extends MessageContent>> e : TYPES.entrySet()) {
            if (e.getValue() == type) {
                return e.getKey();
            }
        }
        return type.getSimpleName();
    }

    private static MessageContent decode(String objectName, String base64) {
        Class<? extends MessageContent> type = TYPES.get(objectName);
        try {
            return type.getConstructor(byte[].class).newInstance((Object) Base64.getDecoder().decode(base64));
        } catch (Exception e) {
            Log.w(TAG, "cannot decode " + objectName + ": " + e);
            return null;
        }
    }

    /** Uploads the picture file; returns its URL. */
    private static String upload(String endpoint, Uri file) throws IOException {
        File f = new File(file.getPath());
        String boundary = "im" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + f.getName()
                + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(Files.readAllBytes(f.toPath()));
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        Map<String, Object> r = call(endpoint, "POST", "/upload", out.toByteArray(), "multipart/form-data; boundary=" + boundary);
        if (code(r) != 0) {
            throw new IOException("upload refused: " + r.get("resultMsg"));
        }
        return (String) r.get("url");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> call(String endpoint, String method, String path, byte[] body, String contentType) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + path).openConnection();
        try {
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + c.getResponseCode() + " for " + path);
            }
            try (InputStream i = in) {
                return JSON.readValue(i, Map.class);
            }
        } finally {
            c.disconnect();
        }
    }

    private static int code(Map<String, Object> result) {
        Object code = result.get("resultCode");
        return code instanceof Number ? ((Number) code).intValue() : -1;
    }

    private static String enc(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String key(ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
