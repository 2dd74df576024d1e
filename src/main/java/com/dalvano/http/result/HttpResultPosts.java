/*
 * Pairs a page of posts with a category id. The page keeps its own LinkedList copy of the posts it
 * receives.
 */
package com.dalvano.http.result;

import com.dalvano.model.Post;

import java.util.LinkedList;
import java.util.List;

public class HttpResultPosts extends HttpResult {
    private PostsPage postsPage;
    private int categoryId;

    public PostsPage getPostsPage() {
        return postsPage;
    }

    public void setPostsPage(PostsPage postsPage) {
        this.postsPage = postsPage;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public static class PostsPage extends HttpPage {
        /**
         * Stays null until setResult runs.
         */
        private List<Post> result;

        public List<Post> getResult() {
            return result;
        }

        public void setResult(List<Post> result) {
            // Builds a new LinkedList so later changes to the caller's list do not show up here,
            // though the Post objects themselves are shared. A null list throws
            // NullPointerException in the loop below.
            this.result = new LinkedList<>();
            for (Post post : result) {
                this.result.add(post);
            }
        }


    }

}
