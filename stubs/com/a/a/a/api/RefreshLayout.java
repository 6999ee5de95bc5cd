/*
 * Stand-in for the obfuscated pull-to-refresh library's layout type, written from the app's calls:
 * the refresh listener (OnRefreshListener.onRefresh) and the load-more listener
 * (OnLoadMoreListener.onLoadMore) receive the layout as a RefreshLayout; the app's RefreshView, which
 * extends the layout (com.a.a.a.PullLayout), is called for finishRefresh(), finishLoadMore() and
 * finishRefreshAndLoadMore(), which finishes whichever of the two is running.
 */
package com.a.a.a.api;

public interface RefreshLayout {
    /** Ends a running refresh: the header slides away. */
    void finishRefresh();

    /** Ends a running load-more: the footer slides away. */
    void finishLoadMore();

    /** Ends the refresh and the load-more, whichever is running. */
    void finishRefreshAndLoadMore();
}
