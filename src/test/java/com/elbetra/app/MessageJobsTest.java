/*
 * Exercises the message tab of MainActivity against a local ApiServer that is started before each
 * test and stopped after it. Each test opens the tab either logged out or logged in with a given
 * phone, then reads rows by building views straight from the ListView's adapter. What the app
 * sends is checked against the server by calling its API directly through ShareJobsTest.api. Pull
 * gestures reuse NewsJobsTest's scroll and drag helpers to page and to refresh. New messages go
 * through SendMessageActivity, which is built by hand from the intent the tab starts.
 */
package com.elbetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.SendMessageActivity;
import com.elbetra.app.fragment.LoginFragment;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The message tab: login box, the list with unread marks, paging, and a coach's new message. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Title color of a read row; an unread row's title is white, as asserted on row 0.
     */
    private static final int GRAY = 0xFF888888;
    private ApiServer server;
    private MainActivity main;
    /**
     * Assigned by openTab, so it stays null until a test opens the tab.
     */
    private ListView list;

    @Before
    public void setUp() {
        server = TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void loggedOutShowsTheLoginBoxWhichOpensTheMeTab() {
        openTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.box_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.refreshLayout).getVisibility());
        main.findViewById(R.id.btn_login_now).performClick();
        // idle(0) runs the pending main-looper work so the fragment swap is done before the
        // fragment manager is queried.
        NewsJobsTest.idle(0);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.box_fragment) instanceof LoginFragment);
    }

    @Test
    public void listMarksUnreadAndTappingOneMarksItReadOnScreenAndServer() {
        openTabAs("13800000002");
        assertEquals("王教练", text(0, R.id.txt_title));
        assertEquals("本周六上午八点在中山公园集合排练，请准时参加。", text(0, R.id.txt_info));
        assertEquals(Color.WHITE, color(0));
        assertEquals("新学员请在群里登记姓名和手机号。", text(3, R.id.txt_info));
        assertEquals(GRAY, color(3));

        // The tap must gray row 0's title on screen at once, while the server's read flag is set
        // by a request, so only the server side is awaited.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(GRAY, color(0));
        // serverRow fetches page 1 with the current token, so read equal to 1 on row 0 means the
        // tap reached the server.
        TestServer.await(() -> serverRow(0).optInt("read") == 1);
    }

    @Test
    public void loadMoreAppendsTheLastPageAndStopsAndPullDownShowsNewMessages() {
        openTabAs("13800000002");
        // Scrolling to the last row and dragging up from y 400 to 0 asks for the next page; the
        // seed adds three rows, taking the count from 10 to 13.
        pull(count() - 1, 400, 0);
        TestServer.await(() -> count() == 13);
        assertEquals("欢迎新加入的队员，有问题随时留言。", text(12, R.id.txt_info));
        // A second pull at the end finds no further page: settle gives any request time to answer,
        // and a count still at 13 shows nothing was appended.
        pull(count() - 1, 400, 0);
        NewsJobsTest.settle();
        assertEquals(13, count());

        // A different coach logs in through the API and posts URL-encoded content, so the new
        // message reaches the server from outside the app.
        String coach = ShareJobsTest.api("/api/Login/passLogin", "phone=13800000003&password=123456").optJSONObject("data").optString("token");
        ShareJobsTest.api("/api/Message/createMsg", "token=" + coach + "&content=" + java.net.URLEncoder.encode("今晚加练", java.nio.charset.StandardCharsets.UTF_8));
        // Pulling down at row 0 from y 100 to 500 refreshes, which resets the list to a first page
        // of 10 with the new message on top.
        pull(0, 100, 500);
        TestServer.await(() -> count() == 10 && text(0, R.id.txt_info).equals("今晚加练"));
    }

    @Test
    public void aCoachWritesAMessageAndTheListReloadsWithIt() {
        openTabAs("13800000001");
        View add = main.findViewById(R.id.btn_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        SendMessageActivity send = openSend();
        ((EditText) send.findViewById(R.id.edit_content)).setText("周日停训一次");
        send.findViewById(R.id.btn_send).performClick();
        // The send screen finishes only after the request succeeds, so waiting on isFinishing
        // orders the toast check after the answer.
        TestServer.await(() -> send.isFinishing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The list reloads when shown again, so the new message becomes row 0 with the sender's
        // nick as its title.
        TestServer.await(() -> text(0, R.id.txt_info).equals("周日停训一次"));
        assertEquals("张教练", text(0, R.id.txt_title));
    }

    @Test
    public void theServerRefusesAnEmptyMessageAndItsReasonShows() {
        openTabAs("13800000001");
        main.findViewById(R.id.btn_add).performClick();
        SendMessageActivity send = openSend();
        ((EditText) send.findViewById(R.id.edit_content)).setText("  ");
        send.findViewById(R.id.btn_send).performClick();
        TestServer.await(() -> "请输入消息内容".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open and the server's first row is still the seeded message, so nothing
        // was stored.
        assertFalse(send.isFinishing());
        assertEquals("本周六上午八点在中山公园集合排练，请准时参加。", serverRow(0).optString("content"));
    }

    private SendMessageActivity openSend() {
        // Robolectric records started activities instead of launching them; the next one must be
        // SendMessageActivity, and it is built from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
    }

    private void openTabAs(String phone) {
        TestServer.login(main, phone, "123456");
        openTab();
        // The first page holds 10 rows, so reaching that count means the load has finished.
        TestServer.await(() -> count() == 10);
    }

    private void openTab() {
        main.findViewById(R.id.btn_message).performClick();
        // idle(0) completes the tab switch before the lookup, since the list view exists only
        // after it.
        NewsJobsTest.idle(0);
        list = main.findViewById(R.id.list);
    }

    private JSONObject serverRow(int row) {
        return ShareJobsTest.api("/api/Message/index", "page=1&token=" + UserCache.token).optJSONArray("data").optJSONObject(row);
    }

    private int count() {
        // Before the first load sets an adapter the count is 0, so await conditions can poll from
        // the start without a null adapter failing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private String text(int pos, int id) {
        // Each call inflates a new row with no view to recycle, so it shows the adapter's current
        // data for that position.
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    private int color(int pos) {
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.txt_title)).getCurrentTextColor();
    }

    private void pull(int pos, float y0, float y1) {
        // With y0 above y1 the drag pulls up for more rows; with y0 below y1 it pulls down to
        // refresh.
        NewsJobsTest.scrollTo(list, pos);
        NewsJobsTest.drag(main.findViewById(R.id.refreshLayout), y0, y1);
    }
}
