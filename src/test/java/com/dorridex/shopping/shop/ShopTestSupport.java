package com.dorridex.shopping.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.MenuListActivity;
import com.dorridex.shopping.activity.ui.PreparePayActivity;
import com.dorridex.shopping.activity.ui.tc.ShoppingCartActivity;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the shop tests: the main screen, list rows, seeded cart lines, followed screens. */
abstract class ShopTestSupport extends AppTestSupport {

    /** The main screen as MainFragmentActivity.start(context, false) opens it. */
    static MainFragmentActivity main() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class);
        MainFragmentActivity main = open(MainFragmentActivity.class, intent.putExtra("isNeedClearData", false));
        idle();
        return main;
    }

    /** The group-meal cart as the menu's cart button opens it, once its lines have loaded. */
    static ShoppingCartActivity cart(int rows) {
        MenuListActivity menu = open(MenuListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MenuListActivity.class));
        menu.findViewById(R.id.to_shoppingCar).performClick();
        ShoppingCartActivity cart = follow(ShoppingCartActivity.class);
        ListView list = cart.findViewById(R.id.listview);
        waitUntil("cart", () -> list.getCount() == rows);
        return cart;
    }

    /** Order confirmation for every line of the group-meal cart (select all, check out). */
    static PreparePayActivity prepare(int rows) {
        ShoppingCartActivity cart = cart(rows);
        cart.findViewById(R.id.is_all_select_tv).performClick();
        cart.findViewById(R.id.go_to_pay).performClick();
        return follow(PreparePayActivity.class);
    }

    /** Submits the order and returns the cashier intent it starts for its result (request 22). */
    static Intent submit(PreparePayActivity prepare) {
        prepare.findViewById(R.id.go_to_pay).performClick();
        waitUntil("pay screen", () -> shadowOf(prepare).peekNextStartedActivityForResult().requestCode == 22);
        return shadowOf(prepare).getNextStartedActivityForResult().intent;
    }

    /** Opens the screen that the app started last, checking its class. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The row the list shows at this adapter position, bound by the app's adapter. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** yyyy-MM-dd of today plus some days. */
    static String day(int plus) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, plus);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** A line in U1001's group-meal cart; returns its skuId. */
    static String inCart(String goodsId, int plusDays, int num) {
        JsonObject line = new JsonObject();
        line.addProperty("skuId", server.store.nextId("S"));
        line.addProperty("userId", "U1001");
        line.addProperty("reserveGoodsId", goodsId + "_" + day(plusDays));
        line.addProperty("num", String.valueOf(num));
        server.store.insert("tcCart", line);
        return line.get("skuId").getAsString();
    }

    static long balance(String userId, String code) {
        return Store.num(server.store.account(userId, code), "totalAmount");
    }
}
