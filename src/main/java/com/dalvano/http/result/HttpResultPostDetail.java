package com.dalvano.http.result;

import com.dalvano.model.Post;

/**
 * One post with its author, attachments and product links.
 */
public class HttpResultPostDetail extends HttpResult {
    private Post post;

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }
}
