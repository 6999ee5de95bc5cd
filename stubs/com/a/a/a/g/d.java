/*
 * Stand-in for the obfuscated pull-to-refresh library's refresh listener (com.a.a.a.g.d), written
 * from the app's calls: every list screen registers one through RefreshView.a(d) and reloads its
 * first page in a_(layout). The layout calls it once a downward pull at the top of the content is
 * released past the threshold.
 */
package com.a.a.a.g;

import com.a.a.a.a.i;

public interface d {
    void a_(i refreshLayout);
}
