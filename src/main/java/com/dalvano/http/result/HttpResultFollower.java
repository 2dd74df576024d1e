/*
 * Extends HttpResult with a single follower page, which is stored and returned exactly as given,
 * with no copy or check.
 */
package com.dalvano.http.result;

public class HttpResultFollower extends HttpResult {
    private HttpFollowerPage followerPage;

    public HttpFollowerPage getFollowerPage() {
        return followerPage;
    }

    public void setFollowerPage(HttpFollowerPage followerPage) {
        this.followerPage = followerPage;
    }

}
