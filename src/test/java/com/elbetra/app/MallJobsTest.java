/*
 * Drives the mall tab, the goods page and checkout under Robolectric, against a server started for
 * each test. Tests open the mall from MainActivity and read grid cells and category tabs by
 * joining their visible texts. They pull the refresh layout with synthetic touch events. The goods
 * page is checked through its WebView shadow: the URLs it loads, and the JavaScript interface
 * named "wdhx", which the test calls on a thread of its own. Checkout is opened directly with a
 * goods row in JSON, and each screen a tap starts is built from its recorded intent by next.
 */
package com.elbetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.mall.CheckOrderActivity;
import com.elbetra.app.activity.mall.MallDetailsActivity;
import com.elbetra.app.activity.mall.PayActivity;
import com.elbetra.app.activity.settings.AddressSettingActivity;
import com.elbetra.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** Mall tabs and grid, the goods page and its wdhx bridge, checkout. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the intents recorded while the main screen started, so next() in a test only sees
        // screens that the test opened.
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void mallShowsCategoryTabsAndTheirGoods() {
        GridView grid = openMall();
        // texts joins the visible text views with single spaces, in tree order.
        assertEquals("舞蹈服装 训练器材 舞钻兑换", texts(main.findViewById(R.id.box_table_title)));
        assertEquals("广场舞演出套装 ￥ 89 已售120", texts(row(grid, 0)));
        // A points item shows its price in points instead of a ￥ amount.
        assertEquals("健身舞纪念T恤 500 舞钻 已售12", texts(row(grid, 2)));

        ((ViewGroup) main.findViewById(R.id.box_table_title)).getChildAt(1).performClick();
        TestServer.await(() -> texts(row(grid, 0)).startsWith("双面绢扇"));
        assertEquals(2, grid.getAdapter().getCount());

        Object shown = grid.getAdapter();
        pullDown(main.findViewById(R.id.refreshLayout));
        // The pull reloads the grid, seen as a new adapter object, and stays on the chosen
        // category.
        TestServer.await(() -> grid.getAdapter() != shown);
        assertEquals("双面绢扇 ￥ 25 已售310", texts(row(grid, 0)));
    }

    @Test
    public void loadMoreAddsTheNextPageAndPullDownStartsAgain() {
        server.stop();
        // A page size of 2 splits the first category's three goods into two pages.
        server = TestServer.start(seed -> seed.getJSONObject("settings").put("page_size", 2));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = openMall();
        assertEquals(2, grid.getAdapter().getCount());
        // Scrolls to the grid's end and waits until it cannot scroll further down, so the drag
        // that follows asks for the next page.
        grid.scrollListBy(1000);
        TestServer.await(() -> !grid.canScrollVertically(1));
        NewsJobsTest.drag(main.findViewById(R.id.refreshLayout), 400, 0);
        // The second page is appended to the first: 2 + 1 = 3 cells.
        TestServer.await(() -> grid.getAdapter().getCount() == 3);
        assertEquals("广场舞演出套装 ￥ 89 已售120", texts(row(grid, 0)));
        assertEquals("健身舞纪念T恤 500 舞钻 已售12", texts(row(grid, 2)));

        pullDown(main.findViewById(R.id.refreshLayout));
        // Pulling down loads from the first page again, so the count drops back to one page of 2.
        TestServer.await(() -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void mallShownAgainHighlightsTheCategoryOfItsGoods() {
        GridView before = openMall();
        ((ViewGroup) main.findViewById(R.id.box_table_title)).getChildAt(1).performClick();
        TestServer.await(() -> texts(row(before, 0)).startsWith("双面绢扇"));
        main.findViewById(R.id.btn_news).performClick();
        // Switching to news removes the grid, so the wait knows the mall is gone before it is
        // opened again.
        TestServer.await(() -> main.findViewById(R.id.grid_view) == null);
        GridView grid = openMall();
        TestServer.await(() -> texts(row(grid, 0)).startsWith("广场舞演出套装"));
        ViewGroup tabs = main.findViewById(R.id.box_table_title);
        // Opened again, the mall is back on the first category, and its tab indicator, not that of
        // the tab chosen earlier, is shown.
        assertEquals(View.VISIBLE, tabs.getChildAt(0).findViewById(R.id.img_tab_indicator).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(1).findViewById(R.id.img_tab_indicator).getVisibility());
    }

    @Test
    public void goodsPageTakesSkuFromPageAndBuysOnlyWhenLoggedIn() throws Exception {
        GridView grid = openMall();
        // Clicks the second cell; the page URL carries that goods' id, 2.
        grid.performItemClick(row(grid, 1), 1, 1);
        MallDetailsActivity details = (MallDetailsActivity) next(main);
        // The WebView is the first child of the webView container.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) details.findViewById(R.id.webView)).getChildAt(0);
        assertEquals(App.baseUrl + "/web/goodinfo.html?id=2", shadowOf(web).getLastLoadedUrl());
        // A link to another host is not loaded, so the last loaded URL stays the same.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/");
        assertEquals(App.baseUrl + "/web/goodinfo.html?id=2", shadowOf(web).getLastLoadedUrl());
        // A link under App.baseUrl is loaded in the same view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, App.baseUrl + "/web/goodinfo.html?id=3");
        assertEquals(App.baseUrl + "/web/goodinfo.html?id=3", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("wdhx");

        bridge(bridge, "ver");
        assertEquals("2.1.2", tip());
        // The buy footer stays hidden until the page reports a SKU choice.
        assertEquals(View.GONE, details.findViewById(R.id.box_footer).getVisibility());
        // The page passes its choice as JSON to "job"; the footer turns visible once it is
        // handled.
        bridge(bridge, "job", "{\"sku_id\":203,\"sku_title\":\"40码\",\"sku_price\":69,\"count\":2}");
        TestServer.await(() -> details.findViewById(R.id.box_footer).getVisibility() == View.VISIBLE);

        details.findViewById(R.id.btn_buy).performClick();
        // Logged out, buying only shows a tip and starts no screen.
        assertEquals("请先登录", tip());
        assertNull(shadowOf(details).getNextStartedActivity());

        // Logs in from the goods screen, which is then used for the second try.
        TestServer.login(details, "13800000001", "123456");
        details.findViewById(R.id.btn_buy).performClick();
        CheckOrderActivity check = (CheckOrderActivity) next(details);
        assertEquals("软底练功鞋 40码 ￥ 69", texts(check.findViewById(R.id.txt_title).getParent()));
        assertEquals("2", text(check, R.id.txt_num));
        // The total is the SKU price times the count: 69 × 2 = 138.
        assertEquals("138", text(check, R.id.txt_price));
    }

    @Test
    public void checkoutChangesCountAndSubmitsOrderToPayment() throws Exception {
        TestServer.login(main, "13800000001", "123456");
        // Goods 3 with exchange type 0 and SKU 302 at 29.9, taken by an account that has a default
        // address.
        CheckOrderActivity check = checkout(main, goods(3, 0, 302, "29.9"));
        TestServer.await(() -> text(check, R.id.txt_name).equals("张伟"));
        assertEquals("河北省 石家庄市 长安区\n中山东路88号院3号楼2单元501", text(check, R.id.txt_address));

        for (int i = 0; i < 2; i++) check.findViewById(R.id.btn_add).performClick();
        // Two taps take the count from 1 to 3, and 3 × 29.9 = 89.7.
        assertEquals("3 89.7", text(check, R.id.txt_num) + " " + text(check, R.id.txt_price));
        for (int i = 0; i < 3; i++) check.findViewById(R.id.btn_sub).performClick();
        // Three taps down from 3 stop at 1, so the count never drops below one.
        assertEquals("1 29.9", text(check, R.id.txt_num) + " " + text(check, R.id.txt_price));
        // Count 2 is what gets ordered: 2 × 29.9 = 59.8, as the payment screen shows.
        check.findViewById(R.id.btn_add).performClick();

        check.findViewById(R.id.btn_submit).performClick();
        // peek waits without removing the intent, which next then takes.
        TestServer.await(() -> shadowOf(check).peekNextStartedActivity() != null);
        PayActivity pay = (PayActivity) next(check);
        assertTrue(text(pay, R.id.txt_orderNo).matches("订单编号：EB\\d+"));
        assertEquals("￥ 59.8", texts(pay.findViewById(R.id.txt_price).getParent()));
    }

    @Test
    public void checkoutWithoutAddressLeadsToAddressScreen() throws Exception {
        TestServer.login(main, "13800000003", "123456");
        CheckOrderActivity check = checkout(main, goods(1, 0, 101, "89"));
        // Waits until the latest dialog, shown while the screen loads, has closed.
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        check.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先选择收货地址", tip());
        ShadowDialog.getLatestDialog().dismiss();
        TestServer.await(() -> shadowOf(check).peekNextStartedActivity() != null);
        // Dismissing the tip opens the address screen.
        assertEquals(AddressSettingActivity.class, next(check).getClass());
    }

    // ---- helpers

    private GridView openMall() {
        main.findViewById(R.id.btn_mall).performClick();
        // Waits for both the grid and its adapter, since the grid can be present before its goods
        // are.
        TestServer.await(() -> main.findViewById(R.id.grid_view) != null && ((GridView) main.findViewById(R.id.grid_view)).getAdapter() != null);
        return main.findViewById(R.id.grid_view);
    }

    /** The checkout as the goods page opens it, with the goods row and the page's SKU choice. */
    static CheckOrderActivity checkout(MainActivity main, String goods) throws Exception {
        // Opens checkout the way the app does, through main.jump, with the goods under the key
        // "data".
        main.jump(CheckOrderActivity.class, new com.kongzue.baseframework.util.JumpParameter().put("data", com.kongzue.a.c.e.b(goods)));
        return (CheckOrderActivity) next(main);
    }

    /** A goods row as the grid holds it, with the SKU choice the goods page adds. */
    static String goods(int id, int type, int sku, String price) {
        // Built by hand: goods_id and point_exchange_type are JSON numbers, while skuId, skuPrice
        // and num are strings.
        return "{\"goods_id\":" + id + ",\"goods_name\":\"商品" + id + "\",\"picture\":[\"/static/goods" + id + ".png\"],\"point_exchange_type\":"
                + type + ",\"skuId\":\"" + sku + "\",\"skuTitle\":\"规格\",\"skuPrice\":\"" + price + "\",\"num\":\"1\"}";
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        // Every event uses the same time t; the finger goes down at y 10, moves from 60 to 460 in
        // steps of 100 and lifts at 460, a drag of 450 pixels.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 460; y += 100) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
    }

    private static View row(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    /** Builds the screen that from opened last (its class named in the intent). */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is taken from the intent, so any screen can be built, cast to Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Calls the page's bridge as the web view does, on a thread of its own. */
    private static void bridge(Object bridge, String name, Object... args) throws Exception {
        // With no arguments the method without parameters is looked up, otherwise the one taking a
        // single String, so at most one argument is supported.
        Method m = args.length == 0 ? bridge.getClass().getMethod(name) : bridge.getClass().getMethod(name, String.class);
        m.setAccessible(true);
        Exception[] failed = new Exception[1];
        Thread js = new Thread(() -> {
            try {
                // Runs off the main thread, as calls from a page's JavaScript do.
                m.invoke(bridge, args);
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        js.start();
        js.join();
        // A failure inside the call is rethrown on the test thread, so it fails the test.
        if (failed[0] != null) throw failed[0];
        TestServer.await(() -> true);
    }

    static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView msg = d == null ? null : d.findViewById(android.R.id.message);
        // Gives "" when there is no dialog or it has no message view, so callers can compare
        // without a null check.
        return msg == null ? "" : msg.getText().toString();
    }

    private static String text(Activity a, int id) {
        return texts(a.findViewById(id));
    }

    static String texts(Object view) {
        StringBuilder out = new StringBuilder();
        collect((View) view, out);
        // trim drops the space added after the last text.
        return out.toString().trim();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Each visible non-empty text is followed by one space; hidden views are skipped along
        // with their children.
        if (v instanceof TextView && ((TextView) v).length() > 0) out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
