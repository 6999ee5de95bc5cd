/*
 * Shows one order's details and offers the actions that the order's state allows: cancelling,
 * refunding, confirming receipt, submitting return shipping and opening a tracking page. initData
 * takes the row passed under "data" and refetches the order by its order_id. On success it stores
 * the result in orderData and calls fillDetails, which fills the text views and shows the boxes
 * that match the order's state. Every click handler except back reads orderData, so those handlers
 * depend on that fetch having succeeded. After each successful action a short tip is shown, and
 * the activity finishes when the tip is dismissed.
 */
package com.elbetra.app.activity.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.activity.WebActivity;
import com.elbetra.app.callback.PairCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.order.OrderApi;
import com.elbetra.app.dialogs.RefundDialog;
import com.elbetra.app.dialogs.ReturnExpressDialog;
import com.elbetra.app.util.DateUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kongzue.a.c.c_2;
import com.kongzue.a.c.d;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.listener.DialogLifeCycleListener;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.util.InputInfo;
import com.kongzue.dialog.v2.InputDialog;
import com.kongzue.dialog.v2.SelectDialog;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

@DarkStatusBarTheme(true)
@Layout(R.layout.activity_my_order_details)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class MyOrderDetailsActivity extends BaseActivity {

    private LinearLayout boxBody;
    private ImageView btnBack;

    private LinearLayout btnSelectAddress;
    private TextView consignerName, consignerPhone, consignerAddress;
    private SimpleDraweeView goodsImage;
    private TextView orderNoText, goodsName, skuNameText, priceTotalText, priceBeforeText, priceForOneText, priceAfterText, orderTimeText;
    private LinearLayout boxPaid;
    private TextView btnCancelOrder;
    private LinearLayout boxDelete;
    private TextView deleteTimeText;
    private TextView deleteMarkText;
    private LinearLayout boxSendInfo;
    private TextView sendTimeText;
    private TextView sendNoText;
    private LinearLayout boxSend;
    private TextView btnRefund;
    private TextView btnConfirmReceipt;
    private LinearLayout boxFinished;
    private LinearLayout boxReturned;
    private TextView returnedTitleText;
    private TextView btnSubmitReturnInfo;
    private TextView returnedBackTimeText;
    private LinearLayout boxReturnedSenderNo;
    private TextView returnedSenderNoText;
    private TextView returnedRequestTimeText;
    private TextView returnedPriceText;
    private TextView returnedEndTimeText;
    private TextView returnedRefuseResultText;

    /**
     * Set only by the getOrderInfo success callback and null until then.
     */
    private d orderData;

    /**
     * Currency markers placed around every amount, chosen in fillDetails. When
     * orderData.b("point_exchange_type") is 1 the prefix is empty and the other suffix string is
     * used; otherwise the prefix is ￥ and the suffix is empty. RefundDialog receives both markers
     * as well.
     */
    private String priceUnitBefore, priceUnitAfter;

    /**
     * Both dialogs are created on first click and then reused for later clicks.
     */
    private RefundDialog refundDialog;
    private ReturnExpressDialog returnInfoDialog;

    private void hideIfEmpty(TextView textView) {
        // Hides the view when isNull(...) holds for its trimmed text, so optional lines leave no blank
        // row.
        textView.setVisibility(isNull(textView.getText().toString().trim()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Requires orderData to be set. Contact, goods and price views are filled first, then the
     * refund, shipping and return lines, then the status box. hideIfEmpty runs last so any return
     * line left without text collapses. Views are only ever switched to visible here, apart from a
     * few explicit hides, so the layout's initial visibility is the default for everything else.
     */
    private void fillDetails() {
        d receiver = orderData.e("receiver");
        consignerName.setText(receiver.a("consigner"));
        consignerPhone.setText(receiver.a("mobile"));
        // Province, city and district share the first line, separated by spaces; the street
        // address goes on a second line.
        consignerAddress.setText(receiver.a("province_name") + " " + receiver.a("city_name") + " " + receiver.a("district_name") + "\n" + receiver.a("address"));

        // Shows the picture at index 0 of goods_picture.
        goodsImage.setImageURI(orderData.d("goods_picture").a(0));
        orderNoText.setText("订单号：" + orderData.a("order_no"));
        goodsName.setText(orderData.a("goods_name"));
        skuNameText.setText(orderData.a("sku_name") + " × " + orderData.a("num"));
        // For example, a price of 99 with type 0 shows ￥99, and with type 1 it shows 99 followed
        // by the suffix string.
        priceUnitBefore = orderData.b("point_exchange_type") == 1 ? "" : "￥";
        priceUnitAfter = orderData.b("point_exchange_type") == 1 ? "舞钻" : "";
        priceTotalText.setText(priceUnitBefore + orderData.a("price") + priceUnitAfter);

        priceBeforeText.setText(priceUnitBefore);
        priceForOneText.setText(orderData.a("order_money"));
        priceAfterText.setText(priceUnitAfter);
        orderTimeText.setText("下单时间：" + DateUtil.formatTime(orderData.a("create_time")));

        // A refunding order has its order_status forced to 50 before the status switch below runs,
        // so it shows the returned box whatever status the server sent. Within it, refund_status 0
        // and 2 hide the submit-return button, 1 shows it, and -1 shows refund_remark as the
        // reason.
        if (orderData.b("is_refund") == 1) {
            orderData.put("order_status", 50);
            switch (orderData.b("refund_status")) {
                case 0:
                    returnedTitleText.setText("退货申请中...");
                    btnSubmitReturnInfo.setVisibility(View.GONE);
                    break;
                case -1:
                    returnedTitleText.setText("退货申请被拒绝");
                    returnedRefuseResultText.setText("原因：" + orderData.a("refund_remark"));
                    break;
                case 2:
                    returnedTitleText.setText("已退货");
                    btnSubmitReturnInfo.setVisibility(View.GONE);
                    break;
                case 1:
                    returnedTitleText.setText("平台同意退货");
                    btnSubmitReturnInfo.setVisibility(View.VISIBLE);
                    break;
            }

            // Only a non-negative refund_status, meaning any value other than -1 here, fills the
            // cancellation box. A refund_time that isNull rejects, or that equals "0", is skipped,
            // so the time text keeps its layout value.
            if (orderData.b("refund_status") >= 0) {
                boxDelete.setVisibility(View.VISIBLE);
                String refundTime = orderData.a("refund_time");
                if (!isNull(refundTime)) {
                    if (!refundTime.equals("0")) {
                        deleteTimeText.setText("取消时间：" + DateUtil.formatTime(refundTime));
                    }
                }
                deleteMarkText.setText("取消原因：" + orderData.a("refund_reason"));
            }
        }

        // shipping_status 1 shows the tracking code and consign time. A refund_status above 0 then
        // also fills the return shipping line, request time and refund amount, and a refund_status
        // of 2 adds the finish time.
        if (orderData.b("shipping_status") == 1) {
            boxSendInfo.setVisibility(View.VISIBLE);
            String sendNo = orderData.a("shipping_code");
            sendNoText.setText(sendNo);
            String sendTime = orderData.a("consign_time");
            if (!isNull(sendTime)) {
                if (!sendTime.equals("0")) {
                    sendTimeText.setText("发货时间：" + DateUtil.formatTime(sendTime));
                }
            }
            if (orderData.b("refund_status") > 0) {
                boxReturnedSenderNo.setVisibility(View.VISIBLE);
                // The company and the code are joined with no separator between them.
                returnedSenderNoText.setText(orderData.a("refund_shipping_company") + orderData.a("refund_shipping_code"));

                String requestTime = orderData.a("refund_time");
                if (!isNull(requestTime)) {
                    if (!requestTime.equals("0")) {
                        returnedRequestTimeText.setText("申请退款时间：" + DateUtil.formatTime(requestTime));
                    }
                }
                String money = orderData.a("refund_real_money");
                // The refund amount is wrapped in the same prefix and suffix as the order price,
                // e.g. a refund_real_money of 50 gets the ￥ prefix when point_exchange_type is not
                // 1.
                returnedPriceText.setText("退款金额：" + priceUnitBefore + money + priceUnitAfter);

                if (orderData.b("refund_status") == 2) {
                    String endTime = orderData.a("refund_finish_time");
                    if (!isNull(endTime)) {
                        if (!endTime.equals("0")) {
                            returnedEndTimeText.setText("退款完成时间：" + DateUtil.formatTime(endTime));
                        }
                    }
                }
            }
        } else {
            // An unshipped order hides the submit-return button, even if refund_status 1 made it
            // visible above.
            boxSendInfo.setVisibility(View.GONE);
            btnSubmitReturnInfo.setVisibility(View.GONE);
        }

        // Any non-zero refund_status in refund_shipping_status hides the button again. These
        // checks run in order, so the last one that applies decides whether the button is visible.
        if (orderData.b("refund_shipping_status") != 0) {
            btnSubmitReturnInfo.setVisibility(View.GONE);
        }

        // The platform handling time is filled for every refund_status except 0, including -1.
        // Values of "0" or values that isNull rejects are skipped.
        if (orderData.b("refund_status") != 0) {
            String backTime = orderData.a("refund_consent_time");
            if (!isNull(backTime)) {
                if (!backTime.equals("0")) {
                    returnedBackTimeText.setText("平台处理时间：" + DateUtil.formatTime(backTime));
                }
            }
        }

        // Only this switch shows an action box. Any status other than 20, 30, 40 or 50 shows none.
        // For example, a server status of 30 with is_refund 1 became 50 above, so boxReturned
        // appears instead of boxSend.
        switch (orderData.b("order_status")) {
            case 40:
                boxFinished.setVisibility(View.VISIBLE);
                break;
            case 20:
                boxPaid.setVisibility(View.VISIBLE);
                break;
            case 30:
                boxSend.setVisibility(View.VISIBLE);
                break;
            case 50:
                boxReturned.setVisibility(View.VISIBLE);
                break;
        }
        // Runs after every setter above, so each return line that got no text is hidden instead of
        // leaving a blank row.
        hideIfEmpty(returnedBackTimeText);
        hideIfEmpty(returnedSenderNoText);
        hideIfEmpty(returnedRequestTimeText);
        hideIfEmpty(returnedPriceText);
        hideIfEmpty(returnedEndTimeText);
        hideIfEmpty(returnedRefuseResultText);
    }

    @Override
    public void initViews() {
        boxBody = findViewById(R.id.box_body);
        btnBack = findViewById(R.id.btn_back);
        btnSelectAddress = findViewById(R.id.btn_select_address);
        consignerName = findViewById(R.id.txt_name);
        consignerPhone = findViewById(R.id.txt_phone);
        consignerAddress = findViewById(R.id.txt_address);
        goodsImage = findViewById(R.id.image);
        orderNoText = findViewById(R.id.txt_orderNo);
        goodsName = findViewById(R.id.txt_title);
        skuNameText = findViewById(R.id.txt_tip1);
        priceTotalText = findViewById(R.id.txt_tip2);
        priceBeforeText = findViewById(R.id.txt_price_before_for_one);
        priceForOneText = findViewById(R.id.txt_price_for_one);
        priceAfterText = findViewById(R.id.txt_price_after_for_one);
        orderTimeText = findViewById(R.id.txt_orderTime);
        boxPaid = findViewById(R.id.box_paied);
        btnCancelOrder = findViewById(R.id.btn_paied_cancelOrder);
        boxDelete = findViewById(R.id.box_delete);
        deleteTimeText = findViewById(R.id.txt_deleteTime);
        deleteMarkText = findViewById(R.id.txt_deleteMark);
        boxSendInfo = findViewById(R.id.box_sendInfo);
        sendTimeText = findViewById(R.id.txt_sendTime);
        sendNoText = findViewById(R.id.txt_sendNo);
        boxSend = findViewById(R.id.box_send);
        btnRefund = findViewById(R.id.btn_refund);
        btnConfirmReceipt = findViewById(R.id.btn_confirmReceipt);
        boxFinished = findViewById(R.id.box_finished);
        boxReturned = findViewById(R.id.box_returned);
        returnedTitleText = findViewById(R.id.txt_returned_title);
        btnSubmitReturnInfo = findViewById(R.id.btn_submit_returnInfo);
        returnedBackTimeText = findViewById(R.id.txt_returned_backTime);
        boxReturnedSenderNo = findViewById(R.id.box_returned_senderNo);
        returnedSenderNoText = findViewById(R.id.txt_returned_senderNo);
        returnedRequestTimeText = findViewById(R.id.txt_returned_requestTime);
        returnedPriceText = findViewById(R.id.txt_returned_price);
        returnedEndTimeText = findViewById(R.id.txt_returned_endTime);
        returnedRefuseResultText = findViewById(R.id.txt_returned_refuseResult);
    }

    @Override
    public void initData(JumpParameter extras) {
        // The row passed from the list screen. Only its order_id is read here; the full details
        // are fetched again.
        d data = (d) extras.get("data");
        if (data == null) {
            log("data is NULL");
            return;
        }

        WaitDialog.show(e_3, "请稍候...");
        OrderApi.getOrderInfo(e_3, data.a("order_id"), new ResultCallback<d>() {
            @Override
            public void onSuccess(d data) {
                // The fetched details replace the passed row before fillDetails reads them.
                orderData = data;
                fillDetails();
            }
        });
    }

    @Override
    public void setEvents() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shipping code is read at click time and appended as the postid query
                // parameter of a tracking page, which opens in WebActivity.
                String sendNo = orderData.a("shipping_code");
                jump(WebActivity.class, new JumpParameter().put("url", "http://m.kuaidi100.com/index_all.html?&postid=" + sendNo));
            }
        });

        btnConfirmReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; the listener for the second button is empty.
                SelectDialog.show(e_3, "提示", "确认已收到商品？", "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WaitDialog.show(e_3, "请稍候...");
                        OrderApi.confirmOrder(e_3, orderData.a("order_id"), new ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                TipDialog.show(e_3, "已确认收货", 2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                    @Override
                                    public void onCreate(Dialog dialog) {

                                    }

                                    @Override
                                    public void onShow(Dialog dialog) {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        // Finishing returns to the list, whose onResume reloads
                                        // page 1 so the changed status shows.
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });

        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling a paid order goes through refundOrder, using the typed reason and the
                // full order_money as the amount. setInputInfo caps the input at 128 characters.
                InputDialog.show(e_3, "提示", "请输入取消原因", "确定", new InputDialogOkButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, String inputText) {
                        // No request is sent for input that isNull(...) rejects.
                        if (!isNull(inputText)) {
                            WaitDialog.show(e_3, "请稍候...");
                            OrderApi.refundOrder(e_3, orderData.a("order_id"), inputText, orderData.a("order_money"), new ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    TipDialog.show(e_3, "取消申请已提交", 2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                        @Override
                                        public void onCreate(Dialog dialog) {

                                        }

                                        @Override
                                        public void onShow(Dialog dialog) {

                                        }

                                        @Override
                                        public void onDismiss() {
                                            finish();
                                        }
                                    });
                                }
                            });
                        }
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setInputInfo(new InputInfo().setMAX_LENGTH(128));
            }
        });
        btnSubmitReturnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two requests run in a chain: the return address first, then the logistics list.
                // The dialog opens only after both succeed, using the address captured from the
                // first.
                WaitDialog.show(e_3, "请稍候...");
                OrderApi.getReturnAddress(e_3, new ResultCallback<d>() {
                    @Override
                    public void onSuccess(d data) {
                        String returnAddress = data.a("return_address");

                        OrderApi.getLogistics(e_3, new ResultCallback<c_2>() {
                            @Override
                            public void onSuccess(c_2 dataList) {
                                if (returnInfoDialog == null) {
                                    returnInfoDialog = new ReturnExpressDialog();
                                }
                                returnInfoDialog.show(e_3, returnAddress, orderData.a("order_id"), dataList);
                            }
                        });
                    }
                });
            }
        });

        btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refundDialog == null) {
                    refundDialog = new RefundDialog();
                }

                // RefundDialog receives the currency markers and orderData.c("order_money"), and
                // reports the chosen amount and reason through onEntry. onEntry then sends them to
                // refundOrder.
                refundDialog.show(e_3, priceUnitBefore, priceUnitAfter, orderData.c("order_money"), new PairCallback() {
                    @Override
                    public void onEntry(String money, String reason) {
                        WaitDialog.show(e_3, "请稍候...");
                        OrderApi.refundOrder(e_3, orderData.a("order_id"), reason, money, new ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                TipDialog.show(e_3, "退款申请已提交", 2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                    @Override
                                    public void onCreate(Dialog dialog) {

                                    }

                                    @Override
                                    public void onShow(Dialog dialog) {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
}
