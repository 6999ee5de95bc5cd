/*
 * Shows the user's saved site entries in a pull-to-refresh list, lets the user delete one, and
 * opens AddSignPathActivity to add more. loadSigns is the only loading path. onResume calls it, so
 * the list is fetched on first show and again whenever the screen returns to the front, and
 * pull-to-refresh and a successful deletion also call it. Its callback switches between three view
 * states (progress bar, list, or empty box) by toggling visibility. Each successful load replaces
 * signList and builds a fresh adapter around it.
 */
package com.elbetra.app.activity.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.a.api.RefreshLayout;
import com.a.a.a.listener.OnLoadMoreListener;
import com.a.a.a.listener.OnRefreshListener;
import com.elbetra.app.R;
import com.elbetra.app.site.SiteApi;
import com.elbetra.app.site.SiteListAdapter;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.MapCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.util.views.RefreshView;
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

@Layout(R.layout.activity_sign_setting)
@StatusBarColor(0)
@TransparentNavigationBar(true)
@DarkStatusBarTheme(true)
public class SignSettingActivity extends BaseActivity {

    private LinearLayout boxTitle;
    private ImageView btnBack;
    private ImageView btnAdd;
    private ProgressBar progressBar;
    private LinearLayout boxEmpty;
    private RefreshView refreshLayout;
    private ImageView imgRefresher;
    private TextView txtRefresher;
    private ListView list;
    private ImageView imgLoadMore;
    private TextView txtLoadMore;

    /**
     * Rows from the most recent successful load. They are replaced, not merged, on every load, so
     * a deleted entry disappears once the reload arrives.
     */
    private List<Map<String, Object>> signList;
    private SimpleListAdapter adapter;

    @Override
    public void initViews() {
        boxTitle = findViewById(R.id.box_title);
        btnBack = findViewById(R.id.btn_back);
        btnAdd = findViewById(R.id.btn_add);
        progressBar = findViewById(R.id.progressBar);
        boxEmpty = findViewById(R.id.box_empty);
        refreshLayout = findViewById(R.id.refreshLayout);
        imgRefresher = findViewById(R.id.img_refresher);
        txtRefresher = findViewById(R.id.txt_refresher);
        list = findViewById(R.id.list);
        imgLoadMore = findViewById(R.id.img_loadMore);
        txtLoadMore = findViewById(R.id.txt_loadMore);
    }

    @Override
    public void initData(JumpParameter bundle) {
        // Only the pull-down indicator is bound; the load-more slot gets null.
        refreshLayout.bindIndicators(imgRefresher, null);
        // The screen draws under a transparent status bar and navigation bar. The title is pushed
        // down by the status bar height, and the list gets bottom padding equal to the navigation
        // bar height so its last row is not covered.
        boxTitle.setPadding(0, getStatusBarHeight(), 0, 0);
        list.setPadding(0, 0, 0, getNavigationBarHeight());
    }

    @Override
    public void setEvents() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(AddSignPathActivity.class);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadSigns();
                // The indicator is closed after a fixed 500 ms, whether or not loadSigns' callback
                // has arrived; the list contents change whenever the response lands.
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Qualified with the outer class because the listener parameter of the
                        // same name shadows the field.
                        SignSettingActivity.this.refreshLayout.finishRefresh();
                    }
                }, 500);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SignSettingActivity.this.refreshLayout.finishLoadMore();
                    }
                }, 2000);
            }
        });
    }

    private void loadSigns() {
        SiteApi.loadSites(e_3, new ListLoadCallback() {
            @Override
            public void onEmpty() {
                // With no entries the whole refresh layout is hidden and the empty box shown. It
                // stays that way until a later load reaches onLoaded, which restores the list.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                boxEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded(Object result) {
                signList = (List<Map<String, Object>>) result;
                // Each row's delete action hands back that row's map, which deleteSign reads the
                // id from.
                adapter = SiteListAdapter.createSiteAdapter(e_3, signList, new MapCallback() {
                    @Override
                    public void onData(Map<String, Object> markObj) {
                        deleteSign(markObj);
                    }
                });
                list.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                boxEmpty.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String errMsg) {
                // On error neither the list nor the empty box is left visible; only the tip
                // dialog, shown with type 0, reports the message.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                TipDialog.show(e_3, errMsg, 0);
            }
        });
    }

    private void deleteSign(Map<String, Object> markObj) {
        // The row map must hold its id under the key "id" as a String, and the cast happens before
        // any request is made.
        String id = (String) markObj.get("id");
        SiteApi.deleteSite(e_3, id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                TipDialog.show(e_3, "删除成功！", 2);
                // The list is rebuilt from the server after the success tip instead of removing
                // the row locally.
                loadSigns();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initData means returning from AddSignPathActivity shows
        // newly added entries.
        loadSigns();
    }

}
