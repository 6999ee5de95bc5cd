/*
 * Shares articles and goods pages from the share dialog and checks what that does to the local
 * ApiServer: the toasts, an article's share count and the user's diamonds. setUp starts the server
 * and builds MainActivity, which the helpers use to open screens from the intents it starts.
 * WeChatShare.setTestShareSuccess makes a share succeed; the second test's first share, made
 * without it, fails. points() and shareNum() read server state directly through api(), using
 * App.baseUrl and the token cached at login.
 */
package com.elbetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.NewsDetailsActivity;
import com.elbetra.app.activity.mall.MallDetailsActivity;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.server.ApiServer;
import com.kongzue.wechatsdkhelper.WeChatShare;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Sharing an article or a goods page through the share dialog and the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    private ApiServer server;
    /**
     * Built fresh for each test; openArticle and next() read the screens it starts.
     */
    private MainActivity main;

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
    public void sharingAPaidArticleCreditsDiamondsOnceAndCountsEveryShare() {
        TestServer.login(main, "13800000002", "123456");
        NewsDetailsActivity article = openArticle("分享本文即可获得舞钻奖励");
        WeChatShare.setTestShareSuccess(true);
        share(article, R.id.share_to_wechat);
        TestServer.await(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Article 2's share count rises from 12 to 13, and the balance from 200 to 220, so the
        // first share paid 20.
        TestServer.await(() -> shareNum(2) == 13);
        assertEquals(220, points());

        // A second share adds to the count but pays no second reward.
        share(article, R.id.share_to_wechat_circle);
        TestServer.await(() -> "您已领取过该文章的分享奖励".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.await(() -> shareNum(2) == 14);
        assertEquals(220, points());
    }

    @Test
    public void aFailedShareSaysSoAndAGoodsShareRecordsNothing() {
        TestServer.login(main, "13800000002", "123456");
        share(openArticle("分享本文即可获得舞钻奖励"), R.id.share_to_wechat);
        NewsJobsTest.settle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // A failed share neither counts nor pays: the count stays 12 and the balance 200.
        assertEquals(12, shareNum(2));
        assertEquals(200, points());

        // Clears earlier toasts, so the assertNull below only sees toasts from the goods share.
        ShadowToast.reset();
        main.findViewById(R.id.btn_mall).performClick();
        NewsJobsTest.idle(0);
        GridView grid = main.findViewById(R.id.grid_view);
        TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Opens the first goods item in the mall grid.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity goods = Robolectric.buildActivity(MallDetailsActivity.class, next(MallDetailsActivity.class)).setup().get();
        WeChatShare.setTestShareSuccess(true);
        share(goods, R.id.share_to_wechat);
        NewsJobsTest.settle();
        // After a goods share the dialog is closed, no toast appears and no diamonds are paid.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(200, points());
    }

    private NewsDetailsActivity openArticle(String title) {
        main.findViewById(R.id.btn_news).performClick();
        ListView list = main.findViewById(R.id.list);
        // Waits for more than two rows before searching for the title.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a map, and rows are matched on their "title" entry.
            if (title.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return Robolectric.buildActivity(NewsDetailsActivity.class, next(NewsDetailsActivity.class)).setup().get();
            }
        }
        // Reached only when no loaded row has the title.
        throw new AssertionError("no row " + title);
    }

    private Intent next(Class<?> screen) {
        // Takes MainActivity's next started intent and checks that it targets the expected screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the screen's share button, then the dialog's button. */
    private static void share(Activity screen, int button) {
        screen.findViewById(R.id.btn_share).performClick();
        // The share button opens the dialog, taken here as the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        NewsJobsTest.idle(0);
    }

    private static int points() {
        // optInt gives 0 when data has no point entry.
        return api("/api/Point/getNum", "token=" + UserCache.token).optJSONObject("data").optInt("point");
    }

    private static int shareNum(int id) {
        // Only the first page of the home list is searched for the article.
        JSONArray rows = api("/api/Home/index", "page=1").optJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optInt("id") == id) return rows.optJSONObject(i).optInt("share_num");
        }
        throw new AssertionError("no article " + id);
    }

    /** Asks the server directly, to see its state. */
    static JSONObject api(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(App.baseUrl + path).openConnection();
            c.setDoOutput(true);
            // The form is sent as the POST body; reading the response sends the request, and any
            // failure becomes an AssertionError.
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }
}
