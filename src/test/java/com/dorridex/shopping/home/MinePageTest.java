/*
 * Robolectric tests for the mine tab, with each test logging a seeded user in on the stub server
 * and reading the tab's view. openMine starts the main activity, clicks the fourth tab, keeps the
 * shown fragment's view and waits for a non-empty balance. tap clicks a view and returns the next
 * started intent. The tests cover the profile fields, the order shortcuts, the links, the card
 * entry before user data exists, paying by scanning and the payment code dialog.
 */
package com.dorridex.shopping.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.BillActivity;
import com.dorridex.shopping.activity.ui.CardActivity;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.PayWithQrcodeActivity;
import com.dorridex.shopping.activity.ui.ScanActivity;
import com.dorridex.shopping.activity.ui.WalletActivity;
import com.dorridex.shopping.activity.ui.order.OrderFragmentActivity;
import com.dorridex.shopping.activity.ui.recharge.RechargeActivity;
import com.dorridex.shopping.activity.ui.set.SettingActivity;
import com.dorridex.shopping.util.UserManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import stubserver.Store;

import static com.dorridex.shopping.home.MainScreenTest.next;
import static com.dorridex.shopping.home.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The mine page (MineFragment on the main screen's fourth tab). */
public class MinePageTest extends AppTestSupport {

    /**
     * Set by openMine, or directly by cardsBeforeUserInfo, and read by tap and the assertions.
     */
    private MainFragmentActivity main;
    private View mine;

    /** Opens the mine tab of the user logged in. */
    private void openMine() {
        main = MainScreenTest.startMain().get();
        main.findViewById(R.id.tab4).performClick();
        mine = MainScreenTest.visible(main).getView();
        // A non-empty balance is taken as the sign that the user data has arrived.
        waitUntil("balance", () -> !text(mine, R.id.money_tv).isEmpty());
    }

    private Intent tap(int id) {
        mine.findViewById(id).performClick();
        return nextStarted();
    }

    /** The profile from the server: nickname, masked phone, avatar, level badge, balance and points. */
    @Test
    public void profileFromServer() {
        // loginAs returns the stored user row, which is edited before the screen opens; the avatar
        // is an 8x8 PNG saved on the stub server, and the URL it returns becomes headUrl.
        JsonObject user = loginAs("13800000001");
        user.addProperty("nickName", "大明");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        user.addProperty("headUrl", server.store.saveFile("head.png", png.toByteArray()));
        openMine();
        waitUntil("user info", () -> "大明".equals(text(mine, R.id.name_tv)));
        // The phone is shown masked, keeping the first 3 and last 4 digits: 13800000001 becomes
        // 138****0001.
        assertEquals("138****0001", text(mine, R.id.tel_tv));
        waitUntil("balance and points", () -> "500.00".equals(text(mine, R.id.money_tv)) && "300".equals(text(mine, R.id.jifen_tv)));
        // The level badge is checked by the resource that the top view's background was created
        // from.
        assertEquals(R.drawable.dengji_1, shadowOf(mine.findViewById(R.id.top_view).getBackground()).getCreatedFromResId());
        ImageView head = (ImageView) mine.findViewById(R.id.head_img);
        // The avatar has loaded once the ImageView holds a bitmap drawable.
        waitUntil("avatar", () -> head.getDrawable() instanceof BitmapDrawable);
    }

    /** The six order shortcuts open the orders screen on their status. */
    @Test
    public void orderShortcuts() {
        loginAs("13800000001");
        openMine();
        // The two arrays pair by index: the all button sends an empty status, and each other
        // button sends one status code.
        int[] ids = {R.id.all_btn, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5};
        String[] status = {"", "WAIT_PAY", "PAY_DONE", "CLOSE", "REFUND", "USE_DONE"};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = tap(ids[i]);
            assertEquals(OrderFragmentActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(status[i], intent.getStringExtra("data"));
        }
    }

    /** Wallet, bills, cards (with the user's card number), settings and recharge open their screens. */
    @Test
    public void links() {
        loginAs("13800000002");
        openMine();
        mine.findViewById(R.id.money_tv).performClick();
        assertEquals(WalletActivity.class.getName(), next());
        mine.findViewById(R.id.layout1).performClick();
        assertEquals(BillActivity.class.getName(), next());
        Intent cards = tap(R.id.layout2);
        assertEquals(CardActivity.class.getName(), cards.getComponent().getClassName());
        // The card number of user 13800000002 travels as cardNo.
        assertEquals("6217000000000000002", cards.getStringExtra("cardNo"));
        mine.findViewById(R.id.layout3).performClick();
        assertEquals(SettingActivity.class.getName(), next());
        mine.findViewById(R.id.recharge_layout).performClick();
        assertEquals(RechargeActivity.class.getName(), next());
    }

    /** No user stored and none from the server yet: the card entry waits instead of failing. */
    @Test
    public void cardsBeforeUserInfo() {
        // Only an unknown access token is set, so no user is stored; main is assigned inside the
        // call's argument.
        UserManager.getInstance(main = MainScreenTest.startMain().get()).setAccessToken("unknown");
        main.findViewById(R.id.tab4).performClick();
        mine = MainScreenTest.visible(main).getView();
        // Nothing is started, so tap returns null.
        assertNull(tap(R.id.layout2));
    }

    /** Pay a merchant: the scanner opens, and its result opens the QR payment with the scanned content. */
    @Test
    public void payByScanning() {
        loginAs("13800000001");
        openMine();
        Intent scan = tap(R.id.pay_with_qr_tv);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's text comes back under SCAN_RESULT and must reach the payment screen
        // unchanged as content.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "13800000002"));
        Intent pay = nextStarted();
        assertEquals(PayWithQrcodeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("13800000002", pay.getStringExtra("content"));
    }

    /** My payment code: a new code from the server, shown as a QR code with its digits. */
    @Test
    public void myPaymentCode() {
        loginAs("13800000001");
        openMine();
        mine.findViewById(R.id.qrcode_img).performClick();
        // Waits until the latest dialog is the one holding the code text view.
        waitUntil("code dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pay_code_tv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The shown code must exist in the server's payCodes table and belong to U1001, the user
        // logged in.
        String code = text(dialog.findViewById(R.id.pay_code_layout), R.id.pay_code_tv);
        assertEquals("U1001", Store.str(server.store.get("payCodes", "payCode", code), "userId"));
        // A drawable on the image view shows that the QR code was drawn.
        assertNotNull(((ImageView) dialog.findViewById(R.id.pay_code_img)).getDrawable());
    }
}
