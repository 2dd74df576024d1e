package com.dalvano.http.result;

import com.dalvano.model.Product;

import java.util.List;

/**
 * The products of one topic. Which products belong to the topic is stored with the topic (its
 * items); this answer brings the products themselves. topicPage is what subscribers receive.
 */
public class HttpResultProductsOfTopic extends HttpResult {
    private List<Product> productList;
    private HttpResultProductTopic.ProductTopicPage topicPage = new HttpResultProductTopic.ProductTopicPage();

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public HttpResultProductTopic.ProductTopicPage getTopicPage() {
        return topicPage;
    }
}
