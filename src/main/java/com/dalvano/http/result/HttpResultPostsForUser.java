package com.dalvano.http.result;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The posts of one user. uid is not sent by the server; the job stamps the requested uid on it.
 */
public class HttpResultPostsForUser extends HttpResult {
    private HttpResultPosts.PostsPage postsPage;
    private int uid;

    public HttpResultPosts.PostsPage getPostsPage() {
        return postsPage;
    }

    public void setPostsPage(HttpResultPosts.PostsPage postsPage) {
        this.postsPage = postsPage;
    }

    @JsonIgnore
    public int getUid() {
        return uid;
    }

    @JsonIgnore
    public void setUid(int uid) {
        this.uid = uid;
    }
}
