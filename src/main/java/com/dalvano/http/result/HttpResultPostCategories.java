package com.dalvano.http.result;

import com.dalvano.model.PostCategory;

import java.util.List;

/**
 * The post categories changed since the ts sent; a category with status 1 was removed.
 */
public class HttpResultPostCategories extends HttpResult {
    private List<PostCategory> categoryList;

    public List<PostCategory> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<PostCategory> categoryList) {
        this.categoryList = categoryList;
    }
}
