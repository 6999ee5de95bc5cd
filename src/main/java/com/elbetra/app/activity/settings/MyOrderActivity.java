/*
 * Lists the user's orders for one status at a time, with four status tabs, pull-to-refresh and
 * paging. onResume, pull-to-refresh and tabClick each reload page 1 of the current status through
 * loadOrders. Load-more requests the page number that the paging callback last stored. A page-1
 * result replaces orderList and rebuilds the adapter through bindAdapter, while later pages are
 * appended to that same list. Tapping a row passes the element at that position in orderList to
 * MyOrderDetailsActivity under the key "data".
 */
package com.elbetra.app.activity.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.a.api.RefreshLayout;
import com.a.a.a.listener.OnLoadMoreListener;
import com.a.a.a.listener.OnRefreshListener;
import com.elbetra.app.R;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.PagingCallback;
import com.elbetra.app.order.OrderAdapterFactory;
import com.elbetra.app.order.OrderApi;
import com.elbetra.app.util.views.RefreshView;
import com.kongzue.a.c.c_2;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;

@DarkStatusBarTheme(true)
@Layout(R.layout.activity_my_order)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class MyOrderActivity extends BaseActivity {

    private LinearLayout boxBody;
    private ImageView btnBack;
    private ProgressBar progressBar;
    private LinearLayout boxEmpty;
    private LinearLayout boxTableTitle;
    private RelativeLayout btnTabPaid;
    private TextView txtTabPaid;
    private ImageView imgTabPaidIndicator;
    private RelativeLayout btnTabNoReceipt;
    private TextView txtTabNoReceipt;
    private ImageView imgTabNoReceiptIndicator;
    private RelativeLayout btnTabFinished;
    private TextView txtTabFinished;
    private ImageView imgTabFinishedIndicator;
    private RelativeLayout btnTabReturned;
    private TextView txtTabReturned;
    private ImageView imgTabReturnedIndicator;
    private RefreshView refreshLayout;
    private ImageView imgRefresher;
    private TextView txtRefresher;
    private ListView listView;
    private ImageView imgLoadMore;
    private TextView txtLoadMore;

    /**
     * Backs the adapter that the ListView shows. Item clicks index into it by position, so it must
     * be the same list the current adapter was built over.
     */
    private c_2 orderList;
    private SimpleListAdapter adapter;

    /**
     * Sent to the server as a decimal string, e.g. 30 becomes "30". Only tabClick changes it, so
     * refresh, load-more and onResume all reuse the last tab chosen.
     */
    private int orderStatus = 20;//20=已付款,30=待收货,40=已完成,50=已退货

    /**
     * Page number that load-more requests. It starts at 1 and is set only by onNextPage. A refresh
     * does not reset it; the next response overwrites it instead.
     */
    private int pageNo = 1;

    /**
     * The progress bar stays visible for the whole request, and tabClick reads that visibility as
     * a busy flag, so every callback path below hides it again. The page argument decides whether
     * results replace the list or extend it.
     */
    private void loadOrders(String status, int page) {
        progressBar.setVisibility(View.VISIBLE);
        OrderApi.loadOrders(e_3, page, status, new ListLoadCallback<c_2>() {
            @Override
            public void onEmpty() {
                // Stops both the refresh and the load-more animations, whichever gesture started
                // the request.
                refreshLayout.finishRefreshAndLoadMore();
                progressBar.setVisibility(View.GONE);
                // An empty first page swaps in a fresh empty list, so the previous tab's orders are
                // neither shown nor reachable through item clicks; an empty later page keeps them.
                if (page == 1) {
                    orderList = new c_2();
                    bindAdapter();
                    boxEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoaded(c_2 list) {
                refreshLayout.finishRefreshAndLoadMore();
                boxEmpty.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (page == 1) {
                    orderList = list;
                    bindAdapter();
                } else {
                    // Appends in place and notifies the existing adapter. This relies on
                    // bindAdapter having built that adapter over this same list object during a
                    // page-1 load. For example, 10 rows from page 1 plus 10 from page 2 give 20
                    // rows without rebuilding the adapter.
                    orderList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            // On error the previous list and adapter stay on screen unchanged, and the reason shows.
            @Override
            public void onError(String errorMsg) {
                refreshLayout.finishRefreshAndLoadMore();
                progressBar.setVisibility(View.GONE);
                toast(errorMsg);
            }
        }, new PagingCallback() {
            @Override
            public void onNextPage(int nextPageNo) {
                // The server reports that another page exists. Load-more is switched back on and
                // the number is kept, e.g. a nextPageNo of 2 is what the next onLoadMore requests.
                refreshLayout.setEnableLoadMore(true);
                pageNo = nextPageNo;
            }

            @Override
            public void onLastPage() {
                // Load-more stays off until a later response calls onNextPage again.
                refreshLayout.setEnableLoadMore(false);
            }
        });
    }

    /**
     * A new adapter is built whenever orderList is replaced; later pages are added to that list.
     */
    private void bindAdapter() {
        if (orderList != null) {
            adapter = OrderAdapterFactory.createOrderAdapter(e_3, orderList);
            listView.setAdapter(adapter);
            // The refresh container is revealed only after a list has been bound. A null orderList
            // leaves both the adapter and this visibility as they were.
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
        boxBody = findViewById(R.id.box_body);
        btnBack = findViewById(R.id.btn_back);
        progressBar = findViewById(R.id.progressBar);
        boxEmpty = findViewById(R.id.box_empty);
        boxTableTitle = findViewById(R.id.box_table_title);
        btnTabPaid = findViewById(R.id.btn_tab_paied);
        txtTabPaid = findViewById(R.id.txt_tab_paied);
        imgTabPaidIndicator = findViewById(R.id.img_tab_paied_indicator);
        btnTabNoReceipt = findViewById(R.id.btn_tab_noReceipt);
        txtTabNoReceipt = findViewById(R.id.txt_tab_noReceipt);
        imgTabNoReceiptIndicator = findViewById(R.id.img_tab_noReceipt_indicator);
        btnTabFinished = findViewById(R.id.btn_tab_finished);
        txtTabFinished = findViewById(R.id.txt_tab_finished);
        imgTabFinishedIndicator = findViewById(R.id.img_tab_finished_indicator);
        btnTabReturned = findViewById(R.id.btn_tab_returned);
        txtTabReturned = findViewById(R.id.txt_tab_returned);
        imgTabReturnedIndicator = findViewById(R.id.img_tab_returned_indicator);
        refreshLayout = findViewById(R.id.refreshLayout);
        imgRefresher = findViewById(R.id.img_refresher);
        txtRefresher = findViewById(R.id.txt_refresher);
        listView = findViewById(R.id.list);
        imgLoadMore = findViewById(R.id.img_loadMore);
        txtLoadMore = findViewById(R.id.txt_loadMore);
    }

    @Override
    public void initData(JumpParameter extras) {
        // Hands the refresher and load-more images found in initViews to refreshLayout.
        refreshLayout.bindIndicators(imgRefresher, imgLoadMore);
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
                // Pull-to-refresh starts over at page 1 of the current tab's status.
                loadOrders("" + orderStatus, 1);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests the page stored by the latest onNextPage, not a page counted here.
                loadOrders("" + orderStatus, pageNo);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes orderList directly, so the row and the element passed on only
                // line up while this list is the one behind the adapter.
                com.kongzue.a.c.d orderData = orderList.b(i);
                jump(MyOrderDetailsActivity.class, new JumpParameter().put("data", orderData));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading page 1 on every resume also refreshes the list after returning from the
        // details screen, whose actions end by finishing that activity.
        loadOrders("" + orderStatus, 1);
    }

    public void tabClick(View v) {
        // A visible progress bar means a request is pending, so tab taps are ignored until it
        // completes. This stops a second tab from starting a request alongside the first.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // The status comes from the tapped view's tag, e.g. a tag of "40" parses to 40. A tag that
        // is not an integer makes parseInt throw NumberFormatException.
        int status = Integer.parseInt("" + v.getTag());
        orderStatus = status;

        // All four tabs are first reset to the inactive colour with their indicators hidden, then
        // the switch highlights the chosen one. A status other than 20, 30, 40 or 50 leaves no tab
        // highlighted, but its orders still load.
        txtTabPaid.setTextColor(getResources().getColor(R.color.blackAlpha));
        imgTabPaidIndicator.setVisibility(View.GONE);
        txtTabNoReceipt.setTextColor(getResources().getColor(R.color.blackAlpha));
        imgTabNoReceiptIndicator.setVisibility(View.GONE);
        txtTabFinished.setTextColor(getResources().getColor(R.color.blackAlpha));
        imgTabFinishedIndicator.setVisibility(View.GONE);
        txtTabReturned.setTextColor(getResources().getColor(R.color.blackAlpha));
        imgTabReturnedIndicator.setVisibility(View.GONE);

        switch (status) {
            case 20:
                txtTabPaid.setTextColor(getResources().getColor(R.color.colorAccent));
                imgTabPaidIndicator.setVisibility(View.VISIBLE);
                break;
            case 30:
                txtTabNoReceipt.setTextColor(getResources().getColor(R.color.colorAccent));
                imgTabNoReceiptIndicator.setVisibility(View.VISIBLE);
                break;
            case 40:
                txtTabFinished.setTextColor(getResources().getColor(R.color.colorAccent));
                imgTabFinishedIndicator.setVisibility(View.VISIBLE);
                break;
            case 50:
                txtTabReturned.setTextColor(getResources().getColor(R.color.colorAccent));
                imgTabReturnedIndicator.setVisibility(View.VISIBLE);
                break;
        }

        // Loads page 1 of the new status. An empty result swaps in an empty list, so the previous
        // tab's rows disappear.
        loadOrders("" + status, 1);
    }
}
