package com.elbetra.app;

import static com.elbetra.app.MallJobsTest.goods;
import static com.elbetra.app.MallJobsTest.next;
import static com.elbetra.app.MallJobsTest.tip;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.mall.CheckOrderActivity;
import com.elbetra.app.activity.mall.PayActivity;
import com.elbetra.app.activity.settings.MyOrderActivity;
import com.elbetra.app.activity.settings.WzPayPasswordSettingActivity;
import com.elbetra.app.api.PointApi;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Payment of a new order: diamonds from the wallet with the pay password, cash through WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private static final String TOWEL = goods(6, 1, 601, "150"), FAN = goods(3, 0, 301, "25");
    private ApiServer server;

    @Before
    public void setUp() {
        UserCache.clearPrefs(RuntimeEnvironment.getApplication());
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        com.kongzue.wechatsdkhelper.d.setTestPaid(false);
        server.stop();
    }

    @Test
    public void walletPaysDiamondOrderAndOpensOrders() throws Exception {
        PayActivity pay = pay("13800000002", TOWEL);
        assertEquals("150 舞钻", MallJobsTest.texts(pay.findViewById(R.id.txt_price).getParent()));
        AlertDialog input = submit(pay);
        assertEquals("请输入支付密码", title(input));
        enter(input, "123456");
        TestServer.await(() -> "支付成功！".equals(tip()));
        assertEquals(MyOrderActivity.class, afterTip(pay).getClass());
        assertEquals("50", points(pay));
    }

    @Test
    public void walletRefusesShortOrWrongPasswordAndLowBalance() throws Exception {
        PayActivity pay = pay("13800000002", goods(5, 1, 501, "300"));
        pay.findViewById(R.id.btn_wechat_pay).performClick();
        TestServer.await(() -> "此商品仅支持舞钻支付".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog input = submit(pay);
        enter(input, "12345");
        assertEquals("请输入正确的密码", tip());
        enter(input, "654321");
        TestServer.await(() -> "支付密码错误".equals(tip()));
        enter(input, "123456");
        TestServer.await(() -> "舞钻余额不足".equals(tip()));
        assertEquals("200", points(pay));
    }

    @Test
    public void walletWithoutPayPasswordLeadsToSetting() throws Exception {
        PayActivity pay = pay("13800000001", TOWEL);
        pay.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> "您还未设置支付密码".equals(tip()));
        assertEquals(WzPayPasswordSettingActivity.class, afterTip(pay).getClass());
    }

    @Test
    public void wechatPaidOrderIsConfirmedWithServerAndOpensOrders() throws Exception {
        PayActivity pay = pay("13800000001", FAN);
        assertEquals("￥ 25", MallJobsTest.texts(pay.findViewById(R.id.txt_price).getParent()));
        com.kongzue.wechatsdkhelper.d.setTestPaid(true);
        server.markPaidByWechat(((TextView) pay.findViewById(R.id.txt_orderNo)).getText().toString().replace("订单编号：", ""));
        pay.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> "支付成功！".equals(tip()));
        assertEquals(MyOrderActivity.class, afterTip(pay).getClass());
    }

    @Test
    public void wechatCancelledOrUnbilledPaymentIsNotSuccess() throws Exception {
        PayActivity pay = pay("13800000001", FAN);
        pay.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> "支付已取消".equals(tip()));
        com.kongzue.wechatsdkhelper.d.setTestPaid(true);
        pay.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> "订单未支付".equals(tip()));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
    }

    // ---- helpers

    /** Logs in, opens the checkout as the goods page does and submits it: the payment screen. */
    private PayActivity pay(String phone, String goods) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        TestServer.login(main, phone, "123456");
        CheckOrderActivity check = MallJobsTest.checkout(main, goods);
        TestServer.await(() -> ((TextView) check.findViewById(R.id.txt_name)).length() > 0);
        check.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> shadowOf(check).peekNextStartedActivity() != null);
        return (PayActivity) next(check);
    }

    private static AlertDialog submit(PayActivity pay) {
        pay.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && title(ShadowDialog.getLatestDialog()).equals("请输入支付密码"));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(android.app.Dialog dialog) {
        TextView t = dialog.findViewById(android.R.id.title);
        if (t == null) t = dialog.findViewById(dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
        return t == null ? "" : t.getText().toString();
    }

    static void enter(AlertDialog input, String text) {
        editText(input.getWindow().getDecorView()).setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the tip run out as the user waits, then builds the screen it leads to. */
    private static android.app.Activity afterTip(PayActivity pay) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return next(pay);
    }

    private static String points(PayActivity pay) {
        String[] out = new String[1];
        PointApi.loadPointBalance(pay, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                out[0] = (String) result;
            }
        });
        TestServer.await(() -> out[0] != null);
        return out[0];
    }
}
