package com.dalvano.http.result;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Paging fields shared by every page class. pageNumber starts at 1; totalPages is the number of
 * pages the server holds for the request.
 */
public class HttpPage {
    private int pageNumber;
    private int pageSize;
    private int totalCount;
    private int totalPages;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public boolean hasNext() {
        return pageNumber < totalPages;
    }

    @JsonIgnore
    public int getNextPage() {
        return pageNumber + 1;
    }
}
