/*
 * Drives the withdraw and bind-card screens reached from the main activity's me tab. Each test
 * logs in as one of two seeded accounts: one that opens with a balance and a card, and one that
 * opens with the empty box. A screen is opened by clicking its menu entry and building the
 * activity from the intent the click started, after next() checks that the intent names the
 * expected class. Tips and errors are read back as dialog message text through ShadowDialog.
 * Several tests pause and resume a WithdrawActivity controller so the screen shows the card as the
 * server now has it.
 */
package com.elbetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.settings.BindBankCardActivity;
import com.elbetra.app.activity.settings.WithdrawActivity;
import com.elbetra.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Withdrawal and bank card jobs, from the "me" tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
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
    public void withdrawShowsBalanceAndCardAndWithdraws() {
        WithdrawActivity w = openWithdraw("13800000003").get();
        // The seeded balance, with only the card's last four digits shown.
        assertEquals("120", text(w, R.id.txt_withdraw));
        assertEquals("中国建设银行", text(w, R.id.txt_bank_title));
        assertEquals("**** **** **** 5678", text(w, R.id.txt_bank_no));

        enter(amountDialog(w), "100");
        // Withdrawing 100 from 120 leaves 20 once the server has answered.
        TestServer.await(() -> text(w, R.id.txt_withdraw).equals("20"));
        assertTrue(tipShown("提现申请已提交"));
    }

    @Test
    public void wrongAmountsAreRefusedInTheDialog() {
        WithdrawActivity w = openWithdraw("13800000003").get();
        AlertDialog dialog = amountDialog(w);
        // Each amount is refused locally with the same message while the dialog stays open; the
        // amount is the assertion message, so a failure names it.
        for (String amount : new String[]{"99.9", "120.01", "."}) {
            enter(dialog, amount);
            assertEquals(amount, "输入错误", message(ShadowDialog.getLatestDialog()));
            assertTrue(dialog.isShowing());
        }
        // nothing was withdrawn on the server
        WithdrawActivity again = openWithdraw("13800000003").get();
        assertEquals("120", text(again, R.id.txt_withdraw));
    }

    @Test
    public void withdrawScreenClosesAfterTheTipWhenTheServerIsGone() {
        MainActivity main = meTab("13800000003");
        // Stopped after login but before the withdraw screen asks for its data, so that request
        // fails.
        server.stop();
        WithdrawActivity w = open(main, R.id.btn_menu_withdraw, WithdrawActivity.class).get();
        TestServer.await(() -> tipShown("网络不佳，请稍候再试"));
        // The screen stays open while the tip shows and finishes only once the tip is dismissed.
        assertFalse(w.isFinishing());
        closeTip();
        assertTrue(w.isFinishing());
    }

    @Test
    public void bindCardFromWithdrawScreen() {
        ActivityController<WithdrawActivity> wc = openWithdraw("13800000001");
        WithdrawActivity w = wc.get();
        // Without a card, only the empty box shows; both the card box and the withdraw button are
        // hidden.
        assertTrue(shown(w, R.id.box_empty));
        assertFalse(shown(w, R.id.box_card));
        assertFalse(shown(w, R.id.btn_withdraw_now));

        w.findViewById(R.id.btn_bind_now).performClick();
        BindBankCardActivity b = bindScreen(w);
        Spinner spinner = b.findViewById(R.id.spinner_bank_selector);
        // Four banks are offered, and position 2 is picked for the new card.
        assertEquals(4, spinner.getCount());
        assertEquals("中国农业银行", spinner.getItemAtPosition(2));
        spinner.setSelection(2);
        // Entered with spaces, 19 digits in all.
        fill(b, "张伟", "6228 4800 1234 5678 901");
        TestServer.await(() -> tipShown("绑定成功"));
        closeTip();
        assertTrue(b.isFinishing());

        // Resuming makes the withdraw screen show the newly bound card.
        wc.pause().resume();
        TestServer.await(() -> shown(w, R.id.box_card));
        assertEquals("中国农业银行", text(w, R.id.txt_bank_title));
        // 6228 4800 1234 5678 901 ends in 8901, the last four digits shown after the mask.
        assertEquals("**** **** **** 8901", text(w, R.id.txt_bank_no));
        assertTrue(shown(w, R.id.btn_withdraw_now));
        assertFalse(shown(w, R.id.box_empty));
    }

    @Test
    public void bindingNeedsNameAndSixteenToNineteenDigits() {
        WithdrawActivity w = openWithdraw("13800000001").get();
        w.findViewById(R.id.btn_bind_now).performClick();
        BindBankCardActivity b = bindScreen(w);
        // The name is checked first, so a valid card number still gets the name message.
        fill(b, "", "6228480012345678");
        assertEquals("请输入开卡人姓名", message(ShadowDialog.getLatestDialog()));
        // A card number of one space counts as not entered.
        fill(b, "张伟", " ");
        assertEquals("请输入卡号", message(ShadowDialog.getLatestDialog()));
        // Twenty digits is one more than the 19 allowed, so the number is refused as wrong.
        fill(b, "张伟", "62284800123456789012");
        assertEquals("请输入正确的卡号", message(ShadowDialog.getLatestDialog()));
        // No refusal closes the bind screen.
        assertFalse(b.isFinishing());
    }

    @Test
    public void editPrefillsAndReplacesTheCard() {
        ActivityController<WithdrawActivity> wc = openWithdraw("13800000003");
        WithdrawActivity w = wc.get();
        w.findViewById(R.id.btn_edit).performClick();
        BindBankCardActivity b = bindScreen(w);
        // Editing opens the bind screen filled with the saved name, number and bank.
        assertEquals("王芳", text(b, R.id.edit_name));
        assertEquals("6227000012345678", text(b, R.id.edit_card_number));
        assertEquals("中国建设银行", ((Spinner) b.findViewById(R.id.spinner_bank_selector)).getSelectedItem());
        // The same name with a new 16-digit number, entered with spaces.
        fill(b, "王芳", "6227 0000 8765 4321");
        TestServer.await(() -> tipShown("修改成功"));
        closeTip();

        wc.pause().resume();
        // After resuming, the shown number ends with the new card's last four digits.
        TestServer.await(() -> text(w, R.id.txt_bank_no).endsWith("4321"));
        assertEquals("中国建设银行", text(w, R.id.txt_bank_title));
    }

    @Test
    public void deletingTheCardShowsTheBindBoxAgain() {
        WithdrawActivity w = openWithdraw("13800000003").get();
        // Deleting needs no confirmation in this flow; the wait is on the server's answer alone.
        w.findViewById(R.id.btn_delete).performClick();
        TestServer.await(() -> shown(w, R.id.box_empty));
        assertFalse(shown(w, R.id.box_card));
        assertFalse(shown(w, R.id.btn_withdraw_now));
    }

    // ---- helpers (also used by RecordJobsTest)

    /** Logs in, opens the "me" tab and clicks the menu entry menuId; returns the screen it opens. */
    static <T extends Activity> ActivityController<T> fromMeTab(String phone, int menuId, Class<T> cls) {
        // Builds a main activity, logs in and opens the me tab, then opens the entry's screen from
        // there.
        return open(meTab(phone), menuId, cls);
    }

    static MainActivity meTab(String phone) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.login(main, phone, "123456");
        main.findViewById(R.id.btn_me).performClick();
        return main;
    }

    static <T extends Activity> ActivityController<T> open(MainActivity main, int menuId, Class<T> cls) {
        // Waits because the menu entry can appear only after the login answer, which arrives on
        // the main looper.
        TestServer.await(() -> main.findViewById(menuId) != null);
        main.findViewById(menuId).performClick();
        return next(main, cls);
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click started some other screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static ActivityController<WithdrawActivity> openWithdraw(String phone) {
        ActivityController<WithdrawActivity> c = fromMeTab(phone, R.id.btn_menu_withdraw, WithdrawActivity.class);
        // Either box showing means the card answer has arrived, with or without a card.
        TestServer.await(() -> shown(c.get(), R.id.box_card) || shown(c.get(), R.id.box_empty));
        return c;
    }

    private static BindBankCardActivity bindScreen(WithdrawActivity w) {
        BindBankCardActivity b = next(w, BindBankCardActivity.class).get();
        Spinner spinner = b.findViewById(R.id.spinner_bank_selector);
        // The spinner's adapter is the sign that the bank list has loaded.
        TestServer.await(() -> spinner.getAdapter() != null);
        return b;
    }

    private static void fill(BindBankCardActivity b, String name, String card) {
        ((EditText) b.findViewById(R.id.edit_name)).setText(name);
        ((EditText) b.findViewById(R.id.edit_card_number)).setText(card);
        b.findViewById(R.id.btn_finish).performClick();
    }

    private static AlertDialog amountDialog(WithdrawActivity w) {
        w.findViewById(R.id.btn_withdraw_now).performClick();
        // The cast relies on the withdraw button having opened an AlertDialog as the latest
        // dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void enter(AlertDialog dialog, String text) {
        // Fills the dialog's only input found by editIn, then confirms.
        editIn(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search of the view tree; returns the first EditText found, or null.
     */
    private static EditText editIn(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editIn(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static void closeTip() {
        ShadowDialog.getLatestDialog().dismiss();
        // An await whose condition is always true still idles the main looper once, so callbacks
        // queued by the dismiss run before the caller checks the screen.
        TestServer.await(() -> true);
    }

    static String message(Dialog d) {
        TextView t = d.findViewById(android.R.id.message);
        // Null when the dialog has no standard message view.
        return t == null ? null : t.getText().toString();
    }

    static boolean tipShown(String msg) {
        // Searches every dialog shown so far, not just the latest, since a later dialog can sit
        // above the tip.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (msg.equals(message(d))) return true;
        }
        return false;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
