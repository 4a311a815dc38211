/*
 * Covers the two-hour cart and the order confirmation screen against the server store. It checks
 * cart edits, the server's refusals, checkout with and without an address, delivery against
 * pickup, switching address and navigating to the shop. tap clicks a control inside a cart row,
 * num reads a goods item's count from the stored cart, and passResult hands a child screen's
 * result code back to its parent. The paid-order test walks shops, menu, cart, confirmation and
 * payment, then passes results back from the innermost screen outward to check that every screen
 * in the chain closes.
 */
package com.dorridex.shopping.twohour;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.*;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.PayActivity;
import com.dorridex.shopping.activity.ui.contacts.NewContactsActivity;
import com.dorridex.shopping.activity.ui.twohour.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ShoppingCartActivityTwoHour and TwoHourPreparePayActivity: the cart, the order's confirmation and payment. */
public class TwoHourCheckoutTest extends TwoHourTestSupport {

    private static void tap(ShoppingCartActivityTwoHour cart, int position, int id) {
        // Position 1 is the first goods row and position 2 the second, as the totals in
        // changeTheCart show.
        row(list(cart, R.id.listview), position).findViewById(id).performClick();
    }

    private static String num(String goodsId) {
        return server.store.get("thCart", "reserveGoodsId", goodsId).get("num").getAsString();
    }

    private static void passResult(Activity parent, Intent child, Activity childScreen) {
        // Only the result code is passed on; no data intent goes back to the parent.
        shadowOf(parent).receiveResult(child, shadowOf(childScreen).getResultCode(), null);
    }

    /** The shop's cart with the fee to the address; select, select all, plus, minus and delete through the server. */
    @Test
    public void changeTheCart() {
        loginAs("13800000001");
        cartHolds("U1001", "G2001", "G2003");
        final ShoppingCartActivityTwoHour cart = openCart("S2001", 3);
        final ListView list = list(cart, R.id.listview);
        // The fee to the user's address comes from the server. Nothing is selected yet, so the
        // total is 0.00 and checkout is refused.
        waitUntil("fee", () -> text(cart, R.id.fee_tv).equals("配送费 ¥3.00"));
        assertEquals("0.00", text(cart, R.id.money_tv));
        click(cart, R.id.go_to_pay);
        assertEquals("请先选择", lastToast());
        tap(cart, 1, R.id.shop_select_cb);
        // Worked total: G2001 alone is 9.90, and selecting all adds G2003 at 2.00 for 11.90. Plus
        // makes two G2001, so 2 × 9.90 + 2.00 = 21.80, and minus returns to 11.90. The delivery
        // fee is never part of this total.
        assertEquals("9.90", text(cart, R.id.money_tv));
        click(cart, R.id.is_all_select_tv);
        assertEquals("11.90", text(cart, R.id.money_tv));
        tap(cart, 1, R.id.shop_plus_tv);
        waitUntil("plus", () -> text(cart, R.id.money_tv).equals("21.80"));
        assertEquals("2", num("G2001"));
        tap(cart, 1, R.id.shop_minus_tv);
        waitUntil("minus", () -> text(cart, R.id.money_tv).equals("11.90"));
        tap(cart, 2, R.id.shop_delete_tv);
        // Deleting G2003 leaves two adapter rows, and only G2001 remains in the stored cart.
        waitUntil("deleted", () -> list.getAdapter().getCount() == 2);
        assertEquals(1, server.store.where("thCart", "userId", "U1001").size());
    }

    /** The server refuses a count below one: the row keeps its count. */
    @Test
    public void minusBelowOneIsRefused() {
        loginAs("13800000001");
        cartHolds("U1001", "G2001");
        ShoppingCartActivityTwoHour cart = openCart("S2001", 2);
        tap(cart, 1, R.id.shop_minus_tv);
        // The refusal comes back from the server as a toast, and both the row and the stored count
        // stay at 1.
        waitUntil("refused", () -> "数量不能少于1".equals(lastToast()));
        assertEquals("1", ((TextView) row(list(cart, R.id.listview), 1).findViewById(R.id.shop_sku_num_tv)).getText());
        assertEquals("1", num("G2001"));
    }

    /** Goods of two shops selected together are refused at checkout. */
    @Test
    public void twoShopsCannotBeCheckedOutTogether() {
        loginAs("13800000001");
        cartHolds("U1001", "G2001", "G2101");
        // An empty shop id opens the cart across shops, and G2001 and G2101 belong to different
        // shops.
        ShoppingCartActivityTwoHour cart = openCart("", 4);
        click(cart, R.id.is_all_select_tv);
        forgetStarted();
        click(cart, R.id.go_to_pay);
        assertEquals("不是同一家餐厅不能一起提交哦", lastToast());
        assertNull(nextStarted());
    }

    /** A user without any address: the cart opens (no fee), checks out without crashing, and offers to add one. */
    @Test
    public void userWithoutAddressCanStillCheckOut() {
        loginAs("13800000002");
        cartHolds("U1002", "G2001");
        ShoppingCartActivityTwoHour cart = openCart("S2001", 2);
        // User U1002 has no address, so the fee request ends in this toast and the fee shows ¥0.
        waitUntil("no fee", () -> "请先添加收货地址".equals(lastToast()));
        assertEquals("配送费 ¥0", text(cart, R.id.fee_tv));
        click(cart, R.id.is_all_select_tv);
        click(cart, R.id.go_to_pay);
        TwoHourPreparePayActivity prepare = open(TwoHourPreparePayActivity.class, nextStarted());
        click(prepare, R.id.location_layout);
        // With no address to pick, tapping the address area starts the new-address form.
        assertEquals(NewContactsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Shops → menu → cart → confirm (delivered, with fee) → pay by balance; success closes the whole chain. */
    @Test
    public void deliveredOrderPaidClosesTheChain() {
        loginAs("13800000001");
        TwoHourMenuListActivity menu = openMenu();
        addToCart(menu, 0, "1");
        click(menu, R.id.bottom_layout);
        Intent cartIntent = nextStarted();
        final ShoppingCartActivityTwoHour cart = open(ShoppingCartActivityTwoHour.class, cartIntent);
        waitUntil("cart", () -> list(cart, R.id.listview).getAdapter().getCount() == 2);
        click(cart, R.id.is_all_select_tv);
        click(cart, R.id.go_to_pay);
        Intent prepareIntent = nextStarted();
        final TwoHourPreparePayActivity prepare = open(TwoHourPreparePayActivity.class, prepareIntent);
        // Delivered total: one G2001 at 9.90 plus the ¥3.00 fee gives ¥12.90.
        waitUntil("fee", () -> text(prepare, R.id.money_tv).equals("¥12.90"));
        assertEquals("鲜果超市", text(prepare, R.id.menu_name_tv));
        assertEquals("共1件,", text(prepare, R.id.count_tv));
        assertEquals("北京市 朝阳区建国路88号", text(prepare, R.id.address_tv));
        Intent payIntent = submit(prepare, "放门口");
        PayActivity pay = payByBalance(payIntent);
        assertEquals("¥12.90", text(pay, R.id.money_tv));
        String orderNo = payIntent.getStringExtra("data");
        // Paying by balance marks the stored order PAY_DONE and keeps the remark given at submit.
        assertEquals("PAY_DONE", orderField(orderNo, "status"));
        assertEquals("放门口", orderField(orderNo, "orderRemark"));
        // Results go back from the innermost screen outward. Each parent must finish on its
        // child's result for the final check to pass.
        passResult(prepare, payIntent, pay);
        passResult(cart, prepareIntent, prepare);
        passResult(menu, cartIntent, cart);
        passResult(shops, menuIntent, menu);
        assertTrue(prepare.isFinishing() && cart.isFinishing() && menu.isFinishing() && shops.isFinishing());
    }

    /** Picked up: the shop's address, distance, hours and phone; no delivery fee in the amount. */
    @Test
    public void pickupShowsTheShopAndLeavesOutTheFee() {
        loginAs("13800000001");
        final TwoHourPreparePayActivity prepare = checkOut();
        click(prepare, R.id.method_2);
        // Choosing pickup hides the delivery address row.
        assertEquals(View.GONE, prepare.findViewById(R.id.location_layout).getVisibility());
        awaitFee(prepare);
        waitUntil("shop", () -> text(prepare, R.id.address_tv2).equals("朝阳区建国路89号"));
        // With no fee the total is the goods alone, ¥11.90. It is passed to payment as 1190 and
        // stored as reqPrice 1190 with delivery type ZT.
        assertEquals("¥11.90", text(prepare, R.id.money_tv));
        // The distance, hours and phone belong to the shop and load with its address.
        assertEquals("距您 68m", text(prepare, R.id.distance_tv));
        assertEquals("08:00-22:00", text(prepare, R.id.get_time_tv));
        assertEquals("010-65002001", text(prepare, R.id.get_tel_tv));
        Intent pay = submit(prepare, "");
        assertEquals(1190f, pay.getFloatExtra("money", 0), 0);
        assertEquals("ZT", orderField(pay.getStringExtra("data"), "deliveryType"));
        assertEquals("1190", orderField(pay.getStringExtra("data"), "reqPrice"));
    }

    /** Another address from the picker: new fee and total, and the order goes there. */
    @Test
    public void changeAddressChangesTheFee() {
        loginAs("13800000001");
        final TwoHourPreparePayActivity prepare = checkOut();
        awaitFee(prepare);
        click(prepare, R.id.location_layout);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.th_address_lv)).performItemClick(null, 1, 1);
        assertEquals("北京市 海淀区中关村大街1号", text(prepare, R.id.address_tv));
        waitUntil("new fee", () -> text(prepare, R.id.peisong_fee_tv).equals("¥17.00"));
        // The second address's fee is ¥17.00, so the total becomes 11.90 + 17.00 = ¥28.90, and the
        // order stores its freight as 1700.
        assertEquals("¥28.90", text(prepare, R.id.money_tv));
        assertEquals("1700", orderField(submit(prepare, "").getStringExtra("data"), "freight"));
    }

    /** Navigation: without the Baidu map app a toast says so; with it, its direction link opens. */
    @Test
    public void navigateWithBaiduMapWhenInstalled() {
        loginAs("13800000001");
        final TwoHourPreparePayActivity prepare = checkOut();
        waitUntil("shop", () -> text(prepare, R.id.address_tv2).length() > 0);
        click(prepare, R.id.go_to_map_layout);
        // The navigation tap checks whether the Baidu map package is installed, and at first it is
        // not.
        assertEquals("百度地图未安装", lastToast());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // After a package with that name is installed through the shadow package manager, the next
        // tap starts a direction link to the shop's coordinates.
        shadowOf(app().getPackageManager()).installPackage(baidu);
        click(prepare, R.id.go_to_map_layout);
        assertTrue(nextStarted().getDataString().matches("baidumap://map/direction\\?.*latlng:39.909,116.4612.*"));
    }
}
