package com.elbetra.app.activity;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbetra.app.R;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows the page of the "url" parameter (agreement, parcel tracking). An optional "title"
 * parameter names the page in the title bar.
 */
@DarkStatusBarTheme(true)
@Layout(R.layout.activity_web)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class WebActivity extends BaseActivity {

    private LinearLayout titleBox;
    private TextView backButton;
    private TextView titleText;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void initViews() {
        titleBox = findViewById(R.id.box_title);
        backButton = findViewById(R.id.btn_back);
        titleText = findViewById(R.id.txt_title);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public void initData(JumpParameter params) {
        titleBox.setPadding(0, getStatusBarHeight(), 0, 0);
        initWebView(webView, progressBar);

        // A missing parameter becomes "", so isNull closes the screen instead of loading a null
        // url.
        String url = params.get("url") == null ? "" : params.get("url") + "";
        if (isNull(url)) {
            log("url is NULL");
            finish();
            return;
        }
        String title = params.get("title") == null ? "" : params.get("title") + "";
        // Without a title, the bar shows a generic heading.
        titleText.setText(isNull(title) ? "网页浏览" : title);
        webView.loadUrl(url);
    }

    @Override
    public void setEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * JavaScript and DOM storage on, links kept inside the screen, the progress bar hidden once the
     * page has loaded; the article page sets its web view up the same way.
     */
    static void initWebView(WebView webView, final ProgressBar progressBar) {
        // Each client holds its own progress bar, so every web view hides only its own.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden on the first finished page, and not shown again for links followed later.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links stay inside this screen; other schemes (tel:, intent:) are ignored.
                if (url.startsWith("https") || url.startsWith("http")) {
                    view.loadUrl(url);
                }
                // Returning true for every url keeps the web view from loading anything by itself.
                // Only the loadUrl above follows a link.
                return true;
            }
        });

        WebSettings webSetting = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(0);
        }
        // Both are on for every page shown here, including pages reached by following links.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
    }
}
