/*
 * Keeps a topic list in two places: directly, and inside a ProductTopicPage. setTopicList writes
 * the same list instance to both.
 */
package com.dalvano.http.result;

import com.dalvano.model.ProductTopic;

import java.util.List;

public class HttpResultProductTopic extends HttpResult {

    private List<ProductTopic> topicList;
    private ProductTopicPage productTopicPage = new ProductTopicPage();

    public List<ProductTopic> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<ProductTopic> topicList) {
        // Writes into whichever page is current at the time. After setProductTopicPage(null), this
        // call throws NullPointerException before topicList is assigned.
        this.productTopicPage.setTopics(topicList);
        this.topicList = topicList;
    }

    public ProductTopicPage getProductTopicPage() {
        return productTopicPage;
    }

    /**
     * Replacing the page drops any topics set earlier unless the new page already holds them.
     * topicList keeps its old value.
     */
    public void setProductTopicPage(ProductTopicPage productTopicPage) {
        this.productTopicPage = productTopicPage;
    }


    /**
     * Extends HttpResult rather than HttpPage, so it has none of HttpPage's members.
     */
    public static class ProductTopicPage extends HttpResult {
        private List<ProductTopic> topics;

        public List<ProductTopic> getTopics() {
            return topics;
        }

        public void setTopics(List<ProductTopic> topics) {
            this.topics = topics;
        }
    }
}
