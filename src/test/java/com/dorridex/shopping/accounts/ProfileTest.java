/*
 * Covers settings and the screens it opens, the forced first password change, person info, message
 * detail, contact and about. Each test logs a seeded user in through loginAs where a login is
 * needed, then reads results from the server store or UserManager. Robolectric records a runtime
 * permission request as a started activity with the ASK action; permissions are granted through
 * the shadow application and then acted on again. Phone calls show up as started ACTION_CALL
 * intents.
 */
package com.dorridex.shopping.accounts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.AboutActivity;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.login.*;
import com.dorridex.shopping.activity.ui.set.*;
import com.dorridex.shopping.bean.MessageBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings and the screens it opens, the forced password change, person info, messages, contact and about. */
public class ProfileTest extends AccountsSupport {

    /**
     * The action of the activity Robolectric records when a screen asks for runtime permissions.
     */
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Formats with the JVM's default time zone, so the expected date follows the zone the tests
     * run in.
     */
    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * Reads U1001's field from the server store, which is the server's view, not the app's cached
     * user.
     */
    private static String user(String field) {
        return Store.str(server.store.userById("U1001"), field);
    }

    /** Settings as MineFragment opens them, once the user info has arrived. */
    private static ActivityController<SettingActivity> settings() {
        // Settings are opened only after loginAs has stored the tokens. The wait for a non-empty
        // phone field shows the user info has arrived.
        loginAs(U1);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app(), SettingActivity.class)).setup();
        waitUntil("user info", () -> !text(settings.get(), R.id.tel_tv).isEmpty());
        return settings;
    }

    private static void confirm() {
        // Clicks the confirm button of the most recent dialog; a dialog must already exist.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
    }

    /** Hands a new picture back from the picker. */
    private static void pick(SettingActivity settings, ShadowActivity.IntentForResult picker) throws Exception {
        ArrayList<String> chosen = new ArrayList<>();
        // The chosen file is a temporary .png holding only the four PNG signature bytes. Its path
        // goes back under select_result, the key the picker result uses.
        chosen.add(Files.write(File.createTempFile("head", ".png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'}).toString());
        // Delivers the result for the picker's own request intent, so the activity's request-code
        // check matches.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
    }

    /** Job: settings show the user info and open the nickname, phone, password and about screens. */
    @Test
    public void settingsShowUserAndOpenLinks() {
        SettingActivity settings = settings().get();
        assertEquals("小明", text(settings, R.id.nick_name_tv));
        // The middle four digits of the phone are masked.
        assertEquals("138****0001", text(settings, R.id.tel_tv));
        // The registration date shows as a yyyy-MM-dd string of the seeded time.
        assertEquals(date(1704067200000L), text(settings, R.id.to_register_tv));
        click(settings, R.id.nick_name_tv);
        started(ModifyUserNameActivity.class);
        click(settings, R.id.tel_tv);
        started(ModifyPhoneActivity.class);
        click(settings, R.id.modify_pwd_tv);
        // ModifyActivity opened from settings gets from=set.
        assertEquals("set", started(ModifyActivity.class).getStringExtra("from"));
        click(settings, R.id.about_tv);
        started(AboutActivity.class);
    }

    /** Job: the avatar is picked (one picture), uploaded and set once the storage and camera permissions are granted. */
    @Test
    public void avatarChange() throws Exception {
        SettingActivity settings = settings().get();
        click(settings, R.id.head_img);
        // Without permissions, the first tap asks for three of them and opens no picker.
        assertEquals(3, shadowOf(settings).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(ASK, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(settings, R.id.head_img);
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // The picker uses request code 201 and allows one picture.
        assertEquals(201, picker.requestCode);
        assertEquals(1, picker.intent.getIntExtra("max_select_count", 0));
        pick(settings, picker);
        // The upload is done once the server's headUrl points under /files/. The app's reloaded
        // user must then carry the same URL.
        waitUntil("avatar set", () -> user("headUrl").contains("/files/"));
        waitUntil("user info reloaded", () -> user("headUrl").equals(users().getUser().getHeadUrl()));
        String first = user("headUrl");
        // A second pick must change the URL again, so repeated uploads are not ignored.
        click(settings, R.id.head_img);
        pick(settings, shadowOf(settings).getNextStartedActivityForResult());
        waitUntil("second avatar set", () -> !first.equals(user("headUrl")));
    }

    /** Job: logging out returns to LoginActivity2 with the login gone. */
    @Test
    public void logoutReturnsToLogin() {
        click(settings().get(), R.id.exit_tv);
        // Logout goes through a confirm dialog.
        confirm();
        started(LoginActivity2.class);
        assertFalse(users().isLogin());
        // Logout clears both the login state and the stored user.
        assertNull(users().getUser());
    }

    /** Job: ModifyUserNameActivity refuses an empty name and saves a new one, which settings then show. */
    @Test
    public void nicknameChange() {
        ActivityController<SettingActivity> settings = settings();
        click(settings.get(), R.id.nick_name_tv);
        ModifyUserNameActivity modify = follow(ModifyUserNameActivity.class);
        // An empty nickname is refused locally.
        click(modify, R.id.next_btn);
        assertEquals("昵称不能为空", lastToast());
        type(modify, R.id.user_name_et, "大明");
        click(modify, R.id.next_btn);
        waitUntil("saved", modify::isFinishing);
        // Pausing and resuming settings makes them show the new nickname.
        settings.pause().resume();
        waitUntil("settings", () -> "大明".equals(text(settings.get(), R.id.nick_name_tv)));
    }

    /** Job: ModifyPhoneActivity changes the phone with a code of type UPDATE_PHONE_NO; a wrong code is refused. */
    @Test
    public void phoneChange() {
        ActivityController<SettingActivity> settings = settings();
        click(settings.get(), R.id.tel_tv);
        ModifyPhoneActivity modify = follow(ModifyPhoneActivity.class);
        type(modify, R.id.tel_et, "13700000007");
        // The code is requested for the new phone, with type UPDATE_PHONE_NO.
        String code = getCode(modify, "13700000007", "UPDATE_PHONE_NO");
        type(modify, R.id.sms_et, "000000");
        click(modify, R.id.next_btn);
        waitToast("验证码错误");
        type(modify, R.id.sms_et, code);
        click(modify, R.id.next_btn);
        waitUntil("saved", modify::isFinishing);
        settings.pause().resume();
        // Settings show the new phone, masked.
        waitUntil("settings", () -> "137****0007".equals(text(settings.get(), R.id.tel_tv)));
    }

    /** Job: ModifyActivity from settings: a short password is refused, a valid one with the RESET_PWD code is saved. */
    @Test
    public void passwordChangeFromSettings() {
        click(settings().get(), R.id.modify_pwd_tv);
        ModifyActivity modify = follow(ModifyActivity.class);
        // From settings, the first-login tip stays invisible.
        assertEquals(View.INVISIBLE, modify.findViewById(R.id.show_tip_tv).getVisibility());
        type(modify, R.id.tel_et, U1);
        type(modify, R.id.sms_et, getCode(modify, U1, "RESET_PWD"));
        // A five-character password is refused before any request, even with a valid code.
        type(modify, R.id.pwd_et, "abc12");
        click(modify, R.id.next_btn);
        assertEquals("密码长度为6-20位", lastToast());
        type(modify, R.id.pwd_et, "abc123");
        click(modify, R.id.next_btn);
        waitToast("修改成功");
        assertTrue(modify.isFinishing());
        // The server stored the new password as typed.
        assertEquals("abc123", user("password"));
    }

    /** Job: on the main screen, user info with pwdFlag YES ("222" from MyService) forces ModifyActivity; back leaves the app. */
    @Test
    public void firstLoginForcesPasswordChange() throws Exception {
        // U2 is the user whose info comes back with pwdFlag YES.
        loginAs(U2);
        MainFragmentActivity main = start(MainFragmentActivity.class);
        // MyService loads the user info, and that info is what forces the password change.
        runStartedServices();
        Intent intent = started(ModifyActivity.class);
        assertEquals("第一次登陆，请修改登陆密码", lastToast());
        // The forced change is started with from=main.
        assertEquals("main", intent.getStringExtra("from"));
        ModifyActivity modify = open(ModifyActivity.class, intent);
        // The tip is shown when the change is forced.
        assertEquals(View.VISIBLE, modify.findViewById(R.id.show_tip_tv).getVisibility());
        type(modify, R.id.tel_et, U2);
        type(modify, R.id.sms_et, getCode(modify, U2, "RESET_PWD"));
        type(modify, R.id.pwd_et, "abc123");
        click(modify, R.id.next_btn);
        waitToast("修改成功");

        // Starts the main screen again after the change: the reloaded info reports pwdFlag NO, and
        // draining the started queue shows no new ModifyActivity.
        start(MainFragmentActivity.class);
        runStartedServices();
        waitUntil("user info", () -> "NO".equals(users().getUser().getPwdFlag()));
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            assertNotEquals(ModifyActivity.class.getName(), next.getComponent().getClassName());
        }
        // Back on a forced change screen finishes the main screen, leaving the app.
        ModifyActivity forced = open(ModifyActivity.class, intent);
        forced.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Job: PersonInfoActivity shows the stored user and refreshes it on resume. */
    @Test
    public void personInfoRefreshesOnResume() {
        loginAs(U2);
        ActivityController<PersonInfoActivity> info = Robolectric.buildActivity(PersonInfoActivity.class,
                new Intent(app(), PersonInfoActivity.class)).setup();
        // Before the change, both fields show U2's masked phone.
        assertEquals("138****0002", text(info.get(), R.id.name_tv));
        assertEquals("138****0002", text(info.get(), R.id.tel_tv));
        // Changes the server copy directly, so only a refetch on resume can show the new name.
        server.store.userByPhone(U2).addProperty("nickName", "小红");
        info.pause().resume();
        waitUntil("refresh on resume", () -> "小红".equals(text(info.get(), R.id.name_tv)));
    }

    /** Job: MessageDetailActivity shows title, date and content; an unread message is marked read. */
    @Test
    public void messageDetailMarksUnreadRead() {
        loginAs(U1);
        // Builds the MessageBean from the server's JSON, as the message list would pass it.
        MessageBean message = new Gson().fromJson(server.store.get("messages", "id", "M1").toString(), MessageBean.class);
        MessageDetailActivity detail = open(MessageDetailActivity.class, MessageDetailActivity.getStartIntent(app(), message));
        assertEquals("欢迎使用", text(detail, R.id.title_tv));
        assertEquals(date(1704153600000L), text(detail, R.id.time_tv));
        assertEquals("感谢您注册，祝您购物愉快。", text(detail, R.id.content_tv).trim());
        // Opening an unread message marks it read on the server.
        waitUntil("marked read", () -> server.store.get("messages", "id", "M1").get("read").getAsBoolean());
        detail.onBackPressed();
        // Back returns RESULT_OK to the opener.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    /** Job: ContactActivity shows the hot line, checks for a SIM and the call permission, then calls. */
    @Test
    public void contactCallsHotline() {
        ContactActivity contact = start(ContactActivity.class);
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM, confirming keeps the dialog open, shows no toast and starts nothing.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(contact, R.id.btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        confirm();
        assertTrue(dialog.isShowing());
        assertEquals("", lastToast());
        assertNull(nextStarted());

        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        confirm();
        assertFalse(dialog.isShowing());
        // With a SIM ready, confirm closes the dialog and asks for the call permission, and does
        // nothing more.
        assertEquals(ASK, nextStarted().getAction());
        assertNull(nextStarted());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Grant result 0 is PERMISSION_GRANTED. Request code 10000 must match what the screen
        // asked with, or no call follows.
        contact.onRequestPermissionsResult(10000, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent's data is the hot line number.
        assertEquals("400-000-0000", call.getDataString());
    }

    /** Job: AboutActivity asks for the call permission when it opens, then calls the service number. */
    @Test
    public void aboutCallsServiceNumber() {
        AboutActivity about = start(AboutActivity.class);
        // AboutActivity asks for the call permission as soon as it opens.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(ASK, nextStarted().getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(about, R.id.tel_layout);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the service number as a tel: URI.
        assertEquals("tel:4000000000", call.getDataString());
    }

    /** Without the call permission (asked for, not granted), tapping the number does not call. */
    @Test
    public void aboutNoCallWithoutPermission() {
        AboutActivity about = start(AboutActivity.class);
        assertEquals(ASK, nextStarted().getAction());
        click(about, R.id.tel_layout);
        // The permission was asked for but not granted, so the tap starts nothing.
        assertNull(nextStarted());
    }

    /** Job: VerifyCodeDescriptionActivity returns RESULT_OK on back. */
    @Test
    public void verifyCodeDescriptionReturnsOk() {
        VerifyCodeDescriptionActivity page = start(VerifyCodeDescriptionActivity.class);
        page.onBackPressed();
        // Back sets RESULT_OK before the page finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }
}
