/*
 * Sets the pay password on WzPayPasswordSettingActivity, opened from the "me" tab, and then checks
 * the result by paying orders over HTTP against the local ApiServer. open() logs in and builds the
 * setting screen from the intent MainActivity started. sendCode() requests an SMS code, and
 * finish() fills in the password and code, taps finish and returns the message of the dialog that
 * follows. server.lastSmsCode supplies the code the server sent, and pay() and post() send the
 * token that UserCache holds after login.
 */
package com.elbetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.settings.WzPayPasswordSettingActivity;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The pay password from the "me" tab: SMS code to the cached phone, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordJobsTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Logs in as the coach (no pay password yet) and taps the "me" tab's pay password menu. */
    private WzPayPasswordSettingActivity open() {
        // The setting screen is built from the intent MainActivity started when its menu entry was
        // tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.login(main, "13800000001", "123456");
        main.showMeTab();
        TestServer.await(() -> main.findViewById(R.id.btn_menu_pay_password_settings) != null);
        main.findViewById(R.id.btn_menu_pay_password_settings).performClick();
        return Robolectric.buildActivity(WzPayPasswordSettingActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    private static String finish(Activity a, String password, String code) {
        ((EditText) a.findViewById(R.id.edit_password)).setText(password);
        ((EditText) a.findViewById(R.id.edit_code)).setText(code);
        // Clearing the latest dialog keeps the await below from reading a dialog left over from an
        // earlier call.
        ShadowDialog.reset();
        a.findViewById(R.id.btn_finish).performClick();
        // The "请稍候..." waiting dialog comes first, so the loop holds out for the real message that
        // replaces it.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && tip().length() > 0 && !tip().equals("请稍候..."));
        return tip();
    }

    private static String tip() {
        // Reads the message text of the latest dialog; finish only calls it once a dialog exists.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void sendCode(Activity a) {
        a.findViewById(R.id.btn_getCode).performClick();
        TestServer.await(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Pays a new diamond order of the coach with password, straight at the server; answers its msg. */
    private String pay(String password) throws Exception {
        // Creates a one-item order for the logged-in user and takes its order number from
        // data.order_no.
        String order = post("/api/Order/createOrder", "goods_id=5&sku_id=501&num=1&receiver_id=1&memo=")
                .getJSONObject("data").getString("order_no");
        // Pays that order with the given password and returns the server's msg text, success or
        // refusal.
        return post("/api/Order/index", "order_no=" + order + "&pay_password=" + password).getString("msg");
    }

    private JSONObject post(String path, String form) throws Exception {
        // Requests go to the loopback address on the port the test server listens on.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // With doOutput set, this body makes the request a POST; the token comes first,
            // URL-encoded, while the form is sent as given, so its values must already be
            // URL-safe.
            out.write(("token=" + URLEncoder.encode(UserCache.token, "UTF-8") + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Reading the response sends the request; an error status makes HttpURLConnection throw
        // here, which fails the test.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    @Test
    public void codeToTheCachedPhoneSetsThePasswordThatPaymentThenChecks() throws Exception {
        WzPayPasswordSettingActivity a = open();
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.txt_phone)).getText().toString());
        sendCode(a);
        // After sending, the code button is hidden and a countdown such as "59'" (digits, then an
        // apostrophe) takes its place.
        assertEquals(View.GONE, a.findViewById(R.id.btn_getCode).getVisibility());
        TextView countdown = a.findViewById(R.id.txt_countdown);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        TestServer.await(() -> countdown.getText().toString().matches("\\d+'"));

        assertEquals("设置完成！", finish(a, "654321", server.lastSmsCode("13800000001")));
        // Two seconds on the looper let the screen close itself after its success tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());
        // The old login password is not the new pay password, so the server refuses it.
        assertEquals("支付密码错误", pay("123456"));
        assertEquals("支付成功", pay("654321"));
    }

    @Test
    public void emptyOrShortPasswordAndEmptyOrWrongCodeAreRefused() throws Exception {
        WzPayPasswordSettingActivity a = open();
        // Client checks run in order: empty password, then length, then empty code.
        assertEquals("请输入支付密码", finish(a, "", "123456"));
        // " 12345 " is seven characters long, yet it is refused as shorter than six, so the
        // surrounding spaces do not count.
        assertEquals("支付密码不能少于6位", finish(a, " 12345 ", "123456"));
        assertEquals("请输入验证码", finish(a, "654321", ""));

        sendCode(a);
        String code = server.lastSmsCode("13800000001");
        // Any code other than the one sent will do: "000000", or "111111" when the sent code
        // happens to be "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误", finish(a, "654321", wrong));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After a wrong code the screen stays open, and the server still has no pay password for
        // this user.
        assertFalse(a.isFinishing());
        assertEquals("请先设置支付密码", pay("654321"));
    }
}
