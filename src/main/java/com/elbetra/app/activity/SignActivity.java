/*
 * Loads the check-in sites near the user and checks the user in at one of them. loadSites is the
 * single path for loading. It runs from initData, from the refresh button, from the tip box and
 * again after each successful check-in. It first asks LocationReceiver whether a fix exists, and
 * only then calls SignApi. Each SignApi callback decides which one of the list, the empty box and
 * the tip box is visible. A fresh adapter from SignAdapterFactory sends a row's button to signIn.
 */
package com.elbetra.app.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.MapCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.location.LocationReceiver;
import com.elbetra.app.sign.SignAdapterFactory;
import com.elbetra.app.sign.SignApi;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.v2.TipDialog;

import java.util.List;
import java.util.Map;

/**
 * Check-in: lists the sites near the current location; a row's button checks in there. Without a
 * location fix nothing is requested and the tip box says so; tapping it tries again.
 */
@DarkStatusBarTheme(true)
@Layout(R.layout.activity_sign)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class SignActivity extends BaseActivity {

    private LinearLayout titleBox;
    private TextView backButton;
    private TextView refreshButton;
    private ProgressBar progressBar;
    private LinearLayout tipBox;
    private TextView tipText;
    private LinearLayout emptyBox;
    private ListView list;

    /**
     * Rows of the last successful load; each reload replaces them rather than adding to them.
     */
    private List<Map<String, Object>> sites;
    /**
     * Rebuilt with every loaded list, so a reload never reuses the rows of an earlier load.
     */
    private SimpleListAdapter adapter;

    @Override
    public void initViews() {
        titleBox = findViewById(R.id.box_title);
        backButton = findViewById(R.id.btn_back);
        refreshButton = findViewById(R.id.btn_refresh);
        progressBar = findViewById(R.id.progressBar);
        tipBox = findViewById(R.id.box_tip);
        tipText = findViewById(R.id.txt_tip);
        emptyBox = findViewById(R.id.box_empty);
        list = findViewById(R.id.list);
    }

    @Override
    public void initData(JumpParameter params) {
        titleBox.setPadding(0, getStatusBarHeight(), 0, 0);
        // Bottom padding lets the last rows scroll clear of the navigation bar, because the screen
        // draws under it.
        list.setPadding(0, 0, 0, getNavigationBarHeight());
        loadSites();
    }

    @Override
    public void setEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSites();
            }
        });
        tipBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSites();
            }
        });
    }

    /**
     * Shows the spinner, then exactly one of list, empty box or tip box.
     */
    private void loadSites() {
        // SignApi requests nothing and calls back nothing while there is no fix, so this state is
        // handled here, with the same tip.
        if (LocationReceiver.isLocationPending()) {
            // Both a passing dialog and the lasting tip box are shown. The tip box stays so the
            // user can tap it to try again once a fix arrives.
            TipDialog.show(e_3, "定位失败", 1);
            showTip("定位失败");
            return;
        }
        // The list is not hidden here, so rows from an earlier load stay on screen under the
        // spinner until a callback replaces or hides them.
        progressBar.setVisibility(View.VISIBLE);
        tipBox.setVisibility(View.GONE);
        emptyBox.setVisibility(View.GONE);
        SignApi.loadNearbySites(e_3, new ListLoadCallback() {
            @Override
            public void onLoaded(Object result) {
                progressBar.setVisibility(View.GONE);
                tipBox.setVisibility(View.GONE);
                emptyBox.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // The callback hands the rows over as a plain Object; they are taken to be a List
                // of maps, one per site.
                sites = (List<Map<String, Object>>) result;
                adapter = SignAdapterFactory.createSignAdapter(e_3, sites, new MapCallback() {
                    @Override
                    public void onData(Map<String, Object> site) {
                        signIn(site);
                    }
                });
                list.setAdapter(adapter);
            }

            @Override
            public void onEmpty() {
                progressBar.setVisibility(View.GONE);
                tipBox.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                emptyBox.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String msg) {
                // showTip also hides the spinner, the empty box and the list, so an error leaves
                // only the message, and the message box is also the retry button.
                showTip(msg);
            }
        });
    }

    private void showTip(String text) {
        progressBar.setVisibility(View.GONE);
        emptyBox.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        tipText.setText(text);
        tipBox.setVisibility(View.VISIBLE);
    }

    /**
     * Checks in at the row's site; on success the list is loaded again so its count of today's
     * check-ins includes this one.
     */
    private void signIn(Map<String, Object> site) {
        // The site's id is sent as text, whatever type the row holds it in.
        SignApi.signIn(e_3, site.get("id") + "", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                TipDialog.show(e_3, "签到成功！", 2);
                // The reload replaces every row, so the updated count comes from the server rather
                // than being patched on the device.
                loadSites();
            }
        });
    }
}
