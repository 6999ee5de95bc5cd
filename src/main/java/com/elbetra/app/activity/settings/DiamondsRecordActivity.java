/*
 * Shows a paged list of point records from PointApi.loadPointRecords, with pull-to-refresh and
 * load-more. Every load goes through loadRecords. initData and refresh request page 1, which
 * replaces the list and builds a new adapter, while load-more requests currentPage and appends its
 * rows. The PagingCallback decides whether load-more stays enabled and stores the next page
 * number. An empty response or an error hides the list.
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
import com.elbetra.app.api.DrillRecordAdapterFactory;
import com.elbetra.app.api.PointApi;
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

import java.util.List;
import java.util.Map;

@DarkStatusBarTheme(true)
@Layout(R.layout.activity_drill_record)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class DiamondsRecordActivity extends BaseActivity {

    private LinearLayout titleBox;
    private ImageView backButton;
    private ProgressBar progressBar;
    private LinearLayout errorBox;

    private RefreshView refreshLayout;
    private ImageView refresherImage;
    private TextView refresherText;
    private ListView recordList;
    private ImageView loadMoreImage;
    private TextView loadMoreText;

    /**
     * Rows shown by recordAdapter. Page 1 replaces this list; later pages add to it and then
     * notify the adapter built from it.
     */
    private List<Map<String, Object>> records;
    private SimpleListAdapter recordAdapter;

    /**
     * The next page to request; only onNextPage advances it, so load-more repeats the same page
     * until the server reports more.
     */
    private int currentPage = 1;


    /**
     * The callbacks below capture page. Every response updates the same views, whichever page it
     * answers.
     */
    private void loadRecords(int page) {
        PointApi.loadPointRecords(e_3, page, new ListLoadCallback() {
            @Override
            public void onEmpty() {
                // An empty response hides the list, even when it answers a load-more request, and
                // shows a toast rather than the error box.
                refreshLayout.finishRefreshAndLoadMore();
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                toast("暂无任何记录");
            }

            @Override
            public void onLoaded(Object data) {
                refreshLayout.finishRefreshAndLoadMore();
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // The captured page, not currentPage, decides replace or append, since onNextPage
                // may change currentPage around this call.
                if (page == 1) {
                    records = (List<Map<String, Object>>) data;
                    recordAdapter = DrillRecordAdapterFactory.createAdapter(e_3, records);
                    recordList.setAdapter(recordAdapter);
                    refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    records.addAll((List<Map<String, Object>>) data);
                    recordAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                refreshLayout.finishRefreshAndLoadMore();
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                // Errors hide the list and show errorBox instead of a toast.
                errorBox.setVisibility(View.VISIBLE);
            }
        }, new PagingCallback() {
            @Override
            public void onLastPage() {
                // Disabling load-more on the last page stops further onLoadMore calls until a
                // later onNextPage enables it again.
                refreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onNextPage(int nextPage) {
                refreshLayout.setEnableLoadMore(true);
                // For example, if the page 1 response reports 2, the next load-more asks for page
                // 2.
                currentPage = nextPage;
            }
        });
    }

    @Override
    public void initViews() {
        titleBox = (LinearLayout) findViewById(R.id.box_title);
        backButton = (ImageView) findViewById(R.id.btn_back);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorBox = (LinearLayout) findViewById(R.id.box_error);
        refreshLayout = (RefreshView) findViewById(R.id.refreshLayout);
        refresherImage = (ImageView) findViewById(R.id.img_refresher);
        refresherText = (TextView) findViewById(R.id.txt_refresher);
        recordList = (ListView) findViewById(R.id.list);
        loadMoreImage = (ImageView) findViewById(R.id.img_loadMore);
        loadMoreText = (TextView) findViewById(R.id.txt_loadMore);
    }

    @Override
    public void initData(JumpParameter bundle) {
        refreshLayout.bindIndicators(refresherImage, loadMoreImage);
        // Pads the title by the status bar height and the list by the navigation bar height, since
        // the activity uses a transparent navigation bar and status bar colour 0.
        titleBox.setPadding(0, getStatusBarHeight(), 0, 0);
        recordList.setPadding(0, 0, 0, getNavigationBarHeight());

        // The progress bar stays visible until one of the callbacks hides it.
        loadRecords(1);
    }

    @Override
    public void setEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout layout) {
                loadRecords(1);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Requests the page last stored by onNextPage.
                loadRecords(currentPage);
            }
        });
    }
}
