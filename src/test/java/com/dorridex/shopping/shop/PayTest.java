/*
 * Exercises the cashier screen and checks order status and account balances in the server's store,
 * with amounts in fen (1800 is ¥18.00). cashier() seeds U1001's unpaid order O9001, opens the
 * screen with the same extras PayActivity.start uses and waits for the six pay ways; payWith()
 * taps a way and then the pay button; status() rereads O9001 from the store on each call. The
 * tests pay from a wallet, pay by WeChat and settle by its result event, and get refused for a
 * short balance.
 */
package com.dorridex.shopping.shop;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.PayActivity;
import com.dorridex.shopping.activity.ui.PreparePayActivity;
import com.dorridex.shopping.bean.weixin.WeiXin;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends ShopTestSupport {

    /** U1001's unpaid order of this many fen, on the cashier as PayActivity.start opens it, pay ways loaded. */
    private static PayActivity cashier(long fen) {
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", "O9001");
        order.addProperty("userId", "U1001");
        order.addProperty("status", "WAIT_PAY");
        order.addProperty("reqPrice", String.valueOf(fen));
        server.store.insert("orders", order);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        // money carries the amount in fen as a float, as the order screen's intent does with 2500f
        // for ¥25.00.
        PayActivity pay = open(PayActivity.class, intent.putExtra("data", "O9001").putExtra("money", (float) fen));
        ListView ways = pay.findViewById(R.id.listview1);
        waitUntil("pay ways", () -> ways.getCount() == 6);
        return pay;
    }

    private static void payWith(PayActivity pay, int way) {
        ListView ways = pay.findViewById(R.id.listview1);
        // The way index serves as both position and id of the click.
        ways.performItemClick(row(ways, way), way, way);
        pay.findViewById(R.id.go_to_pay).performClick();
    }

    private static String status() {
        return Store.str(server.store.get("orders", "orderNo", "O9001"), "status");
    }

    /** Job: the cashier opened by a submitted order shows its amount and the user's wallets; paying from one debits it. */
    @Test
    public void submittedOrderPaidFromWallet() {
        loginAs("13800000001");
        inCart("TG103", 3, 1);
        PreparePayActivity prepare = prepare(2);
        // submit() only captures the cashier intent; the screen is opened here.
        Intent intent = submit(prepare);
        PayActivity pay = open(PayActivity.class, intent);
        ListView ways = pay.findViewById(R.id.listview1);
        waitUntil("pay ways", () -> ways.getCount() == 6);
        assertEquals("¥18.00", text(pay, R.id.money_tv));
        assertEquals("健身", text(row(ways, 1).findViewById(R.id.shop_pay_name_tv)));
        assertEquals("¥200.00", text(row(ways, 1).findViewById(R.id.shop_pay_value_tv)));
        assertEquals("微信支付", text(row(ways, 5).findViewById(R.id.shop_pay_name_tv)));

        // Paying before choosing a way gives a toast.
        pay.findViewById(R.id.go_to_pay).performClick();
        assertEquals("请选择支付方式", lastToast());
        payWith(pay, 1);
        waitUntil("paid", pay::isFinishing);
        assertEquals("支付成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The ¥200.00 shown for 健身 less ¥18.00 leaves 18200 fen.
        assertEquals(18200, balance("U1001", "KF"));
        JsonObject order = server.store.get("orders", "orderNo", intent.getStringExtra("data"));
        assertEquals("PAY_DONE", Store.str(order, "status"));
        assertEquals("KF", Store.str(order, "payAccountCode"));
    }

    /** WeChat pay finds no WeChat app: the order stays unpaid; only the WeChat result event settles the screen. */
    @Test
    public void weixinPayWaitsForWeixinResult() {
        loginAs("13800000001");
        PayActivity pay = cashier(1800);
        // Way 5 is WeChat; with no WeChat app installed the screen only toasts, and the order
        // stays WAIT_PAY.
        payWith(pay, 5);
        waitUntil("no WeChat", () -> "您还没有安装微信".equals(lastToast()));
        assertFalse(pay.isFinishing());
        assertEquals("WAIT_PAY", status());

        // A result with -1 as second argument shows failure and keeps the screen; 0 finishes it
        // with RESULT_OK.
        EventBus.getDefault().post(new WeiXin(5, -1, null));
        assertEquals("支付失败", lastToast());
        assertFalse(pay.isFinishing());
        EventBus.getDefault().post(new WeiXin(5, 0, null));
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    /** A wallet short of the amount is refused by the server: reason shown, nothing debited, screen stays. */
    @Test
    public void shortWalletIsRefused() {
        loginAs("13800000001");
        PayActivity pay = cashier(1800);
        // Way 2 is the AP account, holding 300 fen against an 1800 fen order.
        payWith(pay, 2);
        waitUntil("refused", () -> "余额不足".equals(lastToast()));
        assertFalse(pay.isFinishing());
        assertEquals(300, balance("U1001", "AP"));
        assertEquals("WAIT_PAY", status());
    }
}
