package com.dalvano.http.result;

/**
 * The IM token of a user.
 */
public class HttpResultImToken extends HttpResult {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
