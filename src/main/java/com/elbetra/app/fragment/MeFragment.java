/*
 * Builds the account screen: a header with avatar, nickname, account type and point balance, plus
 * a menu whose items mostly open other activities. onResume refills the header from the static
 * UserCache fields each time the screen returns, shows or hides the coach-only and invite-code
 * items, and requests a fresh balance from PointApi. The last balance is kept in wzNumValue, so it
 * can be shown at once on the next resume before the new request answers. Logout clears the cached
 * user data after a short wait and then asks the host MainActivity to show its Me tab again.
 */
package com.elbetra.app.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.SignActivity;
import com.elbetra.app.activity.settings.AboutActivity;
import com.elbetra.app.activity.settings.AddressSettingActivity;
import com.elbetra.app.activity.settings.DiamondsRecordActivity;
import com.elbetra.app.activity.settings.MyOrderActivity;
import com.elbetra.app.activity.settings.SignSettingActivity;
import com.elbetra.app.activity.settings.WithdrawActivity;
import com.elbetra.app.activity.settings.WzPayPasswordSettingActivity;
import com.elbetra.app.api.PointApi;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.app.util.ToastUtils;
import com.elbetra.app.util.views.RefreshView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kongzue.baseframework.BaseFragment;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.dialog.v2.SelectDialog;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

@Layout(R.layout.fragment_me)
public class MeFragment extends BaseFragment {

    /**
     * Only scrolling is set up on this view; no refresh or load-more listener is attached here.
     */
    private RefreshView refreshLayout;
    private LinearLayout boxTitle;

    /**
     * Header views that onResume fills from UserCache and from the balance request.
     */
    private SimpleDraweeView userFace;
    private TextView userNick;
    private TextView userType;
    private LinearLayout boxWz;
    private TextView wzNum;

    /**
     * Menu rows. The sign-settings, withdraw and invite-code rows change visibility in onResume,
     * and the others are always shown.
     */
    private LinearLayout menuSign;
    private LinearLayout menuMyOrder;
    private LinearLayout menuWithdraw;
    private LinearLayout menuWzLogs;
    private LinearLayout menuAddress;
    private LinearLayout menuPayPassword;
    private LinearLayout menuSignSettings;
    /**
     * Each split view is a divider that is shown and hidden together with the menu item next to
     * it.
     */
    private ImageView splitInviteCode;
    private LinearLayout menuInviteCode;
    
    private ImageView splitSignSettings;
    private LinearLayout menuAbout;
    private LinearLayout menuLogout;

    /**
     * The last balance from PointApi, null until a request succeeds. Whether it is null decides
     * whether boxWz is visible.
     */
    private String wzNumValue;

    /**
     * Looks up all view fields. initData, setEvents and onResume use them, so this has to run
     * first.
     */
    @Override
    public void initViews() {
        refreshLayout = (RefreshView) findViewById(R.id.refreshLayout);
        boxTitle = (LinearLayout) findViewById(R.id.box_title);

        userFace = (SimpleDraweeView) findViewById(R.id.img_userFace);
        userNick = (TextView) findViewById(R.id.txt_userNick);
        userType = (TextView) findViewById(R.id.txt_user_type);
        boxWz = (LinearLayout) findViewById(R.id.box_wz);
        wzNum = (TextView) findViewById(R.id.txt_wz_num);

        menuSign = (LinearLayout) findViewById(R.id.btn_menu_sign);
        menuMyOrder = (LinearLayout) findViewById(R.id.btn_menu_my_order);
        menuWithdraw = (LinearLayout) findViewById(R.id.btn_menu_withdraw);
        menuWzLogs = (LinearLayout) findViewById(R.id.btn_menu_wz_logs);
        menuAddress = (LinearLayout) findViewById(R.id.btn_menu_address_settings);
        menuPayPassword = (LinearLayout) findViewById(R.id.btn_menu_pay_password_settings);
        menuSignSettings = (LinearLayout) findViewById(R.id.btn_menu_sign_settings);
        
        splitInviteCode = (ImageView) findViewById(R.id.split_menu_invite_code);
        menuInviteCode = (LinearLayout) findViewById(R.id.btn_menu_inviteCode);
        splitSignSettings = (ImageView) findViewById(R.id.split_menu_sign_settings);
        menuAbout = (LinearLayout) findViewById(R.id.btn_menu_about);
        menuLogout = (LinearLayout) findViewById(R.id.btn_menu_logout);
    }

    @Override
    public void initData() {
        // Pads the title bar down by the status bar height so its content sits below the status
        // bar.
        boxTitle.setPadding(0,activity.getStatusBarHeight(),0,0);
        refreshLayout.setEnablePureScrollMode();
    }

    @Override
    public void setEvents() {
        // Most menu items open one activity each with no parameters.
        menuSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                jump(SignActivity.class);
            }
        });
        menuMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(MyOrderActivity.class);
            }
        });
        menuWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(WithdrawActivity.class);
            }
        });
        menuWzLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(DiamondsRecordActivity.class);
            }
        });
        menuAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(AddressSettingActivity.class);
            }
        });
        menuPayPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(WzPayPasswordSettingActivity.class);
            }
        });
        menuSignSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(SignSettingActivity.class);
            }
        });
        // Shows the invite code from UserCache.code in a dialog. Its copy button copies that same
        // code and confirms with a tip, and cancel only closes the dialog.
        menuInviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDialog.show(activity,
                        "复制邀请码",
                        "您的邀请码是：" + UserCache.code,
                        "复制",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                copy(UserCache.code);
                                TipDialog.show(activity, "复制成功！", 2);
                            }
                        },
                        "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        });
        menuAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(AboutActivity.class);
            }
        });
        // Logout asks for confirmation first. Cancelling does nothing.
        menuLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDialog.show(activity, "退出确认", "您确认退出当前账号么？", "确认退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A wait dialog shows for 2000 ms. After that, the toast, the dialog
                        // dismissal, UserCache.clearPrefs and showMeTab run in that order. The
                        // cast requires MainActivity as the host.
                        WaitDialog.show(activity, "退出中...");
                        runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(activity, "您已退出登录");
                                WaitDialog.dismiss();
                                UserCache.clearPrefs(activity);
                                ((MainActivity) activity).showMeTab();
                            }
                        }, 2000);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });
    }

    /**
     * Runs on every resume, so changes made to UserCache on other screens appear when the user
     * returns here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // An empty nickname leaves the view's current text as it is.
        if (!isNull(UserCache.userNick))
            userNick.setText(UserCache.userNick);
        if (!isNull(UserCache.photo)) {
            userFace.setImageURI(UserCache.photo);
        } else {
            userFace.setImageURI(Uri.parse("res://com.elbetra.app/2131492899"));
        }
        // Type 1 shows coachTypeStr, or a fallback coach label when it is empty, and reveals sign
        // settings, their divider and withdraw. Type 2 shows a fixed member label and hides the
        // same three views. Any other value leaves the label and those views as they were.
        switch (UserCache.accountType) {
            case 1:
                if (isNull(UserCache.coachTypeStr)) {
                    userType.setText("教练用户");
                } else {
                    userType.setText(UserCache.coachTypeStr);
                }
                menuSignSettings.setVisibility(View.VISIBLE);
                splitSignSettings.setVisibility(View.VISIBLE);

                menuWithdraw.setVisibility(View.VISIBLE);//教练用户才能提现
                break;
            case 2:
                userType.setText("队员用户");
                
                menuSignSettings.setVisibility(View.GONE);
                splitSignSettings.setVisibility(View.GONE);

                menuWithdraw.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Shows the balance from the previous request at once. INVISIBLE rather than GONE keeps
        // the header's layout the same while no balance is known.
        if (wzNumValue != null) {
            boxWz.setVisibility(View.VISIBLE);
            wzNum.setText("" + wzNumValue);
        } else {
            boxWz.setVisibility(View.INVISIBLE);
        }

        // Requests a fresh balance on every resume. On success it stores the value and updates the
        // same views; only success is handled.
        PointApi.loadPointBalance(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                wzNumValue = (String) result;
                wzNum.setText("" + wzNumValue);
                if (wzNumValue != null) {
                    boxWz.setVisibility(View.VISIBLE);
                } else {
                    boxWz.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The invite-code item and its divider appear only when UserCache.code is non-empty, the
        // same code the invite dialog shows.
        if (!isNull(UserCache.code)) {
            menuInviteCode.setVisibility(View.VISIBLE);
            splitInviteCode.setVisibility(View.VISIBLE);
        } else {
            menuInviteCode.setVisibility(View.GONE);
            splitInviteCode.setVisibility(View.GONE);
        }
    }
}
