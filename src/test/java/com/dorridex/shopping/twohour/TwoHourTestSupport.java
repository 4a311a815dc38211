/*
 * Provides static steps for the two-hour tests. They cover view lookups by id, counting and
 * rendering list rows, opening whatever screen an intent starts, and walking the purchase path
 * from menu to cart, checkout, submit and payment. Later steps build on earlier ones: checkOut
 * uses cartHolds and openCart, and submit uses forgetStarted and awaitStarted. openMenu leaves the
 * shops screen and the menu intent in static fields for later steps to reuse. Started screens are
 * read one at a time through nextStarted, which is why submit drains older intents before waiting
 * for its own.
 */
package com.dorridex.shopping.twohour;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.PayActivity;
import com.dorridex.shopping.activity.ui.WorkActivity;
import com.dorridex.shopping.activity.ui.twohour.*;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the two-hour and errand screens shared by this package's tests. */
abstract class TwoHourTestSupport extends AppTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent intent(Class<?> screen) {
        return new Intent(app(), screen);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /**
     * Counts data rows only: adapter count minus header and footer views. For example, an adapter
     * of 12 with one header and one footer gives 10.
     */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Passes no view to reuse, so the adapter builds the row fresh, even for rows not laid out on
     * screen.
     */
    static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(ListView list, int index, int id) {
        // index is a data index; the header count is added to reach the adapter position.
        return ((TextView) row(list, index + list.getHeaderViewsCount()).findViewById(id)).getText().toString();
    }

    /** Taps the entry of the works grid at this index and opens the screen it starts. */
    static Activity openWork(int index) throws Exception {
        WorkActivity works = open(WorkActivity.class, intent(WorkActivity.class));
        ((GridView) works.findViewById(R.id.workGridView)).performItemClick(null, index, index);
        // The started intent names its screen by class name. That class is loaded by reflection
        // and opened with the same intent, so whatever the grid starts becomes a live activity.
        Intent intent = nextStarted();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Forgets the screens started so far (nextStarted gives the latest first). */
    static void forgetStarted() {
        // Each removed intent is followed by idle(), letting pending work run before the next
        // check. The loop ends once nextStarted returns null.
        while (nextStarted() != null) {
            idle();
        }
    }

    static Intent awaitStarted() {
        // A lambda cannot assign a local variable, so a one-element array carries out the intent
        // that the condition both takes and records.
        final Intent[] started = new Intent[1];
        waitUntil("a screen started", () -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Pulls the list down past its header, as a user asks for a refresh. */
    static void pull(View list) {
        // All events share time t. The finger goes down at y 10, makes eleven moves from 60 to 560
        // in steps of 50, and lifts at 560, a 550-pixel drag at x 50.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 560; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 560, 0));
    }

    /**
     * Set by openMenu and kept across calls, so a test can reach the shops screen and the menu's
     * intent after openMenu returns.
     */
    static TwoHourActivity shops;
    static Intent menuIntent;

    /** Opens the two-hour shops and taps the nearest one (kept in shops and menuIntent). */
    static TwoHourMenuListActivity openMenu() {
        shops = open(TwoHourActivity.class, intent(TwoHourActivity.class).putExtra("busiType", "TWO_HOURS"));
        final ListView list = list(shops, R.id.xlistview);
        // Any non-empty list will do here. Position 1 below counts the header, so with one header
        // view it is the first shop.
        waitUntil("shops", () -> rows(list) > 0);
        list.performItemClick(null, 1, 0);
        menuIntent = nextStarted();
        TwoHourMenuListActivity menu = open(TwoHourMenuListActivity.class, menuIntent);
        final ListView goods = list(menu, R.id.listview2);
        waitUntil("menu", () -> goods.getAdapter().getCount() > 0);
        return menu;
    }

    static void addToCart(final TwoHourMenuListActivity menu, int row, final String count) {
        row(list(menu, R.id.listview2), row).findViewById(R.id.shop_goods_add_tv).performClick();
        // count is the expected cart-count text after this tap, compared as a string.
        waitUntil("added", () -> text(menu, R.id.shoppingcar_count_tv).equals(count));
    }

    /** Puts goods into the user's cart as the add endpoint does. */
    static void cartHolds(String userId, String... goodsIds) {
        for (String goodsId : goodsIds) {
            JsonObject line = new JsonObject();
            // Each line gets a fresh store id with prefix K and copies the merchant from the goods
            // record, so it lands in that merchant's cart with quantity 1.
            line.addProperty("skuId", server.store.nextId("K"));
            line.addProperty("userId", userId);
            line.add("merchantId", server.store.get("thGoods", "reserveGoodsId", goodsId).get("merchantId"));
            line.addProperty("reserveGoodsId", goodsId);
            line.addProperty("num", "1");
            server.store.insert("thCart", line);
        }
    }

    /** Opens the cart as ShoppingCartActivityTwoHour.start does; waits for this many rows. */
    static ShoppingCartActivityTwoHour openCart(String merchantId, final int rows) {
        ShoppingCartActivityTwoHour cart = open(ShoppingCartActivityTwoHour.class, intent(ShoppingCartActivityTwoHour.class)
                .putExtra("busiType", "TWO_HOURS").putExtra("merchantId", merchantId));
        final ListView list = list(cart, R.id.listview);
        waitUntil("cart rows", () -> list.getAdapter().getCount() == rows);
        return cart;
    }

    /** G2001 and G2003 in the cart, all checked out (the new screen's answers still pending). */
    static TwoHourPreparePayActivity checkOut() {
        cartHolds("U1001", "G2001", "G2003");
        ShoppingCartActivityTwoHour cart = openCart("S2001", 3);
        // Selecting all first sends every cart line to the checkout screen opened from the next
        // started intent.
        click(cart, R.id.is_all_select_tv);
        click(cart, R.id.go_to_pay);
        return open(TwoHourPreparePayActivity.class, nextStarted());
    }

    static void awaitFee(final TwoHourPreparePayActivity prepare) {
        waitUntil("fee", () -> text(prepare, R.id.peisong_fee_tv).equals("¥3.00"));
    }

    /** Submits with a remark; returns the payment screen's intent. */
    static Intent submit(TwoHourPreparePayActivity prepare, String remark) {
        // Drains intents from earlier steps so that awaitStarted returns the screen this submit
        // starts, not an older one.
        forgetStarted();
        type(prepare, R.id.orderRemark_et, remark);
        click(prepare, R.id.go_to_pay);
        return awaitStarted();
    }

    /** Pays from the first account (the balance). */
    static PayActivity payByBalance(Intent payIntent) {
        final PayActivity pay = open(PayActivity.class, payIntent);
        final ListView ways = list(pay, R.id.listview1);
        waitUntil("pay ways", () -> ways.getAdapter().getCount() > 0);
        // Item 0 is clicked by raw position; success is judged only by the pay screen finishing.
        ways.performItemClick(null, 0, 0);
        click(pay, R.id.go_to_pay);
        waitUntil("paid", pay::isFinishing);
        return pay;
    }

    static void grantPhotos() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the photo grid's add cell; the image selector it opens returns these paths. */
    static void choosePhotos(Activity screen, String... paths) {
        // Cell 0 of the photo grid is taken as the add cell. The selector it starts is answered at
        // once with RESULT_OK and the paths as a string list under select_result.
        row((GridView) screen.findViewById(R.id.gridview), 0).performClick();
        Intent selector = nextStarted();
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    static String photo(String name) throws IOException {
        // Writes a four-byte file to the cache directory, overwriting any earlier file of that
        // name, and returns its absolute path.
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return file.getAbsolutePath();
    }

    static String orderField(String orderNo, String field) {
        // The order must exist in the store and carry this field.
        return server.store.get("orders", "orderNo", orderNo).get(field).getAsString();
    }
}
