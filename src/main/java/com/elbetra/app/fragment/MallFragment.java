/*
 * Shows a goods grid filtered by a row of category tabs built from server data. initData asks
 * ShopApi for categories; on success the first tab is selected, its category_id becomes categoryId
 * and page 1 of goods loads. loadProducts is the one fetch path for the first load, tab switches,
 * pull-to-refresh and load-more: page 1 replaces products and rebuilds the adapter, and later
 * pages are appended. The PagingCallback stores the next page number in the pageNum field and
 * turns load-more on or off, which is how the load-more listener knows which page to request.
 */
package com.elbetra.app.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.a.api.RefreshLayout;
import com.a.a.a.listener.OnLoadMoreListener;
import com.a.a.a.listener.OnRefreshListener;
import com.elbetra.app.R;
import com.elbetra.app.activity.mall.MallDetailsActivity;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.PagingCallback;
import com.elbetra.app.shop.GoodsAdapter;
import com.elbetra.app.shop.ShopApi;
import com.elbetra.app.util.views.RefreshView;
import com.kongzue.baseframework.BaseFragment;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.fragment_mall)
public class MallFragment extends BaseFragment {

    /**
     * boxError and the refresh layout act as alternatives: the error box appears only when there
     * is no data to show.
     */
    private LinearLayout boxTitle;
    private LinearLayout boxError;
    private LinearLayout boxBody;
    private LinearLayout boxTableTitle;
    /**
     * The two indicator icons are bound to this refresh view in initData.
     */
    private RefreshView refreshLayout;
    private ImageView refresherIcon;
    private TextView refresherText;
    private GridView gridView;
    private ImageView loadMoreIcon;
    private TextView loadMoreText;
    private ProgressBar progressBar;

    /**
     * categories and products keep their data across initData calls, so a rebuilt view can show
     * them at once before fresh data arrives.
     */
    private com.kongzue.a.c.c_2 categories;
    private com.kongzue.a.c.c_2 products;
    /**
     * showProducts replaces this adapter on every page-1 load. Later pages call
     * notifyDataSetChanged on this same instance.
     */
    private SimpleListAdapter productAdapter;
    /**
     * Tab views in the same order as categories, so a tab's index in this list is the index used
     * to read its category.
     */
    private List<View> tabViews;

    /**
     * The next page to request on load-more. Only onNextPage updates it, so a refresh or a tab
     * switch leaves it unchanged until that request's response arrives.
     */
    private int pageNum = 1;

    /**
     * Index of the highlighted tab. Tab clicks read categoryId from categories at this index.
     */
    private int selectedTab = 0;
    /**
     * Null until categories load. While it is null or empty, loadProducts returns without a
     * request.
     */
    private String categoryId;

    @Override
    public void initViews() {
        boxTitle = (LinearLayout) findViewById(R.id.box_title);
        boxError = (LinearLayout) findViewById(R.id.box_error);
        boxBody = (LinearLayout) findViewById(R.id.box_body);
        boxTableTitle = (LinearLayout) findViewById(R.id.box_table_title);
        refreshLayout = (RefreshView) findViewById(R.id.refreshLayout);
        refresherIcon = (ImageView) findViewById(R.id.img_refresher);
        refresherText = (TextView) findViewById(R.id.txt_refresher);
        gridView = (GridView) findViewById(R.id.grid_view);
        loadMoreIcon = (ImageView) findViewById(R.id.img_loadMore);
        loadMoreText = (TextView) findViewById(R.id.txt_loadMore);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public void initData() {
        // Pads the title bar down by the status bar height so its content sits below the status
        // bar.
        boxTitle.setPadding(0,activity.getStatusBarHeight(),0,0);
        refreshLayout.bindIndicators(refresherIcon, loadMoreIcon);
        boxBody.setVisibility(View.VISIBLE);

        // When data from an earlier pass exists, the tabs and grid are rebuilt from it right away.
        // The request below still runs and replaces them.
        if (categories != null)
            buildTabs();
        if (products != null)
            showProducts();

        ShopApi.loadCategories(activity, new ListLoadCallback() {
            @Override
            public void onLoaded(Object result) {
                // A new category list always resets the selection to the first tab and reloads
                // page 1 of that category, whichever tab was chosen before.
                categories = (com.kongzue.a.c.c_2) result;
                selectedTab = 0;
                buildTabs();
                categoryId = categories.b(0).a("category_id");
                loadProducts(1);
            }

            @Override
            public void onEmpty() {

            }

            // The error box shows only when no category list has ever loaded. With a cached list,
            // the current screen stays as it is.
            @Override
            public void onError(String errMsg) {
                if (categories == null) {
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    boxError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setEvents() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Relies on products matching the adapter's order, which holds because the adapter
                // shows this same list.
                jump(MallDetailsActivity.class, new JumpParameter().put("data", products.b(position)));
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                // Pull-to-refresh always reloads page 1 of the current category.
                loadProducts(1);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refresh) {
                // Requests the page held in the field. For example, after page 1 reports next page
                // 2, this asks for page 2, and that response's onNextPage moves the field to 3.
                loadProducts(pageNum);
            }
        });
    }

    /**
     * The parameter shadows the pageNum field. The pageNum == 1 checks in the callbacks test the
     * requested page, while onNextPage writes the field through MallFragment.this.
     */
    private void loadProducts(int pageNum) {
        if (isNull(categoryId)) {
            return;
        }
        ShopApi.loadGoods(activity, pageNum, categoryId, new ListLoadCallback() {
            @Override
            public void onLoaded(Object result) {
                // The refresh and load-more indicators are both stopped on every outcome,
                // whichever one started the request.
                refreshLayout.finishRefreshAndLoadMore();

                // Page 1 replaces products, and showProducts builds a new adapter from it; later
                // pages are added to the grid.
                if (pageNum == 1) {
                    products = (com.kongzue.a.c.c_2) result;
                    showProducts();
                } else {
                    // Appends into the same list the adapter was built from, so notifying the
                    // adapter is enough to show the new items.
                    products.addAll((com.kongzue.a.c.c_2) result);
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEmpty() {
                // An empty result still hides the spinner and reveals the list area. An empty
                // later page leaves the goods already shown untouched.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.finishRefreshAndLoadMore();
                // An empty first page empties the grid, so the previous category's goods go.
                if (pageNum == 1) {
                    products = new com.kongzue.a.c.c_2();
                    showProducts();
                }
            }

            @Override
            public void onError(String errMsg) {
                refreshLayout.finishRefreshAndLoadMore();
                progressBar.setVisibility(View.GONE);
                // With goods already loaded, a failed request keeps them visible; with none, the
                // error box replaces the list. In both cases errMsg is shown as a toast.
                if (products != null) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    boxError.setVisibility(View.GONE);
                } else {
                    refreshLayout.setVisibility(View.GONE);
                    boxError.setVisibility(View.VISIBLE);
                }
                toast(errMsg);
            }
        }, new PagingCallback() {
            @Override
            public void onNextPage(int nextPageNum) {
                // Load-more stays enabled only while the response reports a further page.
                refreshLayout.setEnableLoadMore(true);
                MallFragment.this.pageNum = nextPageNum;
            }

            @Override
            public void onLastPage() {
                refreshLayout.setEnableLoadMore(false);
            }
        });
    }

    /**
     * Builds a fresh GoodsAdapter over the current products list, hides the spinner, shows the
     * list area and sets the adapter on the grid.
     */
    private void showProducts() {
        productAdapter = GoodsAdapter.newAdapter(activity, products);
        progressBar.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        gridView.setAdapter(productAdapter);
    }

    /**
     * Clears the tab row and tabViews before inflating one tab per category, so repeated calls
     * never duplicate tabs. refreshTabs then highlights selectedTab and attaches the click
     * listeners.
     */
    private void buildTabs() {
        boxTableTitle.removeAllViews();
        tabViews = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            String name = categories.b(i).a("category_name");
            View view = LayoutInflater.from(activity).inflate(R.layout.item_dc_tab, null, false);
            TextView txt_tab = (TextView) view.findViewById(R.id.txt_tab);
            txt_tab.setText(name);
            tabViews.add(view);
            boxTableTitle.addView(view);
        }
        refreshTabs();
    }

    /**
     * Gives the tab at selectedTab colorAccent text and a visible indicator, and gives the rest
     * blackAlpha text with the indicator gone. It also reattaches each tab's click listener, and
     * it runs again after every tab click.
     */
    private void refreshTabs() {
        for (int i = 0; i < tabViews.size(); i++) {
            View tabView = tabViews.get(i);
            TextView txt_tab = (TextView) tabView.findViewById(R.id.txt_tab);
            ImageView img_tab_indicator = (ImageView) tabView.findViewById(R.id.img_tab_indicator);
            if (i == selectedTab) {
                txt_tab.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                if (img_tab_indicator.getVisibility() != View.VISIBLE) {
                    img_tab_indicator.setVisibility(View.VISIBLE);
                }
            } else {
                txt_tab.setTextColor(activity.getResources().getColor(R.color.blackAlpha));

                if (img_tab_indicator.getVisibility() != View.GONE) {
                    img_tab_indicator.setVisibility(View.GONE);
                }
            }
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View tabView) {
                    // The listener's parameter is the clicked view, so its position in tabViews
                    // gives the tab index. For example, clicking the third tab yields 2.
                    int tabId = tabViews.lastIndexOf(tabView);
                    selectedTab = tabId;

                    refreshTabs();

                    // Switching tabs reads that category's category_id and reloads from page 1, so
                    // the grid is replaced rather than appended to.
                    categoryId = categories.b(selectedTab).a("category_id");
                    loadProducts(1);
                }
            });
        }
    }
}
