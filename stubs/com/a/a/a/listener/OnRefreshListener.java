/*
 * Stand-in for the obfuscated pull-to-refresh library's refresh listener, written from the app's
 * calls: every list screen registers one through RefreshView.setOnRefreshListener and reloads its
 * first page in onRefresh(layout). The layout calls it once a downward pull at the top of the content
 * is released past the threshold.
 */
package com.a.a.a.listener;

import com.a.a.a.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
