package com.elbetra.app.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.dialogs.ShareDialog;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * One article: its page ("url") under its "title", and a share button. News rows also pass "id",
 * "isMoney" ("1" when sharing earns diamonds) and "wz" (the diamonds); banners pass only title and
 * url, so their shares are not recorded.
 */
@DarkStatusBarTheme(true)
@Layout(R.layout.activity_news_details)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class NewsDetailsActivity extends BaseActivity {

    private LinearLayout titleBox;
    private TextView backButton;
    private TextView titleText;
    private TextView shareButton;
    private TextView rewardText;
    private WebView webView;
    private ProgressBar progressBar;

    private String id;
    private String title;
    private String url;
    private String isMoney;
    private String wz;

    @Override
    public void initViews() {
        titleBox = findViewById(R.id.box_title);
        backButton = findViewById(R.id.btn_back);
        titleText = findViewById(R.id.txt_title);
        shareButton = findViewById(R.id.btn_share);
        rewardText = findViewById(R.id.txt_reward);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public void initData(JumpParameter params) {
        titleBox.setPadding(0, getStatusBarHeight(), 0, 0);
        // Set up before loadUrl, so links and the progress bar behave as on WebActivity.
        WebActivity.initWebView(webView, progressBar);

        // Every parameter becomes a non-null string, so the equals and isNull checks below never
        // meet null.
        id = text(params.get("id"));
        title = text(params.get("title"));
        url = text(params.get("url"));
        isMoney = text(params.get("isMoney"));
        wz = text(params.get("wz"));
        // Without a url there is nothing to show, and the screen closes at once.
        if (isNull(url)) {
            log("url is NULL");
            finish();
            return;
        }

        titleText.setText(title);
        // Only a paying article with a known amount shows the reward line.
        if (isMoney.equals("1") && !isNull(wz)) {
            // Example: wz "20" gives "分享本文可获得20舞钻".
            rewardText.setText("分享本文可获得" + wz + "舞钻");
            rewardText.setVisibility(View.VISIBLE);
        } else {
            rewardText.setVisibility(View.GONE);
        }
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
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShareDialog reads these keys; a missing id leaves the share unrecorded.
                Map<String, Object> shareInfo = new HashMap<>();
                shareInfo.put("title", title);
                shareInfo.put("url", url);
                if (!isNull(id)) shareInfo.put("id", id);
                // isMoney is always passed, as "" for banners.
                shareInfo.put("isMoney", isMoney);
                new ShareDialog().show(e_3, shareInfo);
            }
        });
    }

    /**
     * A parameter as text; an absent one is "".
     */
    private String text(Object value) {
        // Any other value is turned into its string form; a number 5 becomes "5".
        return value == null ? "" : value + "";
    }
}
