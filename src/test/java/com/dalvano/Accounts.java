package com.dalvano;

import com.dalvano.pref.UserPref;
import com.dalvano.testsupport.Backend;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Signs a phone in on the backend replacement, as the register screen does, and acts there as other clients would. */
public final class Accounts {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Accounts() {
    }

    /** Signs the phone in (making the user if the phone is new) and stores its uid as signed in. */
    public static int signIn(String phone) {
        int uid = newUser(phone);
        UserPref.getUserPref().setUserInfo("user_id", uid);
        return uid;
    }

    /** Makes a user on the server as another phone would, without signing it in here. */
    public static int newUser(String phone) {
        call("GET", "/user/dynamicPwd?username=" + phone, null);
        String code = Backend.server().smsCode(phone);
        JsonNode answer = call("POST", "/user/login",
                "{\"username\":\"" + phone + "\",\"password\":\"" + code + "\"}");
        return answer.path("user").path("uid").asInt();
    }

    public static JsonNode profile(int uid) {
        return call("GET", "/user/" + uid + "/profile", null).path("userProfile");
    }

    public static void follow(int uid, int target) {
        call("POST", "/user/relation/" + uid + "/follow", "{\"followingUid\":" + target + "}");
    }

    /** A post in 生活 (category 2) by the user; returns its id. */
    public static int newPost(int uid, String title) {
        return call("POST", "/posts", "{\"uid\":" + uid + ",\"categoryId\":2,\"title\":\"" + title
                + "\",\"content\":\"正文\"}").path("postId").asInt();
    }

    /** Sends a request to the backend replacement as another client would and returns its answer. */
    public static JsonNode call(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Backend.server().getUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return MAPPER.readTree(in);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
