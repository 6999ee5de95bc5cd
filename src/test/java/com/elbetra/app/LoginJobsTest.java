/*
 * Exercises the login tab of the main screen against a server started for each test; setUp builds
 * MainActivity and taps the me tab, so each test begins on the login form. Coach logins fill the
 * username and password fields of the coach tab. WeChat logins first set a profile on WeChatLogin,
 * and a new WeChat user is sent to BindPhoneActivity, which asks the server to send an SMS code.
 * Assertions read the me tab, the messages of alert dialogs, toasts and UserCache.token.
 */
package com.elbetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.login.BindPhoneActivity;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.server.ApiServer;
import com.kongzue.wechatsdkhelper.WeChatLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Password login, WeChat login and phone binding, from the login tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While logged out, the me tab shows the login form whose fields the tests fill in.
        click(main, R.id.btn_me);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Idles the main looper so work the click posted runs before the caller looks at the screen;
     * answers from the server still need TestServer.await.
     */
    static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void coachLogin(String phone, String password) {
        // The username and password fields belong to the coach tab, so it is selected first.
        click(main, R.id.btn_tab_coachUser);
        ((EditText) main.findViewById(R.id.edit_username)).setText(phone);
        ((EditText) main.findViewById(R.id.edit_password)).setText(password);
        click(main, R.id.btn_coach_login);
    }

    @Test
    public void coachLogsInWithPasswordAndSeesMeTab() {
        coachLogin("13800000001", "123456");
        // The nick view only appears once the me tab has replaced the login form, so its presence
        // marks the login as done.
        TestServer.await(() -> main.findViewById(R.id.txt_userNick) != null);
        assertEquals("张教练", text(main, R.id.txt_userNick));
        assertEquals("县总教练", text(main, R.id.txt_user_type));
        // A coach sees the sign and withdraw menus; the member login below expects both to be
        // GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_menu_sign_settings).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_menu_withdraw).getVisibility());
    }

    @Test
    public void secondCoachTypeNamesTheRole() {
        coachLogin("13800000003", "123456");
        TestServer.await(() -> main.findViewById(R.id.txt_user_type) != null);
        assertEquals("营长", text(main, R.id.txt_user_type));
    }

    @Test
    public void emptyFieldsShowTipsAndSendNothing() {
        // A username of only spaces counts as empty and gets the tip.
        coachLogin("  ", "123456");
        assertEquals("用户名不能为空", message());
        coachLogin("13800000001", "");
        assertEquals("密码不能为空", message());
        // The token is still empty and no toast appeared, whereas a server answer such as a wrong
        // password does show a toast.
        assertEquals("", UserCache.token);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        coachLogin("13800000001", "654321");
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // The login button is still present, so the form stays up after a failed login.
        assertNotNull(main.findViewById(R.id.btn_coach_login));
        assertEquals("", UserCache.token);
    }

    @Test
    public void wechatNotInstalledSaysSo() {
        // No test profile is set here, and the tap reports that WeChat is not installed.
        click(main, R.id.box_normal);
        assertEquals("您未安装微信，请下载微信后再试", message());
    }

    @Test
    public void registeredWechatMemberLogsIn() {
        // This profile is what the next WeChat login returns; its openid belongs to a registered
        // member.
        WeChatLogin.setTestProfile("wx-openid-member", "李队员", "", "2");
        click(main, R.id.box_normal);
        TestServer.await(() -> main.findViewById(R.id.txt_userNick) != null);
        assertEquals("李队员", text(main, R.id.txt_userNick));
        assertEquals("队员用户", text(main, R.id.txt_user_type));
        assertEquals(View.GONE, main.findViewById(R.id.btn_menu_sign_settings).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_menu_withdraw).getVisibility());
        // This count fills in after the nick appears, so it gets a wait of its own.
        TestServer.await(() -> "200".equals(text(main, R.id.txt_wz_num)));
    }

    @Test
    public void newWechatUserBindsPhoneWithSmsCode() {
        // An openid the server does not know leads to the phone binding screen instead of the me
        // tab.
        WeChatLogin.setTestProfile("wx-openid-new", "新朋友", "", "1");
        click(main, R.id.box_normal);
        Intent next = awaitStarted(main, BindPhoneActivity.class);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        ((EditText) bind.findViewById(R.id.edit_phone)).setText("13900000009");
        click(bind, R.id.btn_getCode);
        TestServer.await(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown reads 60 as soon as the code has been sent.
        assertEquals("60'", text(bind, R.id.txt_countdown));

        // The server keeps the last code it sent to each number, so the test can type the real
        // one.
        String code = server.lastSmsCode("13900000009");
        ((EditText) bind.findViewById(R.id.edit_code)).setText(code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.btn_finish);
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the binding screen open for another try.
        assertFalse(bind.isFinishing());

        ((EditText) bind.findViewById(R.id.edit_code)).setText(code);
        click(bind, R.id.btn_finish);
        // The correct code finishes the binding screen and logs the new user into the main screen.
        TestServer.await(bind::isFinishing);
        assertEquals("新朋友", text(main, R.id.txt_userNick));
        assertEquals("队员用户", text(main, R.id.txt_user_type));
        // The face is checked by the resource id its drawable was created from, not by its pixels.
        assertEquals(2131492899, shadowOf(((android.widget.ImageView) main.findViewById(R.id.img_userFace)).getDrawable()).getCreatedFromResId());
    }

    /** Waits until a starts cls (skipping other intents, such as the permission request). */
    static Intent awaitStarted(android.app.Activity a, Class<?> cls) {
        // A one-element array lets the lambda keep the intent it popped; each poll removes one
        // intent, so intents for other screens are dropped along the way.
        Intent[] started = new Intent[1];
        TestServer.await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(cls.getName()));
        return started[0];
    }

    static String message() {
        // Reads the most recent AlertDialog, which is how the login form shows its tips.
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return d.getMessage().toString();
    }
}
