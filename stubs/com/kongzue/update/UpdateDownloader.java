/*
 * Stand-in for the obfuscated version-update library's downloader.
 * A plain stand-in for an update service that is not rebuilt, written from the app's calls
 * (AppUpdater: new UpdateDownloader(activity, packageName), download(versionInfo)). It downloads the new apk from the
 * version's url with HttpURLConnection on a background thread into the app's external files
 * (Download) directory, or its cache directory when there is none, as <packageName>.apk, showing the
 * progress in a dialog; when done it hands the file to the system's package installer, or tells where
 * the file is when no installer takes it.
 */
package com.kongzue.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDownloader {
    private final Context context;
    private final String packageName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private boolean downloading = false;

    public UpdateDownloader(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /** Downloads the apk of this version, then opens it for installing. */
    public void download(final VersionInfo version) {
        if (downloading || version == null) return;
        downloading = true;
        showProgress();
        final File dir = downloadDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File apk = download(version.url, dir);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finished(apk);
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            failed();
                        }
                    });
                }
            }
        }, "ApkDownload").start();
    }

    private File downloadDir() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = context.getCacheDir();
        return dir;
    }

    private File download(String url, File dir) throws IOException {
        if (url == null || url.trim().isEmpty()) throw new IOException("no download url");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File part = new File(dir, packageName + ".apk.part");
        File apk = new File(dir, packageName + ".apk");
        HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code);
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(percent);
                        }
                    }
                }
            }
            if (total > 0 && done != total) throw new IOException("incomplete download");
        } finally {
            connection.disconnect();
        }
        if (apk.exists() && !apk.delete()) throw new IOException("cannot replace " + apk);
        if (!part.renameTo(apk)) throw new IOException("cannot rename " + part);
        return apk;
    }

    private void showProgress() {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在下载更新");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void postProgress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) progressDialog.setProgress(percent);
            }
        });
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException ignored) {
                // The activity is gone; its window went with it.
            }
        }
        progressDialog = null;
    }

    private void finished(File apk) {
        downloading = false;
        dismissProgress();
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(install);
        } catch (RuntimeException e) {
            // No installer accepts a file uri (e.g. a newer system refuses to expose one).
            Toast.makeText(context, "下载完成，安装包位于：" + apk.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    private void failed() {
        downloading = false;
        dismissProgress();
        Toast.makeText(context, "下载失败，请稍候重试", Toast.LENGTH_SHORT).show();
    }
}
