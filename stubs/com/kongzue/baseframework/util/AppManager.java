/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * manager of the open activities. Every BaseActivity registers itself when created and leaves when
 * destroyed; finishActivities(Class) finishes the open activities of a class (e.g. PayActivity closes
 * the checkout and detail pages below it). */
package com.kongzue.baseframework.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final List<WeakReference<Activity>> open = new ArrayList<>();

    private AppManager() {
    }

    /** The shared instance. */
    public static AppManager getInstance() {
        return INSTANCE;
    }

    /** Finishes every open activity whose class is exactly cls. */
    public synchronized void finishActivities(Class<?> cls) {
        List<Activity> matches = new ArrayList<>();
        for (WeakReference<Activity> ref : open) {
            Activity activity = ref.get();
            if (activity != null && activity.getClass() == cls && !activity.isFinishing()) {
                matches.add(activity);
            }
        }
        for (Activity activity : matches) {
            activity.finish();
        }
    }

    /** Registers an activity as open (BaseActivity.onCreate). */
    public synchronized void pushActivity(Activity activity) {
        prune();
        open.add(new WeakReference<>(activity));
    }

    /** Removes an activity from the open ones (BaseActivity.onDestroy). */
    public synchronized void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = open.iterator();
        while (iterator.hasNext()) {
            Activity item = iterator.next().get();
            if (item == null || item == activity) iterator.remove();
        }
    }

    private void prune() {
        Iterator<WeakReference<Activity>> iterator = open.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) iterator.remove();
        }
    }
}
