package com.dalvano.http.result;

/**
 * The IM token of a user.
 */
public class HttpResultImToken extends HttpResult {
    private int uid;
    private String token;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
