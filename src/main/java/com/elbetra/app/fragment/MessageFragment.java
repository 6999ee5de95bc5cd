/*
 * Shows the signed-in user's messages in a paged pull-to-refresh list, or a login prompt when
 * there is no token. onResume picks between the two and starts a page-1 load. Refresh, load-more
 * and a return from SendMessageActivity all call loadMessages, whose callbacks decide which of the
 * login box, empty box, progress bar and list is visible. The items list and adapter are shared
 * across loads: page 1 replaces both, while later pages append to items and notify the adapter.
 * The page field carries the number from the paging callback to the next load-more.
 */
package com.elbetra.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.a.api.RefreshLayout;
import com.a.a.a.listener.OnLoadMoreListener;
import com.a.a.a.listener.OnRefreshListener;
import com.elbetra.app.R;
import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.SendMessageActivity;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.PagingCallback;
import com.elbetra.app.message.MessageAdapter;
import com.elbetra.app.message.MessageApi;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.app.util.views.RefreshView;
import com.kongzue.baseframework.BaseFragment;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseframework.util.OnJumpResponseListener;

import java.util.Collection;
import java.util.List;
import java.util.Map;

@Layout(R.layout.fragment_message)
public class MessageFragment extends BaseFragment {

    private LinearLayout titleBox;
    private ImageView addButton;

    private ProgressBar progressBar;
    private LinearLayout emptyBox;
    private LinearLayout loginBox;
    private TextView loginButton;
    private RefreshView refreshView;
    private ImageView refresherImage, loadMoreImage;
    private TextView refresherText, loadMoreText;
    private ListView listView;
    /**
     * Rebuilt on every page-1 answer and on onResume. Later pages only notify it, because they add
     * to the same items list it was built over.
     */
    private SimpleListAdapter adapter;
    /**
     * Rows of the list, each read for "unread" and "id". It is null before the first answer and
     * after an empty one, and onResume uses that to decide whether an earlier list can be shown at
     * once.
     */
    private List<Map<String, Object>> items;

    /**
     * Page number to request on load-more. It is overwritten by the value onNextPage reports after
     * each successful request.
     */
    private int page = 1;

    @Override
    public void initViews() {
        titleBox = (LinearLayout) findViewById(R.id.box_title);
        addButton = (ImageView) findViewById(R.id.btn_add);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyBox = (LinearLayout) findViewById(R.id.box_empty);
        loginBox = (LinearLayout) findViewById(R.id.box_login);
        loginButton = (TextView) findViewById(R.id.btn_login_now);
        refreshView = (RefreshView) findViewById(R.id.refreshLayout);
        refresherImage = (ImageView) findViewById(R.id.img_refresher);
        refresherText = (TextView) findViewById(R.id.txt_refresher);
        listView = (ListView) findViewById(R.id.list);
        loadMoreImage = (ImageView) findViewById(R.id.img_loadMore);
        loadMoreText = (TextView) findViewById(R.id.txt_loadMore);
    }

    @Override
    public void initData() {
        // The second argument passed to refreshView.bindIndicators is the load-more image and the
        // first is the refresher image, matching the fields' names.
        titleBox.setPadding(0, activity.getStatusBarHeight(), 0, 0);
        refreshView.bindIndicators(refresherImage, loadMoreImage);
    }

    @Override
    public void setEvents() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Composing is offered only for accountType 1. loadMessages uses the same test to
                // show or hide this button.
                if (UserCache.accountType == 1){
                    jump(SendMessageActivity.class, new OnJumpResponseListener() {
                        @Override
                        public void onResponse(JumpParameter data) {
                            // SendMessageActivity reports back through a needRefresh flag. A null
                            // response or a false flag leaves the list untouched; otherwise page 1
                            // is fetched again and the list is replaced.
                            if (data == null || !data.getBoolean("needRefresh")) return;
                            loadMessages(1);
                        }
                    });
                }
            }
        });
        // Logging in happens on MainActivity's Me tab, and the cast ties this fragment to that
        // host activity.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).showMeTab();
            }
        });
        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMessages(1);
            }
        });
        refreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Asks for the page last stored by onNextPage rather than computing page + 1.
                // Example: after page 1 reports a next page of 2, this loads 2 and appends it.
                loadMessages(page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only unread rows react to a tap. The row is marked read and redrawn before
                // markRead is sent with its id as a string, so a second tap on the same row sends
                // no second request.
                if ((boolean) items.get(position).get("unread")) {
                    items.get(position).put("unread", false);
                    adapter.notifyDataSetChanged();
                    MessageApi.markRead(activity, items.get(position).get("id") + "");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume" + UserCache.token);
        // With no token only the login box is shown, and no request is made.
        if (isNull(UserCache.token)) {
            loginBox.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            emptyBox.setVisibility(View.GONE);
        } else {
            // A list kept from an earlier answer is shown at once with a new adapter, and page 1
            // is still requested again.
            if (items != null) {
                loginBox.setVisibility(View.GONE);
                emptyBox.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                adapter = MessageAdapter.newAdapter(activity, items);
                listView.setAdapter(adapter);
            }
            loadMessages(1);
        }
    }

    /**
     * Requests page p and maps the answer to view states. A p of 1 replaces items and the adapter,
     * and any other p appends, so load-more depends on items already holding page 1.
     */
    private void loadMessages(int p) {
        MessageApi.loadMessages(activity, p, new ListLoadCallback() {
            @Override
            public void onEmpty() {
                // Clearing items makes the next onResume skip showing the old rows.
                items = null;
                refreshView.finishRefreshAndLoadMore();
                emptyBox.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);
                loginBox.setVisibility(View.GONE);
            }

            @Override
            public void onLoaded(Object o) {
                refreshView.finishRefreshAndLoadMore();
                loginBox.setVisibility(View.GONE);
                emptyBox.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                if (p == 1) {

                    items = (List<Map<String, Object>>) o;
                    adapter = MessageAdapter.newAdapter(activity, items);
                    listView.setAdapter(adapter);
                } else {
                    items.addAll((Collection<Map<String, Object>>) o);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg) {
                refreshView.finishRefreshAndLoadMore();
                loginBox.setVisibility(View.GONE);
                emptyBox.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                // On error the list stays visible with its current rows, and the message is only
                // toasted.
                toast(msg);
            }
        }, new PagingCallback() {
            @Override
            public void onLastPage() {
                // No further pages, so the load-more gesture is turned off until a later answer
                // reports a next page.
                refreshView.setEnableLoadMore(false);
            }

            @Override
            public void onNextPage(int page) {
                refreshView.setEnableLoadMore(true);
                // The qualified name is needed because the parameter shadows the field.
                MessageFragment.this.page = page;
            }
        });
        // Runs as soon as the request is issued, not in a callback, so the button follows
        // accountType on every load.
        addButton.setVisibility(UserCache.accountType == 1 ? View.VISIBLE : View.GONE);
    }
}
