/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * activity life-cycle listener, set with BaseActivity.setLifeCycleListener. BaseActivity calls
 * onCreate() at the end of its onCreate, onResume() in onResume, onPause() in onPause and onDestroy()
 * in onDestroy. */
package com.kongzue.baseframework.interfaces;

public interface LifeCycleListener {
    /** The activity has been created (views found, parameters read, events set). */
    void onCreate();

    /** onResume. */
    void onResume();

    /** onPause. */
    void onPause();

    /** onDestroy. */
    void onDestroy();
}
