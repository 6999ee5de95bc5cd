/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * the base of every screen. onCreate applies the bar annotations (DarkStatusBarTheme, StatusBarColor,
 * TransparentNavigationBar), sets the layout of the @Layout annotation, then calls initViews() (find
 * views), initData(JumpParameter) (read the jump parameters) and setEvents() (set events). Jumps carry
 * their parameters in memory (a static table keyed by an id in the Intent), so any Object value works.
 * A jump for a response (jump(Class, OnJumpResponseListener)) calls the listener once, when the started
 * activity finishes, with what that activity passed to setResponse(JumpParameter) (null when it passed
 * none). */
package com.kongzue.baseframework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.kongzue.baseframework.interfaces.LifeCycleListener;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseframework.util.OnJumpResponseListener;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {

    /** Intent extra holding the id of the jump that started the activity. */
    private static final String EXTRA_JUMP_ID = "com.kongzue.baseframework.JUMP_ID";
    private static final Map<Integer, Jump> JUMPS = new HashMap<>();
    private static int nextJumpId = 1;
    private static volatile boolean debugMode = false;

    /** One started activity's parameters, its caller's response listener and the response. */
    private static final class Jump {
        final JumpParameter parameters;
        final OnJumpResponseListener listener;
        JumpParameter response;
        boolean delivered;

        Jump(JumpParameter parameters, OnJumpResponseListener listener) {
            this.parameters = parameters;
            this.listener = listener;
        }
    }

    /** The activity itself (for anonymous listeners). */
    public BaseActivity e_3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int jumpId;
    private LifeCycleListener lifeCycleListener;

    /** Finds the screen's views. */
    public abstract void initViews();

    /** Reads the jump parameters (never null: empty when the screen was started without any). */
    public abstract void initData(JumpParameter parameters);

    /** Sets the events. */
    public abstract void setEvents();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e_3 = this;
        debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        com.kongzue.baseframework.util.AppManager.getInstance().pushActivity(this);
        applyBarStyle();

        com.kongzue.baseframework.interfaces.Layout layout = findAnnotation(getClass(), com.kongzue.baseframework.interfaces.Layout.class);
        if (layout != null) setContentView(layout.value());

        jumpId = getIntent() == null ? 0 : getIntent().getIntExtra(EXTRA_JUMP_ID, 0);
        Jump jump;
        synchronized (JUMPS) {
            jump = JUMPS.get(jumpId);
        }
        JumpParameter parameters = jump != null && jump.parameters != null ? jump.parameters : new JumpParameter();

        initViews();
        initData(parameters);
        setEvents();
        if (lifeCycleListener != null) lifeCycleListener.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifeCycleListener != null) lifeCycleListener.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifeCycleListener != null) lifeCycleListener.onPause();
        if (isFinishing()) deliverResponse();
    }

    @Override
    protected void onDestroy() {
        if (lifeCycleListener != null) lifeCycleListener.onDestroy();
        com.kongzue.baseframework.util.AppManager.getInstance().removeActivity(this);
        if (isFinishing()) {
            deliverResponse();
            synchronized (JUMPS) {
                JUMPS.remove(jumpId);
            }
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        deliverResponse();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back may finish the activity without going through finish() (the system decides).
        if (isFinishing()) deliverResponse();
    }

    // ---- jumps ----

    /** Starts the activity cls without parameters. */
    public void jump(Class<?> cls) {
        startJump(cls, null, null);
    }

    /** Starts the activity cls; it receives parameters in its initData(JumpParameter). */
    public void jump(Class<?> cls, JumpParameter parameters) {
        startJump(cls, parameters, null);
    }

    /**
     * Starts the activity cls for a response: when it finishes, listener gets what it passed to
     * setResponse (null when it passed none).
     */
    public void jump(Class<?> cls, OnJumpResponseListener listener) {
        startJump(cls, null, listener);
    }

    /**
     * Sets the response this activity returns to the listener of the screen that started it with
     * jump(Class, OnJumpResponseListener); delivered when this activity finishes.
     */
    public void setResponse(JumpParameter response) {
        synchronized (JUMPS) {
            Jump jump = JUMPS.get(jumpId);
            if (jump != null) jump.response = response;
        }
    }

    private void startJump(Class<?> cls, JumpParameter parameters, OnJumpResponseListener listener) {
        int id;
        synchronized (JUMPS) {
            id = nextJumpId++;
            JUMPS.put(id, new Jump(parameters, listener));
        }
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_JUMP_ID, id);
        startActivity(intent);
    }

    private void deliverResponse() {
        Jump jump;
        synchronized (JUMPS) {
            jump = JUMPS.get(jumpId);
            if (jump == null || jump.delivered) return;
            jump.delivered = true;
        }
        if (jump.listener != null) jump.listener.onResponse(jump.response);
    }

    /** Sets the enter and exit animations of the jump just started (overridePendingTransition). */
    public void setJumpAnimation(int enterAnim, int exitAnim) {
        overridePendingTransition(enterAnim, exitAnim);
    }

    /** Opens url in the system's browser (used for downloading an update). */
    public void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ex) {
            toast("无法打开链接");
        }
    }

    // ---- messages and logs ----

    /** Shows a short toast (from any thread). */
    public void toast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Logs obj (info level, tagged with the screen's class name). */
    public void log(Object obj) {
        Log.i(getClass().getSimpleName(), String.valueOf(obj));
    }

    /** Logs a text such as a raw server reply (debug level, tagged with the screen's class name). */
    public void logDebug(String text) {
        Log.d(getClass().getSimpleName(), String.valueOf(text));
    }

    /** Whether the app is a debuggable build (known once a BaseActivity has been created). */
    public static boolean isDebugMode() {
        return debugMode;
    }

    // ---- helpers ----

    /** true when s is null, "" or "null" (static: callers use it with or without an activity). */
    public static boolean isNull(String s) {
        return isEmpty(s);
    }

    /** dp to pixels. */
    public int dip2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Height of the status bar in pixels. */
    public int getStatusBarHeight() {
        return systemDimension("status_bar_height");
    }

    /** Height of the navigation bar in pixels. */
    public int getNavigationBarHeight() {
        return systemDimension("navigation_bar_height");
    }

    /** Runs r on the main thread after delayMillis. */
    public void runDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    /** Runs r on the main thread (at once when already on it). */
    public void runOnMain(Runnable r) {
        runOnUiThread(r);
    }

    /** Shows (true) or hides (false) the soft keyboard for view. */
    public void setKeyboardShown(boolean show, View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) return;
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Sets the life-cycle listener (onCreate() after onCreate, onResume(), onPause(), onDestroy()). */
    public void setLifeCycleListener(LifeCycleListener listener) {
        lifeCycleListener = listener;
    }

    // ---- shared with the fragment base and the adapter ----

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    static <A extends Annotation> A findAnnotation(Class<?> cls, Class<A> type) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            A annotation = c.getAnnotation(type);
            if (annotation != null) return annotation;
        }
        return null;
    }

    private int systemDimension(String name) {
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private void applyBarStyle() {
        Window window = getWindow();
        if (window == null) return;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();

        com.kongzue.baseframework.interfaces.StatusBarColor statusBar = findAnnotation(getClass(), com.kongzue.baseframework.interfaces.StatusBarColor.class);
        if (statusBar != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBar.value());
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        com.kongzue.baseframework.interfaces.DarkStatusBarTheme darkIcons = findAnnotation(getClass(), com.kongzue.baseframework.interfaces.DarkStatusBarTheme.class);
        if (darkIcons != null && darkIcons.value()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        com.kongzue.baseframework.interfaces.TransparentNavigationBar navigationBar = findAnnotation(getClass(), com.kongzue.baseframework.interfaces.TransparentNavigationBar.class);
        if (navigationBar != null && navigationBar.value()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
    }
}
