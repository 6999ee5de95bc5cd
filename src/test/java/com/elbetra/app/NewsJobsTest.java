/*
 * Tests the news tab that MainActivity shows with no tab click, against a local ApiServer whose
 * seeded feed gives a first page of a banner row, a selector row and five news rows. Rows are
 * built straight from the ListView adapter and found by title through the adapter's item maps. The
 * class also holds static timing and gesture helpers that other tests reuse. idle advances the
 * main looper's clock, and settle alternates real sleeps with idling so a background request can
 * answer. scrollTo forces a layout so the list can reach its ends, and drag and tap send synthetic
 * touch events.
 */
package com.elbetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.NewsDetailsActivity;
import com.elbetra.app.fragment.LoginFragment;
import com.elbetra.server.ApiServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

/** News tab: the feed, its rows, refresh and paging, the region tab, and the article page. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    private ApiServer server;
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        server = TestServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        // Seven rows: the banner at 0, the selector at 1 and a page of five news rows; an empty
        // feed gives only the first two.
        TestServer.await(() -> count() == 7);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void feedShowsBannerAndEachRowType() {
        View banner = row(0).findViewById(R.id.iBanner);
        // The banner's first child holds one view per slide, and three slides are seeded.
        assertEquals(3, ((ViewGroup) ((ViewGroup) banner).getChildAt(0)).getChildCount());
        // Rows are located by title rather than position, so the checks do not depend on feed
        // order.
        View three = row(at("全民健身广场舞大赛正式开赛"));
        assertEquals("全民健身广场舞大赛正式开赛", text(three, R.id.txt_title));
        assertTrue(text(three, R.id.txt_info).endsWith(" 健身舞"));
        assertShown(three, R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_isReward);
        View one = row(at("分享本文即可获得舞钻奖励"));
        assertShown(one, R.id.image, R.id.img_isReward);
        assertHidden(one, R.id.img_play);
        View video = row(at("教学视频：基础十六步"));
        assertShown(video, R.id.img_play);
        assertHidden(video, R.id.img_isReward);
        View none = row(at("石家庄市广场舞教练培训班开班"));
        assertHidden(none, R.id.img_1, R.id.img_isReward);
        // The list recycles a three-cover row for a row without covers: no stale images.
        assertHidden(list.getAdapter().getView(at("石家庄市广场舞教练培训班开班"), three, list), R.id.img_1, R.id.img_2, R.id.img_3);
    }

    @Test
    public void loadMoreAppendsPagesUntilTheLastAndPullDownRefreshes() {
        // Each pull up appends a page of five: 7 becomes 12, then 17. Row 7 is the first of page
        // two and row 16 is the last of page three.
        pullUp();
        TestServer.await(() -> count() == 12);
        assertEquals("长安区社区舞蹈队展演活动", title(7));
        pullUp();
        TestServer.await(() -> count() == 17);
        assertEquals("唐山、石家庄两地舞蹈队交流演出", title(16));
        // A third pull finds no page; after settle the count must still be 17.
        pullUp();
        settle();
        assertEquals(17, count());
        // Pulling down reloads from the first page, back to seven rows with the original order.
        pullDown();
        TestServer.await(() -> count() == 7);
        assertEquals("全民健身广场舞大赛正式开赛", title(2));
    }

    @Test
    public void regionTabNeedsLoginAndThenListsTheUsersRegion() {
        // Row 1 is the selector row; its region button needs a logged-in user.
        row(1).findViewById(R.id.btn_region).performClick();
        idle(0);
        assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // While logged out, the click shows the login prompt and swaps the login fragment into
        // box_fragment.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.box_fragment) instanceof LoginFragment);

        TestServer.login(activity, "13800000002", "123456");
        activity.findViewById(R.id.btn_news).performClick();
        // After login the news tab is rebuilt, so the list is looked up again inside the wait,
        // which also resets the field that count and row use.
        TestServer.await(() -> (list = activity.findViewById(R.id.list)) != null && list.getAdapter() != null);
        row(1).findViewById(R.id.btn_region).performClick();
        // The region list keeps the two fixed rows and adds two news rows for the user's region.
        TestServer.await(() -> count() == 4);
        assertEquals("广州市天河区广场舞联谊会", title(2));
        assertEquals("广州市教练交流会召开", title(3));
    }

    @Test
    public void tappingARowOpensTheArticleAndTappingABannerOpensItsUrl() {
        int pos = at("分享本文即可获得舞钻奖励");
        // Both the position and the id passed are the row position.
        list.performItemClick(row(pos), pos, pos);
        NewsDetailsActivity article = open();
        assertEquals("分享本文即可获得舞钻奖励", text(article.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("分享本文可获得20舞钻", text(article.getWindow().getDecorView(), R.id.txt_reward));
        // The article page loads the site's web page for the tapped article.
        assertEquals(App.baseUrl + "/web/index.html?id=2", loadedUrl(article));

        View banner = row(0).findViewById(R.id.iBanner);
        // The banner is tapped with raw touch events sent to the banner view, not with an item
        // click on the list.
        tap(banner);
        NewsDetailsActivity page = open();
        assertEquals("全民健身广场舞大赛开赛", text(page.getWindow().getDecorView(), R.id.txt_title));
        assertEquals(App.baseUrl + "/web/index.html?id=1", loadedUrl(page));
    }

    @Test
    public void aFailedLoadShowsTheErrorBoxWhichRetries() {
        // The server is stopped before a new activity is built, so its first load fails and the
        // error box appears.
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        View error = activity.findViewById(R.id.box_error);
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);
        // After the restart, a click on the error box retries the load, which fills the seven rows
        // and hides the box.
        server.start();
        error.performClick();
        TestServer.await(() -> count() == 7);
        assertHidden(activity.getWindow().getDecorView(), R.id.box_error);
    }

    @Test
    public void anEmptyFirstListShowsTheBannerAndTheSelector() {
        server.stop();
        // A new server is seeded with an empty news array, so the first page holds only the banner
        // and selector rows.
        server = TestServer.start(seed -> seed.put("news", new JSONArray()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        TestServer.await(() -> count() == 2);
        assertEquals(3, ((ViewGroup) ((ViewGroup) row(0).findViewById(R.id.iBanner)).getChildAt(0)).getChildCount());
        // The selector row's labels, as joined by MallJobsTest.texts.
        assertEquals("综合 本地", MallJobsTest.texts(row(1)));
        assertHidden(activity.getWindow().getDecorView(), R.id.box_error);
    }

    private NewsDetailsActivity open() {
        // The next recorded intent must target NewsDetailsActivity, which is then built from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
    }

    static String loadedUrl(NewsDetailsActivity article) {
        // The webView id names a container whose first child is the WebView that records the last
        // URL.
        ViewGroup x5 = article.findViewById(R.id.webView);
        return shadowOf((android.webkit.WebView) x5.getChildAt(0)).getLastLoadedUrl();
    }

    private int count() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private String title(int pos) {
        return text(row(pos), R.id.txt_title);
    }

    private int at(String title) {
        // A linear scan over the adapter items, each a Map with a "title" key; if no row matches,
        // the AssertionError names the missing title.
        for (int i = 0; i < count(); i++) {
            if (title.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) return i;
        }
        throw new AssertionError("no row " + title);
    }

    private View row(int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertShown(View root, int... ids) {
        for (int id : ids) assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
    }

    private static void assertHidden(View root, int... ids) {
        for (int id : ids) assertEquals(View.GONE, root.findViewById(id).getVisibility());
    }

    /** Gives a request that may have started time to answer. */
    static void settle() {
        // Ten rounds of 100 ms real sleep plus 100 ms of looper time, about a second of each, let
        // a response from another thread be posted and then run on the main looper.
        for (int k = 0; k < 10; k++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of quietly cutting the wait short.
                throw new AssertionError(e);
            }
            idle(100);
        }
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the work due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void pullDown() {
        scrollTo(list, 0);
        drag(activity.findViewById(R.id.refreshLayout), 100, 500);
    }

    private void pullUp() {
        scrollTo(list, count() - 1);
        drag(activity.findViewById(R.id.refreshLayout), 400, 0);
        // Two seconds of looper time for delayed work that follows the pull.
        idle(2000);
    }

    static void scrollTo(ListView list, int pos) {
        list.setSelection(pos);
        // Measuring and laying out at 320 by 400 pixels applies the selection, so the list is at
        // its top or bottom when the drag begins.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
    }

    /** A finger drag on view from y0 to y1, then let go. */
    static void drag(View view, float y0, float y1) {
        // Every event shares the down time t; event times rise from there.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        // Ten moves split the distance evenly, 10 ms apart; for y0 400 and y1 0 they land at 360,
        // 320 and so on down to 0.
        for (int k = 1; k <= 10; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * k / 10, 0));
        }
        // The release comes at t plus 120 ms, and then 300 ms of idling lets the release handling
        // run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
        idle(300);
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up at the same point, 50 ms apart, make a click rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(0);
    }
}
