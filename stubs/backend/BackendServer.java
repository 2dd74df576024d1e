// Stands in for the app's backend, the service behind http/service/*HttpService.java and the IM
// service's message relay: a loopback HTTP server on the JDK's com.sun.net.httpserver and Jackson.
package backend;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import static backend.Store.cast;
import static backend.Store.newestFirst;
import static backend.Store.num;
import static backend.Store.obj;
import static backend.Store.page;

public final class BackendServer {

    private final ObjectMapper mapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);
    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new SecureRandom();
    private HttpServer http;

    private BackendServer() {
        userRoutes();
        postRoutes();
        productRoutes();
        orderRoutes();
        chatRoutes();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        BackendServer server = new BackendServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        server.http.createContext("/", server::handle);
        // the dispatcher thread takes the daemon state of the thread that starts it, so a test
        // JVM is never kept alive by the server
        Thread starter = new Thread(server.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The last SMS code made for a phone (null if none), as the SMS gateway would deliver it. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** The push channel a user's device bound ({channelId, deviceType}), or null, as the push sender would read it. */
    public Map<String, Object> pushBinding(int uid) {
        synchronized (store) {
            return store.pushBindings.get(uid);
        }
    }

    /**
     * Moves an order on as the shop's back office would, with the app's order status values
     * (0 unpaid, 3 paid, 4 dispatched, 5 received, 6 completed, ...).
     */
    public void setOrderStatus(long orderId, int status) {
        synchronized (store) {
            Map<String, Object> order = store.orders.get((int) orderId);
            if (order == null) {
                throw new IllegalArgumentException("no order " + orderId);
            }
            order.put("status", status);
            order.put("updatedTime", store.now());
        }
    }

    /** Sets a post category's status as the back office would (0 shown, 1 withdrawn: the app removes it). */
    public void setCategoryStatus(int categoryId, int status) {
        synchronized (store) {
            for (Map<String, Object> category : store.categories) {
                if (num(category.get("categoryId")) == categoryId) {
                    category.put("status", status);
                }
            }
        }
    }

    /** True when the user has reported the post, as the moderators would read it. */
    public boolean reported(int postId, int uid) {
        synchronized (store) {
            return store.reports.stream().anyMatch(report -> num(report.get("postId")) == postId && num(report.get("uid")) == uid);
        }
    }

    /** Moves the server's clock on, as if that much time had passed (e.g. between two messages). */
    public void advanceClock(long millis) {
        synchronized (store) {
            store.advance(millis);
        }
    }

    /** Starts the server on the port given (default 8080) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend listening on " + server.getUrl());
        Thread.currentThread().join();
    }

    // ================================================================== users

    private void userRoutes() {
        on("GET", "/user/dynamicPwd", r -> {
            String phone = r.s("username");
            if (phone == null || phone.trim().isEmpty()) {
                return fail(1, "请输入手机号");
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            store.smsCodes.put(phone, code);
            System.out.println("[backend] SMS code for " + phone + ": " + code);
            return ok();
        });
        on("POST", "/user/login", r -> {
            String phone = r.s("username");
            String code = r.s("password");
            if (phone == null || code == null || !code.equals(store.smsCodes.get(phone))) {
                return fail(1, "验证码错误");
            }
            store.smsCodes.remove(phone);
            Map<String, Object> user = store.userByKey("phone", phone);
            int status = user == null ? 0 : 1;
            if (user == null) {
                user = store.newUser(phone, null);
            }
            return register(num(user.get("uid")), status);
        });
        on("POST", "/user/thirdPartyLogin", r -> {
            String openid = r.s("openid");
            if (openid == null || openid.isEmpty()) {
                return fail(1, "缺少openid");
            }
            Map<String, Object> user = store.userByKey("openid", openid);
            int status = user == null ? 0 : 1;
            if (user == null) {
                user = store.newUser(null, openid);
            }
            return register(num(user.get("uid")), status);
        });
        on("POST", "/user/saveProfile", r -> {
            Map<String, Object> user = store.users.get(r.i("uid"));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            for (String key : new String[]{"nickname", "intro", "company", "birthday", "avatar"}) {
                if (r.has(key)) {
                    user.put(key, r.s(key));
                }
            }
            for (String key : new String[]{"gender", "hometownId", "residenceId"}) {
                if (r.has(key)) {
                    user.put(key, r.i(key));
                }
            }
            Multipart.Part avatar = r.file("avatarFile");
            if (avatar != null) {
                user.put("avatar", store.saveFile(avatar));
            }
            return register(num(user.get("uid")), 1);
        });
        on("GET", "/user/{uid}/profile", r -> profile(r.i("uid"), r.i("uid")));
        on("GET", "/user/{uid}/card", r -> profile(r.i("uid"), r.i("fromUid")));
        on("GET", "/chat/user/{uid}/token", r -> {
            int uid = r.i("uid");
            if (!store.users.containsKey(uid)) {
                return fail(1, "用户不存在");
            }
            for (Map.Entry<String, Integer> e : store.tokens.entrySet()) {
                if (e.getValue() == uid) {
                    return obj("uid", uid, "token", e.getKey());
                }
            }
            String token = UUID.randomUUID().toString();
            store.tokens.put(token, uid);
            return obj("uid", uid, "token", token);
        });
        on("GET", "/user/setting/{uid}", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Integer> e : settingsOf(r.i("uid")).entrySet()) {
                list.add(obj("settingCode", e.getKey(), "settingValue", e.getValue()));
            }
            return obj("userSettings", list);
        });
        on("POST", "/user/setting/{uid}", r -> {
            if (r.s("settingCode") == null) {
                return fail(1, "缺少settingCode");
            }
            settingsOf(r.i("uid")).put(r.s("settingCode"), r.i("settingValue"));
            return ok();
        });
        on("POST", "/common/push/bind", r -> {
            store.pushBindings.put(r.i("uid"), obj("channelId", r.s("channelId"), "deviceType", r.i("deviceType")));
            return ok();
        });
        on("GET", "/user/relation/{uid}/follower", r -> {
            int uid = r.i("uid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (int follower : store.followersOf(uid)) {
                list.add(store.userView(follower, uid));
            }
            return obj("followerPage", page(list, r.i("pageNumber"), r.i("pageSize")));
        });
        on("GET", "/user/relation/{uid}/following", r -> {
            int uid = r.i("uid");
            List<Integer> ids = new ArrayList<>(store.followingOf(uid).keySet());
            Collections.reverse(ids);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int followed : ids) {
                list.add(store.userView(followed, uid));
            }
            return obj("followingPage", page(list, r.i("pageNumber"), r.i("pageSize")));
        });
        on("POST", "/user/relation/{uid}/follow", r -> {
            int uid = r.i("uid");
            int target = r.i("followingUid");
            if (!store.users.containsKey(uid) || !store.users.containsKey(target) || uid == target) {
                return fail(1, "无法关注该用户");
            }
            store.followingOf(uid).putIfAbsent(target, store.now());
            return ok();
        });
        on("DELETE", "/user/relation/{uid}/follow", r -> {
            if (store.followingOf(r.i("uid")).remove(r.i("followingUid")) == null) {
                return fail(1, "尚未关注该用户");
            }
            return ok();
        });
    }

    private Map<String, Object> register(int uid, int status) {
        return obj("user", obj("uid", uid, "status", status));
    }

    private Object profile(int uid, int viewer) {
        Map<String, Object> view = store.userView(uid, viewer);
        return view == null ? fail(1, "用户不存在") : obj("userProfile", view);
    }

    private Map<String, Integer> settingsOf(int uid) {
        return store.settings.computeIfAbsent(uid, k -> {
            Map<String, Integer> s = new LinkedHashMap<>();
            s.put("CHAT_NOTIFICATIONS", 1);
            s.put("COMMENT_NOTIFICATIONS", 1);
            s.put("FAVOUR_NOTIFICATIONS", 1);
            return s;
        });
    }

    // ================================================================== posts

    private void postRoutes() {
        on("GET", "/posts/category/list", r -> obj("categoryList", store.categories));
        on("GET", "/posts/list/{categoryId}/{uid}", r -> {
            int categoryId = r.i("categoryId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : store.posts.values()) {
                if (num(p.get("categoryId")) == categoryId) {
                    list.add(store.postView(p, r.i("uid")));
                }
            }
            return obj("postsPage", page(newestFirst(list), r.i("pageNumber"), r.i("pageSize")),
                    "categoryId", categoryId);
        });
        on("POST", "/posts", r -> {
            int uid = r.i("uid");
            if (!store.users.containsKey(uid)) {
                return fail(1, "请先登录");
            }
            int postId = store.newId();
            long now = store.now();
            List<Map<String, Object>> attachments = new ArrayList<>();
            for (Multipart.Part part : r.parts()) {
                if (part.fileName != null) {
                    Map<String, Object> a = store.attachment(store.saveFile(part), part.data);
                    a.put("postId", postId);
                    attachments.add(a);
                }
            }
            store.posts.put(postId, obj("postId", postId, "uid", uid, "categoryId", r.i("categoryId"),
                    "title", r.s("title"), "content", r.s("content"), "createdTime", now, "updatedTime", now,
                    "attachments", attachments, "productLinks", new ArrayList<>()));
            return obj("postId", postId);
        });
        on("GET", "/posts/{uid}", r -> {
            int uid = r.i("uid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : store.posts.values()) {
                if (num(p.get("uid")) == uid) {
                    list.add(store.postView(p, uid));
                }
            }
            return obj("postsPage", page(newestFirst(list), 1, Math.max(1, list.size())), "uid", uid);
        });
        on("GET", "/posts/{postId}/{uid}", r -> {
            Map<String, Object> p = store.posts.get(r.i("postId"));
            return p == null ? fail(1, "帖子不存在") : obj("post", store.postView(p, r.i("uid")));
        });
        on("GET", "/posts/{postId}/comments", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : store.commentsOf(r.i("postId"), true)) {
                list.add(store.commentView(c));
            }
            return obj("comments", page(list, r.i("pageNumber"), r.i("pageSize")));
        });
        on("POST", "/posts/{postId}/comments", r -> {
            int postId = r.i("postId");
            int uid = r.i("uid");
            if (!store.posts.containsKey(postId) || !store.users.containsKey(uid)) {
                return fail(1, "评论失败");
            }
            int commentId = store.newId();
            long now = store.now();
            List<Map<String, Object>> images = new ArrayList<>();
            Multipart.Part file = r.file("file");
            if (file != null) {
                Map<String, Object> image = store.attachment(store.saveFile(file), file.data);
                image.put("imageUrl", image.remove("resUrl"));
                images.add(image);
            }
            store.comments.put(commentId, obj("commentId", commentId, "postId", postId, "uid", uid,
                    "replayUid", r.i("replayId"), "content", r.s("content"),
                    "createdTime", now, "updatedTime", now, "isDeleted", 0, "imageList", images));
            return obj("commentId", commentId, "postId", postId);
        });
        on("DELETE", "/posts/{postId}/comments/{commentId}", r -> {
            Map<String, Object> c = store.comments.get(r.i("commentId"));
            if (c == null || num(c.get("postId")) != r.i("postId")) {
                return fail(1, "评论不存在");
            }
            c.put("isDeleted", 1);
            c.put("updatedTime", store.now());
            return ok();
        });
        on("PUT", "/posts/{postId}/favour/{uid}", r -> {
            if (!store.posts.containsKey(r.i("postId"))) {
                return fail(1, "帖子不存在");
            }
            store.praises.computeIfAbsent(r.i("postId"), k -> new LinkedHashMap<>()).putIfAbsent(r.i("uid"), store.now());
            return ok();
        });
        on("DELETE", "/posts/{postId}/favour/{uid}", r -> {
            store.praises.getOrDefault(r.i("postId"), new HashMap<>()).remove(r.i("uid"));
            return ok();
        });
        on("POST", "/posts/{postId}/report/{uid}", r -> {
            store.reports.add(obj("postId", r.i("postId"), "uid", r.i("uid"), "createdTime", store.now()));
            return ok();
        });
        on("GET", "/posts/favour/{uid}", r -> {
            int uid = r.i("uid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : store.posts.values()) {
                if (num(p.get("uid")) != uid) {
                    continue;
                }
                for (Map.Entry<Integer, Long> e : store.praises.getOrDefault(num(p.get("postId")), Map.of()).entrySet()) {
                    if (e.getKey() != uid) {
                        list.add(obj("postId", p.get("postId"), "uid", e.getKey(), "createdTime", e.getValue(),
                                "postTitle", p.get("title"), "postStatus", 0,
                                "userProfile", store.userView(e.getKey(), uid)));
                    }
                }
            }
            return obj("logBeanPage", page(newestFirst(list), r.i("pageNumber"), r.i("pageSize")));
        });
        on("GET", "/posts/mycomment/{uid}", r -> {
            int uid = r.i("uid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : store.comments.values()) {
                Map<String, Object> p = store.posts.get(num(c.get("postId")));
                if (p != null && num(p.get("uid")) == uid && num(c.get("uid")) != uid && num(c.get("isDeleted")) == 0) {
                    list.add(obj("commentId", c.get("commentId"), "postId", p.get("postId"), "uid", c.get("uid"),
                            "postTitle", p.get("title"), "content", c.get("content"), "createdTime", c.get("createdTime"),
                            "userProfile", store.userView(num(c.get("uid")), uid)));
                }
            }
            return obj("comments", page(newestFirst(list), r.i("pageNumber"), r.i("pageSize")));
        });
    }

    // ================================================================== products

    private void productRoutes() {
        on("GET", "/product", r -> {
            Map<String, Object> p = store.products.get(store.dayProductId);
            return p == null ? fail(1, "今日无推荐") : store.productView(p, 0);
        });
        on("GET", "/product/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : store.products.values()) {
                list.add(store.productView(p, 0));
            }
            newestFirst(list);
            return obj("productList", list, "page", page(list, 1, Math.max(1, list.size())));
        });
        on("GET", "/product/topic", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> t : store.topics) {
                list.add(store.topicView(t));
            }
            return obj("topicList", list);
        });
        on("GET", "/product/topic/{topicId}/product", r -> {
            Map<String, Object> t = store.topicsById.get(r.i("topicId"));
            if (t == null) {
                return fail(1, "专题不存在");
            }
            List<Map<String, Object>> list = store.productsOf(t);
            return obj("topicId", t.get("topicId"), "productList", list);
        });
        on("GET", "/product/{productId}", r -> {
            Map<String, Object> p = store.products.get(r.i("productId"));
            return p == null ? fail(1, "商品不存在") : obj("product", store.productView(p, r.i("uid")));
        });
        on("GET", "/product/{productId}/review", r -> {
            int productId = r.i("productId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> review : store.reviews) {
                if (num(review.get("productId")) == productId) {
                    list.add(review);
                }
            }
            return obj("reviewPage", page(newestFirst(list), r.i("pageNum"), r.i("pageSize")));
        });
        on("POST", "/product/{productId}/review", r -> {
            int productId = r.i("productId");
            if (!store.products.containsKey(productId)) {
                return fail(1, "商品不存在");
            }
            int reviewId = store.newId();
            store.reviews.add(obj("reviewId", reviewId, "productId", productId, "uid", r.i("uid"),
                    "score", r.i("score"), "content", r.s("content"), "createdTime", store.now()));
            for (Map<String, Object> order : store.orders.values()) {
                if (num(order.get("uid")) == r.i("uid") && num(order.get("status")) == 5 && reviewedAll(order)) {
                    order.put("status", 6);
                    order.put("updatedTime", store.now());
                }
            }
            return obj("reviewId", reviewId);
        });
        on("GET", "/product/follow", r -> {
            int uid = r.i("uid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> f : store.productFollows) {
                if (num(f.get("uid")) == uid) {
                    list.add(store.followView(f));
                }
            }
            return obj("followPage", page(newestFirst(list), r.i("pageNumber"), Math.max(list.size(), 1)));
        });
        on("POST", "/product/follow", r -> {
            int uid = r.i("uid");
            int productId = r.i("productId");
            if (!store.products.containsKey(productId) || !store.users.containsKey(uid)) {
                return fail(1, "收藏失败");
            }
            Map<String, Object> f = store.followOf(uid, productId);
            if (f == null) {
                f = obj("followId", store.newId(), "uid", uid, "productId", productId, "status", 0,
                        "createdTime", store.now());
                store.productFollows.add(f);
            }
            return obj("followId", f.get("followId"));
        });
        on("DELETE", "/product/follow", r -> {
            for (String id : String.valueOf(r.s("productIds")).split(",")) {
                Map<String, Object> f = store.followOf(r.i("uid"), num(id));
                if (f != null) {
                    f.put("status", 1);
                }
            }
            return ok();
        });
        on("GET", "/customer/address", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : store.addresses.values()) {
                if (num(a.get("uid")) == r.i("uid")) {
                    list.add(a);
                }
            }
            return obj("addressList", list);
        });
        on("POST", "/customer/address", r -> {
            int uid = r.i("uid");
            int addressId = r.i("addressId");
            Map<String, Object> a = store.addresses.get(addressId);
            if (a == null) {
                addressId = store.newId();
                a = new LinkedHashMap<>();
                store.addresses.put(addressId, a);
            }
            a.putAll(cast(store.mapper.convertValue(r.json(), Map.class)));
            a.put("addressId", addressId);
            a.put("uid", uid);
            a.put("isDefault", r.i("isDefault"));
            if (r.i("isDefault") == 1) {
                for (Map<String, Object> other : store.addresses.values()) {
                    if (other != a && num(other.get("uid")) == uid) {
                        other.put("isDefault", 0);
                    }
                }
            }
            return obj("addressId", addressId);
        });
        on("DELETE", "/customer/address", r ->
                store.addresses.remove(r.i("addressId")) == null ? fail(1, "地址不存在") : ok());
    }

    // ================================================================== orders

    private void orderRoutes() {
        on("POST", "/sales/order", r -> {
            Map<String, Object> order = store.orders.get(r.i("orderId"));
            if (order == null) {
                order = newOrder(r);
                if (order.containsKey("resultCode")) {
                    return order;
                }
            } else {
                // the same order again: only how it is paid and where it goes may change
                if (r.s("paymentMethod") != null && !r.s("paymentMethod").isEmpty()) {
                    order.put("paymentMethod", r.s("paymentMethod"));
                }
                if (r.i("shippingAddressId") != 0) {
                    order.put("shippingAddressId", r.i("shippingAddressId"));
                }
            }
            Map<String, Object> result = obj("orderId", order.get("orderId"), "totalDue", order.get("totalDue"));
            if ("WECHAT".equals(order.get("paymentMethod"))) {
                result.put("weixinPay", obj("appId", "wx-loopback", "partnerId", "loopback",
                        "prepayId", order.get("prePayId"), "nonceStr", Integer.toHexString(random.nextInt()),
                        "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "packageValue", "Sign=WXPay",
                        "sign", Integer.toHexString(order.get("orderId").hashCode())));
            }
            return result;
        });
        on("GET", "/sales/order/{uid}", r -> {
            // orderStatus is the app's query filter: 0 all, 1 unpaid, 2 to ship, 3 to receive, 4 to review
            int[] statusOfQuery = {-2, 0, 3, 4, 5};
            int query = r.i("orderStatus");
            int wanted = query >= 0 && query < statusOfQuery.length ? statusOfQuery[query] : -2;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : store.orders.values()) {
                if (num(o.get("uid")) == r.i("uid") && (wanted == -2 || num(o.get("status")) == wanted)) {
                    list.add(o);
                }
            }
            return obj("orderPage", page(newestFirst(list), r.i("pageNumber"), r.i("pageSize")));
        });
        on("POST", "/sales/order/{orderId}/confirm", r -> {
            Map<String, Object> order = store.orders.get(r.i("orderId"));
            if (order == null) {
                return fail(1, "订单不存在");
            }
            order.put("status", 5);
            order.put("updatedTime", store.now());
            return obj("orderId", order.get("orderId"), "totalDue", order.get("totalDue"));
        });
    }

    /** True when the order's user has reviewed each of its products since the order last changed. */
    @SuppressWarnings("unchecked")
    private boolean reviewedAll(Map<String, Object> order) {
        return ((List<Map<String, Object>>) order.get("orderItems")).stream().allMatch(line -> store.reviews.stream().anyMatch(review ->
                num(review.get("uid")) == num(order.get("uid")) && num(review.get("productId")) == num(line.get("productId"))
                        && (long) review.get("createdTime") > (long) order.get("updatedTime")));
    }

    /** A new unpaid order priced from the server's products, or a failure result. */
    private Map<String, Object> newOrder(Req r) throws IOException {
        int orderId = store.newId();
        List<Map<String, Object>> lines = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        int quantity = 0;
        for (JsonNode item : r.json().path("items")) {
            Map<String, Object> p = store.products.get(item.path("productId").asInt());
            int qty = item.path("quantity").asInt();
            if (p == null || qty <= 0) {
                return fail(1, "商品不存在");
            }
            BigDecimal price = new BigDecimal(p.get("price").toString());
            total = total.add(price.multiply(BigDecimal.valueOf(qty)));
            quantity += qty;
            lines.add(obj("orderId", orderId, "productId", p.get("productId"),
                    "name", p.get("name"), "price", price, "productImage", p.get("image"), "quantity", qty));
        }
        if (lines.isEmpty()) {
            return fail(1, "订单中没有商品");
        }
        long now = store.now();
        Map<String, Object> order = obj("orderId", orderId, "uid", r.i("uid"), "status", 0,
                "paymentMethod", r.s("paymentMethod"), "shippingAddressId", r.i("shippingAddressId"),
                "subtotal", total, "discountAmount", 0, "shippingAmount", 0, "grandTotal", total, "totalDue", total,
                "totalQtyOrdered", quantity, "totalItemCount", lines.size(), "prePayId", "prepay-" + orderId,
                "createdTime", now, "updatedTime", now, "orderItems", lines);
        store.orders.put(orderId, order);
        return order;
    }

    // ================================================================== chat and IM

    private void chatRoutes() {
        on("GET", "/chat/room", r -> obj("roomList", store.rooms));
        on("GET", "/im/connect", im((r, uid) -> obj("uid", uid)));
        on("POST", "/im/message", im((r, sender) -> {
            String type = r.s("conversationType");
            String targetId = r.s("targetId");
            long sentTime = store.now();
            Map<String, Object> message = obj("messageId", store.newId(), "conversationType", type,
                    "senderUserId", String.valueOf(sender), "objectName", r.s("objectName"),
                    "content", r.s("content"), "sentTime", sentTime);
            if ("PRIVATE".equals(type)) {
                store.deliver(num(targetId), message, String.valueOf(sender));
            } else if ("CHATROOM".equals(type)) {
                for (int member : store.roomMembers.getOrDefault(targetId, Collections.emptySet())) {
                    if (member != sender) {
                        store.deliver(member, message, targetId);
                    }
                }
            } else if ("CUSTOMER_SERVICE".equals(type)) {
                if (sender == store.customerServiceUid) {
                    // the service account answers a user: the user sees the service as the target
                    store.deliver(num(targetId), message, String.valueOf(sender));
                } else {
                    store.deliver(store.customerServiceUid, message, String.valueOf(sender));
                }
            } else {
                return fail(1, "未知会话类型");
            }
            return obj("messageId", message.get("messageId"), "sentTime", sentTime);
        }));
        on("GET", "/im/messages", im((r, uid) -> {
            long since = r.s("since") == null ? 0 : Long.parseLong(r.s("since"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : store.inboxes.getOrDefault(uid, Collections.emptyList())) {
                if (num(m.get("messageId")) > since) {
                    list.add(m);
                }
            }
            return obj("messages", list);
        }));
        on("POST", "/im/chatroom/join", im((r, uid) -> {
            store.roomMembers.computeIfAbsent(r.s("roomId"), k -> new LinkedHashSet<>()).add(uid);
            return ok();
        }));
        on("POST", "/im/chatroom/quit", im((r, uid) -> {
            store.roomMembers.getOrDefault(r.s("roomId"), new LinkedHashSet<>()).remove(uid);
            return ok();
        }));
        on("POST", "/upload", r -> {
            Multipart.Part file = r.file("file");
            return file == null ? fail(1, "没有文件") : obj("url", store.saveFile(file));
        });
        on("GET", "/img/{name}", r -> {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/img/" + r.s("name"))) {
                return in == null ? null : new Raw("image/png", in.readAllBytes());
            }
        });
        on("GET", "/files/{name}", r -> {
            String path = "/files/" + r.s("name");
            byte[] data = store.files.get(path);
            return data == null ? null : new Raw(store.fileTypes.get(path), data);
        });
        // the web pages that posts' links to other sites point at (ProductLinkFragment loads them)
        on("GET", "/page/{name}", r -> html(r.path));
    }

    private static Raw html(String title) {
        return new Raw("text/html; charset=utf-8",
                ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ================================================================== HTTP plumbing

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A handler of an IM route, given the uid whose token the request carries. */
    private interface ImHandler {
        Object handle(Req r, int uid) throws Exception;
    }

    private Handler im(ImHandler handler) {
        return r -> {
            Integer uid = store.tokens.get(r.s("token"));
            return uid == null ? fail(1, "token无效") : handler.handle(r, uid);
        };
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.substring(1).split("/");
            this.handler = handler;
        }

        boolean matches(String[] path, Map<String, String> vars) {
            if (path.length != segments.length) {
                return false;
            }
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }

        /** True when this route has a literal segment where the other has a variable, first. */
        boolean moreLiteralThan(Route other) {
            for (int i = 0; i < segments.length; i++) {
                boolean mine = !segments[i].startsWith("{");
                boolean theirs = !other.segments[i].startsWith("{");
                if (mine != theirs) {
                    return mine;
                }
            }
            return false;
        }
    }

    /** A raw (non-JSON) response body. */
    private static final class Raw {
        final String type;
        final byte[] data;

        Raw(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private static Map<String, Object> ok() {
        return obj();
    }

    private static Map<String, Object> fail(int code, String message) {
        return obj("resultCode", code, "resultMsg", message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] segments = path.replaceAll("/+$", "").substring(1).split("/");
            Route route = null;
            Map<String, String> vars = null;
            for (Route candidate : routes) {
                Map<String, String> found = new HashMap<>();
                if (candidate.method.equals(exchange.getRequestMethod()) && candidate.matches(segments, found)
                        && (route == null || candidate.moreLiteralThan(route))) {
                    route = candidate;
                    vars = found;
                }
            }
            if (route == null) {
                send(exchange, 404, "application/json; charset=utf-8",
                        mapper.writeValueAsBytes(fail(404, "no route " + exchange.getRequestMethod() + " " + path)));
                return;
            }
            Req req = new Req(exchange, vars);
            Object result;
            synchronized (store) {
                result = route.handler.handle(req);
                // written out under the lock: answers hold the store's own maps and lists
                if (result != null && !(result instanceof Raw)) {
                    Map<String, Object> body = new LinkedHashMap<>(cast(result));
                    body.putIfAbsent("resultCode", 0);
                    body.putIfAbsent("resultMsg", "success");
                    body.putIfAbsent("ts", System.currentTimeMillis());
                    JsonNode tree = absolutize(mapper.valueToTree(body), req.base);
                    result = new Raw("application/json; charset=utf-8", mapper.writeValueAsBytes(tree));
                }
            }
            if (result == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, ((Raw) result).type, ((Raw) result).data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8",
                    mapper.writeValueAsBytes(fail(500, String.valueOf(e))));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** Picture and page paths the server serves become urls on the host the client asked. */
    private static JsonNode absolutize(JsonNode node, String base) {
        String s = node.isTextual() ? node.asText() : "";
        if (s.startsWith("/img/") || s.startsWith("/files/") || s.startsWith("/page/")) {
            return new TextNode(base + s);
        }
        if (node instanceof ObjectNode) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                field.setValue(absolutize(field.getValue(), base));
            }
        } else if (node instanceof ArrayNode) {
            ArrayNode array = (ArrayNode) node;
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolutize(array.get(i), base));
            }
        }
        return node;
    }

    /** One request: path variables, query, and a JSON or multipart body, read by name. */
    private final class Req {
        final String path;
        final Map<String, String> vars;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final String contentType;
        final String base;
        private JsonNode json;
        private List<Multipart.Part> parts;

        Req(HttpExchange exchange, Map<String, String> vars) throws IOException {
            this.vars = vars;
            this.path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = host != null ? "http://" + host : getUrl();
        }

        JsonNode json() throws IOException {
            if (json == null) {
                boolean isJson = body.length > 0 && Multipart.boundary(contentType) == null;
                json = isJson ? mapper.readTree(body) : mapper.createObjectNode();
            }
            return json;
        }

        List<Multipart.Part> parts() {
            if (parts == null) {
                String boundary = Multipart.boundary(contentType);
                parts = boundary == null ? new ArrayList<>() : Multipart.parse(body, boundary);
            }
            return parts;
        }

        Multipart.Part file(String name) {
            for (Multipart.Part part : parts()) {
                if (name.equals(part.name) && part.data.length > 0) {
                    return part;
                }
            }
            return null;
        }

        boolean has(String name) throws IOException {
            return s(name) != null;
        }

        /** The named value from the path, the query, a multipart text part or the JSON body. */
        String s(String name) throws IOException {
            if (vars.containsKey(name)) {
                return vars.get(name);
            }
            if (query.containsKey(name)) {
                return query.get(name);
            }
            for (Multipart.Part part : parts()) {
                if (name.equals(part.name) && part.fileName == null) {
                    String text = part.text();
                    // converter-made parts carry JSON (numbers, quoted strings)
                    if (part.contentType.contains("json")) {
                        JsonNode node = mapper.readTree(text);
                        return node.isValueNode() ? node.asText() : text;
                    }
                    return text;
                }
            }
            JsonNode node = json().get(name);
            if (node == null || node.isNull()) {
                return null;
            }
            return node.isValueNode() ? node.asText() : node.toString();
        }

        int i(String name) throws IOException {
            return num(s(name));
        }
    }
}
