/*
 * Shows the app's version label and opens the user agreement in a web page, with the title and
 * scroll area padded clear of the system bars.
 */
package com.elbetra.app.activity.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbetra.app.App;
import com.elbetra.app.R;
import com.elbetra.app.activity.WebActivity;
import com.elbetra.app.util.views.RefreshView;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;

@DarkStatusBarTheme(true)
@Layout(R.layout.activity_about)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class AboutActivity extends BaseActivity {

    private LinearLayout titleBox;
    private ImageView backButton;
    private ProgressBar progressBar;
    private RefreshView refreshLayout;
    private TextView versionText;
    private TextView licenseText;

    @Override
    public void initViews() {
        titleBox = findViewById(R.id.box_title);
        backButton = findViewById(R.id.btn_back);
        progressBar = findViewById(R.id.progressBar);
        refreshLayout = findViewById(R.id.refreshLayout);
        versionText = findViewById(R.id.txt_ver);
        licenseText = findViewById(R.id.txt_license);
    }

    @Override
    public void initData(JumpParameter params) {
        refreshLayout.setEnablePureScrollMode();
        // The status-bar and navigation-bar heights are added as padding so the title and content
        // are not covered by the bars, which this screen's annotations make transparent.
        titleBox.setPadding(0, getStatusBarHeight(), 0, 0);
        refreshLayout.setPadding(0, 0, 0, getNavigationBarHeight());

        // The version number is fixed text; debug mode prefixes it with "Build " and other builds
        // with "v ", giving for example "v 2.1.2(64)".
        String displayContent = App.debugMode ? "Build " : "v ";
        versionText.setText(displayContent + "2.1.2(64)");
    }

    @Override
    public void setEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        licenseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement page opens in WebActivity at a path appended to App.baseUrl, so it
                // follows whichever server that field points at.
                jump(WebActivity.class, new JumpParameter().put("url", App.baseUrl + "/index/index/agreement.html"));
            }
        });
    }
}
