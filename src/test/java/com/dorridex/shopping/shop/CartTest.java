/*
 * Robolectric tests of the group-meal shopping cart, both as its own screen and as a fragment of
 * the main screen, run against the fake server from ShopTestSupport. Each test logs in, places
 * items in the server's cart with inCart and opens the cart. It then taps rows and buttons and
 * checks the total, the toasts, the lines stored on the server and the checkout intent. The row
 * indexes rely on the cart having finished loading its expected number of rows.
 */
package com.dorridex.shopping.shop;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.PreparePayActivity;
import com.dorridex.shopping.activity.ui.fragment.ShoppingCartFragment;
import com.dorridex.shopping.activity.ui.fragment.ShouyeFragment;
import com.dorridex.shopping.activity.ui.tc.ShoppingCartActivity;
import com.dorridex.shopping.bean.ShoppingCartBean;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CartTest extends ShopTestSupport {

    /** The cart fragment as the main screen shows it (switchFragment), once its lines have loaded. */
    private static View cartFragment(MainFragmentActivity main, int rows) {
        // Running idle after switchFragment lets the fragment's view be created before it is
        // looked up.
        main.switchFragment(ShoppingCartFragment.class);
        idle();
        View cart = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
        // Rows load from the server asynchronously, so waiting for the expected count keeps the
        // row indexes below reliable.
        waitUntil("cart", () -> ((ListView) cart.findViewById(R.id.listview)).getCount() == rows);
        return cart;
    }

    private static void click(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    /** Job: the group-meal cart grouped by restaurant and meal, select all, plus, minus, delete, check out. */
    @Test
    public void groupMealCartChangesLinesAndChecksOut() {
        loginAs("13800000001");
        inCart("TG101", 3, 2);
        String lunch = inCart("TG103", 3, 1);
        inCart("TG201", 4, 1);
        ShoppingCartActivity cart = cart(6);
        ListView list = cart.findViewById(R.id.listview);
        View all = cart.findViewById(R.id.is_all_select_tv);
        assertEquals("第一职工餐厅  早餐  " + day(3), text(row(list, 0).findViewById(R.id.shop_group_name_tv)));
        assertEquals("第二职工餐厅  早餐  " + day(4), text(row(list, 4).findViewById(R.id.shop_group_name_tv)));
        // Nothing is selected at first, so the total is zero.
        assertEquals("0.00", text(cart, R.id.money_tv));

        cart.findViewById(R.id.go_to_pay).performClick();
        // Checking out with nothing selected only shows a toast and starts nothing.
        assertEquals("请先选择", lastToast());
        assertNull(nextStarted());

        all.performClick();
        assertEquals("34.00", text(cart, R.id.money_tv));
        cart.findViewById(R.id.go_to_pay).performClick();
        // Items from two restaurants selected together are refused.
        assertEquals("不是同一家餐厅不能一起提交哦", lastToast());
        assertNull(nextStarted());

        click(list, 1, R.id.shop_plus_tv);
        waitUntil("plus", () -> "3".equals(text(row(list, 1).findViewById(R.id.shop_sku_num_tv))));
        // The plus tap updates the server's line as well as the row: a third item at 5.00 lifts
        // the total from 34.00 to 39.00.
        assertEquals("3", server.store.find("tcCart", "reserveGoodsId", "TG101_" + day(3)).get("num").getAsString());
        assertEquals("39.00", text(cart, R.id.money_tv));
        click(list, 1, R.id.shop_minus_tv);
        waitUntil("minus", () -> "2".equals(text(row(list, 1).findViewById(R.id.shop_sku_num_tv))));
        assertEquals("34.00", text(cart, R.id.money_tv));

        click(list, 3, R.id.shop_delete_tv);
        waitUntil("deleted", () -> list.getCount() == 4);
        // Deleting removes the line from the server, and the total falls from 34.00 to 16.00, so
        // that line was worth 18.00.
        assertNull(server.store.find("tcCart", "skuId", lunch));
        assertEquals("16.00", text(cart, R.id.money_tv));

        // Unticking at row 2 takes the 6.00 line out, which leaves the 10.00 of the first
        // restaurant and turns select-all off.
        click(list, 2, R.id.shop_select_cb);
        assertFalse(all.isSelected());
        assertEquals("10.00", text(cart, R.id.money_tv));
        cart.findViewById(R.id.go_to_pay).performClick();
        Intent prepare = nextStarted();
        assertEquals(PreparePayActivity.class.getName(), prepare.getComponent().getClassName());
        // The chosen lines reach the payment screen as a serializable list; each line's reserve id
        // joins the goods id and the day.
        ArrayList<ShoppingCartBean> chosen = (ArrayList<ShoppingCartBean>) prepare.getSerializableExtra("data");
        assertEquals(1, chosen.size());
        assertEquals("M3001", chosen.get(0).getMerchantId());
        assertEquals("TG101_" + day(3), chosen.get(0).getSkuList().get(0).getReserveGoodsId());
    }

    /** Job: the cart fragment shown by the main screen's switchFragment: select, total, server changes, check out. */
    @Test
    public void cartFragmentInMainScreenChecksOutOneRestaurant() {
        loginAs("13800000001");
        inCart("TG101", 3, 1);
        String dinner = inCart("TG105", 3, 2);
        inCart("TG202", 3, 1);
        View cart = cartFragment(main(), 6);
        ListView list = cart.findViewById(R.id.listview);
        View all = cart.findViewById(R.id.is_all_select_tv);
        cart.findViewById(R.id.go_to_pay).performClick();
        assertEquals("请先选择", lastToast());

        all.performClick();
        assertEquals("52.00", text(cart.findViewById(R.id.money_tv)));
        cart.findViewById(R.id.go_to_pay).performClick();
        assertEquals("不是同一家餐厅不能一起提交哦", lastToast());

        // Row 5 holds two items at 15.00 each, as the drop from 52.00 to 37.00 shows.
        click(list, 5, R.id.shop_minus_tv);
        waitUntil("minus", () -> "1".equals(text(row(list, 5).findViewById(R.id.shop_sku_num_tv))));
        assertEquals("37.00", text(cart.findViewById(R.id.money_tv)));
        click(list, 5, R.id.shop_minus_tv);
        // At quantity 1 another minus is refused, and the server keeps the quantity at 1.
        waitUntil("refused", () -> "数量不能少于1".equals(lastToast()));
        assertEquals("1", server.store.find("tcCart", "skuId", dinner).get("num").getAsString());
        click(list, 5, R.id.shop_plus_tv);
        waitUntil("plus", () -> "2".equals(text(row(list, 5).findViewById(R.id.shop_sku_num_tv))));
        assertEquals("2", server.store.find("tcCart", "skuId", dinner).get("num").getAsString());

        click(list, 3, R.id.shop_delete_tv);
        waitUntil("deleted", () -> list.getCount() == 4);
        // The deleted line is gone from the server, and the remaining lines stay selected at 5.00
        // plus 2 × 15.00 = 35.00, so checkout passes with both.
        assertEquals(0, server.store.where("tcCart", "reserveGoodsId", "TG202_" + day(3)).size());
        assertTrue(all.isSelected());
        assertEquals("35.00", text(cart.findViewById(R.id.money_tv)));
        cart.findViewById(R.id.go_to_pay).performClick();
        ArrayList<ShoppingCartBean> chosen = (ArrayList<ShoppingCartBean>) nextStarted().getSerializableExtra("data");
        assertEquals(2, chosen.size());
    }

    /** The cart shown again reloads from the server and keeps what was selected. */
    @Test
    public void cartShownAgainReloadsAndKeepsSelection() {
        loginAs("13800000001");
        inCart("TG101", 3, 1);
        MainFragmentActivity main = main();
        View cart = cartFragment(main, 2);
        ListView list = cart.findViewById(R.id.listview);
        click(list, 1, R.id.shop_select_cb);
        assertTrue(cart.findViewById(R.id.is_all_select_tv).isSelected());

        // A line added on the server while the cart is shown appears only after switching away and
        // back makes the cart reload.
        inCart("TG103", 3, 1);
        main.switchFragment(ShouyeFragment.class);
        main.switchFragment(ShoppingCartFragment.class);
        waitUntil("reloaded", () -> list.getCount() == 4);
        // The new line comes in unselected, so the total stays at the first line's 5.00 and
        // select-all turns off, while the earlier tick is kept.
        assertEquals("5.00", text(cart.findViewById(R.id.money_tv)));
        assertFalse(cart.findViewById(R.id.is_all_select_tv).isSelected());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.shop_select_cb)).isChecked());
    }
}
