/* Stand-in for the obfuscated kongzue HTTP/JSON library (request builder), written from the app's calls:
 * real HTTP through HttpURLConnection on a small worker pool. a() POSTs the parameters as a UTF-8
 * application/x-www-form-urlencoded body, b() GETs with them as a query string. A url starting with "/"
 * is resolved against the base url set by setBaseUrl. The listener gets (body, null) for a whole 2xx
 * answer and (null, error) otherwise, also for a body cut short, on the main thread. */
package com.kongzue.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kongzue.a.b.c_2;
import com.kongzue.a.c.f;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class a_2 {

    private static final int TIMEOUT_MS = 10000;
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "kongzue-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static volatile String baseUrl = "";

    private final String url;
    private final f params = new f();
    private c_2 listener;

    private a_2(String url) {
        this.url = url;
    }

    /** Sets the server root that relative urls ("/api/...") are resolved against. */
    public static void setBaseUrl(String url) {
        baseUrl = url == null ? "" : url;
    }

    /** Starts a request to url; the context is the caller's screen. */
    public static a_2 a(Context context, String url) {
        return new a_2(url);
    }

    /** POSTs params to url at once and answers listener. */
    public static void a(Context context, String url, f params, c_2 listener) {
        a_2 request = new a_2(url);
        if (params != null) request.params.putAll(params);
        request.listener = listener;
        request.a();
    }

    public a_2 a(String key, String value) {
        params.a(key, value);
        return this;
    }

    public a_2 a(String key, int value) {
        params.a(key, String.valueOf(value));
        return this;
    }

    public a_2 a(String key, double value) {
        params.a(key, String.valueOf(value));
        return this;
    }

    public a_2 a(c_2 listener) {
        this.listener = listener;
        return this;
    }

    /** Sends the request as a form POST. */
    public void a() {
        start(true);
    }

    /** Sends the request as a GET with the parameters in the query string. */
    public void b() {
        start(false);
    }

    private void start(final boolean post) {
        final String target = resolve(url);
        final String form = encode(params);
        final c_2 answer = listener;
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Exception error = null;
                try {
                    body = send(target, form, post);
                } catch (Exception ex) {
                    error = ex;
                }
                if (answer == null) return;
                final String result = body;
                final Exception failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        answer.a(result, failure);
                    }
                });
            }
        });
    }

    private static String resolve(String url) {
        if (url != null && url.startsWith("/")) {
            String root = baseUrl;
            while (root.endsWith("/")) root = root.substring(0, root.length() - 1);
            return root + url;
        }
        return url;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
        return form.toString();
    }

    private static String send(String target, String form, boolean post) throws IOException {
        if (!post && !form.isEmpty()) {
            target = target + (target.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            if (post) {
                byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + target);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
                // HttpURLConnection ends a body cut short by a closed connection without an error
                long expected = connection.getContentLengthLong();
                if (expected >= 0 && buffer.size() < expected) {
                    throw new IOException("answer cut short: " + buffer.size() + " of " + expected + " bytes from " + target);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
