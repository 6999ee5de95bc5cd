/*
 * Told either the next page number to request or that paging ended.
 */
package com.elbetra.app.callback;

public interface PagingCallback {
    void onNextPage(int nextPageNum);
    void onLastPage();
}
