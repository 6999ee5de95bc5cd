/*
 * Checks what the update check run by MainActivity at start does with three server replies. A
 * higher version code shows an update dialog, whose positive button downloads the package and
 * starts a view intent on the file. The seed's own version shows no dialog. An HTML page served on
 * the same port in place of the expected answer shows no dialog either. The negative cases cannot
 * wait for a dialog, so they wait for the main list to fill and then half a second more before
 * asserting that none was created.
 */
package com.elbetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.api.AppUpdater;
import com.elbetra.server.ApiServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/** The update check that runs at start (AppUpdater.checkUpdateFromServer against version 64). */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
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
    public void newerVersionOffersAndDownloadsTheApk() throws Exception {
        // Set before the activity is built, so the check run at start already sees version code
        // 65.
        server.setVersionCode(65);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检查到更新（2.1.2）", shadowOf(dialog).getTitle().toString());
        // Title and message text come from the server's reply for the newer version.
        assertEquals("1. 优化新闻浏览体验\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // install is a one-slot array so the lambda can keep the intent it finds; polling goes on
        // past any started intent whose action is not ACTION_VIEW.
        TestServer.await(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] apk = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
        // The downloaded file is more than four bytes long and starts with the zip signature "PK",
        // as an APK does.
        assertTrue(apk.length > 4 && apk[0] == 'P' && apk[1] == 'K');
    }

    @Test
    public void currentVersionShowsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        // More than two rows in the main list shows the start-up requests have been answered.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        long end = System.currentTimeMillis() + 500;
        // The extra half second gives a late update reply time to show a dialog before the check
        // that none did.
        TestServer.await(() -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anErrorPageInsteadOfTheAnswerShowsNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // Stopping the server frees its port for the page server bound below on the loopback
        // address.
        server.stop();
        AtomicBoolean served = new AtomicBoolean();
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Uri.parse(App.baseUrl).getPort()), 0);
        page.createContext("/", ex -> {
            byte[] body = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 with an HTML body, so the reply differs from the expected one only in its
            // body.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // Set after the reply is written, so the wait below ends only once the check has had
            // its answer.
            served.set(true);
        });
        page.start();
        try {
            // Called directly because the check at start already ran against the real server.
            AppUpdater.checkUpdateFromServer(main);
            TestServer.await(served::get);
            long end = System.currentTimeMillis() + 500;
            TestServer.await(() -> System.currentTimeMillis() > end);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Runs even when the assertion fails, so the port is released for the next test.
            page.stop(0);
        }
    }
}
