/*
 * Robolectric tests for the main tabbed activity, plus static helpers the other home tests reuse.
 * intentOf captures the intent an app start method would launch, startMain builds the activity
 * from it, visible finds the shown fragment, network sets the shadow connectivity state, and text
 * and next read a label or the class of the next started screen. Tests keep the activity
 * controller so they can deliver new intents to the same activity. Between tab switches the tests
 * move the main looper on by 300 ms.
 */
package com.dorridex.shopping.home;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.ScanActivity;
import com.dorridex.shopping.activity.ui.discovery.DiscoveryManagerActivity;
import com.dorridex.shopping.activity.ui.fragment.MineFragment;
import com.dorridex.shopping.activity.ui.fragment.ShouyeFragment;
import com.dorridex.shopping.activity.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, the login gate, the no-network layer, back, new intents, forwarded answers. */
public class MainScreenTest extends AppTestSupport {

    /**
     * Set by start() so tests can send new intents to the same activity.
     */
    private ActivityController<MainFragmentActivity> controller;

    /** The intent that one of the app's start methods starts. */
    static Intent intentOf(Consumer<Context> start) {
        // The wrapper overrides startActivity to record the intent instead of launching it; the
        // one-element array lets the anonymous class write it. If nothing is started, null is
        // returned, and if several are started, the last one wins.
        final Intent[] started = new Intent[1];
        start.accept(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        });
        return started[0];
    }

    static ActivityController<MainFragmentActivity> startMain() {
        // setup() takes the activity through create, start and resume until it is visible, using
        // the intent the app's own start method builds with false.
        return Robolectric.buildActivity(MainFragmentActivity.class,
                intentOf(c -> MainFragmentActivity.start(c, false))).setup();
    }

    /** The fragment a screen shows now, or null. */
    static Fragment visible(FragmentActivity screen) {
        // idle() runs pending work first so fragment transactions are committed; the first visible
        // fragment is returned, or null when none shows, as under the no-network layer.
        idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection; otherwise a connected
        // Wi-Fi network is set.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The class of the next screen started. */
    static String next() {
        // Throws a null pointer if nothing was started.
        return nextStarted().getComponent().getClassName();
    }

    private MainFragmentActivity start() {
        controller = startMain();
        return controller.get();
    }

    /** Taps a tab once the 300 ms pause after the last switch is over. */
    private static void tap(MainFragmentActivity main, int id) {
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(300));
        main.findViewById(id).performClick();
    }

    /** Home shows on start; discovery and mine ask for a login first, then open; a tap on the current tab does nothing. */
    @Test
    public void tabsAndLoginGate() {
        MainFragmentActivity main = start();
        assertTrue(visible(main) instanceof ShouyeFragment);
        assertTrue(main.findViewById(R.id.tab1).isSelected());

        // Without a login, tab2 starts a screen whose action extra holds the tab's id, the same
        // gate tab4 goes through below.
        tap(main, R.id.tab2);
        assertEquals(R.id.tab2, nextStarted().getIntExtra("action", 0));
        tap(main, R.id.tab4);
        Intent loginIntent = nextStarted();
        assertEquals(R.id.tab4, loginIntent.getIntExtra("action", 0));
        // Home stays shown while the login is pending.
        assertTrue(visible(main) instanceof ShouyeFragment);

        LoginActivity login = open(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.name_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwd_et)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // Once the login screen finishes, the intent it started is delivered to the main activity
        // as a new intent, which switches to the mine tab.
        waitUntil("login", login::isFinishing);
        controller.newIntent(nextStarted());
        Fragment mine = visible(main);
        assertTrue(mine instanceof MineFragment);
        assertTrue(main.findViewById(R.id.tab4).isSelected());

        // A tap on the tab already selected makes no switch, so tab1 stays enabled and the same
        // fragment instance remains shown.
        tap(main, R.id.tab4);
        assertTrue("no switch, so the tabs are not paused", main.findViewById(R.id.tab1).isEnabled());
        assertEquals(mine, visible(main));
        // The discovery tab opens a separate screen, and tab4 keeps its selection.
        tap(main, R.id.tab2);
        assertEquals(DiscoveryManagerActivity.class.getName(), next());
        assertTrue(main.findViewById(R.id.tab4).isSelected());
    }

    /** Without a network the no-network layer shows; its button does nothing until the network is back. */
    @Test
    public void noNetworkLayerRetries() {
        network(false);
        MainFragmentActivity main = start();
        View layer = main.findViewById(R.id.no_net_layout);
        assertEquals(View.VISIBLE, layer.getVisibility());
        // No fragment shows while the layer covers the screen.
        assertNull(visible(main));
        // A retry while still offline leaves the layer up.
        main.findViewById(R.id.no_net_button).performClick();
        assertEquals(View.VISIBLE, layer.getVisibility());

        network(true);
        main.findViewById(R.id.no_net_button).performClick();
        assertEquals(View.GONE, layer.getVisibility());
        assertTrue(visible(main) instanceof ShouyeFragment);
    }

    /** Back twice within two seconds goes to the home screen; after two seconds it starts over. */
    @Test
    public void backTwiceGoesHome() {
        MainFragmentActivity main = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back shows a toast; after 2100 ms the two-second window has passed, so the
        // next back only starts the count over and launches nothing.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次 返回系统桌面", lastToast());
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.dispatchKeyEvent(back);
        assertNull(nextStarted());

        // A second back within the window starts the home intent and leaves this activity running.
        main.dispatchKeyEvent(back);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    /** New intents: "isNeedClearData" drops the mine page, "action" opens its tab, "pos" 2 opens discovery. */
    @Test
    public void newIntentExtras() {
        loginAs("13800000001");
        MainFragmentActivity main = start();
        tap(main, R.id.tab4);
        Fragment mine = visible(main);

        // With true the data is cleared: home shows and the old mine fragment is no longer added.
        controller.newIntent(intentOf(c -> MainFragmentActivity.start(c, true)));
        assertTrue(visible(main) instanceof ShouyeFragment);
        assertFalse(mine.isAdded());

        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Starting with the tab4 id builds mine again as a new instance.
        controller.newIntent(intentOf(c -> MainFragmentActivity.start(c, R.id.tab4)));
        Fragment newMine = visible(main);
        assertTrue(newMine instanceof MineFragment);
        assertNotSame(mine, newMine);

        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Opening with position 2 forwards to the discovery screen.
        controller.newIntent(intentOf(c -> MainFragmentActivity.open(c, 2, false)));
        assertEquals(DiscoveryManagerActivity.class.getName(), next());
    }

    /** Cleared data while mine shows: its tab opens a fresh mine page, and home stays the one home page. */
    @Test
    public void clearDataOnMineTab() {
        loginAs("13800000001");
        MainFragmentActivity main = start();
        Fragment home = visible(main);
        tap(main, R.id.tab4);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The clear-data flag is added by hand to a tab4 start intent; afterwards tab1 shows the
        // same home instance as before.
        controller.newIntent(intentOf(c -> MainFragmentActivity.start(c, R.id.tab4)).putExtra("isNeedClearData", true));
        assertTrue(visible(main) instanceof MineFragment);
        tap(main, R.id.tab1);
        assertSame(home, visible(main));
    }

    /** The home scan entry asks for the camera; the answer reaches the home page, which opens the scanner. */
    @Test
    public void scanAsksForCamera() {
        MainFragmentActivity main = start();
        main.findViewById(R.id.scan_tv).performClick();
        // The request code is kept so the answer can be sent; nextStarted() consumes whatever this
        // click started, so the later next() reads the scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        nextStarted();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The activity receives the grant and passes it on to the home page, which then starts the
        // scanner.
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScanActivity.class.getName(), next());
    }
}
