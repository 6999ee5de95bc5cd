/*
 * Starts the main screen under Robolectric with native graphics, against a server started for each
 * test, and waits until the news list holds more than two rows. It then walks the visible view
 * tree to collect its texts and draws the tree into a PNG. The assertions check the four tab
 * labels, one news title from the server, and that App.baseUrl points at this server's port.
 */
package com.elbetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetra.app.activity.MainActivity;
import com.elbetra.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: App, then MainActivity, as a phone would, against the server stand-in. Prints the
 * texts the main screen shows and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    @Test
    public void mainScreenShowsTabsAndNewsFromServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Waits for more than two rows, so the texts read below already include news from the
        // server.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Main screen shows: " + texts);
        saveScreenshot(root, new File("target/start.png"));

        assertTrue(texts.containsAll(List.of("新闻", "商城", "消息", "我的")));
        assertTrue(texts.contains("全民健身广场舞大赛正式开赛"));
        // Compares only the port parsed from App.baseUrl, which shows the app was pointed at the
        // server this test started.
        assertEquals(server.port(), android.net.Uri.parse(App.baseUrl).getPort());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view is skipped together with all its children, so only texts the user could
        // see are collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so blank labels do not show up in the printed list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    private static void saveScreenshot(View root, File file) throws Exception {
        // Math.max keeps the bitmap at least 1×1, since createBitmap throws for a zero width or
        // height, which a root that has not been laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory when it does not exist, so the stream below can be opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to " + file.getAbsolutePath());
    }
}
