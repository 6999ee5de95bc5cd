/*
 * Stand-in for Fresco's com.facebook.drawee.view.SimpleDraweeView, written from the app's calls:
 * layouts name it by class (so the (Context, AttributeSet) constructor), the banner's image loader
 * creates it with new SimpleDraweeView(context), and callers hand it images through
 *   setImageURI(String)  goods / order pictures and the user's photo (http(s) urls),
 *   setImageURI(Uri)     banner images (http(s)) and MeFragment's default face
 *                        "res://com.elbetra.app/2131492899" (res://package/resource id).
 * An ImageView: http(s) images are downloaded on a background thread (HttpURLConnection +
 * BitmapFactory) and set on the main thread, unless the view was given another image meanwhile
 * (list rows are reused). res:// images come from
 * the app's resources. Other uris (file, content, android.resource) go to ImageView's own loading;
 * null or empty clears the image.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SimpleDraweeView extends ImageView {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SimpleDraweeView-loader");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The image the view should show now; a download for any other uri is dropped. */
    private Uri requested;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null || uriString.isEmpty() ? null : Uri.parse(uriString));
    }

    @Override
    public void setImageURI(Uri uri) {
        requested = uri;
        String scheme = uri == null ? null : uri.getScheme();
        if (uri == null || uri.toString().isEmpty()) {
            setImageDrawable(null);
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            loadRemote(uri);
        } else if ("res".equalsIgnoreCase(scheme)) {
            loadResource(uri);
        } else {
            super.setImageURI(uri);
        }
    }

    /** res://package/id: the id is the last path segment, a resource of this app. */
    private void loadResource(Uri uri) {
        try {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } catch (RuntimeException e) {
            // Not a number, or no such resource.
            setImageDrawable(null);
        }
    }

    private void loadRemote(final Uri uri) {
        // A reused view must not keep showing its previous image while this one downloads.
        setImageDrawable(null);
        // Every call downloads the image again, with no memory or disk cache, unlike Fresco, which
        // caches images it has loaded.
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(uri.toString());
                if (bitmap == null) return;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(requested)) setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) return null;
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
