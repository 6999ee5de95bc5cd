/*
 * Shows a product's details page in an embedded web view and lets the page report the chosen
 * specification back through a JavaScript bridge named "wdhx". initData sets up the web view
 * first, then builds the page URL from App.baseUrl and the product's "goods_id" and loads it. When
 * the page calls job, the sku id, title, price and count are written into goodsData and the buy
 * footer appears. Buy then passes that same goodsData to CheckOrderActivity, which reads those
 * keys. Share opens ShareDialog with the product name and page URL.
 */
package com.elbetra.app.activity.mall;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elbetra.app.App;
import com.elbetra.app.R;
import com.elbetra.app.dialogs.ShareDialog;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.c.b_2;
import com.kongzue.a.c.d;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.v2.MessageDialog;
import com.kongzue.dialog.v2.TipDialog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

@DarkStatusBarTheme(true)
@Layout(R.layout.activity_mall_details)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class MallDetailsActivity extends BaseActivity {
    
    
    private LinearLayout bodyBox;
    private ImageView backButton;
    private ImageView shareButton;
    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout footerBox;
    private LinearLayout buyButton;
    
    
    /**
     * Product record from the "data" parameter. JsBridge.job adds the chosen specification to it
     * before it is handed to the order screen.
     */
    private d goodsData;
    /**
     * Page address built in initData and reused as the share link.
     */
    private String goodsUrl;
    
    @Override
    public void initViews() {
        bodyBox = findViewById(R.id.box_body);
        backButton = findViewById(R.id.btn_back);
        shareButton = findViewById(R.id.btn_share);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        footerBox = findViewById(R.id.box_footer);
        buyButton = findViewById(R.id.btn_buy);
    }
    
    @Override
    public void initData(JumpParameter params) {
        // The client, settings and bridge are attached before any URL is loaded, so the first page
        // already sees the wdhx object.
        initWebView();
        
        goodsData = (d) params.get("data");
        if (goodsData == null) {
            log("data is NULL");
            finish();
            return;
        }
        
        String goodsId = goodsData.a("goods_id");
        // A product without an id has no page to load, so the screen closes.
        if (isNull(goodsId)) {
            log("prodId is NULL");
            finish();
            return;
        }
        
        // For example, a goods_id of 42 loads App.baseUrl followed by "/web/goodinfo.html?id=42".
        goodsUrl = App.baseUrl + "/web/goodinfo.html?id=" + goodsId;
        webView.loadUrl(goodsUrl);
    }
    
    @Override
    public void setEvents() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                // The share title is the product name with a fixed suffix, and the link is the
                // same page URL loaded here.
                map.put("title", goodsData.a("goods_name") + " - 舞动华夏");
                map.put("url", goodsUrl);
                new ShareDialog().show(e_3, map);
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ordering needs a logged-in user. With no cached token, a tip is shown and the
                // order screen is not opened.
                if (isNull(UserCache.token)) {
                    TipDialog.show(e_3, "请先登录", 0);
                    return;
                }
                jump(CheckOrderActivity.class, new JumpParameter().put("data", goodsData));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    
    private void initWebView() {
        Bundle bundle = new Bundle();
        
        bundle.putBoolean("standardFullScreen", false);
        bundle.putBoolean("supportLiteWnd", false);
        bundle.putInt("DefaultVideoScreen", 2);
        
        // Video options go through the web view's extension. If that call throws, the exception is
        // ignored so the rest of the setup still runs.
        try {
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", bundle);
        } catch (Exception e) {
        
        }
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is hidden once a page finishes loading.
                progressBar.setVisibility(View.GONE);
            
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the app's own server load here, where the wdhx bridge is attached.
                if (url.startsWith(App.baseUrl + "/")) {
                    view.loadUrl(url);
                }
                // Returning true means the web view never follows a link on its own, so every
                // navigation passes through the check above.
                return true;
            }
        });
        
        WebSettings webSetting = webView.getSettings();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(0);
        }
        
        // JavaScript must be on for the page to reach the wdhx bridge, and DOM storage is enabled
        // for the page as well.
        webSetting.setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(-1);
        webView.getSettings().setDomStorageEnabled(true);
    
        webView.addJavascriptInterface(new MallDetailsActivity.JsBridge(), "wdhx");
    }
    
    
    
    class JsBridge {
        /**
         * 网页选择规格后回调，保存规格信息并显示购买栏
         *
         * @param data 规格数据 JSON
         */
        @JavascriptInterface
        public void job(String data) {
            b_2.a(data);
            // The JSON keys sku_id, sku_title, sku_price and count are copied into goodsData under
            // the names that CheckOrderActivity reads: skuId, skuTitle, skuPrice and num.
            d dataJson = com.kongzue.a.c.e.b(data);
            goodsData.put("skuId", dataJson.a("sku_id"));
            goodsData.put("skuTitle", dataJson.a("sku_title"));
            goodsData.put("skuPrice", dataJson.a("sku_price"));
            goodsData.put("num", dataJson.a("count"));
            // The footer is shown only on the first selection. The visibility change is posted
            // with runOnUiThread because views may only be changed on the main thread.
            if (footerBox.getVisibility() == View.GONE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        footerBox.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        
        /**
         * 显示版本号
         */
        @JavascriptInterface
        public void ver() {
            // The dialog is posted to the main thread for the same reason as in job, and its
            // button listener is empty.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.show(e_3, "版本", "2.1.2", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    });
                }
            });
        }
    }
}
