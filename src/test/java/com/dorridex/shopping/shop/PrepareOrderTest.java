/*
 * Tests the order-confirmation screen: its items and totals, coupon choice, submission and what
 * follows payment. Each test seeds U1001's cart with inCart, reaches the screen through prepare()
 * and compares the shown total with the order row the server writes, read back by lastOrder().
 * chooseCoupons() opens the coupon dialog only once coupons have loaded, ticks the given items and
 * confirms, then idles so totals redraw.
 */
package com.dorridex.shopping.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.PayActivity;
import com.dorridex.shopping.activity.ui.PreparePayActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrepareOrderTest extends ShopTestSupport {

    /** Opens the coupon choice once the coupons have loaded, ticks these items and confirms. */
    private static void chooseCoupons(PreparePayActivity prepare, int... items) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The tap is repeated on every poll until a dialog other than the one remembered before
        // appears, which happens once coupons have loaded.
        waitUntil("coupons", () -> {
            prepare.findViewById(R.id.yhj_layout).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != before;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int item : items) {
            shadowOf(dialog).clickOnItem(item);
        }
        // The positive button applies the ticked coupons; idle() lets the screen recompute its
        // count and total.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static JsonObject lastOrder() {
        // The last element of the orders table is the most recently inserted order.
        return server.store.table("orders").get(server.store.table("orders").size() - 1).getAsJsonObject();
    }

    /** Job: items, restaurant and total; a coupon frees its meal; the order is submitted and its payment closes the screen. */
    @Test
    public void confirmOrderWithCouponThenPay() {
        loginAs("13800000001");
        // Four meals over two days: TG101 x2 and TG103 x1 in three days, TG105 x1 in four.
        inCart("TG101", 3, 2);
        inCart("TG103", 3, 1);
        inCart("TG105", 4, 1);
        PreparePayActivity prepare = prepare(6);
        ListView items = prepare.findViewById(R.id.listview);
        assertEquals(6, items.getCount());
        assertEquals("x2", text(row(items, 1).findViewById(R.id.shop_sku_num_tv)));
        // The plus control is gone, so quantities cannot change on this screen.
        assertEquals(View.GONE, row(items, 1).findViewById(R.id.shop_plus_tv).getVisibility());
        assertEquals("第一职工餐厅", text(prepare, R.id.menu_name_tv));
        assertEquals("共4件,", text(prepare, R.id.count_tv));
        assertEquals("¥43.00", text(prepare, R.id.money_tv));

        chooseCoupons(prepare, 1);
        assertEquals("预约中餐券：剩余2张", text(prepare, R.id.yhj_tv));
        assertEquals("共3件,", text(prepare, R.id.count_tv));
        // The coupon freed one meal: 4 items become 3 and ¥43.00 drops by ¥18.00 to ¥25.00.
        assertEquals("¥25.00", text(prepare, R.id.money_tv));

        Intent pay = submit(prepare);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        JsonObject order = lastOrder();
        assertEquals(Store.str(order, "orderNo"), pay.getStringExtra("data"));
        // The cashier gets the amount in fen as a float: 2500f for ¥25.00.
        assertEquals(2500f, pay.getFloatExtra("money", 0), 0);
        assertEquals("WAIT_PAY", Store.str(order, "status"));
        assertEquals("2500", Store.str(order, "reqPrice"));
        assertEquals("1", Store.str(server.store.find("coupons", "couponInfoId", "C302"), "allowUseCount"));
        assertEquals(0, server.store.table("tcCart").size());
        // The screen stays open until the cashier reports back.
        assertFalse(prepare.isFinishing());

        // Handing back RESULT_OK for the cashier intent is what finishes the screen.
        shadowOf(prepare).receiveResult(pay, Activity.RESULT_OK, null);
        assertTrue(prepare.isFinishing());
    }

    /** Coupons covering every meal: the order is paid at once, no cashier opens. */
    @Test
    public void orderCoveredByCouponsNeedsNoPayment() {
        loginAs("13800000001");
        // Three meals, all freed by coupon items 0 and 1, so the total is ¥0.00.
        inCart("TG101", 3, 1);
        inCart("TG103", 3, 2);
        PreparePayActivity prepare = prepare(4);
        chooseCoupons(prepare, 0, 1);
        assertEquals("¥0.00", text(prepare, R.id.money_tv));
        // Tapped directly rather than through submit(), since a zero total starts no cashier.
        prepare.findViewById(R.id.go_to_pay).performClick();
        waitUntil("done", prepare::isFinishing);
        assertEquals("成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(prepare).getResultCode());
        assertNull(shadowOf(prepare).getNextStartedActivity());
        assertEquals("PAY_DONE", Store.str(lastOrder(), "status"));
        // The order is recorded paid with a requested price of 0.
        assertEquals("0", Store.str(lastOrder(), "reqPrice"));
    }

    /** A coupon frees only as many meals as it has uses, and choosing it again gives the same total as the server. */
    @Test
    public void couponUsesBoundFreeMealsOnEveryChoice() {
        loginAs("13800000001");
        inCart("TG105", 3, 1);
        inCart("TG105", 4, 1);
        PreparePayActivity prepare = prepare(4);
        chooseCoupons(prepare, 0);
        assertEquals("¥15.00", text(prepare, R.id.money_tv));
        // Choosing again must not free another meal: the total stays ¥15.00.
        chooseCoupons(prepare, 0);
        assertEquals("¥15.00", text(prepare, R.id.money_tv));
        // Counting orders first lets the wait spot the new row.
        int orders = server.store.table("orders").size();
        prepare.findViewById(R.id.go_to_pay).performClick();
        waitUntil("order", () -> server.store.table("orders").size() > orders);
        // The server's 1500 fen matches the ¥15.00 shown.
        assertEquals("1500", Store.str(lastOrder(), "reqPrice"));
    }
}
