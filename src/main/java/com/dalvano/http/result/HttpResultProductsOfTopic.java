package com.dalvano.http.result;

import com.dalvano.model.Product;

import java.util.List;

/**
 * The products of one topic. Which products belong to the topic is stored with the topic (its
 * items); this answer brings the products themselves. topicPage is what subscribers receive.
 */
public class HttpResultProductsOfTopic extends HttpResult {
    private int topicId;
    private List<Product> productList;
    private HttpResultProductTopic.ProductTopicPage topicPage = new HttpResultProductTopic.ProductTopicPage();

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public HttpResultProductTopic.ProductTopicPage getTopicPage() {
        return topicPage;
    }

    public void setTopicPage(HttpResultProductTopic.ProductTopicPage topicPage) {
        this.topicPage = topicPage;
    }
}
