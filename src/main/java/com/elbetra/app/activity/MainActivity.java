package com.elbetra.app.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.App;
import com.elbetra.app.R;
import com.elbetra.app.api.AppUpdater;
import com.elbetra.app.fragment.LoginFragment;
import com.elbetra.app.fragment.MallFragment;
import com.elbetra.app.fragment.MeFragment;
import com.elbetra.app.fragment.MessageFragment;
import com.elbetra.app.fragment.NewsFragment;
import com.elbetra.app.location.LocationService;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;

/**
 * The launcher: four bottom tabs (news, mall, messages, me) over one fragment container. The me tab
 * shows MeFragment while a token is cached and LoginFragment otherwise.
 */
@DarkStatusBarTheme(true)
@Layout(R.layout.activity_main)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class MainActivity extends BaseActivity {

    /**
     * Tab indices that showTab accepts. Any other value falls back to the news tab.
     */
    public static final int TAB_NEWS = 0;
    public static final int TAB_MALL = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_ME = 3;

    /**
     * The request code that onRequestPermissionsResult matches. Results for any other code are
     * ignored there.
     */
    private static final int REQUEST_LOCATION = 1001;

    /**
     * The running main screen, for code that has no reference to it (WeChat login); null when it
     * is not open.
     */
    private static MainActivity instance;

    private FrameLayout fragmentBox;
    private LinearLayout tabBox;
    private LinearLayout newsTab;
    private ImageView newsIcon;
    private TextView newsText;
    private LinearLayout mallTab;
    private ImageView mallIcon;
    private TextView mallText;
    private LinearLayout messageTab;
    private ImageView messageIcon;
    private TextView messageText;
    private LinearLayout meTab;
    private ImageView meIcon;
    private TextView meText;

    /**
     * One instance per tab is kept for the life of the screen, so a tab opened again rebuilds its
     * view but keeps the data it loaded.
     */
    private NewsFragment newsFragment;
    private MallFragment mallFragment;
    private MessageFragment messageFragment;
    /**
     * MeFragment or LoginFragment, whichever matches the login state when the me tab was last
     * shown.
     */
    private Fragment meFragment;
    /**
     * The fragment now in the container. showTab uses it to skip replacing a tab that is already
     * shown.
     */
    private Fragment shownFragment;

    private int selectedTab = TAB_NEWS;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void initViews() {
        // Set first, so getInstance returns this screen as soon as its views exist. onDestroy
        // clears it only while it still points here.
        instance = this;
        fragmentBox = findViewById(R.id.box_fragment);
        tabBox = findViewById(R.id.box_tabs);
        newsTab = findViewById(R.id.btn_news);
        newsIcon = findViewById(R.id.img_news);
        newsText = findViewById(R.id.txt_news);
        mallTab = findViewById(R.id.btn_mall);
        mallIcon = findViewById(R.id.img_mall);
        mallText = findViewById(R.id.txt_mall);
        messageTab = findViewById(R.id.btn_message);
        messageIcon = findViewById(R.id.img_message);
        messageText = findViewById(R.id.txt_message);
        meTab = findViewById(R.id.btn_me);
        meIcon = findViewById(R.id.img_me);
        meText = findViewById(R.id.txt_me);
    }

    @Override
    public void initData(JumpParameter params) {
        // The tab bar clears the navigation bar; each fragment pads its own title for the status
        // bar.
        tabBox.setPadding(0, 0, 0, getNavigationBarHeight());
        // The news tab is the start tab. showTab also colours the tab bar, so no tab is left
        // unstyled.
        showTab(TAB_NEWS);

        AppUpdater.checkUpdateFromServer(e_3);
        startLocationIfAllowed();
    }

    @Override
    public void setEvents() {
        newsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAB_NEWS);
            }
        });
        mallTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAB_MALL);
            }
        });
        messageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAB_MESSAGE);
            }
        });
        meTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAB_ME);
            }
        });
    }

    /**
     * Selects the me tab and checks the login again, so after a login it shows MeFragment and
     * after a logout LoginFragment.
     */
    public void showMeTab() {
        showTab(TAB_ME);
    }

    /**
     * Picks or creates the tab's fragment, records the selection and recolours the bar. It swaps
     * the container only when the target differs from the shown fragment.
     */
    private void showTab(int tab) {
        Fragment target;
        switch (tab) {
            case TAB_MALL:
                if (mallFragment == null) mallFragment = new MallFragment();
                target = mallFragment;
                break;
            case TAB_MESSAGE:
                if (messageFragment == null) messageFragment = new MessageFragment();
                target = messageFragment;
                break;
            case TAB_ME:
                // The token is checked on every visit, so a login or logout since the last visit
                // swaps the fragment. Otherwise the same kind is reused.
                if (isNull(UserCache.token)) {
                    if (!(meFragment instanceof LoginFragment)) meFragment = new LoginFragment();
                } else {
                    // A new MeFragment per login, so nothing of an earlier user is shown.
                    if (!(meFragment instanceof MeFragment)) meFragment = new MeFragment();
                }
                target = meFragment;
                break;
            case TAB_NEWS:
            default:
                // An unknown value is normalised here, so selectedTab always names one of the four
                // tabs.
                tab = TAB_NEWS;
                if (newsFragment == null) newsFragment = new NewsFragment();
                target = newsFragment;
                break;
        }
        selectedTab = tab;
        // The colours update even when the tapped tab is already shown.
        updateTabs();
        // Tapping the shown tab again keeps its fragment instead of rebuilding it.
        if (target == shownFragment) return;
        shownFragment = target;
        // State loss is allowed because login results can arrive while the screen is stopped;
        // the tab is then simply rebuilt on return.
        getFragmentManager().beginTransaction().replace(R.id.box_fragment, target).commitAllowingStateLoss();
    }

    private void updateTabs() {
        setTabSelected(newsIcon, newsText, selectedTab == TAB_NEWS);
        setTabSelected(mallIcon, mallText, selectedTab == TAB_MALL);
        setTabSelected(messageIcon, messageText, selectedTab == TAB_MESSAGE);
        setTabSelected(meIcon, meText, selectedTab == TAB_ME);
    }

    private void setTabSelected(ImageView icon, TextView text, boolean selected) {
        // Unselected tabs are dimmed to 40% opacity and greyed. The selected one is opaque in the
        // accent colour.
        icon.setAlpha(selected ? 1f : 0.4f);
        text.setTextColor(getResources().getColor(selected ? R.color.colorAccent : R.color.grayMessageInfo));
    }

    /**
     * Location feeds check-in and nearby sites. It starts at once; when the permission is not yet
     * held it is asked for, and location starts again once the user grants it.
     */
    private void startLocationIfAllowed() {
        // Started before the permission check. When the permission is already held, this is the
        // only start. Without it, the SecurityException is caught in startLocation.
        startLocation();
        // Runtime permissions exist only from API 23 (M). On older systems nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    private void startLocation() {
        try {
            // Stopped first, so a restart after the permission grant begins from a stopped
            // service.
            LocationService.stopLocation();
            LocationService.startLocation(getApplicationContext());
        } catch (SecurityException e) {
            // No location permission: there is no fix, and check-in reports "定位失败".
            if (App.debugMode) e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION) return;
        // Either fine or coarse location granted is enough to start. An empty result, from a
        // cancelled request, starts nothing.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                startLocation();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the registered screen clears the static and stops location. An older instance
        // destroyed after a newer one was created leaves both alone.
        if (instance == this) {
            instance = null;
            LocationService.stopLocation();
        }
    }
}
