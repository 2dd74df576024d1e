/*
 * Models a page of praise records. Each record names a post id, a user id, a created time, the
 * post's title and status, and the user's profile. PraisePage holds its list exactly as given.
 * Praise is a plain bean that does no checking on any of its values.
 */
package com.dalvano.http.result;

import java.util.List;

public class HttpResultPraise extends HttpResult {
    /**
     * The accessors keep the logBeanPage name even though the field holds a PraisePage.
     */
    private PraisePage logBeanPage;

    public PraisePage getLogBeanPage() {
        return logBeanPage;
    }

    public void setLogBeanPage(PraisePage logBeanPage) {
        this.logBeanPage = logBeanPage;
    }


    public static class PraisePage extends HttpPage {
        private List<Praise> result;

        public List<Praise> getResult() {
            return result;
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes to that list show up in
         * this page.
         */
        public void setResult(List<Praise> result) {
            this.result = result;
        }
    }

    /**
     * Every field starts at 0 or null until it is set. No setter validates its input.
     */
    public static class Praise {
        private int postId;
        private int uid;
        /**
         * Kept as a long, with no unit fixed anywhere in this code.
         */
        private long createdTime;
        private String postTitle;
        private int postStatus;
        /**
         * Reuses the nested Profile type from HttpResultProfile rather than defining its own.
         */
        private HttpResultProfile.Profile userProfile;

        public int getPostId() {
            return postId;
        }

        public void setPostId(int postId) {
            this.postId = postId;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public void setPostTitle(String postTitle) {
            this.postTitle = postTitle;
        }

        public int getPostStatus() {
            return postStatus;
        }

        public void setPostStatus(int postStatus) {
            this.postStatus = postStatus;
        }

        public HttpResultProfile.Profile getUserProfile() {
            return userProfile;
        }

        public void setUserProfile(HttpResultProfile.Profile userProfile) {
            this.userProfile = userProfile;
        }


    }
}
