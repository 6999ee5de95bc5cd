/*
 * Stand-in for the obfuscated pull-to-refresh library's load-more listener, written from the app's
 * calls: paged screens register one through RefreshView.setOnLoadMoreListener and request their next
 * page in onLoadMore(layout). The layout calls it once an upward pull at the end of the content is
 * released past the threshold, while load-more is enabled.
 */
package com.a.a.a.listener;

import com.a.a.a.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
