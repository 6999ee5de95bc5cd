/*
 * Drives payment of a freshly created order on the payment screen, under Robolectric, against a
 * local ApiServer that TestServer starts before each test and stops after it. Every test reaches
 * its PayActivity through pay(), which logs in, goes through checkout and builds the screen the
 * checkout started. Wallet payments then go through submit() and enter() on the pay password
 * dialog, and WeChat payments go through the submit button with WeChatPay's test switch. Results
 * are read from tip texts, from the screen started after a tip, and from the point balance that
 * points() loads.
 */
package com.elbetra.app;

import static com.elbetra.app.MallJobsTest.goods;
import static com.elbetra.app.MallJobsTest.next;
import static com.elbetra.app.MallJobsTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.mall.CheckOrderActivity;
import com.elbetra.app.activity.mall.PayActivity;
import com.elbetra.app.activity.settings.MyOrderActivity;
import com.elbetra.app.activity.settings.WzPayPasswordSettingActivity;
import com.elbetra.app.api.PointApi;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.server.ApiServer;
import com.kongzue.wechatsdkhelper.WeChatPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Payment of a new order: diamonds from the wallet with the pay password, cash through WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Goods strings from MallJobsTest.goods; the asserts below show TOWEL priced as 150 diamonds
     * and FAN as ￥25.
     */
    private static final String TOWEL = goods(6, 1, 601, "150"), FAN = goods(3, 0, 301, "25");
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void walletPaysDiamondOrderAndOpensOrders() throws Exception {
        // 13800000002 has a pay password, so submit() gets the password dialog; 13800000001 has
        // none and is sent to the setting screen instead.
        PayActivity pay = pay("13800000002", TOWEL);
        assertEquals("150 舞钻", MallJobsTest.texts(pay.findViewById(R.id.txt_price).getParent()));
        AlertDialog input = submit(pay);
        assertTrue(field(input).getTransformationMethod() instanceof PasswordTransformationMethod);
        enter(input, "123456");
        TestServer.await(() -> "支付成功！".equals(tip()));
        assertEquals(MyOrderActivity.class, afterTip(pay).getClass());
        // The balance reads 200 when nothing is paid, and 200 − 150 leaves 50.
        assertEquals("50", points(pay));
    }

    @Test
    public void walletRefusesShortOrWrongPasswordAndLowBalance() throws Exception {
        // The 300-diamond price is above the 200 balance, so only the last attempt below reaches
        // the balance check.
        PayActivity pay = pay("13800000002", goods(5, 1, 501, "300"));
        pay.findViewById(R.id.btn_wechat_pay).performClick();
        TestServer.await(() -> "此商品仅支持舞钻支付".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog input = submit(pay);
        // Five digits are refused before any request is sent, so the tip is read at once with no
        // await.
        enter(input, "12345");
        assertEquals("请输入正确的密码", tip());
        // The same dialog object is reused for every attempt here, so it must stay usable after a
        // refusal.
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
        // Success needs both parts: the WeChat client must report paid, and the server must hold
        // the order as paid by WeChat.
        WeChatPay.setTestPaid(true);
        // The order number is the screen's order-number text with its "订单编号：" label stripped.
        server.markPaidByWechat(MallJobsTest.texts(pay.findViewById(R.id.txt_orderNo)).replace("订单编号：", ""));
        pay.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> "支付成功！".equals(tip()));
        assertEquals(MyOrderActivity.class, afterTip(pay).getClass());
    }

    @Test
    public void wechatCancelledOrUnbilledPaymentIsNotSuccess() throws Exception {
        PayActivity pay = pay("13800000001", FAN);
        // Without the test flag, the WeChat client reports the payment as cancelled.
        pay.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> "支付已取消".equals(tip()));
        WeChatPay.setTestPaid(true);
        // The client now reports paid, but the server never marked this order, so the server check
        // refuses it.
        pay.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> "订单未支付".equals(tip()));
    }

    // ---- helpers

    /** Logs in, opens the checkout as the goods page does and submits it: the payment screen. */
    private PayActivity pay(String phone, String goods) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops any activity MainActivity started during setup, so the activities read from it
        // later belong to this flow.
        shadowOf(main).clearNextStartedActivities();
        TestServer.login(main, phone, "123456");
        CheckOrderActivity check = MallJobsTest.checkout(main, goods);
        // Submitting before the checkout shows the goods name from the server would act on a page
        // that is not yet filled.
        TestServer.await(() -> MallJobsTest.texts(check.findViewById(R.id.txt_name)).length() > 0);
        check.findViewById(R.id.btn_submit).performClick();
        // Waits until checkout has started its next screen, and that intent is built as the
        // PayActivity.
        TestServer.await(() -> shadowOf(check).peekNextStartedActivity() != null);
        return (PayActivity) next(check);
    }

    /** Pays with the wallet: the pay password dialog once the server says one is set. */
    private static AlertDialog submit(PayActivity pay) {
        pay.findViewById(R.id.btn_submit).performClick();
        // Earlier dialogs, such as a waiting tip, have no input field, so field() returns null for
        // them and the loop keeps waiting.
        TestServer.await(() -> field(ShadowDialog.getLatestDialog()) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the field and presses OK without waiting; callers await the tip that follows.
     */
    static void enter(AlertDialog input, String text) {
        field(input).setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The text field of an input dialog (its custom view's box holds it); null for other dialogs. */
    private static EditText field(android.app.Dialog d) {
        // Walks from the custom view to its first child and on to that child's first child; a
        // missing level or a wrong type gives null.
        ViewGroup custom = d.findViewById(android.R.id.custom);
        Object box = custom == null ? null : custom.getChildAt(0);
        Object v = box instanceof ViewGroup ? ((ViewGroup) box).getChildAt(0) : null;
        return v instanceof EditText ? (EditText) v : null;
    }

    /** Lets the tip run out as the user waits, then builds the screen it leads to. */
    private static android.app.Activity afterTip(PayActivity pay) throws Exception {
        // Four seconds on the main looper let the tip's timer run out, so its follow-up screen has
        // been started before next() builds it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return next(pay);
    }

    private static String points(PayActivity pay) {
        // The callback fills a one-element array, because the anonymous class can only read
        // effectively final locals; the loop then waits until it is set.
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
