/*
 * Adds a review list to HttpPage's paging fields; result starts empty, and setResult stores
 * whatever list it gets, null included.
 */
package com.dalvano.http.result;

import com.dalvano.model.ProductReview;

import java.util.LinkedList;
import java.util.List;

/**
 * One page of a product's reviews.
 */
public class HttpProductReviewPage extends HttpPage {
    private List<ProductReview> result = new LinkedList<ProductReview>();

    public List<ProductReview> getResult() {
        return result;
    }

    public void setResult(List<ProductReview> result) {
        this.result = result;
    }
}
