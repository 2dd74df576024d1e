package com.dalvano.http.result;

import java.util.LinkedList;
import java.util.List;

/**
 * The comments others left on the current user's posts, one page of them in comments.
 */
public class HttpResultMyAllPostComments extends HttpResult {
    private PostCommentPage comments;

    public PostCommentPage getComments() {
        return comments;
    }

    public void setComments(PostCommentPage comments) {
        this.comments = comments;
    }

    public static class PostCommentPage extends HttpPage {

        private List<PostComment> result = new LinkedList<PostComment>();
        private int postId;

        public List<PostComment> getResult() {
            return result;
        }

        public void setResult(List<PostComment> result) {
            // A null result, which the mapper also makes of an empty string, leaves the page
            // empty. An empty page leaves postId unchanged, 0 by default.
            if (result == null) {
                return;
            }
            if (!result.isEmpty()) {
                postId = result.get(0).getPostId();
            }
            this.result = result;
        }

        public int getPostId() {
            return postId;
        }
    }

    /**
     * One comment with the title of the post it was left on and its author's profile.
     */
    public static class PostComment {
        private int postId;
        private String postTitle;
        private String content;
        private long createdTime;
        private HttpResultProfile.Profile userProfile;

        public int getPostId() {
            return postId;
        }

        public void setPostId(int postId) {
            this.postId = postId;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public void setPostTitle(String postTitle) {
            this.postTitle = postTitle;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public HttpResultProfile.Profile getUserProfile() {
            return userProfile;
        }

        public void setUserProfile(HttpResultProfile.Profile userProfile) {
            this.userProfile = userProfile;
        }
    }
}
