/*
 * Carries a page of product follows and a follow id. The page can push each of its follows through
 * ProductFollow.update.
 */
package com.dalvano.http.result;

import com.dalvano.model.ProductFollow;

import java.util.List;

public class HttpResultProductFollow extends HttpResult {

    private HttpProductFollowPage followPage;
    private int followId;

    public HttpProductFollowPage getFollowPage() {
        return followPage;
    }

    public void setFollowPage(HttpProductFollowPage followPage) {
        this.followPage = followPage;
    }

    public int getFollowId() {
        return followId;
    }

    public void setFollowId(int followId) {
        this.followId = followId;
    }

    public static class HttpProductFollowPage extends HttpPage {

        private List<ProductFollow> result;

        public void setResult(List<ProductFollow> result) {
            this.result = result;
        }

        public List<ProductFollow> getResult() {
            return result;
        }

        /**
         * Calls ProductFollow.update once for each follow, in list order. An empty list does
         * nothing. A page whose result was never set throws NullPointerException at the loop.
         */
        public void updateToDatabase() {
            for (ProductFollow follow : result) {
                ProductFollow.update(follow);
            }

        }
    }
}
