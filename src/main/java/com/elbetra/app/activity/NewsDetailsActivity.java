package com.elbetra.app.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.dialogs.ShareDialog;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.a.e;
import com.kongzue.baseframework.a.i;
import com.kongzue.baseframework.a.l;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * One article: its page ("url") under its "title", and a share button. News rows also pass "id",
 * "isMoney" ("1" when sharing earns diamonds) and "wz" (the diamonds); banners pass only title and
 * url, so their shares are not recorded.
 */
@com.kongzue.baseframework.a.a_2(a = true)
@e(a = R.layout.activity_news_details)
@i(a = 0)
@l(a = true)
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
    public void a() {
        titleBox = findViewById(R.id.box_title);
        backButton = findViewById(R.id.btn_back);
        titleText = findViewById(R.id.txt_title);
        shareButton = findViewById(R.id.btn_share);
        rewardText = findViewById(R.id.txt_reward);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public void a(com.kongzue.baseframework.util.e params) {
        titleBox.setPadding(0, i(), 0, 0);
        WebActivity.initWebView(webView, progressBar);

        id = text(params.a("id"));
        title = text(params.a("title"));
        url = text(params.a("url"));
        isMoney = text(params.a("isMoney"));
        wz = text(params.a("wz"));
        if (c(url)) {
            b((Object) "url is NULL");
            finish();
            return;
        }

        titleText.setText(title);
        // Only a paying article with a known amount shows the reward line.
        if (isMoney.equals("1") && !c(wz)) {
            rewardText.setText("分享本文可获得" + wz + "舞钻");
            rewardText.setVisibility(View.VISIBLE);
        } else {
            rewardText.setVisibility(View.GONE);
        }
        webView.loadUrl(url);
    }

    @Override
    public void b() {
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
                if (!c(id)) shareInfo.put("id", id);
                shareInfo.put("isMoney", isMoney);
                new ShareDialog().show(e_3, shareInfo);
            }
        });
    }

    /**
     * A parameter as text; an absent one is "".
     */
    private String text(Object value) {
        return value == null ? "" : value + "";
    }
}
