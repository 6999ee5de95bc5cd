/*
 * Shows an order confirmation screen for one product taken from the launch parameter "data", lets
 * the user change the quantity, and submits the order once a delivery address has loaded. initData
 * fills in the product fields and the first total. The plus and minus handlers write the new count
 * back into goodsData, so the submit handler sends the current count. onResume calls loadAddress
 * each time the screen returns to the front, so an address chosen on the address settings screen
 * appears on return, and addressData decides whether submission may go ahead. After a successful
 * order the screen moves to payment, carrying both the product and the returned order data.
 */
package com.elbetra.app.activity.mall;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.activity.settings.AddressSettingActivity;
import com.elbetra.app.address.AddressApi;
import com.elbetra.app.shop.ShopApi;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.util.PriceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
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

import java.text.DecimalFormat;

@DarkStatusBarTheme(true)
@Layout(R.layout.activity_check_order)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class CheckOrderActivity extends BaseActivity {
    
    
    private LinearLayout bodyBox;
    private ImageView backButton;
    private LinearLayout addressBox;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private SimpleDraweeView goodsImage;
    private TextView titleText;
    private TextView skuText;
    private TextView priceBeforeOneText;
    private TextView priceOneText;
    private TextView priceAfterOneText;
    private RelativeLayout subButton;
    private TextView numText;
    private RelativeLayout addButton;
    private TextView tip1Text;
    private TextView tip2Text;
    private LinearLayout footerBox;
    private TextView priceBeforeText;
    private TextView priceText;
    private TextView priceAfterText;
    private LinearLayout submitButton;
    
    
    /**
     * Product record passed in under "data". Its "skuId", "skuTitle", "skuPrice" and "num" keys
     * are filled by MallDetailsActivity's bridge before this screen opens, and "num" is rewritten
     * here by the quantity buttons.
     */
    private d goodsData;
    
    
    @Override
    public void initViews() {
        bodyBox = findViewById(R.id.box_body);
        backButton = findViewById(R.id.btn_back);
        addressBox = findViewById(R.id.btn_select_address);
        nameText = findViewById(R.id.txt_name);
        phoneText = findViewById(R.id.txt_phone);
        addressText = findViewById(R.id.txt_address);
        goodsImage = findViewById(R.id.image);
        titleText = findViewById(R.id.txt_title);
        skuText = findViewById(R.id.txt_type);
        priceBeforeOneText = findViewById(R.id.txt_price_before_for_one);
        priceOneText = findViewById(R.id.txt_price_for_one);
        priceAfterOneText = findViewById(R.id.txt_price_after_for_one);
        subButton = findViewById(R.id.btn_sub);
        numText = findViewById(R.id.txt_num);
        addButton = findViewById(R.id.btn_add);
        tip1Text = findViewById(R.id.txt_tip1);
        tip2Text = findViewById(R.id.txt_tip2);
        footerBox = findViewById(R.id.box_footer);
        priceBeforeText = findViewById(R.id.txt_price_before);
        priceText = findViewById(R.id.txt_price);
        priceAfterText = findViewById(R.id.txt_price_after);
        submitButton = findViewById(R.id.btn_submit);
    }
    
    /**
     * Formats totals with at most two decimals and no trailing zeros: 30.0 shows as "30", 12.5 as
     * "12.5", and 3.456 as "3.46".
     */
    static DecimalFormat priceFormat = new DecimalFormat("0.##");
    
    @Override
    public void initData(JumpParameter params) {
        // Without the product record nothing can be shown, so the screen closes at once. The
        // return keeps the lookups below from running on null.
        goodsData = (d) params.get("data");
        if (goodsData == null) {
            log("data is NULL");
            finish();
            return;
        }
        
        titleText.setText(goodsData.a("goods_name"));
        
        goodsImage.setImageURI(goodsData.d("picture").a(0));
        // A "point_exchange_type" of 1 shows the unit "舞钻" after the number, and any other value
        // shows a yuan sign before it. The unit-price row and the total row are switched together
        // so they always match.
        if (goodsData.b("point_exchange_type") == 1) {
            priceBeforeOneText.setText("");
            priceAfterOneText.setText("舞钻");
            
            priceBeforeText.setText("");
            priceAfterText.setText("舞钻");
        } else {
            priceBeforeOneText.setText("￥");
            priceAfterOneText.setText("");
            
            priceBeforeText.setText("￥");
            priceAfterText.setText("");
        }
        skuText.setText(goodsData.a("skuTitle"));
        priceOneText.setText(goodsData.a("skuPrice"));
        numText.setText(goodsData.a("num"));
    
        int num = goodsData.b("num");
        double skuPrice = goodsData.c("skuPrice");
        // A unit price of zero is treated as faulty product data: a tip is shown, and the screen
        // closes when that tip is dismissed.
        if (skuPrice == 0) {
            TipDialog.show(e_3, "商品信息存在错误", 1)
                    .setDialogLifeCycleListener(new DialogLifeCycleListener() {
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
        // The first total is worked out from the launch count and unit price with
        // PriceUtil.multiply, the same way the plus and minus handlers recompute it.
        double total = PriceUtil.multiply(num, skuPrice);
        priceText.setText("" + priceFormat.format(total));
    }
    
    @Override
    public void setEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addressData is set only by loadAddress, so no order can be created before an
                // address has loaded. Dismissing the tip opens the address settings screen, and
                // the address is loaded again when this screen resumes.
                if (addressData == null) {
                    TipDialog.show(e_3, "请先选择收货地址")
                            .setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                @Override
                                public void onCreate(Dialog dialog) {
                    
                                }
    
                                @Override
                                public void onShow(Dialog dialog) {
                    
                                }
    
                                @Override
                                public void onDismiss() {
                                    jump(AddressSettingActivity.class);
                                }
                            });
                    return;
                }
                // The order is built from the product id, the chosen sku, the count and the
                // address id. The count is read at click time, so any plus and minus taps are
                // included.
                ShopApi.createOrder(e_3, goodsData.b("goods_id"), goodsData.b("skuId"), goodsData.b("num"), addressData.b("id"), new ResultCallback<d>() {
                    @Override
                    public void onSuccess(d data) {
                        jump(PayActivity.class, new JumpParameter().put("data", goodsData).put("orderData", data));
                        // Finishing after the jump removes this screen from the back stack, so
                        // going back from payment does not return to an order that was already
                        // created.
                        finish();
                    }
                });
            }
        });
        
        addressBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(AddressSettingActivity.class);
            }
        });
        
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new count is stored back into goodsData before the total is recomputed,
                // because submit reads "num" from there.
                int num = goodsData.b("num");
                num++;
                goodsData.put("num", num);
                numText.setText("" + num);
                double total = PriceUtil.multiply(num, goodsData.c("skuPrice"));
                priceText.setText("" + priceFormat.format(total));
            }
        });
        
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = goodsData.b("num");
                // The count is kept at 1 or more. From 3 it becomes 2. From 2 the decrement gives
                // 1, and the else branch stores 1. From 1 the decrement gives 0, which is raised
                // back to 1.
                num--;
                if (num > 1) {
                    goodsData.put("num", num);
                } else {
                    goodsData.put("num", 1);
                    num = 1;
                }
                numText.setText("" + num);
                double total = PriceUtil.multiply(num, goodsData.c("skuPrice"));
                priceText.setText("" + priceFormat.format(total));
            }
        });
    }
    
    
    /**
     * Delivery address from the last successful load. It stays null until one arrives, and the
     * submit button checks it.
     */
    private d addressData;
    
    /**
     * Fetches the address through AddressApi.loadAddressIndex behind a wait dialog, and every
     * callback dismisses that dialog. Only onLoaded changes addressData and the name, phone and
     * address texts, so an empty or failed load leaves any earlier address in place.
     */
    private void loadAddress() {
        WaitDialog.show(e_3, "请稍候...");
        AddressApi.loadAddressIndex(e_3, new ListLoadCallback<d>() {
            @Override
            public void onEmpty() {
                WaitDialog.dismiss();
                log("EMPTY");
            }
            
            @Override
            public void onLoaded(d data) {
                addressData = data;
                WaitDialog.dismiss();
                log("SUCCESS");
                
                nameText.setText(addressData.a("consigner"));
                phoneText.setText(addressData.a("mobile"));
                // Province, city and district are joined with spaces on the first line, and the
                // street address goes on a second line.
                addressText.setText(addressData.a("province_name") + " " + addressData.a("city_name") + " " + addressData.a("district_name") + "\n" + addressData.a("address"));
            }
            
            @Override
            public void onError(String msg) {
                WaitDialog.dismiss();
                log("ERROR:" + msg);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than once in initData picks up an address chosen in
        // AddressSettingActivity when the user comes back.
        loadAddress();
    }
}
