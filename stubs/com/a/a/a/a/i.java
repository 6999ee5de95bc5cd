/*
 * Stand-in for the obfuscated pull-to-refresh library's layout type (com.a.a.a.a.i), written from
 * the app's calls: the refresh listener (g.d.a_) and the load-more listener (g.b_2.a) receive the
 * layout as an `i`; the app's RefreshView, which extends the layout (com.a.a.a.PullLayout), is called
 * for a() finish refreshing, b() finish loading more and d() finish whichever of the two is running.
 */
package com.a.a.a.a;

public interface i {
    /** Ends a running refresh: the header slides away. */
    void a();

    /** Ends a running load-more: the footer slides away. */
    void b();

    /** Ends the refresh and the load-more, whichever is running. */
    void d();
}
