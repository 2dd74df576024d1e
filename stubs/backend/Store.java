// Stands in for the backend's database: what requests create, kept in memory, plus the fixed
// content read from the classpath resource /backend/data.json; it also builds the JSON views.
package backend;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

final class Store {
    static final String DEFAULT_AVATAR = "/img/avatar0.png";

    final ObjectMapper mapper = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    final long startTime = System.currentTimeMillis();
    private int nextId = 1000;
    private long lastTime;

    int customerServiceUid;
    int dayProductId;

    // people
    final Map<Integer, Map<String, Object>> users = new TreeMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    /** uid -> (followed uid -> since), in follow order */
    final Map<Integer, Map<Integer, Long>> following = new HashMap<>();
    final Map<Integer, Map<String, Integer>> settings = new HashMap<>();
    final Map<Integer, Map<String, Object>> pushBindings = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();

    // posts
    final List<Map<String, Object>> categories = new ArrayList<>();
    final Map<Integer, Map<String, Object>> posts = new TreeMap<>();
    final Map<Integer, Map<String, Object>> comments = new TreeMap<>();
    /** postId -> (uid -> time), in praise order */
    final Map<Integer, Map<Integer, Long>> praises = new HashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>();

    // shop
    final Map<Integer, Map<String, Object>> products = new LinkedHashMap<>();
    final List<Map<String, Object>> topics = new ArrayList<>();
    final Map<Integer, Map<String, Object>> topicsById = new HashMap<>();
    final List<Map<String, Object>> reviews = new ArrayList<>();
    final List<Map<String, Object>> productFollows = new ArrayList<>();
    final Map<Integer, Map<String, Object>> addresses = new TreeMap<>();
    final Map<Integer, Map<String, Object>> orders = new TreeMap<>();

    // chat
    final List<Map<String, Object>> rooms = new ArrayList<>();
    final Map<String, Set<Integer>> roomMembers = new HashMap<>();
    final Map<Integer, List<Map<String, Object>>> inboxes = new HashMap<>();

    // pictures sent by uploads: path -> bytes, path -> content type
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/backend/data.json")) {
            load(mapper.readTree(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    int newId() {
        return nextId++;
    }

    /** Current time, strictly increasing, so every change carries a new updatedTime. */
    long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** Moves the clock on, as if that much time had passed. */
    void advance(long millis) {
        lastTime = now() + millis;
    }

    // ------------------------------------------------------------------ data file

    private void load(JsonNode data) {
        customerServiceUid = data.path("customerServiceUid").asInt();
        dayProductId = data.path("dayProductId").asInt();
        for (JsonNode n : data.path("users")) {
            users.put(n.path("uid").asInt(), map(n));
        }
        for (JsonNode n : data.path("categories")) {
            Map<String, Object> c = map(n);
            c.put("status", 0);
            c.put("updatedTime", String.valueOf(startTime));
            categories.add(c);
        }
        for (JsonNode n : data.path("posts")) {
            Map<String, Object> p = map(n);
            long created = startTime - n.path("minutesAgo").asLong() * 60_000L;
            p.remove("minutesAgo");
            p.remove("pictures");
            p.put("createdTime", created);
            p.put("updatedTime", created);
            p.put("attachments", pictures(n.path("pictures")));
            List<Map<String, Object>> links = new ArrayList<>();
            for (JsonNode l : n.path("productLinks")) {
                Map<String, Object> link = map(l);
                link.put("postsItemId", newId());
                link.put("postId", p.get("postId"));
                link.put("sortOrder", links.size());
                link.put("createdTime", created);
                link.put("updatedTime", created);
                links.add(link);
            }
            p.put("productLinks", links);
            posts.put(n.path("postId").asInt(), p);
        }
        for (JsonNode n : data.path("products")) {
            Map<String, Object> p = map(n);
            long created = startTime - n.path("hoursAgo").asLong() * 3_600_000L;
            p.remove("hoursAgo");
            p.remove("availableHours");
            p.remove("pictures");
            p.put("status", 0);
            p.put("createdTime", created);
            p.put("updatedTime", created);
            p.put("availableDate", startTime + n.path("availableHours").asLong() * 3_600_000L);
            List<Map<String, Object>> images = new ArrayList<>();
            for (JsonNode pic : n.path("pictures")) {
                images.add(obj("imageId", newId(), "imageUrl", pic.asText()));
            }
            p.put("image", images.isEmpty() ? null : images.get(0).get("imageUrl"));
            p.put("productImageList", images);
            products.put(n.path("productId").asInt(), p);
        }
        for (JsonNode n : data.path("topics")) {
            topics.add(topic(n));
        }
        for (JsonNode n : data.path("chatRooms")) {
            rooms.add(map(n));
        }
    }

    private Map<String, Object> topic(JsonNode n) {
        Map<String, Object> t = map(n);
        t.put("status", 0);
        t.put("sortOrder", topicsById.size());
        t.put("timestamp", startTime);
        List<Map<String, Object>> subs = new ArrayList<>();
        for (JsonNode s : n.path("subTopicList")) {
            subs.add(topic(s));
        }
        t.put("subTopicList", subs);
        topicsById.put(n.path("topicId").asInt(), t);
        return t;
    }

    private List<Map<String, Object>> pictures(JsonNode paths) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonNode path : paths) {
            try (InputStream in = Store.class.getResourceAsStream("/backend" + path.asText())) {
                list.add(attachment(path.asText(), in.readAllBytes()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> map(JsonNode node) {
        return mapper.convertValue(node, LinkedHashMap.class);
    }

    // ------------------------------------------------------------------ pictures

    /** Keeps an uploaded picture and returns the path the server serves it under. */
    String saveFile(Multipart.Part part) {
        String type = part.contentType.startsWith("text/")
                ? "image/jpeg" : part.contentType;
        String ext = type.contains("png") ? ".png" : type.contains("gif") ? ".gif" : ".jpg";
        String path = "/files/" + newId() + ext;
        files.put(path, part.data);
        fileTypes.put(path, type);
        return path;
    }

    /** An attachment record for a picture: its url, thumbnail and size. */
    Map<String, Object> attachment(String path, byte[] data) {
        int w = 0;
        int h = 0;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                w = image.getWidth();
                h = image.getHeight();
            }
        } catch (IOException e) {
            // not a picture ImageIO reads: size stays unknown (0)
        }
        return obj("attachmentId", newId(), "resUrl", path, "thumbnailUrl", path, "w", w, "h", h);
    }

    // ------------------------------------------------------------------ users

    Map<String, Object> newUser(String phone, String openid) {
        int uid = newId();
        String tail = phone != null && phone.length() > 4 ? phone.substring(phone.length() - 4) : "" + uid;
        Map<String, Object> u = obj("uid", uid, "phone", phone, "openid", openid, "nickname", "用户" + tail,
                "avatar", DEFAULT_AVATAR, "gender", 1);
        users.put(uid, u);
        return u;
    }

    Map<String, Object> userByKey(String key, String value) {
        for (Map<String, Object> u : users.values()) {
            if (value != null && value.equals(u.get(key))) {
                return u;
            }
        }
        return null;
    }

    Map<Integer, Long> followingOf(int uid) {
        return following.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    List<Integer> followersOf(int uid) {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Map<Integer, Long>> e : following.entrySet()) {
            if (e.getValue().containsKey(uid)) {
                list.add(e.getKey());
            }
        }
        list.sort((a, b) -> Long.compare(following.get(b).get(uid), following.get(a).get(uid)));
        return list;
    }

    /** A user as the profile readers see it; isFollowing tells whether viewer follows them. */
    Map<String, Object> userView(int uid, int viewer) {
        Map<String, Object> u = users.get(uid);
        if (u == null) {
            return null;
        }
        Map<String, Object> v = new LinkedHashMap<>(u);
        v.remove("phone");
        v.remove("openid");
        v.put("followerCount", followersOf(uid).size());
        v.put("followingCount", followingOf(uid).size());
        v.put("isFollowing", viewer > 0 && followingOf(viewer).containsKey(uid) ? 1 : 0);
        v.put("followStatus", 0);
        return v;
    }

    // ------------------------------------------------------------------ posts

    List<Map<String, Object>> commentsOf(int postId, boolean withDeleted) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : comments.values()) {
            if (num(c.get("postId")) == postId && (withDeleted || num(c.get("isDeleted")) == 0)) {
                list.add(c);
            }
        }
        return list;
    }

    Map<String, Object> postView(Map<String, Object> p, int viewer) {
        int postId = num(p.get("postId"));
        Map<Integer, Long> praisedBy = praises.getOrDefault(postId, Map.of());
        Map<String, Object> v = new LinkedHashMap<>(p);
        v.put("status", 0);
        v.put("userProfile", userView(num(p.get("uid")), viewer));
        v.put("favourCount", praisedBy.size());
        v.put("commentCount", commentsOf(postId, false).size());
        v.put("isFavour", praisedBy.containsKey(viewer) ? 1 : 0);
        return v;
    }

    Map<String, Object> commentView(Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        v.put("userProfile", userView(num(c.get("uid")), 0));
        if (num(c.get("replayUid")) > 0) {
            v.put("replayUserProfile", userView(num(c.get("replayUid")), 0));
        }
        return v;
    }

    /** Newest first. */
    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        list.sort((a, b) -> Long.compare(((Number) b.get("createdTime")).longValue(),
                ((Number) a.get("createdTime")).longValue()));
        return list;
    }

    // ------------------------------------------------------------------ shop

    Map<String, Object> productView(Map<String, Object> p, int viewer) {
        int productId = num(p.get("productId"));
        Map<String, Object> v = new LinkedHashMap<>(p);
        int count = 0;
        for (Map<String, Object> r : reviews) {
            if (num(r.get("productId")) == productId) {
                count++;
            }
        }
        v.put("commentCount", count);
        v.put("favour", followOf(viewer, productId) != null);
        return v;
    }

    List<Map<String, Object>> productsOf(Map<String, Object> topic) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object id : (List<?>) topic.get("productIds")) {
            Map<String, Object> p = products.get(num(id));
            if (p != null) {
                list.add(productView(p, 0));
            }
        }
        return list;
    }

    Map<String, Object> topicView(Map<String, Object> t) {
        Map<String, Object> v = new LinkedHashMap<>(t);
        int topicId = num(t.get("topicId"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object id : (List<?>) t.get("productIds")) {
            items.add(obj("itemId", topicId * 10_000 + num(id), "topicId", topicId, "productId", num(id), "status", 0));
        }
        v.remove("productIds");
        v.put("itemList", items);
        List<Map<String, Object>> subs = new ArrayList<>();
        for (Object s : (List<?>) t.get("subTopicList")) {
            subs.add(topicView(cast(s)));
        }
        v.put("subTopicList", subs);
        return v;
    }

    /** The live (status 0) favourite of a user for a product, or null. */
    Map<String, Object> followOf(int uid, int productId) {
        for (Map<String, Object> f : productFollows) {
            if (num(f.get("uid")) == uid && num(f.get("productId")) == productId && num(f.get("status")) == 0) {
                return f;
            }
        }
        return null;
    }

    Map<String, Object> followView(Map<String, Object> f) {
        Map<String, Object> v = new LinkedHashMap<>(f);
        Map<String, Object> p = products.get(num(f.get("productId")));
        if (p != null) {
            for (String key : new String[]{"name", "image", "price"}) {
                v.put(key, p.get(key));
            }
        }
        return v;
    }

    // ------------------------------------------------------------------ chat

    void deliver(int toUid, Map<String, Object> message, String targetId) {
        Map<String, Object> copy = new LinkedHashMap<>(message);
        copy.put("targetId", targetId);
        inboxes.computeIfAbsent(toUid, k -> new ArrayList<>()).add(copy);
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** A page of a list as HttpPage reads it; page numbers start at 1. */
    static Map<String, Object> page(List<?> all, int pageNumber, int pageSize) {
        int number = Math.max(1, pageNumber);
        int size = pageSize > 0 ? pageSize : 10;
        int from = Math.min(all.size(), (number - 1) * size);
        int to = Math.min(all.size(), from + size);
        return obj("result", new ArrayList<>(all.subList(from, to)), "pageNumber", number, "pageSize", size,
                "totalCount", all.size(), "totalPages", (all.size() + size - 1) / size);
    }

    static int num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0;
        }
        String s = value.toString().trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return new BigDecimal(s).intValue();
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object value) {
        return (Map<String, Object>) value;
    }
}
