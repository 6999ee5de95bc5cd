/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * listener of a jump for a response (BaseActivity.jump(Class, OnJumpResponseListener), and the same
 * on BaseFragment). It is called once, when the started activity finishes, with the parameters that
 * activity set through BaseActivity.setResponse(JumpParameter), or null when it set none. */
package com.kongzue.baseframework.util;

public interface OnJumpResponseListener {
    void onResponse(JumpParameter response);
}
