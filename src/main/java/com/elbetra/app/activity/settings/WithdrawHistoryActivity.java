/*
 * Lists the user's withdrawal records with pull-to-refresh and paged load-more. loadRecords
 * fetches one page. Page 1 replaces the records list and builds a new adapter; later pages are
 * appended to the same list and the adapter is notified. The page field holds the next page to
 * request. It is written only by the PagingCallback's onNextPage, and onLastPage switches
 * load-more off, so load-more requests only pages the server has reported.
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
import com.elbetra.app.cash.CashRecordApi;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.PagingCallback;
import com.elbetra.app.util.views.RefreshView;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

@Layout(R.layout.activity_withdraw_history)
@StatusBarColor(0)
@TransparentNavigationBar(true)
@DarkStatusBarTheme(true)
public class WithdrawHistoryActivity extends BaseActivity {

    private LinearLayout boxTitle;
    private ImageView btnBack;
    private ProgressBar progressBar;
    private LinearLayout boxError;
    private RefreshView refreshLayout;
    private ImageView imgRefresher;
    private TextView txtRefresher;
    private ListView list;
    private ImageView imgLoadMore;
    private TextView txtLoadMore;

    private SimpleListAdapter adapter;
    private List<Map<String, Object>> records;

    /**
     * Index of the next page for load-more, not of the page on screen. It starts at 1 and is
     * advanced from onNextPage.
     */
    private int page = 1;

    @Override
    public void initViews() {
        boxTitle = findViewById(R.id.box_title);
        btnBack = findViewById(R.id.btn_back);
        progressBar = findViewById(R.id.progressBar);
        boxError = findViewById(R.id.box_error);
        refreshLayout = findViewById(R.id.refreshLayout);
        imgRefresher = findViewById(R.id.img_refresher);
        txtRefresher = findViewById(R.id.txt_refresher);
        list = findViewById(R.id.list);
        imgLoadMore = findViewById(R.id.img_loadMore);
        txtLoadMore = findViewById(R.id.txt_loadMore);
    }

    @Override
    public void initData(JumpParameter bundle) {
        // Both indicators are bound because this screen supports load-more as well as refresh.
        refreshLayout.bindIndicators(imgRefresher, imgLoadMore);
        boxTitle.setPadding(0, getStatusBarHeight(), 0, 0);
        list.setPadding(0, 0, 0, getNavigationBarHeight());
        loadRecords(1);
    }

    @Override
    public void setEvents() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh always requests page 1, which replaces the list rather than appending to
                // it.
                loadRecords(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadRecords(page);
            }
        });
    }

    /**
     * The parameter shadows the page field. Inside the callbacks it is the page this call
     * requested, while the field is reached through WithdrawHistoryActivity.this.page.
     */
    private void loadRecords(final int page) {
        CashRecordApi.loadCashRecords(e_3, page, new ListLoadCallback() {
            @Override
            public void onEmpty() {
                // Every outcome first stops both the refresh and load-more indicators, so neither
                // spinner is left running.
                refreshLayout.finishRefreshAndLoadMore();
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                toast("暂无任何记录");
            }

            @Override
            public void onLoaded(Object result) {
                refreshLayout.finishRefreshAndLoadMore();
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // Appending for pages after 1 relies on records and adapter having been built by
                // an earlier page-1 load. For example, page 1 with 10 rows followed by page 2 with
                // 10 rows leaves 20 rows in the same list under one adapter.
                if (page == 1) {
                    records = (List<Map<String, Object>>) result;
                    adapter = CashRecordApi.createRecordAdapter(e_3, records);
                    list.setAdapter(adapter);
                    refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    records.addAll((Collection<? extends Map<String, Object>>) result);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errMsg) {
                refreshLayout.finishRefreshAndLoadMore();
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                boxError.setVisibility(View.VISIBLE);
            }
        }, new PagingCallback() {
            @Override
            public void onLastPage() {
                // Turning load-more off after the last page keeps onLoadMore from requesting a
                // page past the end.
                refreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onNextPage(int nextPageIndex) {
                refreshLayout.setEnableLoadMore(true);
                // Stores the index the next load-more uses; for example, after page 2 loads this
                // would typically be 3.
                WithdrawHistoryActivity.this.page = nextPageIndex;
            }
        });
    }

}
