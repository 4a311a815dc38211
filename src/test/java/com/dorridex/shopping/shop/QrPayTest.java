/*
 * Drives the pay-by-code screen, opened either through the mine tab's scanner result or directly
 * by scanned() with the content extra the scanner would pass. Content is either a bare phone
 * number or JSON with phoneNo and reqAmount; the phone selects the merchant, whose name appears in
 * the title that waitForMerchant() waits for. payFrom() retries next until the account dialog has
 * rows, then picks one. Tests check the debited balance, the qrPayments row, the receipt screen,
 * the amount field's rules and two refusals.
 */
package com.dorridex.shopping.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.PayResultActivtiy;
import com.dorridex.shopping.activity.ui.PayWithQrcodeActivity;
import com.dorridex.shopping.activity.ui.ScanActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrPayTest extends ShopTestSupport {

    /** The pay screen as PayWithQrcodeActivity.start opens it for scanned content. */
    private static PayWithQrcodeActivity scanned(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayWithQrcodeActivity.class);
        return open(PayWithQrcodeActivity.class, intent.putExtra("content", content));
    }

    private static void waitForMerchant(PayWithQrcodeActivity pay, String name) {
        waitUntil("merchant", () -> ("付款给" + name).equals(text(pay, R.id.title_tv)));
    }

    /** Taps next and, once the accounts have loaded, picks the account shown at this position. */
    private static AlertDialog payFrom(PayWithQrcodeActivity pay, int account) {
        // Next is tapped on every poll; until accounts load, the latest dialog has no list or an
        // empty one.
        waitUntil("accounts", () -> {
            pay.findViewById(R.id.next_btn).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog.getListView() != null && dialog.getListView().getCount() > 0;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(account);
        return dialog;
    }

    /** Job: a merchant's code scanned from the mine tab, an amount typed, an account picked; the receipt shows it. */
    @Test
    public void payMerchantFoundByScannedPhone() {
        loginAs("13800000001");
        MainFragmentActivity main = main();
        // tab4 shows the mine tab; idle() lets it lay out before its button is tapped.
        main.findViewById(R.id.tab4).performClick();
        idle();
        main.findViewById(R.id.pay_with_qr_tv).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is not run: its result is handed back with SCAN_RESULT set to the merchant's
        // phone, and follow() opens the screen the app starts next.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "13900000002"));
        PayWithQrcodeActivity pay = follow(PayWithQrcodeActivity.class);
        waitForMerchant(pay, "第二职工餐厅");
        EditText amount = pay.findViewById(R.id.value_et);
        assertTrue(amount.isEnabled());
        amount.setText("12.5");

        AlertDialog accounts = payFrom(pay, 1);
        // The dialog lists five accounts; index 1 is 健身 (KF).
        assertEquals(5, accounts.getListView().getCount());
        waitUntil("paid", pay::isFinishing);
        // 20000 fen in KF (¥200.00 in the cashier test) less 1250 leaves 18750.
        assertEquals(18750, balance("U1001", "KF"));
        JsonObject payment = server.store.find("qrPayments", "merchantId", "M3002");
        // The payment row stores 12.5 as 1250 fen.
        assertEquals("1250", Store.str(payment, "amount"));

        PayResultActivtiy receipt = follow(PayResultActivtiy.class);
        // The receipt shows the amount as typed, without padding to two decimals.
        assertEquals("¥12.5", text(receipt, R.id.money_tv));
        assertEquals("第二职工餐厅", text(receipt, R.id.receive_name_tv));
        assertEquals("健身", text(receipt, R.id.pay_method_tv));
        // Only the pattern is checked, since the time comes from the clock.
        assertTrue(text(receipt, R.id.pay_time_tv).matches("\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        receipt.findViewById(R.id.next_btn).performClick();
        assertTrue(receipt.isFinishing());
    }

    /** A code carrying phoneNo and reqAmount fixes the amount, and that amount is paid. */
    @Test
    public void scannedAmountIsFixedAndPaid() {
        loginAs("13800000001");
        // JSON content: phoneNo picks the merchant and reqAmount fills in the amount.
        PayWithQrcodeActivity pay = scanned("{\"phoneNo\":\"13900000001\",\"reqAmount\":\"8.5\"}");
        waitForMerchant(pay, "第一职工餐厅");
        EditText amount = pay.findViewById(R.id.value_et);
        assertEquals("8.5", amount.getText().toString());
        // A scanned amount cannot be edited.
        assertFalse(amount.isEnabled());
        payFrom(pay, 0);
        waitUntil("paid", pay::isFinishing);
        assertEquals(49150, balance("U1001", "COIN"));
        assertEquals("¥8.5", text(follow(PayResultActivtiy.class), R.id.money_tv));
    }

    /** Amount rules: zero disables next, more than two decimals are cut, more than five whole digits are undone. */
    @Test
    public void amountKeepsToTwoDecimalsAndFiveDigits() {
        loginAs("13800000001");
        // A bare phone number leaves the amount free to type.
        PayWithQrcodeActivity pay = scanned("13900000001");
        EditText amount = pay.findViewById(R.id.value_et);
        amount.setText("0.00");
        assertFalse(pay.findViewById(R.id.next_btn).isEnabled());
        // A third decimal is cut: 12.345 becomes 12.34 with a toast, and next is enabled again.
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
        assertEquals("只支持小数点后两位", lastToast());
        assertTrue(pay.findViewById(R.id.next_btn).isEnabled());
        // 99999 is set first so that the six-digit 123456 has a value to fall back to.
        amount.setText("99999");
        amount.setText("123456");
        assertEquals("99999", amount.getText().toString());
    }

    /** Refusals: an unknown code finds no merchant; a short account is refused and no receipt opens. */
    @Test
    public void unknownMerchantAndShortAccountAreRefused() {
        loginAs("13800000001");
        // No merchant has this phone: a toast, and the title stays empty.
        PayWithQrcodeActivity unknown = scanned("13700000000");
        waitUntil("no merchant", () -> "没有找到该商家".equals(lastToast()));
        assertEquals("", text(unknown, R.id.title_tv));

        PayWithQrcodeActivity pay = scanned("13900000002");
        waitForMerchant(pay, "第二职工餐厅");
        ((EditText) pay.findViewById(R.id.value_et)).setText("4");
        // Account 2 is AP with 300 fen, short of the 400 fen typed.
        payFrom(pay, 2);
        waitUntil("refused", () -> "余额不足".equals(lastToast()));
        assertFalse(pay.isFinishing());
        // No receipt screen is started.
        assertNull(nextStarted());
        assertEquals(300, balance("U1001", "AP"));
    }
}
