/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * listener of a jump for a response (BaseActivity.a(Class, g), b_2.a(Class, g)). It is called once,
 * when the started activity finishes, with the parameters that activity set through
 * BaseActivity.setResponse(e), or null when it set none. */
package com.kongzue.baseframework.util;

public interface g {
    void a(e response);
}
