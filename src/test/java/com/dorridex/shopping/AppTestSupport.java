package com.dorridex.shopping;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.dorridex.shopping.config.AppConstants;
import com.dorridex.shopping.util.UserManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.ShopServer;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's real classes under Robolectric against the stub server (one per test JVM, reseeded before
 * each test), and helps a test act as the user: wait for answers, follow started screens, log in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ShopServer().start(0);
        }
        AppConstants.baseUrl = server.baseUrl();
    }

    @Before
    public void resetServer() {
        server.store.reset();
    }

    /**
     * Runs the main looper until the condition holds (background HTTP answers post back to it). A condition that
     * throws counts as not yet met, while the screen is still filling in; the last throw is reported on timeout.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        RuntimeException last = null;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what, last);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the next screen started anywhere in the app, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen that the intent names, as Android would, and returns it once resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs every service the app asked to start, as Android would (Robolectric runs none by itself). */
    protected static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs the seeded user of this phone in, as a finished login leaves the app: tokens and user info kept. */
    protected static JsonObject loginAs(String phone) {
        JsonObject user = server.store.userByPhone(phone);
        UserManager manager = UserManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setAccessToken(server.store.issueToken(Store.str(user, "userId")));
        manager.setRefreshToken("refresh");
        manager.updateUser(Store.publicUser(user).toString());
        return user;
    }
}
