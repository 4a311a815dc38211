/*
 * Drives the app's start chain under Robolectric, using a simulated clock (passTime) and a stub
 * server (server.store) inherited from AccountsSupport. Each test first sets the launch state,
 * which means the first-launch flag, a login, or a newer row in appVersions. It then starts
 * WelcomeActivity and checks which activity or service it starts, in what order and after how
 * long. The helpers relaunch and newVersion set that state, so they must run before the welcome
 * screen starts.
 */
package com.dorridex.shopping.accounts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.login.LoginActivity2;
import com.dorridex.shopping.activity.ui.login.UpdateActivity;
import com.dorridex.shopping.activity.ui.set.IntroPageActivity;
import com.dorridex.shopping.activity.ui.set.VerifyCodeDescriptionActivity;
import com.dorridex.shopping.activity.ui.set.WelcomeActivity;
import com.dorridex.shopping.bean.UpdateItem;
import com.dorridex.shopping.service.MyService;
import com.dorridex.shopping.util.LaunchHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start chain: welcome, guide pages, the update check, the user-info service, the return to the foreground. */
public class StartChainTest extends AccountsSupport {

    /** A launch after the first one (the guide pages were seen). */
    private static WelcomeActivity relaunch() {
        // Clearing the first-launch flag skips the guide pages;
        // guidePagesOpenOnFirstLaunchAndWelcomeWaits starts welcome without it and gets
        // IntroPageActivity instead.
        new LaunchHelper(app()).setFirstLaunch(false);
        return start(WelcomeActivity.class);
    }

    /**
     * Stores versionCode 2 in appVersions; updateOfferedOnlyForNewerVersion shows that without
     * this row no update is offered.
     */
    private static void newVersion() {
        JsonObject v2 = new JsonObject();
        v2.addProperty("versionCode", 2);
        v2.addProperty("versionName", "2.0");
        v2.addProperty("description", "修复问题");
        // A path only; the download test expects it prefixed with server.baseUrl().
        v2.addProperty("downloadUrl", "/files/shopping-2.0.apk");
        server.store.insert("appVersions", v2);
    }

    /** Job: after its delay the welcome screen sends a logged-out user to LoginActivity2. */
    @Test
    public void welcomeSendsLoggedOutUserToLogin() {
        WelcomeActivity welcome = relaunch();
        // At 2900 ms nothing has started, and 100 ms later LoginActivity2 has, so the delay lies
        // between 2900 and 3000 ms.
        passTime(2900);
        assertNull(nextStarted());
        passTime(100);
        started(LoginActivity2.class);
        assertTrue(welcome.isFinishing());
        // A logged-out user gets no user-info service.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /** Leaving the welcome screen before its delay ends opens no screen later. */
    @Test
    public void leavingWelcomeEarlyOpensNothing() {
        new LaunchHelper(app()).setFirstLaunch(false);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        // The full delay is passed, so any pending start would have shown up by now.
        passTime(3000);
        assertNull(nextStarted());
    }

    /** Job: a logged-in user lands on MainFragmentActivity, and MyService loads the user info. */
    @Test
    public void welcomeSendsLoggedInUserToMainWithService() throws Exception {
        loginAs(U1);
        // The nickname changes after login, so the later wait passes only if MyService fetched the
        // user again.
        server.store.userByPhone(U1).addProperty("nickName", "新名字");
        relaunch();
        passTime(3000);
        // The default true means the assertion needs an explicit false extra, not a missing one.
        assertFalse(started(MainFragmentActivity.class).getBooleanExtra("isNeedClearData", true));
        runStartedServices();
        waitUntil("user info", () -> "新名字".equals(users().getUser().getNickName()));
    }

    /** Job: the guide pages (three) open on the first launch only; welcome waits for their RESULT_OK. */
    @Test
    public void guidePagesOpenOnFirstLaunchAndWelcomeWaits() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        ShadowActivity.IntentForResult intro = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(IntroPageActivity.class.getName(), intro.intent.getComponent().getClassName());
        assertTrue(intro.intent.getBooleanExtra("fromWelcome", false));
        // Drops the guide start from the plain started-activity queue, so the null check after
        // 5000 ms sees only new starts.
        nextStarted();
        passTime(5000);
        assertNull(nextStarted());

        IntroPageActivity guide = open(IntroPageActivity.class, intro.intent);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages.
        pager.setCurrentItem(2);
        click(guide, R.id.btn_go);
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertTrue(guide.isFinishing());
        // Robolectric does not deliver the result by itself; only after receiveResult does welcome
        // begin its 3000 ms delay.
        shadowOf(welcome).receiveResult(intro.intent, Activity.RESULT_OK, null);
        passTime(3000);
        started(LoginActivity2.class);

        // Finishing the guide has set the flag, so a second launch opens no guide and goes
        // straight to login after the delay.
        start(WelcomeActivity.class);
        assertNull(nextStarted());
        passTime(3000);
        started(LoginActivity2.class);
    }

    /** Back on the guide pages opened by the welcome screen leaves the app. */
    @Test
    public void backOnFirstLaunchGuideLeavesApp() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        IntroPageActivity guide = open(IntroPageActivity.class, shadowOf(welcome).getNextStartedActivityForResult().intent);
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertTrue(welcome.isFinishing());
    }

    /** Job: the update check opens UpdateActivity for a newer version; it downloads once storage may be written. */
    @Test
    public void updatePromptDownloadsAfterStoragePermission() {
        newVersion();
        relaunch();
        Intent intent = started(UpdateActivity.class);
        assertEquals("2.0", ((UpdateItem) intent.getSerializableExtra("UpdateItem")).getVersionName());
        UpdateActivity update = open(UpdateActivity.class, intent);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复问题", shadowOf(prompt).getMessage().toString());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = shadowOf(update).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // A grant result of -1 is PackageManager.PERMISSION_DENIED; with it no download is queued
        // and the screen stays open.
        update.onRequestPermissionsResult(10000, asked, new int[]{-1});
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertFalse(update.isFinishing());

        // The shadow application must report the permission too, in case the activity checks it
        // again before downloading; 0 is PERMISSION_GRANTED.
        shadowOf(app()).grantPermissions(asked);
        update.onRequestPermissionsResult(10000, asked, new int[]{0});
        assertEquals(server.baseUrl() + "/files/shopping-2.0.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("正在下载新版本…", lastToast());
        assertTrue(update.isFinishing());
    }

    /** Only a version newer than the installed one is offered; "later" closes the prompt. */
    @Test
    public void updateOfferedOnlyForNewerVersion() throws Exception {
        relaunch();
        // A real sleep, since passTime only moves the simulated clock; it gives any update answer
        // time to arrive before the assertion that only LoginActivity2 was started.
        Thread.sleep(300);
        passTime(3000);
        started(LoginActivity2.class);
        assertNull(nextStarted());

        newVersion();
        relaunch();
        UpdateActivity update = follow(UpdateActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(update.isFinishing());
    }

    /** Job: back in the foreground after more than five minutes, the user info is loaded again. */
    @Test
    public void foregroundAfterFiveMinutesReloadsUserInfo() throws Exception {
        loginAs(U1);
        ActivityController<VerifyCodeDescriptionActivity> screen =
                Robolectric.buildActivity(VerifyCodeDescriptionActivity.class).setup();
        screen.pause().stop().restart().resume();
        assertNull(shadowOf(app()).getNextStartedService());

        screen.pause().stop();
        Field leftAt = MyApplication.class.getDeclaredField("backgroundTime");
        leftAt.setAccessible(true);
        // backgroundTime is private, so it is moved back by reflection: 5*60*1000 + 1000 = 301000
        // ms, one second past five minutes.
        leftAt.setLong(app(), leftAt.getLong(app()) - 5 * 60 * 1000 - 1000);
        server.store.userByPhone(U1).addProperty("nickName", "回来了");
        screen.restart().resume();
        // peek leaves the service queued so that runStartedServices can still run it.
        assertEquals(MyService.ACTION_PERSONAL_INFO, shadowOf(app()).peekNextStartedService().getAction());
        runStartedServices();
        waitUntil("user info", () -> "回来了".equals(users().getUser().getNickName()));
    }
}
