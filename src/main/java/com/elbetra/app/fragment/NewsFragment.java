/*
 * Shows a news feed as one paged list. Once banners are known, its first two rows are a banner row
 * and an overall/region selector row, and the news rows follow. reload runs refreshList, a
 * one-time banner fetch and a page-1 news fetch. The banner and news answers may arrive in either
 * order, and refreshList builds nothing until both bannerItems and newsItems exist. selectedType
 * is shared by the in-list selector, the floating tabs and every news request, and updateTabs
 * repaints the floating tabs from it. Region news requires a login token, checked both in the
 * floating tab and in the in-list selector callback.
 */
package com.elbetra.app.fragment;

import android.view.View;
import android.widget.AbsListView;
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
import com.elbetra.app.App;
import com.elbetra.app.R;
import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.NewsDetailsActivity;
import com.elbetra.app.activity.SignActivity;
import com.elbetra.app.callback.CodeCallback;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.PagingCallback;
import com.elbetra.app.news.NewsAdapterFactory;
import com.elbetra.app.news.NewsDataLoader;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.app.util.views.RefreshView;
import com.kongzue.baseframework.BaseFragment;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.v2.TipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Layout(R.layout.fragment_news)
public class NewsFragment extends BaseFragment {

    private LinearLayout titleBox;
    private LinearLayout signButton;

    private ProgressBar progressBar;
    private LinearLayout errorBox;
    private RefreshView refreshView;
    private ImageView refresherImage, loadMoreImage;
    private TextView refresherText, loadMoreText;
    private ListView listView;
    private SimpleListAdapter adapter;
    /**
     * Backs the adapter. When banners exist, index 0 holds the banner row (type 0), index 1 the
     * selector row (type 1), and news rows follow. Click positions index this list directly.
     */
    private ArrayList<Map<String, Object>> newsItems;
    /**
     * Fetched only while null, so a pull-to-refresh or retry reuses banners that have already
     * loaded.
     */
    private ArrayList<Map<String, Object>> bannerItems;
    /**
     * Floating copy of the selector, visible only while the list is scrolled past its first row.
     */
    private LinearLayout newsSelectorBox;
    private RelativeLayout overallButton, regionButton;
    private TextView overallText, regionText;
    private ImageView overallImage, regionImage;

    @Override
    public void initViews() {
        titleBox = (LinearLayout) findViewById(R.id.box_title);
        signButton = (LinearLayout) findViewById(R.id.btn_sign);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorBox = (LinearLayout) findViewById(R.id.box_error);
        refreshView = (RefreshView) findViewById(R.id.refreshLayout);
        refresherImage = (ImageView) findViewById(R.id.img_refresher);
        refresherText = (TextView) findViewById(R.id.txt_refresher);
        listView = (ListView) findViewById(R.id.list);
        loadMoreImage = (ImageView) findViewById(R.id.img_loadMore);
        loadMoreText = (TextView) findViewById(R.id.txt_loadMore);
        newsSelectorBox = (LinearLayout) findViewById(R.id.box_news_selector);

        overallButton = (RelativeLayout) findViewById(R.id.btn_overall);
        overallText = (TextView) findViewById(R.id.txt_overall);
        overallImage = (ImageView) findViewById(R.id.img_overall);
        regionButton = (RelativeLayout) findViewById(R.id.btn_region);
        regionText = (TextView) findViewById(R.id.txt_region);
        regionImage = (ImageView) findViewById(R.id.img_region);
    }

    @Override
    public void initData() {
        // The second argument passed to refreshView.bindIndicators is the load-more image and the
        // first is the refresher image.
        titleBox.setPadding(0, activity.getStatusBarHeight(), 0, 0);
        refreshView.bindIndicators(refresherImage, loadMoreImage);
        // scrollY is the last first-visible position from onScroll. If the list was already past
        // its first row, the floating selector is shown without waiting for a scroll event.
        if (scrollY > 0) {
            newsSelectorBox.setVisibility(View.VISIBLE);
        }
        // When isNull(UserCache.token) holds, the region tab cannot be used, so the selection falls
        // back to overall (0).
        if (isNull(UserCache.token)) {
            selectedType = 0;
        }
        updateTabs();

        reload();
    }

    @Override
    public void setEvents() {
        errorBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying hides the error box and the list, shows the spinner, and runs the full
                // reload.
                errorBox.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                reload();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> data = newsItems.get(position);
                // The cast needs every row to carry an int "type". Example: with banners and 10
                // news rows, positions 0 and 1 are the header rows and 2 to 11 are news.
                int type = (int) data.get("type");
                // Banner and selector rows are not news items
                if (type == 0 || type == 1) return;
                // Sends the id, wzPoint as "wz", the title, and isReward as "1" or "0" under
                // isMoney. It also sends a detail URL built from App.baseUrl and the id.
                jump(NewsDetailsActivity.class, new JumpParameter().put("id", data.get("id")).put("wz", data.get("wzPoint")).put("title", data.get("title")).put("isMoney", (Boolean) data.get("isReward") ? "1" : "0").put("url", App.baseUrl + "/web/index.html?id=" + data.get("id")));
            }
        });
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(SignActivity.class);
            }
        });
        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload();
            }
        });
        refreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more waits 2000 ms, then asks for the page number onNextPage last stored.
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNews(page);
                    }
                }, 2000L);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // scrollY is a row position, not pixels. Position 0 hides the floating selector
                // and a position such as 3 shows it. The early returns skip setVisibility when
                // nothing would change, since onScroll fires repeatedly.
                scrollY = firstVisibleItem;
                if (scrollY > 0) {
                    if (newsSelectorBox.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    newsSelectorBox.setVisibility(View.VISIBLE);
                } else {
                    if (newsSelectorBox.getVisibility() == View.GONE) {
                        return;
                    }
                    newsSelectorBox.setVisibility(View.GONE);
                }
            }
        });
        overallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overall news needs no login. The tabs are repainted before the page-1 request
                // goes out.
                selectedType = 0;
                updateTabs();
                loadNews(1);
            }
        });
        regionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same login gate used by the in-list selector callback. Region news
                // is never requested while isNull(UserCache.token) holds.
                if (isNull(UserCache.token)) {
                    TipDialog.show(activity, "请先登录", 0);
                    ((MainActivity) activity).showMeTab();
                    return;
                }
                selectedType = 1;
                updateTabs();
                loadNews(1);
            }
        });
    }

    /**
     * 0 means overall and 1 means region. The value is sent with each news request and stored in
     * the selector row's "select" whenever header rows are built.
     */
    private int selectedType = 0;

    /**
     * Any value other than 0 or 1 leaves the tab colours and markers as they were.
     */
    private void updateTabs() {
        switch (selectedType) {
            case 0:
                overallText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                regionText.setTextColor(activity.getResources().getColor(R.color.blackAlpha));
                overallImage.setVisibility(View.VISIBLE);
                regionImage.setVisibility(View.GONE);
                break;
            case 1:
                overallText.setTextColor(activity.getResources().getColor(R.color.blackAlpha));
                regionText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                overallImage.setVisibility(View.GONE);
                regionImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * refreshList runs first, so a pull-to-refresh with both lists present redraws the current
     * rows and schedules the indicator to finish. If either list is still null it returns at once
     * and the answers below fill it in.
     */
    private void reload() {
        refreshList();
        loadBanners();
        loadNews(1);
    }

    private void loadBanners() {
        // With banners already held, nothing is requested and no header rows are added here.
        if (bannerItems == null) {
            NewsDataLoader.loadBanners(activity, new ListLoadCallback() {
                @Override
                public void onEmpty() {
                    refreshView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // An empty banner answer shows the same retry box as a failure.
                    errorBox.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoaded(Object o) {
                    bannerItems = (ArrayList<Map<String, Object>>) o;
                    // Whichever of the banner and news answers arrives second adds the header
                    // rows. If news is still missing, the page-1 news callback adds them later.
                    if (newsItems != null) {
                        ArrayList<String> bannerImages = new ArrayList<>();
                        Iterator<Map<String, Object>> iterator = bannerItems.iterator();
                        while (iterator.hasNext()) {
                            bannerImages.add("" + iterator.next().get("cover"));
                        }
                        {
                            // Both rows are inserted at index 0, the selector first, so the banner
                            // row inserted next pushes it to index 1, giving banner, selector,
                            // then news.
                            Map<String, Object> map = new HashMap<>();
                            map.put("type", 1);
                            map.put("select", selectedType);
                            newsItems.add(0, map);
                        }
                        {
                            Map<String, Object> map = new HashMap<>();
                            map.put("type", 0);
                            map.put("bannerImages", bannerImages);
                            newsItems.add(0, map);
                        }
                    }
                    // This shows the list only if news has already arrived; otherwise refreshList
                    // returns and waits for the news answer.
                    refreshList();
                }

                @Override
                public void onError(String msg) {
                    refreshView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    errorBox.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private int scrollY = 0;
    private int page = 1;

    /**
     * Fetches page p of the type in selectedType. Page 1 replaces newsItems and drops the adapter,
     * while any other p appends to the existing list and lets refreshList notify the adapter.
     */
    private void loadNews(int p) {
        if (adapter != null) adapter.notifyDataSetChanged();
        NewsDataLoader.loadNews(activity, p, selectedType, new ListLoadCallback() {
            @Override
            public void onEmpty() {
                log("onEmpty");
                progressBar.setVisibility(View.GONE);
                // An empty result keeps only the two header rows, so the banner and selector stay
                // visible and the user can switch tabs. A new list is started, as page 1 does, since
                // an empty first answer finds no list yet.
                newsItems = new ArrayList<>();
                adapter = null;
                if (bannerItems != null) {
                    ArrayList<String> bannerImages = new ArrayList<>();
                    Iterator<Map<String, Object>> iterator = bannerItems.iterator();
                    while (iterator.hasNext()) {
                        bannerImages.add("" + iterator.next().get("cover"));
                    }
                    {
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", 1);
                        map.put("select", selectedType);
                        newsItems.add(0, map);
                    }
                    {
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", 0);
                        map.put("bannerImages", bannerImages);
                        newsItems.add(0, map);
                    }
                }
                refreshList();
            }

            @Override
            public void onLoaded(Object o) {
                if (p == 1) {

                    // The loaded list itself becomes newsItems, and the header rows are prepended
                    // in the same order as in loadBanners.
                    newsItems = (ArrayList<Map<String, Object>>) o;
                    log("!!!A:" + newsItems.size());
                    if (bannerItems != null) {
                        ArrayList<String> bannerImages = new ArrayList<>();
                        Iterator<Map<String, Object>> iterator = bannerItems.iterator();
                        while (iterator.hasNext()) {
                            bannerImages.add("" + iterator.next().get("cover"));
                        }
                        {
                            Map<String, Object> map = new HashMap<>();
                            map.put("type", 1);
                            map.put("select", selectedType);
                            newsItems.add(0, map);
                        }
                        {
                            Map<String, Object> map = new HashMap<>();
                            map.put("type", 0);
                            map.put("bannerImages", bannerImages);
                            newsItems.add(0, map);
                        }
                    }
                    // Dropping the adapter makes refreshList create one over this new list instead
                    // of notifying the adapter built for the previous list.
                    adapter = null;
                } else {
                    // Later pages add only news rows, so the header rows stay at positions 0 and
                    // 1.
                    newsItems.addAll((ArrayList<Map<String, Object>>) o);
                    log("!!!B:" + newsItems.size());
                }
                refreshList();
            }

            @Override
            public void onError(String msg) {
                // Any news error, including one on load-more, hides the list and shows the retry
                // box.
                refreshView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                errorBox.setVisibility(View.VISIBLE);
            }
        }, new PagingCallback() {
            @Override
            public void onLastPage() {
                // No further pages, so load-more stays off until a later answer reports a next
                // page.
                refreshView.setEnableLoadMore(false);
            }

            @Override
            public void onNextPage(int page) {
                refreshView.setEnableLoadMore(true);
                // The qualified name is needed because the parameter shadows the field.
                NewsFragment.this.page = page;
            }
        });
    }

    /**
     * Shows the list only once both banners and news are present, and ends the refresh and
     * load-more indicators 500 ms later.
     */
    private void refreshList() {
        if (bannerItems == null || newsItems == null){
            return;
        }
        runDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.finishRefreshAndLoadMore();
            }
        }, 500L);
        if (adapter == null) {
            // The first callback receives the index picked in the in-list selector row. The second
            // receives the index of the tapped banner in bannerItems.
            adapter = NewsAdapterFactory.createAdapter(activity, newsItems, new CodeCallback() {
                @Override
                public void onCode(int code) {
                    log("list.newsSelector.index=" + code);
                    if (code == 1 && isNull(UserCache.token)) {
                        TipDialog.show(activity, "请先登录", 0);
                        ((MainActivity) activity).showMeTab();
                        return;
                    }
                    // The chosen index becomes the news type directly, so the selector row must
                    // report 0 for overall and 1 for region.
                    selectedType = code;
                    loadNews(1);
                    updateTabs();
                }
            }, new CodeCallback() {
                @Override
                public void onCode(int code) {
                    log(">>>" + code);
                    // code indexes bannerItems, so the banner row's image order must match that
                    // list. The title and url are passed on as strings.
                    jump(NewsDetailsActivity.class, new JumpParameter().put("title", bannerItems.get(code).get("title") + "").put("url", bannerItems.get(code).get("url") + ""));
                }
            });
            listView.setAdapter(adapter);
        } else {
            // Kept for appended pages. Page-1 and empty answers set adapter to null, so a replaced
            // list always gets a new adapter.
            adapter.notifyDataSetChanged();
        }

        // Ends the loading state, even on a retry that showed the spinner first.
        refreshView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
