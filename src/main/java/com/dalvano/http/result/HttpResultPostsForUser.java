package com.dalvano.http.result;

/**
 * The posts of one user. The job stamps the requested uid on it.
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

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
