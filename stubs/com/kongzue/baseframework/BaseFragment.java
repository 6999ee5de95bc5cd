/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * the fragment base (android.app.Fragment). onCreateView inflates the layout of the @Layout
 * annotation, then calls initViews() (find views with findViewById(int id)), initData() (initialise)
 * and setEvents() (set events). activity is the hosting BaseActivity; jumps, delayed runs and the
 * is-empty test go through it. */
package com.kongzue.baseframework;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseframework.util.OnJumpResponseListener;

public abstract class BaseFragment extends Fragment {

    /** The hosting activity. */
    public BaseActivity activity;

    private View rootView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Finds the fragment's views (with findViewById(int id)). */
    public abstract void initViews();

    /** Initialises the fragment once its views are found. */
    public abstract void initData();

    /** Sets the events. */
    public abstract void setEvents();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) attach(getActivity());
        com.kongzue.baseframework.interfaces.Layout layout = BaseActivity.findAnnotation(getClass(), com.kongzue.baseframework.interfaces.Layout.class);
        if (layout == null) {
            throw new IllegalStateException(getClass().getName() + " has no @e layout annotation");
        }
        rootView = inflater.inflate(layout.value(), container, false);
        initViews();
        initData();
        setEvents();
        return rootView;
    }

    private void attach(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        } else if (context instanceof Activity) {
            throw new IllegalStateException(getClass().getName() + " must be hosted by a BaseActivity");
        }
    }

    /** Finds a view of the fragment's layout by id. */
    public View findViewById(int id) {
        View root = rootView != null ? rootView : getView();
        return root == null ? null : root.findViewById(id);
    }

    /** true when s is null, "" or "null". */
    public boolean isNull(String s) {
        return BaseActivity.isEmpty(s);
    }

    /** Shows a short toast of obj's text. */
    public void toast(Object obj) {
        final String message = String.valueOf(obj);
        final Context context = activity != null ? activity : getActivity();
        if (context == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Logs obj (info level, tagged with the fragment's class name). */
    public void log(Object obj) {
        Log.i(getClass().getSimpleName(), String.valueOf(obj));
    }

    /** Copies text to the clipboard. */
    public void copy(String text) {
        Context context = activity != null ? activity : getActivity();
        if (context == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Runs r on the main thread after delayMillis. */
    public void runDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    /** Runs r on the main thread (at once when already on it). */
    public void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** Starts the activity cls without parameters. */
    public void jump(Class<?> cls) {
        activity.jump(cls);
    }

    /** Starts the activity cls with parameters. */
    public void jump(Class<?> cls, JumpParameter parameters) {
        activity.jump(cls, parameters);
    }

    /** Starts the activity cls for a response (see BaseActivity.jump(Class, OnJumpResponseListener)). */
    public void jump(Class<?> cls, OnJumpResponseListener listener) {
        activity.jump(cls, listener);
    }
}
