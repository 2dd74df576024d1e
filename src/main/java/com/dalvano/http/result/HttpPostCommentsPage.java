package com.dalvano.http.result;

import com.dalvano.model.PostComment;

import java.util.List;

public class HttpPostCommentsPage extends HttpPage {

    private List<PostComment> result;
    private int postId;

    public List<PostComment> getResult() {
        return result;
    }

    public void setResult(List<PostComment> result) {
        // The result must not be null, because isEmpty is called on it. An empty page leaves
        // postId unchanged, 0 by default.
        if (!result.isEmpty()) {
            postId = result.get(0).getPostId();
        }
        this.result = result;
    }

    public int getPostId() {
        return postId;
    }
}
