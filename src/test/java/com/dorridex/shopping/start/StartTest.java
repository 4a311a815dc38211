/*
 * Boots the app as on a fresh install through StartApp.boot, which returns the screens it passed
 * through in order, and checks that the first is the welcome screen and the last is the login
 * screen with its user name and password fields shown.
 */
package com.dorridex.shopping.start;

import android.app.Activity;
import android.view.View;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.login.LoginActivity2;
import com.dorridex.shopping.activity.ui.set.WelcomeActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start command's path: a fresh install boots from the launcher to the login screen with its fields. */
public class StartTest extends AppTestSupport {

    @Test
    public void freshStartEndsOnLoginScreen() throws Exception {
        List<Activity> screens = StartApp.boot();
        assertTrue(screens.get(0) instanceof WelcomeActivity);
        // The last element is the screen the boot settled on, so the fields are looked up on that
        // instance.
        Activity last = screens.get(screens.size() - 1);
        assertEquals(LoginActivity2.class, last.getClass());
        assertEquals(View.VISIBLE, last.findViewById(R.id.user_name_et).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.pwd_et).getVisibility());
    }
}
