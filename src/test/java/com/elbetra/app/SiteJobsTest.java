/*
 * Drives the sign-site screens end to end with Robolectric. Each test logs in through TestServer,
 * opens the sign settings screen from the main activity's "me" tab, and then works the site list,
 * the add-site map screen and its naming dialog, polling the main looper until server answers
 * arrive. Geocoder is shadowed by DeviceGeocoder. Its static address list is set through answer()
 * before a screen asks for an address, and fix() feeds a location through the shadow
 * LocationManager. setUp empties that list, and a server is started before each test and stopped
 * after it.
 */
package com.elbetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.SignActivity;
import com.elbetra.app.activity.settings.AddSignPathActivity;
import com.elbetra.app.activity.settings.SignSettingActivity;
import com.elbetra.app.usercache.UserCache;
import com.elbetra.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** A coach's sign settings from the "me" tab: the sites listed, deleted, and added on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SiteJobsTest.DeviceGeocoder.class)
public class SiteJobsTest {
    /**
     * Held only so tearDown can stop the server this test started.
     */
    private ApiServer server;
    private Application app;
    /**
     * Built and logged in by setUp; openSettings and the check-in step build their screens from
     * the intents its clicks start.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Comes first because TestServer.start clears the saved user prefs, so the activity and
        // the login below begin with no saved user.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before any screen is built, so a screen that
        // checks them finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Reset because the list is static and outlives a test; while it is empty the geocoder
        // returns no address until answer() sets one.
        DeviceGeocoder.addresses = List.of();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // login returns only once UserCache.token is non-empty, so every test starts logged in as
        // this account.
        TestServer.login(main, "13800000001", "123456");
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void coachSeesSitesAndDeletesThemUntilNoneIsLeft() {
        SignSettingActivity settings = openSettings().get();
        ListView list = settings.findViewById(R.id.list);
        // An adapter on the list is the sign that the list answer has arrived; rows cannot be read
        // before that.
        TestServer.await(() -> list.getAdapter() != null);
        assertEquals(View.GONE, settings.findViewById(R.id.progressBar).getVisibility());
        // rowText joins title and path with one space; the seed gives this account two sites in
        // this order.
        assertEquals("劳动人民文化宫 北京市东城区天安门东侧", rowText(list, 0));
        assertEquals("王府井步行街 北京市东城区王府井大街", rowText(list, 1));

        row(list, 0).findViewById(R.id.btn_delete).performClick();
        // The wait needs both the tip text and a count of 1, so the next row read is taken from
        // the reloaded list.
        TestServer.await(() -> "删除成功！".equals(tip()) && list.getAdapter().getCount() == 1);
        assertEquals("王府井步行街 北京市东城区王府井大街", rowText(list, 0));
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        // After the last delete the empty box replaces the list's refresh layout.
        TestServer.await(() -> settings.findViewById(R.id.box_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, settings.findViewById(R.id.refreshLayout).getVisibility());
    }

    @Test
    public void coachAddsSiteAtTheFixItListsInSettingsAndCheckIn() {
        // The geocoder reply and the fix are in place before any screen opens, so the map screen
        // has both as soon as it starts.
        answer("北京市东城区东四十条");
        fix(39.933, 116.434);
        ActivityController<SignSettingActivity> settings = openSettings();
        ListView list = settings.get().findViewById(R.id.list);
        View empty = settings.get().findViewById(R.id.box_empty);
        TestServer.await(() -> list.getAdapter() != null); // the coach starts from none
        // The two seeded sites are deleted first, so the new site is later the only row and sits
        // at index 0.
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        TestServer.await(() -> empty.getVisibility() == View.VISIBLE);
        AddSignPathActivity add = openAdd(settings.get());
        TextView address = add.findViewById(R.id.txt_address);
        // The address box counts as ready only when both the geocoder text and the box's
        // visibility have arrived.
        TestServer.await(() -> "北京市东城区东四十条".equals(address.getText().toString())
                && add.findViewById(R.id.box_address).getVisibility() == View.VISIBLE);

        add.findViewById(R.id.btn_add).performClick();
        // The naming dialog is the latest alert dialog the shadow has recorded.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = findEditText(input.getWindow().getDecorView());
        name.setText("东四十条地铁站广场舞点"); // 11 characters: the box keeps 10
        assertEquals("东四十条地铁站广场舞", name.getText().toString());
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> "添加完成！".equals(tip()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the tip closes, then the screen
        // Finishing proves the screen closed itself after the 2 s idle.
        assertTrue(add.isFinishing());

        // The pause and resume cycle is what the test uses to have the settings list fetched again
        // with the new site.
        settings.pause().resume();
        TestServer.await(() -> rowText(list, 0).equals("东四十条地铁站广场舞 北京市东城区东四十条"));
        // With one site, the list's refresh layout is shown again and the empty box hidden.
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.refreshLayout).getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        main.findViewById(R.id.btn_menu_sign).performClick();
        // The check-in screen is built from the intent the menu click started.
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView near = sign.findViewById(R.id.list);
        TestServer.await(() -> near.getAdapter() != null);
        // The title carries the 10-character name the input box kept, not the 11 characters typed.
        assertEquals("东四十条地铁站广场舞", ((TextView) row(near, 0).findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void addressFollowsTheMapCentreAndAddWaitsForIt() {
        answer("北京市东城区东四十条");
        AddSignPathActivity add = openAdd(openSettings().get());
        TextView address = add.findViewById(R.id.txt_address);
        View addressBox = add.findViewById(R.id.box_address);
        // Clicked before any location fix, so adding is refused with a toast rather than a dialog.
        add.findViewById(R.id.btn_add).performClick();
        assertEquals("请等待地图加载", ShadowToast.getTextOfLatestToast());

        fix(39.933, 116.434);
        // The location button moves the map to the fix and triggers a geocoder lookup there.
        add.findViewById(R.id.btn_location).performClick();
        TestServer.await(() -> "北京市东城区东四十条".equals(address.getText().toString()) && addressBox.getVisibility() == View.VISIBLE);
        MapView map = add.findViewById(R.id.bmapView);
        // The map's centre latitude equals the fix to within 1e-9.
        assertEquals(39.933, map.getMap().getMapStatus().target.latitude, 1e-9);

        // The next reply is set before the drag, so the lookup after release returns a different
        // line from the first.
        answer("北京市东城区朝阳门");
        touch(map, MotionEvent.ACTION_DOWN, 100);
        // During the move, before release, the address text is cleared and its box hidden.
        touch(map, MotionEvent.ACTION_MOVE, 300);
        assertEquals("", address.getText().toString());
        assertEquals(View.GONE, addressBox.getVisibility());
        // Only the release starts a new lookup, so the new address appears after ACTION_UP.
        touch(map, MotionEvent.ACTION_UP, 300);
        TestServer.await(() -> "北京市东城区朝阳门".equals(address.getText().toString()) && addressBox.getVisibility() == View.VISIBLE);
        LatLng centre = map.getMap().getMapStatus().target;
        // The drag from x = 100 to x = 300 moves the map content right, so the centre shifts west
        // and its longitude drops below 116.434.
        assertTrue(centre.longitude < 116.434);
    }

    @Test
    public void memberWithNoSitesIsRefusedAndStaysOnTheMap() {
        // Prefs are cleared before the second login, so nothing saved for the first account
        // carries over.
        UserCache.clearPrefs(app);
        TestServer.login(main, "13800000002", "123456");
        answer("北京市东城区东四十条");
        fix(39.933, 116.434);
        SignSettingActivity settings = openSettings().get();
        // This account has no sites, so the empty box shows.
        TestServer.await(() -> settings.findViewById(R.id.box_empty).getVisibility() == View.VISIBLE);
        AddSignPathActivity add = openAdd(settings);
        TestServer.await(() -> add.findViewById(R.id.box_address).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.btn_add).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        findEditText(input.getWindow().getDecorView()).setText("东四广场");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server refuses the add; the tip carries its refusal text.
        TestServer.await(() -> "只有教练可以添加签到点".equals(tip()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Unlike the success path, after the same 2 s idle the naming dialog is still showing and
        // the screen is not finishing.
        assertTrue(input.isShowing() && !add.isFinishing());
    }

    private ActivityController<SignSettingActivity> openSettings() {
        main.findViewById(R.id.btn_me).performClick();
        // Idling lets the me tab's content be shown before its menu entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_menu_sign_settings).performClick();
        // Returns the controller rather than the activity, so callers can pause and resume the
        // screen.
        return Robolectric.buildActivity(SignSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static AddSignPathActivity openAdd(SignSettingActivity settings) {
        settings.findViewById(R.id.btn_add).performClick();
        return Robolectric.buildActivity(AddSignPathActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** What the device's geocoder answers for any position. */
    private void answer(String line) {
        // Each position gets this same one-line address, whatever its coordinates.
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        DeviceGeocoder.addresses = List.of(address);
    }

    /** The device's geocoder, which the map's geocoder stand-in asks. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because shadow instances are created per Geocoder, while the test sets the reply
         * from outside.
         */
        static List<Address> addresses;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available, so lookups are made rather than skipped.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the list as set, which may be
            // empty.
            return addresses;
        }
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Current wall and elapsed times make the fix look fresh rather than stale.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager hands the fix to the app's registered listeners.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling runs the main-looper callbacks the fix queued before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, y stays at 100, and only x varies between calls; the
        // meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    /**
     * Depth-first search of the view tree; returns the first EditText met, or null when there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row from the adapter with no view to reuse, so it shows the adapter's
        // current data rather than what is drawn on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowText(ListView list, int i) {
        View row = row(list, i);
        return ((TextView) row.findViewById(R.id.txt_title)).getText() + " " + ((TextView) row.findViewById(R.id.txt_path)).getText();
    }

    private static String tip() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown or it has no standard message view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
