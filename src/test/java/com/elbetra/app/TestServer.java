package com.elbetra.app;

import android.net.Uri;
import android.os.Looper;

import com.elbetra.server.ApiServer;

import org.robolectric.Shadows;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Starts the back-end stand-in for a test and waits for answers delivered on the main looper. */
final class TestServer {

    private TestServer() {
    }

    /** A fresh server on the port of the app's own setting (App.baseUrl); stop it in @After. */
    static ApiServer start() {
        File seed = new File(System.getProperty("basedir", "."), "stubs/server/seed.json");
        ApiServer server = new ApiServer(Uri.parse(App.baseUrl).getPort(), seed);
        server.start();
        return server;
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after 10 s waiting for the server's answer");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted", e);
            }
        }
    }
}
