/*
 * Drives the "me" tab of MainActivity under Robolectric against a local ApiServer that each test
 * starts in setUp and stops in tearDown. setUp builds the activity, logs in through
 * TestServer.login and then switches to the tab, so every test begins logged in on it. Clicks,
 * dialog messages and started-activity checks come from helpers shared with LoginJobsTest. The
 * tests check which screen each menu starts, what the invite dialog puts on the clipboard, that
 * logout clears the token both in memory and in saved preferences, and what the about and web
 * screens load.
 */
package com.elbetra.app;

import static com.elbetra.app.LoginJobsTest.awaitStarted;
import static com.elbetra.app.LoginJobsTest.click;
import static com.elbetra.app.LoginJobsTest.message;
import static com.elbetra.app.LoginJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elbetra.app.activity.SignActivity;
import com.elbetra.app.activity.WebActivity;
import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.settings.AboutActivity;
import com.elbetra.app.activity.settings.AddressSettingActivity;
import com.elbetra.app.activity.settings.DiamondsRecordActivity;
import com.elbetra.app.activity.settings.MyOrderActivity;
import com.elbetra.app.activity.settings.SignSettingActivity;
import com.elbetra.app.activity.settings.WithdrawActivity;
import com.elbetra.app.activity.settings.WzPayPasswordSettingActivity;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The "me" tab of a logged-in coach: profile, menus, invite code, logout, and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * Kept so that tearDown stops the same server that setUp started.
     */
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.start();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the login and the tab click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login runs before the tab switch, so the tab is first shown with the logged-in user.
        TestServer.login(main, "13800000001", "123456");
        click(main, R.id.btn_me);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void meTabShowsCoachAndEachMenuOpensItsScreen() {
        // The profile arrives from the server, so the test waits for box_wz to become visible
        // before it reads the text fields.
        TestServer.await(() -> main.findViewById(R.id.box_wz).getVisibility() == View.VISIBLE);
        assertEquals("张教练", text(main, R.id.txt_userNick));
        assertEquals("县总教练", text(main, R.id.txt_user_type));
        assertEquals("1000", text(main, R.id.txt_wz_num));
        // menus and screens are parallel arrays: the button at index i must start the activity at
        // index i, so both arrays must keep the same length and order. For example, index 3 pairs
        // btn_menu_wz_logs with DiamondsRecordActivity.
        int[] menus = {R.id.btn_menu_sign, R.id.btn_menu_my_order, R.id.btn_menu_withdraw, R.id.btn_menu_wz_logs,
                R.id.btn_menu_address_settings, R.id.btn_menu_pay_password_settings, R.id.btn_menu_sign_settings,
                R.id.btn_menu_about};
        Class<?>[] screens = {SignActivity.class, MyOrderActivity.class, WithdrawActivity.class, DiamondsRecordActivity.class,
                AddressSettingActivity.class, WzPayPasswordSettingActivity.class, SignSettingActivity.class, AboutActivity.class};
        // Started screens are only recorded, never built, so main stays in front for the next
        // click.
        for (int i = 0; i < menus.length; i++) {
            click(main, menus[i]);
            // awaitStarted returns the started Intent; a non-null result means this menu's screen
            // was started.
            assertNotNull(awaitStarted(main, screens[i]));
        }
    }

    @Test
    public void inviteCodeDialogCopiesTheCode() {
        click(main, R.id.btn_menu_inviteCode);
        assertEquals("您的邀请码是：EB1001", message());
        // Pressing the latest dialog's positive button copies the code, and idling the main looper
        // runs the posted work so the second message and the clipboard are ready.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("复制成功！", message());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EB1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logoutClearsTheLoginAndShowsTheLoginTab() {
        click(main, R.id.btn_menu_logout);
        assertEquals("您确认退出当前账号么？", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing the main looper 2100 ms runs work delayed by up to that long after the
        // confirmation, which includes the toast and the switch to the login tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
        // The coach-login button is found only once the login tab is shown, so a non-null lookup
        // proves the switch happened.
        assertNotNull(main.findViewById(R.id.btn_coach_login));
        assertEquals("", UserCache.token);
        // Reloading the cache from preferences shows that the empty token was also saved, not just
        // reset in memory.
        UserCache.loadFromPrefs(main);
        assertEquals("", UserCache.token);
    }

    @Test
    public void aboutShowsVersionAndOpensAgreement() {
        click(main, R.id.btn_menu_about);
        Intent intent = awaitStarted(main, AboutActivity.class);
        // The recorded intent is built into a real AboutActivity by hand, since Robolectric does
        // not launch started activities.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("v 2.1.2(64)", text(about, R.id.txt_ver));
        click(about, R.id.txt_license);
        // The same is done for the WebActivity that the about screen starts when the license text
        // is clicked.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, awaitStarted(about, WebActivity.class)).setup().get();
        // The webView id names a container; the real WebView is its first child, and its shadow
        // records the last URL loaded.
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.webView)).getChildAt(0);
        assertEquals(App.baseUrl + "/index/index/agreement.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("网页浏览", text(web, R.id.txt_title));
    }
}
