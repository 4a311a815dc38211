package com.dorridex.shopping.accounts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.UserManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the account tests do as the user: type, click, read, get an SMS code, follow the next screen. */
abstract class AccountsSupport extends AppTestSupport {

    static final String U1 = "13800000001";
    static final String U2 = "13800000002";

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitToast(String toast) {
        waitUntil("toast " + toast, () -> toast.equals(lastToast()));
    }

    /** Lets this much time pass on the main looper (delays, countdowns). */
    static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static UserManager users() {
        return UserManager.getInstance(app());
    }

    /** Opens the screen as its start method does: a plain intent naming it. */
    static <T extends Activity> T start(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** Taps the screen's get-code button and returns the code the server sent to the phone. */
    static String getCode(Activity a, String phone, String type) {
        click(a, R.id.get_code_tv);
        waitUntil("SMS " + type, () -> server.store.lastSms(phone, type) != null);
        return server.store.lastSms(phone, type);
    }

    /** The next screen of this type started anywhere (screens started before it are passed over). */
    static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens the next started screen of this type. */
    static <T extends Activity> T follow(Class<T> type) {
        return open(type, started(type));
    }
}
