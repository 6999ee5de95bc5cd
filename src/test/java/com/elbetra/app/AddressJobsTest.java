/*
 * Drives the address screens end to end under Robolectric, against an ApiServer that setUp starts
 * and tearDown stops for each test. Each test reaches the address list as a user does. It builds
 * MainActivity, logs in with a phone number whose server data decides what the list holds, opens
 * the "me" tab and taps its address menu, then builds AddressSettingActivity from the intent
 * MainActivity recorded. Helpers build rows straight from the list adapter, type into fields and
 * walk the region picker dialog one level at a time. Answers from the server are awaited with
 * TestServer.await before anything is asserted.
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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.settings.AddressAddActivity;
import com.elbetra.app.activity.settings.AddressSettingActivity;
import com.elbetra.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** Addresses from the "me" tab: the list, set default, edit, delete, add through the region picker. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
    /**
     * Replaced for each test by setUp; startList can stop it early so that only the address list
     * request fails.
     */
    private ApiServer server;
    /**
     * Set by startList; the address screen is built from the intent this activity recorded.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Logs in, opens the "me" tab and taps its address menu, as the user does. */
    private ActivityController<AddressSettingActivity> openList(String phone) {
        // false keeps the server running, so the list request gets an answer.
        ActivityController<AddressSettingActivity> c = startList(phone, false);
        ListView list = c.get().findViewById(R.id.list);
        // Waits for whichever outcome ends the load: an adapter with rows, or the visible empty
        // box, which is what an account without addresses is expected to show.
        TestServer.await(() -> list.getAdapter() != null || shown(c.get(), R.id.box_empty));
        return c;
    }

    private ActivityController<AddressSettingActivity> startList(String phone, boolean serverGone) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the login.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every account used in this test logs in with this same password.
        TestServer.login(main, phone, "123456");
        main.showMeTab();
        // Polls because the menu button only appears once the me tab has been filled in after
        // showMeTab.
        TestServer.await(() -> main.findViewById(R.id.btn_menu_address_settings) != null);
        // Stopping the server after login but before the tap makes only the address list request
        // fail, which listLoadErrorShowsTipAndClosesTheScreen relies on.
        if (serverGone) server.stop();
        main.findViewById(R.id.btn_menu_address_settings).performClick();
        // Robolectric only records the intent the tap starts, so the address screen is built and
        // set up here from that intent.
        return Robolectric.buildActivity(AddressSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; a view that is present but GONE or INVISIBLE is reported as not
        // shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static View row(Activity a, int pos) {
        ListView list = a.findViewById(R.id.list);
        // Builds a fresh row view from the adapter (no recycled view), so its texts come from the
        // adapter's current data even if the list has not been laid out.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Reloads the list as the screen does on returning to it, and waits for the new rows. */
    private static void reload(ActivityController<AddressSettingActivity> c) {
        ListView list = c.get().findViewById(R.id.list);
        // The wait below treats a different adapter object as the sign that new rows have arrived.
        ListAdapter before = list.getAdapter();
        c.get().findViewById(R.id.box_empty).setVisibility(View.GONE); // so an empty answer is seen anew
        c.pause().resume();
        TestServer.await(() -> list.getAdapter() != before || shown(c.get(), R.id.box_empty));
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the oldest recorded intent, so repeated calls follow
        // screens in the order they were opened; the assert fails at once if another screen was
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String tip() {
        // Reads the message of whichever dialog was shown last; a dialog with no
        // android.R.id.message view makes this throw.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String save(Activity a) {
        // No wait follows the tap, so this suits only tips that appear before any request is sent,
        // such as a missing field.
        a.findViewById(R.id.btn_finish).performClick();
        return tip();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Picks the row named name in the picker's list once that level has loaded. */
    private static void pick(Dialog picker, String name) {
        ListView list = picker.findViewById(R.id.list);
        // The progress bar turns GONE once the current level's areas have loaded; until then the
        // adapter may still hold the previous level.
        TestServer.await(() -> picker.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Picker rows are maps, matched on their "area_name" value; the first exact match is
            // the one clicked.
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("area_name"))) {
                // Calls the list's item listener as a tap would, which moves the picker one level
                // down or, at the district level, closes it.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Naming the missing region makes a gap in the server's area data obvious in the failure.
        throw new AssertionError(name + " not in the picker");
    }

    private static void closeAfterTip(Activity a, String expected) {
        // Waits for the expected text, not just any dialog, because the latest dialog may still be
        // an earlier one such as the picker.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && expected.equals(tip()));
        // Moves the main looper's clock on two seconds, so work the screen posted with a delay up
        // to that, such as closing itself after the tip, runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());
    }

    @Test
    public void listShowsRegionsAndSetDefaultMovesTheDefault() {
        // This account has two addresses, and the first of them is the default.
        ActivityController<AddressSettingActivity> c = openList("13800000001");
        View first = row(c.get(), 0), second = row(c.get(), 1);
        assertEquals("张伟", text(first, R.id.txt_title));
        assertEquals("13800000001", text(first, R.id.txt_phone));
        assertEquals("河北省 石家庄市 长安区\n中山东路88号院3号楼2单元501", text(first, R.id.txt_address));
        // Only the default row hides its set-default button, so the button's visibility tells
        // which row is the default.
        assertEquals(View.GONE, first.findViewById(R.id.btn_set_default).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.btn_set_default).getVisibility());

        ListAdapter before = ((ListView) c.get().findViewById(R.id.list)).getAdapter();
        second.findViewById(R.id.btn_set_default).performClick();
        // The wait ends when the list's adapter object changes, meaning the reloaded rows are in.
        TestServer.await(() -> ((ListView) c.get().findViewById(R.id.list)).getAdapter() != before);
        // The row order stays the same; only the hidden button moves, from row 0 to row 1.
        assertEquals(View.VISIBLE, row(c.get(), 0).findViewById(R.id.btn_set_default).getVisibility());
        assertEquals(View.GONE, row(c.get(), 1).findViewById(R.id.btn_set_default).getVisibility());
    }

    @Test
    public void deleteAsksFirstThenTheLastAddressLeavesTheEmptyBox() {
        // This account starts with a single address, and the first deletion is cancelled.
        ActivityController<AddressSettingActivity> c = openList("13800000002");
        row(c.get(), 0).findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确认需要删除这个地址么？", shadowOf(confirm).getMessage().toString());
        // The negative button cancels, and the reload then shows the address is still there.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        reload(c);
        assertEquals(1, ((ListView) c.get().findViewById(R.id.list)).getAdapter().getCount());

        row(c.get(), 0).findViewById(R.id.btn_delete).performClick();
        // Confirming deletes the last address, so the list ends with the empty box and no rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> shown(c.get(), R.id.box_empty));
        // Counted on the ListView itself, which also gives 0 when no adapter is set.
        assertEquals(0, ((ListView) c.get().findViewById(R.id.list)).getCount());
    }

    @Test
    public void addWalksTheRegionPickerAndTheNewAddressIsListed() {
        ActivityController<AddressSettingActivity> c = openList("13800000003");
        // This account has no addresses, which the empty box confirms before the add.
        assertTrue(shown(c.get(), R.id.box_empty));
        c.get().findViewById(R.id.btn_add).performClick();
        AddressAddActivity add = next(c.get(), AddressAddActivity.class);
        type(add, R.id.edit_addressee, "王芳");
        type(add, R.id.edit_phone, "13900000009");
        add.findViewById(R.id.btn_select_address).performClick();
        Dialog left = ShadowDialog.getLatestDialog();
        pick(left, "河北省");
        // Waits for the city level to load, so the cancel below happens with the picker one level
        // deep.
        TestServer.await(() -> left.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        left.cancel(); // at its cities; opened again, the picker starts from the provinces
        add.findViewById(R.id.btn_select_address).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        pick(picker, "浙江省");
        pick(picker, "杭州市");
        pick(picker, "西湖区");
        // Choosing a district at the third level closes the picker and writes the three names,
        // separated by spaces, onto the select button.
        assertFalse(picker.isShowing());
        assertEquals("浙江省 杭州市 西湖区", ((TextView) add.findViewById(R.id.btn_select_address)).getText().toString());
        type(add, R.id.edit_address, "文三路1号");
        add.findViewById(R.id.btn_finish).performClick();
        closeAfterTip(add, "添加成功！");

        reload(c);
        assertFalse(shown(c.get(), R.id.box_empty));
        View r = row(c.get(), 0);
        assertEquals("浙江省 杭州市 西湖区\n文三路1号", text(r, R.id.txt_address));
        // The account's only address hides its set-default button, so it is listed as the default.
        assertEquals(View.GONE, r.findViewById(R.id.btn_set_default).getVisibility());
    }

    @Test
    public void editOpensPrefilledAndSavesTheNewDistrict() {
        ActivityController<AddressSettingActivity> c = openList("13800000002");
        row(c.get(), 0).findViewById(R.id.btn_edit).performClick();
        AddressAddActivity edit = next(c.get(), AddressAddActivity.class);
        assertEquals("李娜", ((EditText) edit.findViewById(R.id.edit_addressee)).getText().toString());
        // The saved region is written onto the select button before the picker is touched.
        assertEquals("广东省 广州市 天河区", ((TextView) edit.findViewById(R.id.btn_select_address)).getText().toString());
        edit.findViewById(R.id.btn_select_address).performClick();
        // Reopened for a saved address, the picker starts at the district level of that city, so
        // one pick changes only the district.
        pick(ShadowDialog.getLatestDialog(), "越秀区");
        type(edit, R.id.edit_address, "北京路1号");
        edit.findViewById(R.id.btn_finish).performClick();
        closeAfterTip(edit, "编辑成功！");

        reload(c);
        // Editing replaces the address in place; the count stays at 1 instead of growing.
        assertEquals(1, ((ListView) c.get().findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("广东省 广州市 越秀区\n北京路1号", text(row(c.get(), 0), R.id.txt_address));
    }

    @Test
    public void eachMissingFieldShowsItsTipAndSendsNothing() {
        ActivityController<AddressSettingActivity> c = openList("13800000003");
        c.get().findViewById(R.id.btn_add).performClick();
        AddressAddActivity add = next(c.get(), AddressAddActivity.class);
        // The fields are checked in this order: recipient, phone, region, detail; each tap shows
        // the tip for the first one still missing.
        assertEquals("请输入收件人", save(add));
        type(add, R.id.edit_addressee, "王芳");
        assertEquals("请输入手机号码", save(add));
        type(add, R.id.edit_phone, "13900000009");
        assertEquals("请选择收货地址", save(add));
        add.findViewById(R.id.btn_select_address).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        pick(picker, "河北省");
        pick(picker, "唐山市");
        pick(picker, "路南区");
        assertEquals("请输入详细地址", save(add));
        // Two seconds later the screen is still open, unlike after a successful save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(add.isFinishing());
        reload(c);
        // No address was sent, so the account still shows the empty box.
        assertTrue(shown(c.get(), R.id.box_empty));
    }

    @Test
    public void listLoadErrorShowsTipAndClosesTheScreen() {
        // true stops the server between login and the tap on the address menu.
        ActivityController<AddressSettingActivity> c = startList("13800000001", true);
        closeAfterTip(c.get(), "网络错误，请稍候重试");
    }
}
