/*
 * Pairs a product with a details page. The page starts as an empty ProductDetailsPage, so
 * getDetailsPage does not return null unless a caller sets null.
 */
package com.dalvano.http.result;

import com.dalvano.model.Product;

public class HttpResultProductDetails extends HttpResult {
    /**
     * Stays null until setProduct runs.
     */
    private Product product;
    private ProductDetailsPage detailsPage = new ProductDetailsPage();

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ProductDetailsPage getDetailsPage() {
        return detailsPage;
    }

    public void setDetailsPage(ProductDetailsPage detailsPage) {
        this.detailsPage = detailsPage;
    }

    /**
     * Adds nothing to HttpPage and serves only as a distinct page type for this result.
     */
    public static class ProductDetailsPage extends HttpPage {
    }

}
