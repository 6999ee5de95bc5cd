/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * the fragment base (android.app.Fragment). onCreateView inflates the layout of the @a.e annotation, then
 * calls a() (find views with a(int id)), b() (initialise) and c() (set events). d_3 is the hosting
 * BaseActivity; jumps, delayed runs and the is-empty test go through it. */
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

import com.kongzue.baseframework.util.e;
import com.kongzue.baseframework.util.g;

public abstract class b_2 extends Fragment {

    /** The hosting activity. */
    public BaseActivity d_3;

    private View rootView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Finds the fragment's views (with a(int id)). */
    public abstract void a();

    /** Initialises the fragment once its views are found. */
    public abstract void b();

    /** Sets the events. */
    public abstract void c();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (d_3 == null) attach(getActivity());
        com.kongzue.baseframework.a.e layout = BaseActivity.findAnnotation(getClass(), com.kongzue.baseframework.a.e.class);
        if (layout == null) {
            throw new IllegalStateException(getClass().getName() + " has no @e layout annotation");
        }
        rootView = inflater.inflate(layout.a(), container, false);
        a();
        b();
        c();
        return rootView;
    }

    private void attach(Context context) {
        if (context instanceof BaseActivity) {
            d_3 = (BaseActivity) context;
        } else if (context instanceof Activity) {
            throw new IllegalStateException(getClass().getName() + " must be hosted by a BaseActivity");
        }
    }

    /** Finds a view of the fragment's layout by id. */
    public View a(int id) {
        View root = rootView != null ? rootView : getView();
        return root == null ? null : root.findViewById(id);
    }

    /** true when s is null, "" or "null". */
    public boolean a(String s) {
        return BaseActivity.isEmpty(s);
    }

    /** Shows a short toast of obj's text. */
    public void a(Object obj) {
        final String message = String.valueOf(obj);
        final Context context = d_3 != null ? d_3 : getActivity();
        if (context == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Logs obj (info level, tagged with the fragment's class name). */
    public void b(Object obj) {
        Log.i(getClass().getSimpleName(), String.valueOf(obj));
    }

    /** Copies text to the clipboard. */
    public void b(String text) {
        Context context = d_3 != null ? d_3 : getActivity();
        if (context == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Runs r on the main thread after delayMillis. */
    public void a(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    /** Runs r on the main thread (at once when already on it). */
    public void a(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** Starts the activity cls without parameters. */
    public void a(Class<?> cls) {
        d_3.a(cls);
    }

    /** Starts the activity cls with parameters. */
    public void a(Class<?> cls, e parameters) {
        d_3.a(cls, parameters);
    }

    /** Starts the activity cls for a response (see BaseActivity.a(Class, util.g)). */
    public void a(Class<?> cls, g listener) {
        d_3.a(cls, listener);
    }
}
