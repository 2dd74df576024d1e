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

/** Signs a phone in on the backend replacement, as the register screen does, for tests of other jobs. */
public final class Accounts {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Accounts() {
    }

    /** Signs the phone in (making the user if the phone is new) and stores its uid as signed in. */
    public static int signIn(String phone) {
        call("GET", "/user/dynamicPwd?username=" + phone, null);
        String code = Backend.server().smsCode(phone);
        JsonNode answer = call("POST", "/user/login",
                "{\"username\":\"" + phone + "\",\"password\":\"" + code + "\"}");
        int uid = answer.path("user").path("uid").asInt();
        UserPref.getUserPref().setUserInfo("user_id", uid);
        return uid;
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
