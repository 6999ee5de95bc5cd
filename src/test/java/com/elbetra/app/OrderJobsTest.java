/*
 * Tests MyOrderActivity and MyOrderDetailsActivity against a local ApiServer seeded with one
 * buyer's orders. setUp creates the list activity, logs in before starting it, and waits for the
 * progress bar to hide; tab clicks a status tab and waits the same way. Details are opened by an
 * item click and built from the started intent through MallJobsTest.next, and dialogs are read
 * through tip and the latest dialog. assertClosedAndListed advances the looper, checks that the
 * details finished, then pauses and resumes the list so it reloads before its count is compared.
 */
package com.elbetra.app;

import static com.elbetra.app.MallJobsTest.next;
import static com.elbetra.app.MallJobsTest.texts;
import static com.elbetra.app.MallJobsTest.tip;
import static com.elbetra.app.PayJobsTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.elbetra.app.activity.WebActivity;
import com.elbetra.app.activity.settings.MyOrderActivity;
import com.elbetra.app.activity.settings.MyOrderDetailsActivity;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The order list's status tabs, the order details and what they let the buyer do. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    private ApiServer server;
    /**
     * Kept so assertClosedAndListed can pause and resume the same list activity.
     */
    private ActivityController<MyOrderActivity> controller;
    private MyOrderActivity list;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Only created here, so the login happens before the activity is started and resumed.
        controller = Robolectric.buildActivity(MyOrderActivity.class).create();
        list = controller.get();
        TestServer.login(list, "13800000001", "123456");
        controller.start().resume().visible();
        // A gone progress bar marks the end of the load.
        TestServer.await(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void tabsListTheOrdersOfTheirStatus() {
        // The opening tab lists two orders: row 0 priced in diamonds and row 1 in money.
        assertEquals("订单号：EB202505210002 运动水杯 蓝色 × 1 300舞钻 实付： 300 舞钻", texts(row(0)));
        assertEquals("订单号：EB202505200001 广场舞演出套装 红色 M码 × 2 ￥89 实付： ￥ 178", texts(row(1)));
        assertEquals(2, count());
        assertEquals(3, tab(R.id.btn_tab_noReceipt));
        assertEquals(2, tab(R.id.btn_tab_finished));
        assertEquals(5, tab(R.id.btn_tab_returned));

        // With a bad token, switching to the paid tab shows the login toast, the count stays at 5
        // from the returned tab and the empty box stays hidden.
        UserCache.token = "expired";
        assertEquals(5, tab(R.id.btn_tab_paied));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.box_empty).getVisibility());
    }

    @Test
    public void loadMoreKeepsTheFirstPage() {
        server.stop();
        // A page size of 4 splits the returned tab's five orders into a page of 4 and a page of 1.
        server = TestServer.start(seed -> seed.getJSONObject("settings").put("page_size", 4));
        // Logs in again, this time against the new server.
        TestServer.login(list, "13800000001", "123456");
        assertEquals(4, tab(R.id.btn_tab_returned));
        String first = texts(row(0));
        ListView listView = list.findViewById(R.id.list);
        listView.setSelection(3);
        // Waits until the list can no longer scroll down, so the drag pulls for the next page.
        TestServer.await(() -> !listView.canScrollVertically(1));
        NewsJobsTest.drag(list.findViewById(R.id.refreshLayout), 400, 0);
        TestServer.await(() -> count() == 5);
        // Row 0 is unchanged after the append, so the next page is added after the first page
        // rather than replacing it.
        assertEquals(first, texts(row(0)));
    }

    @Test
    public void shippedOrderDetailsTrackAndConfirmReceipt() throws Exception {
        tab(R.id.btn_tab_noReceipt);
        MyOrderDetailsActivity details = open(0);
        String shown = texts(details.findViewById(R.id.box_body));
        // (?s) lets .* cross line breaks, and the \d patterns allow for the varying times in the
        // order and shipping time fields.
        assertTrue(shown, shown.matches("(?s).*桥西区\n新华路200号体育馆东门 订单号：EB202505180012 纯棉运动毛巾 灰色加长 × 2 180舞钻 "
                + "实付： 360 舞钻 下单时间：2025-05-1\\d \\d\\d:\\d\\d 发货时间：2025-05-\\d\\d \\d\\d:\\d\\d 快递单号： SF5555666677 申请退款 确认收货"));

        // Tapping the express number opens a tracking web page whose URL ends with that number.
        details.findViewById(R.id.txt_sendNo).performClick();
        WebActivity web = (WebActivity) next(details);
        android.webkit.WebView inner = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.webView)).getChildAt(0);
        assertEquals("http://m.kuaidi100.com/index_all.html?&postid=SF5555666677", shadowOf(inner).getLastLoadedUrl());

        details.findViewById(R.id.btn_confirmReceipt).performClick();
        assertEquals("确认已收到商品？", tip());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> "已确认收货".equals(tip()));
        // The pending tab drops from 3 orders to 2, and the finished tab grows from 2 to 3.
        assertClosedAndListed(details, 2);
        assertEquals(3, tab(R.id.btn_tab_finished));
    }

    @Test
    public void paidOrderIsCancelledWithAReason() throws Exception {
        MyOrderDetailsActivity details = open(0);
        // A paid order's details end with the cancel button.
        assertTrue(texts(details.findViewById(R.id.box_body)).endsWith("取消订单"));
        details.findViewById(R.id.btn_paied_cancelOrder).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请输入取消原因", tip());
        // An empty reason is refused, so the same input dialog is still the latest one.
        enter(input, "");
        assertEquals(input, ShadowDialog.getLatestDialog());
        enter(input, "不想要了");
        TestServer.await(() -> "取消申请已提交".equals(tip()));
        // With a reason the cancel goes through: the paid tab drops from 2 to 1 and the returned
        // tab grows from 5 to 6.
        assertClosedAndListed(details, 1);
        assertEquals(6, tab(R.id.btn_tab_returned));
    }

    @Test
    public void refundTakesAnAmountWithinTheOrderMoneyAndAReason() throws Exception {
        tab(R.id.btn_tab_noReceipt);
        MyOrderDetailsActivity details = open(2);
        details.findViewById(R.id.btn_refund).performClick();
        View form = dialogView();
        // The limit shown comes from the order's money, here 59.0.
        assertTrue(texts(form).contains("退款金额：（最多￥59.0）"));
        // Each case holds price, reason and the expected tip: above the limit, empty, no reason
        // and not a number. The form stays open between cases.
        String[][] cases = {{"59.5", "尺码偏小", "退款金额不能超过最大金额"}, {"", "尺码偏小", "退款金额不能为0"},
                {"30", "", "请填写退款原因"}, {"三十", "尺码偏小", "请填写正确的退款金额"}};
        for (String[] c : cases) {
            ((EditText) form.findViewById(R.id.edit_price)).setText(c[0]);
            ((EditText) form.findViewById(R.id.edit_reason)).setText(c[1]);
            form.findViewById(R.id.btn_ok).performClick();
            assertEquals(c[2], tip());
        }
        ((EditText) form.findViewById(R.id.edit_price)).setText("30");
        form.findViewById(R.id.btn_ok).performClick();
        TestServer.await(() -> "退款申请已提交".equals(tip()));
        // The refunded order leaves the pending tab, which drops from 3 to 2.
        assertClosedAndListed(details, 2);
    }

    @Test
    public void approvedReturnTakesCarrierAndNumber() throws Exception {
        tab(R.id.btn_tab_returned);
        MyOrderDetailsActivity details = open(2);
        assertTrue(texts(details.findViewById(R.id.box_body)).contains("平台同意退货 平台处理时间：2025-05-"));
        details.findViewById(R.id.btn_submit_returnInfo).performClick();
        // The return form is checked only once its carrier spinner is in the latest dialog, so its
        // fields are read after it has loaded.
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spinner_express_selector) != null);
        View form = dialogView();
        assertTrue(texts(form).contains("退货邮寄地址：河北省石家庄市长安区中山东路100号 健身舞售后部 收 0311-86001234"));
        // Submitting with no express number is refused with a tip.
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals("快递单号不能为空", tip());
        Spinner carriers = form.findViewById(R.id.spinner_express_selector);
        // Two carriers are offered; index 1 is chosen, and its name later shows before the number.
        assertEquals(2, carriers.getCount());
        carriers.setSelection(1);
        ((EditText) form.findViewById(R.id.edit_expressNo)).setText("ZTO5550001");
        form.findViewById(R.id.btn_ok).performClick();
        TestServer.await(() -> "已提交".equals(tip()));
        // The order stays in the returned tab, which still lists 5.
        assertClosedAndListed(details, 5);

        // Reopened, row 2 shows the carrier and number and no longer offers the return form.
        String shown = texts(open(2).findViewById(R.id.box_body));
        assertTrue(shown, shown.contains("中通快递ZTO5550001"));
        assertFalse(shown.contains("填写退货物流"));
    }

    @Test
    public void returnedOrdersShowTheirRefundState() throws Exception {
        tab(R.id.btn_tab_returned);
        // Rows 1, 3 and 4 of the returned tab are in the applying, refused and refunded states.
        String applying = texts(open(1).findViewById(R.id.box_body));
        String refused = texts(open(3).findViewById(R.id.box_body));
        String done = texts(open(4).findViewById(R.id.box_body));
        // Matches a date with a time to the minute.
        String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";
        assertTrue(applying, applying.matches("(?s).* ZTO1212343456 取消时间：" + time + " 取消原因：尺码偏小 退货申请中\\.\\.\\."));
        assertTrue(refused, refused.matches("(?s).* SF3333444455 退货申请被拒绝 平台处理时间：" + time + " 原因：商品已穿着，不符合退货条件"));
        assertTrue(done, done.matches("(?s).* 取消原因：扇面破损 已退货 平台处理时间：" + time + " 顺丰速运SF9999000011 申请退款时间："
                + time + " 退款金额：￥50 退款完成时间：" + time));
    }

    // ---- helpers

    private View row(int i) {
        ListView listView = list.findViewById(R.id.list);
        // Inflates a new row for index i with no view to recycle.
        return listView.getAdapter().getView(i, null, listView);
    }

    private int count() {
        return ((ListView) list.findViewById(R.id.list)).getAdapter().getCount();
    }

    /** Taps a status tab and waits for its orders; their count. */
    private int tab(int id) {
        list.findViewById(id).performClick();
        // The progress bar hides once the tab's load is done, so the count read next is the new
        // tab's.
        TestServer.await(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return count();
    }

    private MyOrderDetailsActivity open(int i) throws Exception {
        ((ListView) list.findViewById(R.id.list)).performItemClick(row(i), i, i);
        MyOrderDetailsActivity details = (MyOrderDetailsActivity) next(list);
        // The details fill in after their own request, and a non-empty order number marks that as
        // done.
        TestServer.await(() -> texts(details.findViewById(R.id.txt_orderNo)).length() > 0);
        return details;
    }

    private static View dialogView() {
        // The form's fields are found through the latest dialog's decor view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The tip runs out, the details close and the list, shown again, reloads its tab. */
    private void assertClosedAndListed(Activity details, int expected) {
        // Four seconds of looper time covers the delay before the details finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(details.isFinishing());
        // Pausing and resuming stands in for returning from the details, which makes the list
        // reload its current tab.
        controller.pause().resume();
        TestServer.await(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(expected, count());
    }
}
