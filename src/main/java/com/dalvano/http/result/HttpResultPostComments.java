/*
 * Wraps one page of post comments. The page takes its post id from the first comment it is given.
 */
package com.dalvano.http.result;

import com.dalvano.model.PostComment;

import java.util.List;

public class HttpResultPostComments extends HttpResult {
    /**
     * This field is package-private, so other classes in this package can read it directly without
     * the getter.
     */
    CommentsPage comments;

    public CommentsPage getComments() {
        return comments;
    }

    public void setComments(CommentsPage comments) {
        this.comments = comments;
    }

    public static class CommentsPage extends HttpPage {
        private int postId;
        private List<PostComment> result;

        public List<PostComment> getResult() {
            return result;
        }

        public void setResult(List<PostComment> result) {
            // An empty list leaves postId unchanged, which is 0 on a fresh page. A null list
            // throws NullPointerException at this check, before anything is stored.
            if(!result.isEmpty()){
                this.postId = result.get(0).getPostId();
            }
            this.result = result;
        }

        public int getPostId() {
            return postId;
        }
    }

}
