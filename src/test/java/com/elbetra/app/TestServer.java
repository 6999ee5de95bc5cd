package com.elbetra.app;

import android.net.Uri;
import android.os.Looper;

import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.location.LocationReceiver;
import com.elbetra.app.login.LoginApi;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.server.ApiServer;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Starts the back-end stand-in for a test and waits for answers delivered on the main looper. */
final class TestServer {

    private TestServer() {
    }

    /**
     * A fresh server on the port of the app's own setting (App.baseUrl), or on -Delbetra.port when
     * given (the app is then pointed there, so several checkouts can test at once), with nobody
     * logged in; stop it in @After with {@link #stop}.
     */
    static ApiServer start() {
        return start(null);
    }

    /** As {@link #start()}, from the seed as edit leaves it (null: the seed as it is). */
    static ApiServer start(SeedEdit edit) {
        // Clears any saved login an earlier test left, so each server starts with nobody logged
        // in.
        UserCache.clearPrefs(RuntimeEnvironment.getApplication());
        // Falls back to the working directory when the build does not set basedir.
        File seed = new File(System.getProperty("basedir", "."), "stubs/server/seed.json");
        if (edit != null) {
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
                edit.apply(json);
                // The edited seed goes to a temp file so the checked-in seed stays untouched; the
                // file is deleted when the JVM exits.
                seed = File.createTempFile("seed", ".json");
                seed.deleteOnExit();
                Files.write(seed.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new AssertionError(e);
            }
        }
        // The port comes from App.baseUrl unless elbetra.port is set. Uri.getPort() gives -1 when
        // the URL names no port.
        int port = Integer.getInteger("elbetra.port", Uri.parse(App.baseUrl).getPort());
        // Rewritten only when the ports differ; later tests find baseUrl already moved and skip
        // this.
        if (port != Uri.parse(App.baseUrl).getPort()) {
            App.baseUrl = "http://127.0.0.1:" + port;
            com.kongzue.a.a_2.setBaseUrl(App.baseUrl);
        }
        ApiServer server = new ApiServer(port, seed);
        server.start();
        return server;
    }

    /** A change to the seed that a test's server starts from. */
    interface SeedEdit {
        void apply(JSONObject seed) throws JSONException;
    }

    /** Stops the server and undoes what a test may have left behind in static state. */
    static void stop(ApiServer server) {
        server.stop();
        // Answers still under way (images, late requests) fail fast now and are delivered inside
        // this test, not into the start-up of the next one.
        long end = System.currentTimeMillis() + 300;
        // Runs the looper for 300 ms rather than sleeping, so failed answers are delivered now.
        await(() -> System.currentTimeMillis() >= end);
        WaitDialog.dismiss(); // static: a dialog left open would outlive the test's looper
        com.kongzue.wechatsdkhelper.WeChatLogin.clearTestProfile();
        com.kongzue.wechatsdkhelper.WeChatPay.setTestPaid(false);
        com.kongzue.wechatsdkhelper.WeChatShare.setTestShareSuccess(false);
        try { // the location fix is static app state: the next test starts as a fresh run, with none
            // The field is private and static, so it is reset by name; renaming it in
            // LocationReceiver breaks every teardown.
            java.lang.reflect.Field located = LocationReceiver.class.getDeclaredField("located");
            located.setAccessible(true);
            located.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the app's own password login, as the login screen does. */
    static void login(BaseActivity activity, String phone, String password) {
        // The callback is left empty; completion is judged by the token below.
        LoginApi.loginWithPassword(activity, phone, password, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
            }
        });
        // A wrong password or unreachable server leaves the token empty, and this times out after
        // 10 s.
        await(() -> !UserCache.token.isEmpty());
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles before each check so answers posted from network threads are delivered. The 20
            // ms sleep gives those threads time to post.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after 10 s waiting for the server's answer");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing the test.
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted", e);
            }
        }
    }
}
