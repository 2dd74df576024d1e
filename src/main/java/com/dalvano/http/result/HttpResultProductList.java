/*
 * Carries the product list and its paging side by side: productList holds the products, page holds
 * only page numbers.
 */
package com.dalvano.http.result;

import com.dalvano.model.Product;

import java.util.LinkedList;
import java.util.List;

/**
 * The new products. page is what subscribers receive.
 */
public class HttpResultProductList extends HttpResult {
    private List<Product> productList = new LinkedList<Product>();
    /**
     * Created up front, so getPage is non-null unless setPage passes null.
     */
    private ProductPage page = new ProductPage();

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public ProductPage getPage() {
        return page;
    }

    public void setPage(ProductPage page) {
        this.page = page;
    }

    /**
     * Declares no members, so it holds only HttpPage's pageNumber and totalPages.
     */
    public static class ProductPage extends HttpPage {
    }
}
