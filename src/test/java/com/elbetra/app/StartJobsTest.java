/*
 * Two start-up checks, each against a freshly started server. The first clicks each bottom tab in
 * turn and checks which fragment fills box_fragment and that only the clicked tab's label takes
 * the accent colour. The second logs in and destroys that activity. It then blanks UserCache's
 * public static fields and reruns App.onCreate to mimic a new process. Finally it checks that the
 * me tab shows the saved user again.
 */
package com.elbetra.app;

import static com.elbetra.app.LoginJobsTest.click;
import static com.elbetra.app.LoginJobsTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.fragment.LoginFragment;
import com.elbetra.app.fragment.MallFragment;
import com.elbetra.app.fragment.MessageFragment;
import com.elbetra.app.fragment.NewsFragment;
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

import java.lang.reflect.Field;

/** The start beyond AppStartTest: the tabs switch, and a saved login comes back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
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
    public void tabsSwitchBetweenTheFourScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.btn_mall, R.id.btn_message, R.id.btn_me, R.id.btn_news};
        int[] labels = {R.id.txt_mall, R.id.txt_message, R.id.txt_me, R.id.txt_news};
        // The three arrays are parallel: index i pairs a tab, its label and the fragment class it
        // should show.
        Class<?>[] screens = {MallFragment.class, MessageFragment.class, LoginFragment.class, NewsFragment.class};
        int accent = main.getResources().getColor(R.color.colorAccent);
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(screens[i], main.getFragmentManager().findFragmentById(R.id.box_fragment).getClass());
            for (int label : labels) {
                // For tab i, only labels[i] may carry the accent colour, and every other label
                // must not.
                assertEquals(label == labels[i], ((TextView) main.findViewById(label)).getCurrentTextColor() == accent);
            }
        }
    }

    @Test
    public void savedLoginIsRestoredOnTheNextStart() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.login(first.get(), "13800000001", "123456");
        // The first activity is fully destroyed before the restart, so only saved data can bring
        // the login back.
        first.pause().stop().destroy();

        // A new run: the process starts with an empty cache, and App comes up again.
        for (Field f : UserCache.class.getFields()) f.set(null, f.getType() == int.class ? 0 : "");
        // onCreate may reset App.baseUrl, so the URL of this test's server is kept and restored
        // afterwards, then passed to a_2.setBaseUrl as TestServer.start does.
        String url = App.baseUrl;
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        App.baseUrl = url;
        com.kongzue.a.a_2.setBaseUrl(url);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_me);
        assertEquals("张教练", text(main, R.id.txt_userNick));
        assertEquals("县总教练", text(main, R.id.txt_user_type));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_menu_inviteCode).getVisibility());
        // This count comes from a later server answer, so it is awaited rather than read at once.
        TestServer.await(() -> "1000".equals(text(main, R.id.txt_wz_num)));
    }
}
