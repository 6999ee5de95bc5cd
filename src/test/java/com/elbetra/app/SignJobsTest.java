/*
 * Tests SignActivity, opened from MainActivity's sign button, with device positions fed through
 * Robolectric's shadow of the location manager. setUp starts the server, grants both location
 * permissions and builds MainActivity before each test. fix() advances the main looper, simulates
 * a network-provider fix, then idles again so that listeners receive it. rowText() reads a list
 * row as three texts joined by spaces, and tip() reads the latest alert dialog's message, or null.
 */
package com.elbetra.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.SignActivity;
import com.elbetra.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Check-in from the news tab: nearby sites from the device's location, checking in at one. */
@RunWith(RobolectricTestRunner.class)
public class SignJobsTest {
    private ApiServer server;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before MainActivity is built, so it starts with location access;
        // the third test denies them and builds it again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void checkInAtNearbySiteCountsUpAndTooFarShowsServerMessage() {
        TestServer.login(main, "13800000002", "123456");
        // From this position the first rows are nearby sites, each starting at 0 check-ins.
        fix(39.91, 116.401);
        ListView list = openSign().findViewById(R.id.list);
        TestServer.await(() -> list.getAdapter() != null);

        assertEquals("劳动人民文化宫 创建人：张教练 今日签到：0人", rowText(list, 0));
        row(list, 0).findViewById(R.id.btn_sign).performClick();
        TestServer.await(() -> "签到成功！".equals(tip()));
        // After a check-in, the row's count for today goes from 0 to 1.
        TestServer.await(() -> rowText(list, 0).endsWith("今日签到：1人"));

        // The first word of the joined text is the title, as long as the title has no space in it.
        assertEquals("王府井步行街", rowText(list, 2).split(" ")[0]);
        row(list, 2).findViewById(R.id.btn_sign).performClick();
        TestServer.await(() -> "距离签到点太远，请到签到点附近签到".equals(tip()));
    }

    @Test
    public void withoutFixLoginOrNearbySitesTheScreenSaysWhy() {
        fix(0, 0); // a zero position is no fix
        SignActivity sign = openSign();
        TextView tipText = sign.findViewById(R.id.txt_tip);
        // A failed fix shows up twice: as a dialog tip and in the tip box on the screen.
        assertEquals("定位失败", tip());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.box_tip).getVisibility());
        assertEquals("定位失败", tipText.getText().toString());

        fix(39.91, 116.401);
        // Tapping the tip box retries; the fix now works, but nobody is logged in yet.
        sign.findViewById(R.id.box_tip).performClick();
        TestServer.await(() -> "请先登录".equals(tipText.getText().toString()));

        TestServer.login(main, "13800000002", "123456");
        fix(23.13, 113.26); // no site within 5 km
        sign.findViewById(R.id.btn_refresh).performClick();
        TestServer.await(() -> sign.findViewById(R.id.box_empty).getVisibility() == View.VISIBLE);
        // With no site near the fix, the empty box is shown and the tip box and list are hidden.
        assertEquals(View.GONE, sign.findViewById(R.id.box_tip).getVisibility());
        assertEquals(View.GONE, sign.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void locationStartsOnceTheUserGrantsThePermission() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Rebuilt after the denial, so MainActivity starts without access and asks for the
        // permissions.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.login(main, "13800000002", "123456");
        fix(39.91, 116.401);
        SignActivity sign = openSign();
        assertEquals("定位失败", tip());

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Grants exactly what MainActivity asked for, then hands it the granted result, as the
        // system would after the user agrees.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        fix(39.91, 116.401);
        // Tapping the tip box retries with a fix now available, and the list of sites appears.
        sign.findViewById(R.id.box_tip).performClick();
        ListView list = sign.findViewById(R.id.list);
        TestServer.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals("劳动人民文化宫 创建人：张教练 今日签到：0人", rowText(list, 0));
    }

    private SignActivity openSign() {
        main.findViewById(R.id.btn_sign).performClick();
        // The check-in screen is built from the intent MainActivity started.
        return Robolectric.buildActivity(SignActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The device reports a position, as its location provider would. */
    private void fix(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the client's update interval
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Provider, accuracy, wall time and elapsed-realtime are all set, which makes this a
        // complete Location in Android's terms.
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling delivers the simulated update to the listeners on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowText(ListView list, int i) {
        View row = row(list, i);
        // Joins the title and both tip texts with single spaces.
        return ((TextView) row.findViewById(R.id.txt_title)).getText() + " " + ((TextView) row.findViewById(R.id.txt_tip1)).getText()
                + " " + ((TextView) row.findViewById(R.id.txt_tip2)).getText();
    }

    private static String tip() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog exists or it has no message view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
