/*
 * Extends HttpResult with a single following page, which is stored and returned exactly as given,
 * with no copy or check.
 */
package com.dalvano.http.result;

public class HttpResultFollowing extends HttpResult {
    private HttpFollowingPage followingPage;

    public HttpFollowingPage getFollowingPage() {
        return followingPage;
    }

    public void setFollowingPage(HttpFollowingPage followingPage) {
        this.followingPage = followingPage;
    }
}
