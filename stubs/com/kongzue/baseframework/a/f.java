/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * activity life-cycle listener, set with BaseActivity.a(f). BaseActivity calls a() at the end of
 * onCreate, b() in onResume, c() in onPause and d() in onDestroy. */
package com.kongzue.baseframework.a;

public interface f {
    /** The activity has been created (views found, parameters read, events set). */
    void a();

    /** onResume. */
    void b();

    /** onPause. */
    void c();

    /** onDestroy. */
    void d();
}
