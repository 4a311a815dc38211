/*
 * Robolectric tests of push messages and the push alias, run through the Umeng PushAgent and the
 * app's services. A JSON message handed to the agent is processed only once the started services
 * are run. It ends up as a PushBean posted on EventBus, which the Sink collects, and as a system
 * notification whose content intent opens the message detail screen. The alias test drives login
 * and logout through the real screens and reads the alias the agent holds.
 */
package com.dorridex.shopping.misc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.login.LoginActivity2;
import com.dorridex.shopping.activity.ui.set.MessageDetailActivity;
import com.dorridex.shopping.activity.ui.set.SettingActivity;
import com.dorridex.shopping.bean.PushBean;
import com.dorridex.shopping.function.push.PushManager;
import com.dorridex.shopping.util.UserManager;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestSupport {

    /** Receives what the push service posts on EventBus. */
    public static class Sink {
        /**
         * Beans are kept in arrival order; the test reads them after the services have run.
         */
        final List<PushBean> got = new ArrayList<PushBean>();

        @Subscribe
        public void on(PushBean bean) {
            got.add(bean);
        }
    }

    private final Sink sink = new Sink();

    /**
     * Unregistering after each test stops the subscriber from collecting posts made by later tests
     * on the shared default bus.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(sink);
    }

    /** A pushed message goes through UmengNotificationService to MyNotificationService: a PushBean on EventBus and a notification that opens the message. */
    @Test
    public void pushedMessageIsPostedAndNotified() throws Exception {
        EventBus.getDefault().register(sink);
        // The content carries HTML tags; the notification text is expected with the tags removed.
        agent().deliverMessage("{\"id\":\"M9\",\"title\":\"到货通知\",\"content\":\"<b>订单</b>已送达\",\"createTime\":1700000000000}");
        // Delivery only starts the services; running them is what produces the EventBus post and
        // the notification.
        runStartedServices();
        assertEquals("到货通知", sink.got.get(0).getMessageBean().getTitle());
        assertEquals(PushBean.PushType_message, sink.got.get(0).getPushType());
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("到货通知", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("订单已送达", shadowOf(shown.get(0)).getContentText().toString());
        // The notification's pending intent is unwrapped to the intent it would start, and that
        // intent alone must open the right message.
        Intent detail = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        MessageDetailActivity screen = open(MessageDetailActivity.class, detail);
        assertEquals("到货通知", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
    }

    /** A message that is not a message (bad JSON, no body) shows nothing and posts nothing. */
    @Test
    public void malformedMessageIsDropped() throws Exception {
        EventBus.getDefault().register(sink);
        agent().deliverMessage("not a message");
        // A null body is delivered as well as unparsable text, and neither may post or notify.
        agent().deliverMessage(null);
        runStartedServices();
        assertEquals(0, sink.got.size());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    /** Logging in binds the user's alias once the user info arrives; logging out in the settings unbinds it. */
    @Test
    public void aliasBoundOnLoginUnboundOnLogout() throws Exception {
        LoginActivity2 login = open(LoginActivity2.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity2.class));
        ((EditText) login.findViewById(R.id.user_name_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwd_et)).setText("123456");
        login.findViewById(R.id.next_btn).performClick();
        final Intent[] main = new Intent[1];
        // Login completes asynchronously, and the next started intent is taken to be the main
        // screen.
        waitUntil("main screen", () -> (main[0] = nextStarted()) != null);
        MainFragmentActivity home = open(MainFragmentActivity.class, main[0]);
        runStartedServices();
        // The alias is bound only after the user info arrives, so the test waits rather than
        // checking once.
        waitUntil("alias bound", () -> "U1001".equals(agent().getAlias(PushManager.ALIAS_TYPE)));

        SettingActivity.start(home);
        // Intents that the home screen started in the meantime are skipped until the settings
        // screen's intent comes up.
        while (!SettingActivity.class.getName().equals(main[0].getComponent().getClassName())) {
            main[0] = nextStarted();
        }
        SettingActivity settings = open(SettingActivity.class, main[0]);
        settings.findViewById(R.id.exit_tv).performClick();
        // Exiting asks for confirmation in a dialog; only the confirm tap logs the user out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        assertNull(agent().getAlias(PushManager.ALIAS_TYPE));
        assertFalse(UserManager.getInstance(settings).isLogin());
        // After logout the user is sent back to the login screen.
        assertEquals(LoginActivity2.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static PushAgent agent() {
        return PushAgent.getInstance(RuntimeEnvironment.getApplication());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
