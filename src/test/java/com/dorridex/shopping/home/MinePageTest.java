package com.dorridex.shopping.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine page (MineFragment on the main screen's fourth tab). */
public class MinePageTest extends AppTestSupport {

    private MainFragmentActivity main;

    private void openMine(String phone) {
        if (phone != null) {
            loginAs(phone);
        }
        main = open(MainFragmentActivity.class, MainScreenTest.intentOf(c -> MainFragmentActivity.start(c, false)));
        main.findViewById(R.id.tab4).performClick();
        waitUntil("balance", () -> !text(R.id.money_tv).isEmpty());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Intent tap(int id) {
        main.findViewById(id).performClick();
        return nextStarted();
    }

    /** The profile from the server: nickname, masked phone, avatar, level badge, balance and points. */
    @Test
    public void profileFromServer() throws Exception {
        JsonObject user = loginAs("13800000001");
        user.addProperty("nickName", "大明");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        user.addProperty("headUrl", server.store.saveFile("head.png", png.toByteArray()));
        openMine(null);
        waitUntil("user info", () -> "大明".equals(text(R.id.name_tv)));
        assertEquals("138****0001", text(R.id.tel_tv));
        assertEquals("500.00", text(R.id.money_tv));
        assertEquals("300", text(R.id.jifen_tv));
        assertEquals(R.drawable.dengji_1,
                shadowOf(main.findViewById(R.id.top_view).getBackground()).getCreatedFromResId());
        final ImageView head = (ImageView) main.findViewById(R.id.head_img);
        waitUntil("avatar", () -> head.getDrawable() instanceof BitmapDrawable);
    }

    /** The six order shortcuts open the orders screen on their status. */
    @Test
    public void orderShortcuts() {
        openMine("13800000001");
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
        openMine("13800000002");
        assertEquals(WalletActivity.class.getName(), tap(R.id.money_tv).getComponent().getClassName());
        Intent bills = tap(R.id.layout1);
        assertEquals(BillActivity.class.getName(), bills.getComponent().getClassName());
        Intent cards = tap(R.id.layout2);
        assertEquals(CardActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("6217000000000000002", cards.getStringExtra("cardNo"));
        assertEquals(SettingActivity.class.getName(), tap(R.id.layout3).getComponent().getClassName());
        assertEquals(RechargeActivity.class.getName(), tap(R.id.recharge_layout).getComponent().getClassName());
        BillActivity billScreen = open(BillActivity.class, bills);
        assertTrue(!billScreen.isFinishing());
    }

    /** Pay a merchant: the scanner opens, and its result opens the QR payment with the scanned content. */
    @Test
    public void payByScanning() {
        openMine("13800000001");
        Intent scan = tap(R.id.pay_with_qr_tv);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "13800000002"));
        Intent pay = nextStarted();
        assertEquals(PayWithQrcodeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("13800000002", pay.getStringExtra("content"));
    }

    /** My payment code: a new code from the server, shown as a QR code with its digits. */
    @Test
    public void myPaymentCode() {
        openMine("13800000001");
        main.findViewById(R.id.qrcode_img).performClick();
        waitUntil("code dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pay_code_tv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String code = ((TextView) dialog.findViewById(R.id.pay_code_tv)).getText().toString();
        assertEquals("U1001", Store.str(server.store.get("payCodes", "payCode", code), "userId"));
        assertNotNull(((ImageView) dialog.findViewById(R.id.pay_code_img)).getDrawable());
    }
}
