/*
 * Binds a bank card to the account, or replaces one passed in under the "edit" jump parameter.
 * initData prefills the name and card number when editing, then loads the bank list through
 * BankApi.loadCashInfo and fills the spinner with each bank_name. selectedIndex is shared by the
 * edit prefill, the spinner listener and submit, which uses it to take the bank's "id" from banks.
 * Submit checks the inputs and a length of 16 to 19 characters. It then binds directly or, when
 * editing, deletes the current card and binds the new one inside the delete's success callback.
 */
package com.elbetra.app.activity.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elbetra.app.R;
import com.elbetra.app.cash.BankApi;
import com.elbetra.app.callback.ResultCallback;
import com.kongzue.a.c.c_2;
import com.kongzue.a.c.d;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.listener.DialogLifeCycleListener;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

@DarkStatusBarTheme(true)
@Layout(R.layout.activity_bind_bank_card)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class BindBankCardActivity extends BaseActivity {

    private LinearLayout boxBody;
    private ImageView backButton;
    private Spinner bankSpinner;
    private EditText nameEdit;
    private EditText cardNumberEdit;
    private LinearLayout footerBox;
    private LinearLayout finishButton;
    /**
     * Bank list from loadCashInfo; submit indexes into it with selectedIndex, so a bank can only
     * be sent after this has loaded.
     */
    private c_2 banks;

    /**
     * A value of -1 means no bank has been chosen, and submit refuses while it stays -1. It is set
     * by the spinner or, when editing, to the row whose bank_name matches the card's.
     */
    private int selectedIndex = -1;
    /**
     * Card being edited, from the "edit" jump parameter. When present, submit deletes before
     * binding and shows a different success tip.
     */
    private d bankCardData;

    @Override
    public void initViews() {
        boxBody = (LinearLayout) findViewById(R.id.box_body);
        backButton = (ImageView) findViewById(R.id.btn_back);
        bankSpinner = (Spinner) findViewById(R.id.spinner_bank_selector);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        cardNumberEdit = (EditText) findViewById(R.id.edit_card_number);
        footerBox = (LinearLayout) findViewById(R.id.box_footer);
        finishButton = (LinearLayout) findViewById(R.id.btn_finish);
    }

    @Override
    public void initData(JumpParameter bundle) {
        bankCardData = (d) bundle.get("edit");
        if (bankCardData != null) {
            nameEdit.setText(bankCardData.a("account_name"));
            cardNumberEdit.setText(bankCardData.a("bankcard_number"));
        }

        // This wait dialog is dismissed only in onSuccess.
        WaitDialog.show(e_3, "加载中...");
        BankApi.loadCashInfo(this.e_3, new ResultCallback<c_2>() {
            @Override
            public void onSuccess(c_2 temp) {
                WaitDialog.dismiss();
                banks = temp;
                String[] bankNames = new String[temp.size()];
                // Labels follow list order, so spinner position i is banks row i. When editing,
                // the last matching row wins; for example, names [A, B, C] with card bank B give
                // selectedIndex 1.
                for (int i = 0; i < temp.size(); i++) {
                    bankNames[i] = temp.b(i).a("bank_name");
                    if (bankCardData != null)
                        if (bankNames[i].equals(bankCardData.a("bank_name"))) {
                            selectedIndex = i;
                        }
                }

                ArrayAdapter bankAdapter = new ArrayAdapter<>(e_3, R.layout.item_text_withdraw, bankNames);
                bankSpinner.setAdapter(bankAdapter);
                // From here on the listener replaces selectedIndex with whichever row the spinner
                // reports, keeping it in step with the visible choice.
                bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedIndex = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Preselects the matched bank when editing; with no match, nothing is preselected
                // here.
                if (selectedIndex != -1) {
                    bankSpinner.setSelection(selectedIndex);
                }
            }
        });
    }

    @Override
    public void setEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is taken untrimmed. Spaces are stripped from the card number, so a
                // grouped entry such as "6222 0000 1111 2222" counts as 16 characters.
                final String name = nameEdit.getText().toString();
                final String bankCard = cardNumberEdit.getText().toString().replace(" ", "");
                if (selectedIndex == -1) {
                    TipDialog.show(e_3, "请选择银行");
                    return;
                }
                if (isNull(name)) {
                    TipDialog.show(e_3, "请输入开卡人姓名");
                    return;
                }
                if (isNull(bankCard)) {
                    TipDialog.show(e_3, "请输入卡号");
                    return;
                }
                // Only 16 to 19 digits are accepted; any other length shows the invalid-number
                // tip.
                if (bankCard.length() >= 16 && bankCard.length() <= 19) {
                    // One wait dialog covers the submit, and the edit path shows it again before
                    // binding.
                    WaitDialog.show(e_3, "请稍候...");
                    if (bankCardData != null) {
                        // Editing: remove the current card first, then bind the new one
                        BankApi.deleteBank(e_3, new ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                WaitDialog.show(e_3, "请稍候...");
                                // Binding is nested in the delete's success callback, so the new
                                // card is bound only after the old one is removed. The bank id
                                // comes from banks at selectedIndex.
                                BankApi.bindBank(e_3, banks.b(selectedIndex).b("id"), name, bankCard, new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        // Dismissing the success tip finishes the activity and
                                        // returns to the caller.
                                        TipDialog.show(e_3, "修改成功", 2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                            @Override
                                            public void onShow(Dialog dialog) {

                                            }

                                            @Override
                                            public void onDismiss() {
                                                finish();
                                            }

                                            @Override
                                            public void onCreate(Dialog dialog) {

                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } else {
                        // A new card needs a single bind call, using the same bank id lookup.
                        BankApi.bindBank(e_3, banks.b(selectedIndex).b("id"), name, bankCard, new ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                TipDialog.show(e_3, "绑定成功", 2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                    @Override
                                    public void onShow(Dialog dialog) {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }

                                    @Override
                                    public void onCreate(Dialog dialog) {

                                    }
                                });
                            }
                        });
                    }
                } else {
                    // For example, 15 or 20 characters after removing spaces end here and nothing
                    // is sent.
                    TipDialog.show(e_3, "请输入正确的卡号");
                }
            }
        });
    }
}
