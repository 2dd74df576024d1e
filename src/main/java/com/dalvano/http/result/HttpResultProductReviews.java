/*
 * Holds a product together with a review page. Both start null and are stored exactly as given.
 */
package com.dalvano.http.result;

import com.dalvano.model.Product;

public class HttpResultProductReviews extends HttpResult {
    private Product product;
    private HttpProductReviewPage reviewPage;

    public HttpProductReviewPage getReviewPage() {
        return reviewPage;
    }

    public void setReviewPage(HttpProductReviewPage reviewPage) {
        this.reviewPage = reviewPage;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
