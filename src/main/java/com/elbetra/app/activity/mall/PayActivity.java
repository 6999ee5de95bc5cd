/*
 * Shows an order's amount and number and lets the user pay it either from the diamond wallet or
 * through WeChat Pay, then returns to the order list on success. initData reads the objects passed
 * under "data" and "orderData", picks the one allowed payment method from point_exchange_type and
 * marks it selected, while setEvents wires the method buttons and the submit button. Wallet
 * payment first checks that a pay password is set, asks for it in an input dialog and has ShopApi
 * verify it against the order number. WeChat payment hands an amount in cents to WeChatPay and
 * then confirms the order with ShopApi.checkOrder. Both success paths end in returnToOrders, which
 * clears the purchase screens.
 */
package com.elbetra.app.activity.mall;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.activity.settings.MyOrderActivity;
import com.elbetra.app.activity.settings.WzPayPasswordSettingActivity;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.shop.PayPasswordApi;
import com.elbetra.app.shop.ShopApi;
import com.kongzue.a.c.d;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.AppManager;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.listener.DialogLifeCycleListener;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.util.InputInfo;
import com.kongzue.dialog.v2.InputDialog;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;
import com.kongzue.wechatsdkhelper.WeChatPay;
import com.kongzue.wechatsdkhelper.listener.WeChatPayListener;

@DarkStatusBarTheme(true)
@Layout(R.layout.activity_pay)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class PayActivity extends BaseActivity {

    private LinearLayout bodyBox;
    private ImageView backButton;
    private TextView priceBeforeText;
    private TextView priceText;
    private TextView priceAfterText;
    private TextView orderNoText;
    private LinearLayout wechatPayButton;
    private ImageView wechatIcon;
    private TextView wechatText;
    private ImageView wechatSelector;
    private LinearLayout walletPayButton;
    private ImageView walletIcon;
    private TextView walletText;
    private ImageView walletSelector;
    private LinearLayout footerBox;
    private LinearLayout submitButton;

    /**
     * Taken from point_exchange_type in data: 1 restricts the order to diamond payment, and any
     * other value restricts it to WeChat Pay.
     */
    private int exchangeType;
    /**
     * data and orderData both arrive through the jump parameters and must be non-null, or initData
     * closes the screen; orderData supplies the order number and amount used by both payment
     * paths.
     */
    private d data;
    private d orderData;
    // 1: diamond wallet, 2: WeChat Pay
    private int payMethod;
    /**
     * Kept so the verify callback can dismiss the password prompt once ShopApi answers; it is
     * assigned when the prompt is shown.
     */
    private InputDialog passwordDialog;
    /**
     * diamondOnly and wechatOnly are set in initData, and after it completes exactly one of them
     * is true; the method buttons read them to refuse or ignore a switch.
     */
    private boolean diamondOnly = false;
    private boolean wechatOnly = false;

    @Override
    public void initViews() {
        bodyBox = findViewById(R.id.box_body);
        backButton = findViewById(R.id.btn_back);
        priceBeforeText = findViewById(R.id.txt_price_before);
        priceText = findViewById(R.id.txt_price);
        priceAfterText = findViewById(R.id.txt_price_after);
        orderNoText = findViewById(R.id.txt_orderNo);
        wechatPayButton = findViewById(R.id.btn_wechat_pay);
        wechatIcon = findViewById(R.id.img_wechat_pay);
        wechatText = findViewById(R.id.txt_wechat_pay);
        wechatSelector = findViewById(R.id.img_wechat_pay_selector);
        walletPayButton = findViewById(R.id.btn_wz_pay);
        walletIcon = findViewById(R.id.img_wz_pay);
        walletText = findViewById(R.id.txt_wz_pay);
        walletSelector = findViewById(R.id.img_wz_pay_selector);
        footerBox = findViewById(R.id.box_footer);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    public void initData(JumpParameter params) {
        data = (d) params.get("data");
        orderData = (d) params.get("orderData");
        // If either object is missing the screen closes at once, and the return keeps the later
        // reads from dereferencing null.
        if (data == null) {
            log("data is NULL");
            finish();
            return;
        }
        if (orderData == null) {
            log("orderData is NULL");
            finish();
            return;
        }
        exchangeType = data.b("point_exchange_type");

        orderNoText.setText("订单编号：" + orderData.a("order_no"));
        priceText.setText(orderData.a("order_money"));
        // Type 1 prices the order in diamonds, with no currency sign before the amount and the
        // diamond unit after it, the wallet shown selected and WeChat greyed out. Any other type
        // shows a yuan sign and does the reverse.
        if (exchangeType == 1) {
            priceBeforeText.setText("");
            priceAfterText.setText("舞钻");

            walletIcon.setImageResource(R.mipmap.img_z_red);
            walletText.setTextColor(getResources().getColor(R.color.colorAccent));
            walletSelector.setVisibility(View.VISIBLE);

            wechatIcon.setImageResource(R.mipmap.img_wechat_disenabled);
            wechatText.setTextColor(getResources().getColor(R.color.blackAlpha25));
            wechatSelector.setVisibility(View.GONE);

            // payMethod has to match the highlighted option, because the submit handler chooses
            // the payment path from payMethod alone.
            payMethod = 1;
            diamondOnly = true;
         } else {
            priceBeforeText.setText("￥");
            priceAfterText.setText("");

            walletIcon.setImageResource(R.mipmap.img_wz_disenabled);
            walletText.setTextColor(getResources().getColor(R.color.blackAlpha25));
            walletSelector.setVisibility(View.GONE);

            wechatIcon.setImageResource(R.mipmap.img_wechat_red);
            wechatText.setTextColor(getResources().getColor(R.color.colorAccent));
            wechatSelector.setVisibility(View.VISIBLE);

            payMethod = 2;
            wechatOnly = true;
        }
    }

    @Override
    public void setEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        wechatPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a diamond-only order a toast explains why WeChat can't be picked; when WeChat
                // is already the only method the tap does nothing.
                if (diamondOnly) {
                    toast("此商品仅支持舞钻支付");
                    return;
                }
                if (wechatOnly) return;
                walletIcon.setImageResource(R.mipmap.img_z_red);
                walletText.setTextColor(getResources().getColor(R.color.colorAccent));
                walletSelector.setVisibility(View.GONE);

                wechatIcon.setImageResource(R.mipmap.img_wechat_red);
                wechatText.setTextColor(getResources().getColor(R.color.colorAccent));
                wechatSelector.setVisibility(View.VISIBLE);

                payMethod = 2;
            }
        });
        walletPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the WeChat button: a WeChat-only order gets a toast, and a
                // diamond-only order, where the wallet is already selected, ignores the tap.
                if (wechatOnly) {
                    toast("此商品仅支持微信支付");
                    return;
                }
                if (diamondOnly) return;
                walletIcon.setImageResource(R.mipmap.img_z_red);
                walletText.setTextColor(getResources().getColor(R.color.colorAccent));
                walletSelector.setVisibility(View.VISIBLE);

                wechatIcon.setImageResource(R.mipmap.img_wechat_red);
                wechatText.setTextColor(getResources().getColor(R.color.colorAccent));
                wechatSelector.setVisibility(View.GONE);

                payMethod = 1;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait dialog is shown before either path starts its network or SDK call.
                WaitDialog.show(e_3, "请稍候...");
                if (payMethod == 1) {
                    // Wallet payment needs a pay password; if none is set, the tip dialog opens
                    // the password settings screen when it is dismissed.
                    PayPasswordApi.checkPayPasswordSet(e_3, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isPasswordSet) {
                            if (isPasswordSet) {
                                passwordDialog = InputDialog.show(e_3, "请输入支付密码", null, "确认", new InputDialogOkButtonClickListener() {
                                    @Override
                                    public void onClick(final Dialog dialog, String inputText) {
                                        // Passwords shorter than 6 or longer than 20 characters
                                        // are rejected before any request, so a 5-character entry
                                        // only shows the tip and ShopApi is never called.
                                        if (inputText.length() < 6 || inputText.length() > 20) {
                                            TipDialog.show(e_3, "请输入正确的密码");
                                            return;
                                        }

                                        WaitDialog.show(e_3, "请稍候...");
                                        // The server checks the password against this order's
                                        // number; only a true result shows the success tip, whose
                                        // dismissal leads back to the order list.
                                        ShopApi.verifyOrderPassword(e_3, orderData.a("order_no"), inputText, new ResultCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean isPaid) {
                                                passwordDialog.doDismiss();
                                                if (isPaid) {
                                                    TipDialog.show(e_3, "支付成功！", 1, 2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                                        @Override
                                                        public void onCreate(Dialog dialog) {

                                                        }

                                                        @Override
                                                        public void onShow(Dialog dialog) {

                                                        }

                                                        @Override
                                                        public void onDismiss() {
                                                            returnToOrders();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }, "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setInputInfo(new InputInfo().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).setMAX_LENGTH(20));
                            } else {
                                TipDialog.show(e_3, "您还未设置支付密码").setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                    @Override
                                    public void onCreate(Dialog dialog) {

                                    }

                                    @Override
                                    public void onShow(Dialog dialog) {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        jump(WzPayPasswordSettingActivity.class);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // The amount goes to WeChatPay as a string of whole cents, and rounding avoids
                    // floating-point truncation: 0.29 * 100 is 28.999999999999996, which a plain
                    // int cast would turn into 28, while round gives 29 and so "29".
                    WeChatPay.pay(e_3, (int) Math.round(orderData.c("order_money") * 100) + "", orderData.a("order_no"), getString(R.string.app_name) + " - 支付", new WeChatPayListener() {
                        @Override
                        public void onSuccess(String orderId) {
                            // A success callback from the SDK is not treated as final;
                            // confirmWechatPay first asks the server to check the order.
                            confirmWechatPay(orderData.a("order_no"));
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error both end the wait dialog and report the outcome,
                            // leaving the user on this screen to submit again.
                            WaitDialog.dismiss();
                            TipDialog.show(e_3,"支付已取消");
                        }

                        @Override
                        public void onError(int errorCode) {
                            WaitDialog.dismiss();
                            TipDialog.show(e_3,"发生错误：" + errorCode);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called only from the WeChat success callback while the wait dialog is still up; it dismisses
     * that dialog once checkOrder succeeds, and dismissing the success tip runs returnToOrders.
     */
    private void confirmWechatPay(String orderNo) {
        ShopApi.checkOrder(e_3, orderNo, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                WaitDialog.dismiss();
                TipDialog.show(PayActivity.this.e_3, "支付成功！", 2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                    @Override
                    public void onCreate(Dialog dialog) {

                    }

                    @Override
                    public void onShow(Dialog dialog) {

                    }

                    @Override
                    public void onDismiss() {
                        returnToOrders();
                    }
                });
            }
        });
    }

    /**
     * Closes this screen and any open CheckOrderActivity and MallDetailsActivity instances through
     * AppManager, then opens the order list, so going back no longer lands inside the finished
     * purchase flow.
     */
    private void returnToOrders() {
        finish();
        AppManager.getInstance().finishActivities(CheckOrderActivity.class);
        AppManager.getInstance().finishActivities(MallDetailsActivity.class);
        jump(MyOrderActivity.class);
    }

}
