/*
 * Stand-in for the obfuscated pull-to-refresh library's load-more listener (com.a.a.a.g.b_2),
 * written from the app's calls: paged screens register one through RefreshView.a(b_2) and request
 * their next page in a(layout). The layout calls it once an upward pull at the end of the content is
 * released past the threshold, while load-more is enabled.
 */
package com.a.a.a.g;

import com.a.a.a.a.i;

public interface b_2 {
    void a(i refreshLayout);
}
