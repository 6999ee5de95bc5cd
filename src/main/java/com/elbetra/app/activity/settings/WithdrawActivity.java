/*
 * Shows the user's withdrawable balance and bound bank card, and submits withdrawal requests
 * against that card. onResume drives all data loading. It loads the balance and stores it in the
 * balance field. If UserCache.extraInfo is set, it then loads the card into bankCard and picks one
 * of three layouts: the empty box for binding a card, the card box with the withdraw button, or
 * neither on error. The withdraw dialog checks input against the stored balance, and deleting the
 * card or submitting a withdrawal calls onResume again so both are reloaded.
 */
package com.elbetra.app.activity.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.api.PointApi;
import com.elbetra.app.cash.BankApi;
import com.elbetra.app.cash.CashRecordApi;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.app.util.views.RefreshView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kongzue.a.c.d;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.util.InputInfo;
import com.kongzue.dialog.v2.InputDialog;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

@Layout(R.layout.activity_withdraw)
@StatusBarColor(0)
@TransparentNavigationBar(true)
@DarkStatusBarTheme(true)
public class WithdrawActivity extends BaseActivity {

    private LinearLayout boxTitle;
    private ImageView btnBack;
    private ImageView btnHistory;
    private RefreshView refreshLayout;
    private TextView txtBalance;
    private TextView btnWithdrawNow;
    private LinearLayout boxEmpty;
    private TextView btnBindNow;
    private LinearLayout boxCard;
    private SimpleDraweeView imgBankIcon;
    private TextView txtBankTitle;
    private TextView txtBankNo;
    private LinearLayout btnEdit;
    private LinearLayout btnDelete;

    /**
     * Set only in the bank-loaded callback; the edit and withdraw actions pass on whatever the
     * last load stored here.
     */
    private d bankCard;
    /**
     * Parsed from the last balance response and used as the upper bound in the withdraw dialog's
     * check.
     */
    private double balance;

    @Override
    public void initViews() {
        boxTitle = findViewById(R.id.box_title);
        btnBack = findViewById(R.id.btn_back);
        btnHistory = findViewById(R.id.btn_history);
        refreshLayout = findViewById(R.id.refreshLayout);
        txtBalance = findViewById(R.id.txt_withdraw);
        btnWithdrawNow = findViewById(R.id.btn_withdraw_now);
        boxEmpty = findViewById(R.id.box_empty);
        btnBindNow = findViewById(R.id.btn_bind_now);
        boxCard = findViewById(R.id.box_card);
        imgBankIcon = findViewById(R.id.img_bank_icon);
        txtBankTitle = findViewById(R.id.txt_bank_title);
        txtBankNo = findViewById(R.id.txt_bank_no);
        btnEdit = findViewById(R.id.btn_edit);
        btnDelete = findViewById(R.id.btn_delete);
    }

    @Override
    public void initData(JumpParameter bundle) {
        refreshLayout.setEnablePureScrollMode();
        // The title is pushed below the transparent status bar, and the scroll area is padded so
        // content clears the navigation bar.
        boxTitle.setPadding(0, getStatusBarHeight(), 0, 0);
        refreshLayout.setPadding(0, 0, 0, getNavigationBarHeight());
    }

    @Override
    public void setEvents() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnBindNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(BindBankCardActivity.class);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaitDialog.show(e_3, "请稍候...");
                // On success onResume is rerun, so the balance and the card area are reloaded from
                // the server.
                BankApi.deleteBank(e_3, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onResume();
                    }
                });
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The currently loaded card is passed under the key "edit" so BindBankCardActivity
                // receives it.
                jump(BindBankCardActivity.class, new JumpParameter().put("edit", bankCard));
            }
        });
        btnWithdrawNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.build(e_3, "提示", "请输入要提现的金额(满100可提现)", "立即提现", new InputDialogOkButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, String inputText) {
                        double cashInput;
                        try {
                            // Unparsable text, such as an empty field or "1.2.3", returns here
                            // before dialog.dismiss is reached.
                            cashInput = Double.parseDouble(inputText);
                        } catch (NumberFormatException ex) {
                            TipDialog.show(e_3, "输入错误");
                            return;
                        }
                        // Accepted amounts run from 100 up to the loaded balance, both inclusive.
                        // With a balance of 250, inputs 100 and 250 pass, while 99.5 and 300 are
                        // rejected. Negative values, which the signed input type allows, fail the
                        // lower bound, and "NaN" parses but fails both comparisons.
                        if (!(cashInput >= 100 && cashInput <= balance)) {
                            TipDialog.show(e_3, "输入错误");
                            return;
                        }
                        // The dialog is closed only after the amount has passed both checks.
                        dialog.dismiss();
                        WaitDialog.show(e_3, "请稍候...");
                        CashRecordApi.withdraw(e_3, bankCard, cashInput, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                TipDialog.show(e_3, "提现申请已提交", 2);
                                // Rerunning onResume shows the reduced balance after the request.
                                onResume();
                            }
                        });
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setInputInfo(new InputInfo().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL).setMAX_LENGTH(100)).showDialog();
            }
        });
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(WithdrawHistoryActivity.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load runs on every resume, including returns from BindBankCardActivity and
        // WithdrawHistoryActivity, so the card and balance shown reflect the server after those
        // screens.
        WaitDialog.show(e_3, "读取中...");
        PointApi.loadMoneyBalance(e_3, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The bank card request starts only after the balance arrives, so the two run one
                // after the other. When UserCache.extraInfo is null the screen closes instead.
                if (UserCache.extraInfo != null) {
                    // The raw response text is displayed unchanged, while its parsed value sets
                    // the withdrawal limit.
                    balance = Double.parseDouble(result.toString());
                    txtBalance.setText(result.toString());
                    BankApi.loadBanks(e_3, new ListLoadCallback<d>() {
                        @Override
                        public void onEmpty() {
                            // Without a card the withdraw button is hidden, so a withdrawal can
                            // start only once a card is bound.
                            boxEmpty.setVisibility(View.VISIBLE);
                            boxCard.setVisibility(View.GONE);
                            btnWithdrawNow.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoaded(d bank) {
                            bankCard = bank;
                            boxEmpty.setVisibility(View.GONE);
                            boxCard.setVisibility(View.VISIBLE);
                            btnWithdrawNow.setVisibility(View.VISIBLE);
                            txtBankTitle.setText(bank.a("bank_name"));
                            // only the last four digits of the card number are shown
                            txtBankNo.setText("**** **** **** " + bank.a("bankcard_number").substring(bank.a("bankcard_number").length() - 4));
                        }

                        @Override
                        public void onError(String errMsg) {
                            // On error all three areas are hidden, leaving only the balance
                            // visible.
                            boxEmpty.setVisibility(View.GONE);
                            boxCard.setVisibility(View.GONE);
                            btnWithdrawNow.setVisibility(View.GONE);
                        }
                    });
                } else {
                    finish();
                }
            }
        });
    }

}
