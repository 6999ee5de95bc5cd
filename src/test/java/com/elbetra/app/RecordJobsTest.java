/*
 * Checks two paged lists reached from the "me" tab: withdrawal history, through WithdrawActivity's
 * history button, and diamond records, through a menu entry, using navigation helpers from
 * WalletJobsTest. loaded() waits for a list's adapter, and row() reads one row's four texts
 * through that adapter. pagesAndRefreshes() drags the list's parent to load a second page, then to
 * reload the first. Expected times come from time(), which formats epoch seconds as the rows show
 * them.
 */
package com.elbetra.app;

import static com.elbetra.app.WalletJobsTest.fromMeTab;
import static com.elbetra.app.WalletJobsTest.next;
import static com.elbetra.app.WalletJobsTest.openWithdraw;
import static com.elbetra.app.WalletJobsTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetra.app.activity.settings.DiamondsRecordActivity;
import com.elbetra.app.activity.settings.WithdrawActivity;
import com.elbetra.app.activity.settings.WithdrawHistoryActivity;
import com.elbetra.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/** Withdrawal history and diamond records, from the "me" tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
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
    public void withdrawHistoryPagesAndRefreshes() {
        WithdrawActivity w = openWithdraw("13800000001").get();
        w.findViewById(R.id.btn_history).performClick();
        ListView list = loaded(next(w, WithdrawHistoryActivity.class).get());
        // The first page holds ten rows.
        assertEquals(10, list.getCount());
        assertArrayEquals(new String[]{"提现到2233", time(1748200000), "100", "正在提现"}, row(list, 0));
        assertEquals("提现驳回", row(list, 1)[3]);
        assertEquals("提现完成", row(list, 2)[3]);

        // Paging adds two rows, for twelve in all; the last one is dated 1746000000 − 8 × 259200 =
        // 1743926400 seconds.
        pagesAndRefreshes(list, 12, new String[]{"提现到9876", time(1746000000 - 8 * 259200), "110", "提现完成"});
    }

    @Test
    public void historyWithNoneOrNoServer() {
        // 13800000003 has no withdrawals, so the screen shows a toast and hides the refresh
        // layout.
        WithdrawActivity w = openWithdraw("13800000003").get();
        w.findViewById(R.id.btn_history).performClick();
        WithdrawHistoryActivity h = next(w, WithdrawHistoryActivity.class).get();
        TestServer.await(() -> "暂无任何记录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(h, R.id.refreshLayout));

        // With the server stopped, opening the history again ends on the error box with the
        // progress bar hidden.
        server.stop();
        w.findViewById(R.id.btn_history).performClick();
        WithdrawHistoryActivity failed = next(w, WithdrawHistoryActivity.class).get();
        TestServer.await(() -> shown(failed, R.id.box_error));
        assertFalse(shown(failed, R.id.progressBar));
    }

    @Test
    public void diamondRecordsPagesAndRefreshes() {
        ListView list = loaded(fromMeTab("13800000001", R.id.btn_menu_wz_logs, DiamondsRecordActivity.class).get());
        assertEquals(10, list.getCount());
        // These rows hide their status view, so row() reports an empty state.
        assertArrayEquals(new String[]{"分享文章：舞钻商城新品上架", time(1748100000), "+10", ""}, row(list, 0));
        assertEquals("-500", row(list, 1)[2]);

        pagesAndRefreshes(list, 12, new String[]{"注册奖励", time(1747000000), "+100", ""});
    }

    // ---- helpers

    private static ListView loaded(Activity a) {
        ListView list = a.findViewById(R.id.list);
        // The adapter is set only once the first page has arrived.
        TestServer.await(() -> list.getAdapter() != null);
        return list;
    }

    /** Loads the next page by pushing up at the end, then refreshes by pulling down at the top. */
    private static void pagesAndRefreshes(ListView list, int total, String[] lastRow) {
        // The refresh view wrapping the list receives the drags, not the list itself.
        View refresh = (View) list.getParent();
        list.setSelection(list.getCount() - 1);
        // The pull-up only counts once the list is at its end and can no longer scroll down.
        TestServer.await(() -> !list.canScrollVertically(1));
        // A negative dy moves the finger up, asking for the next page.
        drag(refresh, -400);
        TestServer.await(() -> list.getCount() == total);
        assertArrayEquals(lastRow, row(list, total - 1));

        list.setSelection(0);
        TestServer.await(() -> !list.canScrollVertically(-1));
        drag(refresh, 400);
        // Pulling down at the top reloads the list, which drops back to the ten rows of the first
        // page instead of adding more.
        TestServer.await(() -> list.getCount() == 10);
    }

    private static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // Touches start at the centre of the view.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            // Ten moves of dy/10 each, 10 ms apart; for dy = −400 the finger goes up 40 px a step
            // and ends at y − 400, where UP is sent at 120 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y + dy * k / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A row's title, time, value and (when shown) state texts. */
    private static String[] row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row.
        View v = list.getAdapter().getView(position, null, list);
        TextView status = v.findViewById(R.id.txt_status);
        return new String[]{text(v, R.id.txt_title), text(v, R.id.txt_time), text(v, R.id.txt_value),
                status.getVisibility() == View.VISIBLE ? status.getText().toString() : ""};
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String time(long seconds) {
        // Seconds are multiplied by 1000 into milliseconds and formatted in the JVM's default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(seconds * 1000);
    }
}
