/*
 * Drives the group-meal menu screen through its views and checks what the server's store holds
 * afterwards. Both tests start from menu(), which taps the home tab's group-meal block, opens the
 * screen the app started and waits until the first restaurant and its dishes have loaded. The
 * first test switches restaurants in the list dialog, moves the date to a Tuesday, picks a
 * category, adds a dish and follows to the cart; the second adds while logged out. earliest()
 * mirrors the screen's hour cutoff, so the date checks hold at any time of day.
 */
package com.dorridex.shopping.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.ListView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MenuListActivity;
import com.dorridex.shopping.activity.ui.tc.ShoppingCartActivity;
import com.dorridex.shopping.bean.menu.MenuReserveBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuListTest extends ShopTestSupport {

    /** From the home tab's group-meal block: the first open restaurant, its dishes of the default date. */
    private MenuListActivity menu() {
        main().findViewById(R.id.tuancan_layout).performClick();
        MenuListActivity menu = follow(MenuListActivity.class);
        ListView dishes = menu.findViewById(R.id.listview2);
        // Restaurant and dishes arrive asynchronously, so the wait needs both the label and a
        // non-empty dish list.
        waitUntil("restaurant and dishes", () -> "第一职工餐厅".equals(text(menu, R.id.ct_tv)) && dishes.getCount() > 0);
        return menu;
    }

    private static String dish(ListView dishes, int position) {
        // Reads the name from the adapter's data item, not from a row view.
        return ((MenuReserveBean) dishes.getAdapter().getItem(position)).getSkuName();
    }

    /** Earliest date the code allows: tomorrow until 15:59, else the day after. */
    private static int earliest() {
        // At 15:40 HOUR_OF_DAY is 15, giving 1 (tomorrow); at 16:05 it is 16, giving 2.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= 15 ? 1 : 2;
    }

    /** Job: pick restaurant and date, browse categories and dishes, add a dish, open the group-meal cart. */
    @Test
    public void pickRestaurantAndDateAddDishOpenCart() {
        loginAs("13800000001");
        MenuListActivity menu = menu();
        ListView classes = menu.findViewById(R.id.listview1);
        ListView dishes = menu.findViewById(R.id.listview2);
        assertEquals(day(earliest()), text(menu, R.id.time_tv));
        assertEquals(3, classes.getCount());

        menu.findViewById(R.id.ct_layout).performClick();
        AlertDialog restaurants = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, restaurants.getListView().getCount());
        shadowOf(restaurants).clickOnItem(1);
        // Checking the first dish as well as the count tells the new list from the old one.
        waitUntil("second restaurant's dishes", () -> "第二职工餐厅".equals(text(menu, R.id.ct_tv))
                && dishes.getCount() == 3 && "鸡蛋灌饼".equals(dish(dishes, 0)));
        menu.findViewById(R.id.ct_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil("first restaurant's dishes", () -> "豆浆油条".equals(dish(dishes, 0)));

        // a Tuesday in the window: salad (Tue/Thu/Sat) joins the dinner category
        menu.findViewById(R.id.time_layout).performClick();
        // The date choice is a plain Dialog, so ShadowDialog rather than ShadowAlertDialog finds
        // it.
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        DatePicker picker = dateDialog.findViewById(R.id.datePicker);
        assertEquals(day(earliest()), DateFormat.format("yyyy-MM-dd", picker.getMinDate()).toString());
        assertEquals(day(9), DateFormat.format("yyyy-MM-dd", picker.getMaxDate()).toString());
        // Walks forward from the earliest allowed day, counting days in plus: on a Saturday before
        // 16:00, earliest() is 1 (Sunday) and two more steps reach Tuesday, so plus is 3; plus
        // never exceeds 8, inside the maximum of 9.
        int plus = earliest();
        Calendar tuesday = Calendar.getInstance();
        tuesday.add(Calendar.DATE, plus);
        while (tuesday.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
            tuesday.add(Calendar.DATE, 1);
            plus++;
        }
        // Calendar.MONTH is zero-based, as updateDate expects.
        picker.updateDate(tuesday.get(Calendar.YEAR), tuesday.get(Calendar.MONTH), tuesday.get(Calendar.DAY_OF_MONTH));
        dateDialog.findViewById(R.id.dialog_confirm_tv).performClick();
        assertEquals(day(plus), text(menu, R.id.time_tv));
        waitUntil("Tuesday dishes", () -> dishes.getCount() == 5 && "蔬菜沙拉".equals(dish(dishes, 4)));

        // Clicking the third category moves the dish list's selection to that category's first
        // dish, so the selected position is read rather than fixed.
        classes.performItemClick(row(classes, 2), 2, 2);
        assertEquals("牛肉面", dish(dishes, dishes.getSelectedItemPosition()));
        // row() binds a fresh view, so its selected state comes from the adapter.
        assertTrue(row(classes, 2).isSelected());

        row(dishes, 3).findViewById(R.id.shop_goods_add_tv).performClick();
        waitUntil("added", () -> "添加成功".equals(lastToast()));
        // Cart lines are keyed by goods id, underscore and date, so this finds the line only if
        // the add carried the chosen Tuesday.
        JsonObject line = server.store.find("tcCart", "reserveGoodsId", "TG105_" + day(plus));
        assertEquals("1", line.get("num").getAsString());
        assertEquals("U1001", line.get("userId").getAsString());

        menu.findViewById(R.id.to_shoppingCar).performClick();
        ShoppingCartActivity cart = follow(ShoppingCartActivity.class);
        ListView lines = cart.findViewById(R.id.listview);
        waitUntil("cart", () -> lines.getCount() == 2);
        assertEquals("牛肉面", text(row(lines, 1).findViewById(R.id.shop_sku_name_tv)));
    }

    /** Adding while logged out: the server's refusal shows and nothing reaches a cart. */
    @Test
    public void addWhileLoggedOutShowsRefusal() {
        // No loginAs call here, so the add runs logged out.
        MenuListActivity menu = menu();
        ListView dishes = menu.findViewById(R.id.listview2);
        row(dishes, 0).findViewById(R.id.shop_goods_add_tv).performClick();
        waitUntil("refusal", () -> "请先登录".equals(lastToast()));
        assertEquals(0, server.store.table("tcCart").size());
    }
}
