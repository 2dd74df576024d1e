package com.dalvano.http.result;

/**
 * Paging fields shared by every page class. pageNumber starts at 1; totalPages is the number of
 * pages the server holds for the request.
 */
public class HttpPage {
    private int pageNumber;
    private int totalPages;

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public boolean hasNext() {
        return pageNumber < totalPages;
    }

    public int getNextPage() {
        return pageNumber + 1;
    }
}
