/*
 * Lists the user's delivery addresses and lets the user add, edit, delete or set a default. Every
 * load goes through loadAddresses, which runs on each onResume and on pull-to-refresh. Its
 * callback switches between the empty box, the list, and an error tip that closes the screen. The
 * loaded list is kept in addressData and bound by bindAddressAdapter, and the row callbacks index
 * into it by position. Each successful set-default or delete calls loadAddresses again, so the
 * rows and their positions are rebuilt. Adding and editing open AddressAddActivity, and the list
 * reloads through onResume on return.
 */
package com.elbetra.app.activity.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.a.api.RefreshLayout;
import com.a.a.a.listener.OnRefreshListener;
import com.elbetra.app.R;
import com.elbetra.app.address.AddressApi;
import com.elbetra.app.address.AddressListAdapters;
import com.elbetra.app.callback.IntResultListener;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.util.views.RefreshView;
import com.kongzue.a.c.c_2;
import com.kongzue.a.c.d;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.listener.DialogLifeCycleListener;
import com.kongzue.dialog.v2.SelectDialog;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

@DarkStatusBarTheme(true)
@Layout(R.layout.activity_address_setting)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class AddressSettingActivity extends BaseActivity {

    private LinearLayout boxBody;
    private ImageView backButton;
    private ImageView addButton;
    private ProgressBar progressBar;

    private RefreshView refreshLayout;
    private ImageView refresherImage;
    private TextView refresherText;
    private ListView addressList;
    private ImageView loadMoreImage;
    private TextView loadMoreText;
    private LinearLayout emptyBox;

    /**
     * Latest loaded address list. Only onLoaded replaces it, so after onEmpty the ListView is
     * cleared but this field still holds the previous list.
     */
    private c_2 addressData;

    private SimpleListAdapter addressAdapter;

    @Override
    public void initViews() {
        boxBody = (LinearLayout) findViewById(R.id.box_body);
        backButton = (ImageView) findViewById(R.id.btn_back);
        addButton = (ImageView) findViewById(R.id.btn_add);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyBox = (LinearLayout) findViewById(R.id.box_empty);

        refreshLayout = (RefreshView) findViewById(R.id.refreshLayout);
        refresherImage = (ImageView) findViewById(R.id.img_refresher);
        refresherText = (TextView) findViewById(R.id.txt_refresher);
        addressList = (ListView) findViewById(R.id.list);
        loadMoreImage = (ImageView) findViewById(R.id.img_loadMore);
        loadMoreText = (TextView) findViewById(R.id.txt_loadMore);
    }

    @Override
    public void initData(JumpParameter bundle) {
        // Only the refresh indicator is bound and the load-more indicator is null; this screen
        // sets no load-more listener and loads the list in a single request.
        refreshLayout.bindIndicators(refresherImage, null);

    }

    @Override
    public void setEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No jump parameter is passed, so AddressAddActivity opens in add mode; the new
                // entry appears through the reload in onResume.
                jump(AddressAddActivity.class);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout layout) {
                loadAddresses();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in initData covers the first display and also refreshes the
        // list after returning from the add or edit screen.
        loadAddresses();
    }

    /**
     * All three callbacks end the refresh animation, dismiss any wait dialog left by a set-default
     * or delete, and swap the progress bar for the refresh layout; they differ only in what fills
     * the screen.
     */
    private void loadAddresses() {
        AddressApi.loadAddressLists(e_3, new ListLoadCallback() {
            @Override
            public void onEmpty() {
                WaitDialog.dismiss();
                refreshLayout.finishRefreshAndLoadMore();
                refreshLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Clearing the adapter removes rows left from an earlier load, for example after
                // the last address was deleted.
                addressList.setAdapter(null);
                emptyBox.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded(Object data) {
                WaitDialog.dismiss();
                addressData = (c_2) data;
                refreshLayout.finishRefreshAndLoadMore();
                refreshLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyBox.setVisibility(View.GONE);
                // A new adapter is built on every successful load rather than updating the old
                // one.
                bindAddressAdapter();
            }

            @Override
            public void onError(String error) {
                WaitDialog.dismiss();
                refreshLayout.finishRefreshAndLoadMore();
                refreshLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyBox.setVisibility(View.GONE);
                // Dismissing the error tip finishes the activity, so a failed load or refresh
                // leaves address settings instead of showing the old list.
                TipDialog.show(e_3, error, 0).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                    @Override
                    public void onShow(Dialog dialog) {

                    }

                    @Override
                    public void onDismiss() {
                        AddressSettingActivity.this.finish();
                    }

                    @Override
                    public void onCreate(Dialog dialog) {

                    }
                });
            }
        });
    }

    private void bindAddressAdapter() {
        // With a null list nothing is rebound and the ListView keeps its current adapter.
        if (addressData != null) {
            addressAdapter = AddressListAdapters.createAddressAdapter(
                    e_3,
                    addressData,
                    new IntResultListener() {
                        @Override
                        public void onSetDefault(int selectedIndex) {
                            WaitDialog.show(e_3, "请稍候...");
                            // selectedIndex is a row position in addressData, and the "id" of the
                            // record at that row identifies the address to the server. On success
                            // the list reloads, and loadAddresses dismisses this wait dialog.
                            AddressApi.setDefaultAddress(e_3, addressData.b(selectedIndex).b("id"), new ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    loadAddresses();
                                }
                            });
                        }

                        @Override
                        public void onEdit(int selectedIndex) {
                            // The whole record at that row is passed under "data", which
                            // AddressAddActivity reads to switch to edit mode and prefill its
                            // fields.
                            jump(AddressAddActivity.class, new JumpParameter().put("data", addressData.b(selectedIndex)));
                        }

                        @Override
                        public void onDelete(int selectedIndex) {
                            // Deletion waits for confirmation; the cancel listener does nothing,
                            // so the list stays as it is.
                            SelectDialog.show(e_3, "提示", "您确认需要删除这个地址么？", "删除", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            WaitDialog.show(e_3, "请稍候...");
                                            // As with set-default, only success is handled here,
                                            // by reloading the list.
                                            AddressApi.deleteAddress(e_3, addressData.b(selectedIndex).b("id"), new ResultCallback<d>() {

                                                @Override
                                                public void onSuccess(d data) {
                                                    loadAddresses();
                                                }

                                            });
                                        }
                                    },
                                    "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                        }
                    });
            addressList.setAdapter(addressAdapter);
        }
    }
}
