/*
 * Drives the orders screen in Robolectric against the test server's order store. Each test logs in
 * and opens OrderFragmentActivity on a status. It waits until the visible tab's list shows a given
 * number of rows, then taps tabs, rows and row buttons and checks views, started intents and the
 * stored orders. Every helper reads the `screen` field, so openOrders must run before page(),
 * list(), rows(), row() or tab(). page() looks up the visible fragment on each call, so the
 * helpers follow tab switches. Tests that need more orders copy a stored order, give it a new
 * number and insert it before logging in.
 */
package com.dorridex.shopping.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.PayActivity;
import com.dorridex.shopping.activity.ui.order.OrderFragmentActivity;
import com.dorridex.shopping.activity.ui.twohour.OrderDetailActivityTH;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.views.xlistview.XListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Store;

import static com.dorridex.shopping.home.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders (OrderFragmentActivity with an OrderListFragment per status tab). */
public class OrdersTest extends AppTestSupport {

    /**
     * Set by openOrders. Each helper below reads it, so it holds whichever orders screen the test
     * opened last.
     */
    private OrderFragmentActivity screen;

    private void openOrders(String status) {
        // The intent is built by letting OrderFragmentActivity.start fill in a context. The tests
        // pass an empty status where they want every order listed (four rows for this user).
        screen = open(OrderFragmentActivity.class, MainScreenTest.intentOf(c -> OrderFragmentActivity.start(c, status)));
    }

    private View page() {
        Fragment page = MainScreenTest.visible(screen);
        // Null while no fragment is visible, for example behind the no-network layer, as
        // noNetworkLayer asserts.
        return page == null ? null : page.getView();
    }

    private XListView list() {
        return (XListView) page().findViewById(R.id.listview);
    }

    /** The rows shown (the list's header and footer left out). */
    private int rows() {
        // getCount counts the XListView's header and footer views too. A count of 12 therefore
        // means 10 order rows, and an empty list gives 0.
        return list().getCount() - 2;
    }

    private String emptyText() {
        return text(page(), R.id.empty_message_tv);
    }

    private void waitRows(int n) {
        // page() is checked first so that polling while no page is shown returns false instead of
        // throwing inside rows().
        waitUntil(n + " rows", () -> page() != null && rows() == n);
    }

    /** A row as laid out on a tall screen. */
    private View row(int index) {
        XListView list = list();
        // The list is measured and laid out at 1080 by 4000 pixels so that it creates child views
        // for its rows. Without a layout, getChildAt has nothing to return. The height leaves room
        // for the four rows the tests reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Child 0 is the list's header, so row 0 is child 1.
        return list.getChildAt(index + 1);
    }

    private void tab(int id) {
        // Runs main-looper work that is due within the next 300 ms, so anything already posted by
        // the previous step is handled before the click.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(300));
        screen.findViewById(id).performClick();
    }

    /**
     * Simulates a downward drag on the list. It goes down at y 100, makes ten moves of 60 px each
     * ten milliseconds apart to y 700, and lifts at 700 after 120 ms. That is a 600 px pull.
     * idle() then runs whatever the release started.
     */
    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 700, 0));
        idle();
    }

    private String status(String orderNo) {
        // Reads the order's status from the server's store rather than from the screen, so the
        // tests check what the server recorded.
        return Store.str(server.store.get("orders", "orderNo", orderNo), "status");
    }

    /** The screen opens on the status it was given; each tab lists its orders; an empty tab says so. */
    @Test
    public void tabsByStatus() {
        loginAs("13800000001");
        openOrders("WAIT_PAY");
        // A WAIT_PAY start selects tab2.
        assertTrue(screen.findViewById(R.id.tab2).isSelected());
        waitRows(1);
        View row = row(0);
        assertEquals("第一职工餐厅", text(row, R.id.order_merchant_tv));
        assertEquals("¥18.00", text(row, R.id.order_money_tv));
        // A waiting-payment row offers pay and hides refund.
        assertEquals(View.VISIBLE, row.findViewById(R.id.order_pay_btn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.order_refund_btn).getVisibility());

        // tab1 lists all four of this user's orders, tab6 lists the single finished one, and tab5
        // has none and shows the empty view.
        tab(R.id.tab1);
        waitRows(4);
        tab(R.id.tab6);
        waitRows(1);
        assertEquals("完成", text(row(0), R.id.order_status_tv));
        tab(R.id.tab5);
        waitUntil("empty", () -> getString(R.string.empty_no_data).equals(emptyText()));
        assertEquals(View.VISIBLE, page().findViewById(R.id.empty_view).getVisibility());
    }

    /** Pages of ten: load more appends the next page and then stops; a pull refreshes from the first page. */
    @Test
    public void pagesOfTen() {
        // Adds 12 copies of one order, numbered 2024010110 to 2024010121. With the user's 4 seeded
        // orders that makes 16: the first page shows 10 and load more adds the remaining 6.
        // Because fewer than ten come back, the footer is hidden afterwards.
        for (int i = 0; i < 12; i++) {
            JsonObject order = server.store.get("orders", "orderNo", "20241231003").deepCopy();
            order.addProperty("orderNo", "20240101" + (10 + i));
            server.store.insert("orders", order);
        }
        loginAs("13800000001");
        openOrders("");
        waitRows(10);
        View footer = page().findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        waitRows(16);
        assertEquals(View.GONE, footer.getVisibility());

        // A pull reloads from the first page, so the list drops back to 10 rows. The header hint
        // returns to its normal text once the refresh ends.
        pull(list());
        waitRows(10);
        assertEquals(getString(R.string.xlistview_header_hint_normal), text(page(), R.id.xlistview_header_hint_tv));
    }

    /** A failed list request shows the no-network state and stops the pull (the request is refused here). */
    @Test
    public void failedRequestShowsNoNetwork() {
        loginAs("13800000001");
        // Replacing the stored access token makes the server refuse the list request, and the
        // app's toast reports that.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("expired");
        openOrders("");
        waitUntil("no-network state", () -> getString(R.string.no_net_str).equals(emptyText()));
        assertEquals("请先登录", lastToast());

        // The toast count is taken before the pull so that a new toast marks the moment the pull's
        // refused request has been answered.
        int toasts = ShadowToast.shownToastCount();
        pull(list());
        waitUntil("pull answered", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(getString(R.string.xlistview_header_hint_normal), text(page(), R.id.xlistview_header_hint_tv));
        // After the failed pull the header is reset and the no-network text stays.
        assertEquals(getString(R.string.no_net_str), emptyText());
    }

    /** Without a network the orders screen shows its no-network layer; the button retries once it is back. */
    @Test
    public void noNetworkLayer() {
        loginAs("13800000001");
        // With the network off before opening, the screen shows its layer and no order page at
        // all. A retry tap while still offline leaves the layer up.
        MainScreenTest.network(false);
        openOrders("");
        View layer = screen.findViewById(R.id.no_net_layout);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertNull(page());
        screen.findViewById(R.id.no_net_button).performClick();
        assertEquals(View.VISIBLE, layer.getVisibility());

        MainScreenTest.network(true);
        screen.findViewById(R.id.no_net_button).performClick();
        // Once the network is back, the same button hides the layer, and the all-orders list loads
        // its four rows.
        assertEquals(View.GONE, layer.getVisibility());
        waitRows(4);
    }

    /** Network back, another tab tapped instead of the retry button: the layer goes and that tab shows. */
    @Test
    public void tabAfterNetworkReturnsHidesLayer() {
        loginAs("13800000001");
        MainScreenTest.network(false);
        openOrders("");
        MainScreenTest.network(true);
        tab(R.id.tab2);
        assertEquals(View.GONE, screen.findViewById(R.id.no_net_layout).getVisibility());
        waitRows(1);
    }

    /** Cancel closes a waiting order, refund returns a paid one's money, confirm finishes one; each list reloads. */
    @Test
    public void cancelRefundConfirm() {
        // Copies the paid order 20250101002 under a new number and creation time, so the paid tab
        // lists two rows. The refund check below relies on the copy being listed first as row 0.
        JsonObject paid = server.store.get("orders", "orderNo", "20250101002").deepCopy();
        paid.addProperty("orderNo", "20250101005");
        paid.addProperty("createTime", 1735700000000L);
        server.store.insert("orders", paid);
        loginAs("13800000001");
        openOrders("WAIT_PAY");
        waitRows(1);
        // Cancelling the only waiting order reloads the tab to zero rows, and the store records
        // CLOSE.
        row(0).findViewById(R.id.order_cancel_btn).performClick();
        waitRows(0);
        assertEquals("CLOSE", status("20250102001"));
        assertEquals("操作成功", lastToast());

        tab(R.id.tab3);
        waitRows(2);
        row(0).findViewById(R.id.order_refund_btn).performClick();
        waitRows(1);
        assertEquals("REFUND", status("20250101005"));
        // The expected coin total is the starting 50000 plus the 1200 returned by the refund.
        assertEquals(50000 + 1200, Store.num(server.store.account("U1001", "COIN"), "totalAmount"));
        // Confirming the remaining paid order empties the tab and marks it USE_DONE.
        row(0).findViewById(R.id.order_confirm_btn).performClick();
        waitRows(0);
        assertEquals("USE_DONE", status("20250101002"));
    }

    /** An action the server refuses (the order changed meanwhile) shows the reason and changes nothing. */
    @Test
    public void refusedActionShowsReason() {
        loginAs("13800000001");
        openOrders("WAIT_PAY");
        waitRows(1);
        // The stored status is changed after the row was loaded. The row still offers cancel, but
        // the server refuses the request.
        server.store.get("orders", "orderNo", "20250102001").addProperty("status", "CLOSE");
        row(0).findViewById(R.id.order_cancel_btn).performClick();
        waitUntil("reason", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("订单当前状态不能进行该操作", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("CLOSE", status("20250102001"));
        // The refusal reloads nothing: the store keeps CLOSE and the list keeps its one row.
        assertEquals(1, rows());
    }

    /** Pay opens the cashier with the order number and amount; paying there moves the order to paid. */
    @Test
    public void payOpensCashier() {
        loginAs("13800000001");
        openOrders("WAIT_PAY");
        waitRows(1);
        row(0).findViewById(R.id.order_pay_btn).performClick();
        Intent intent = nextStarted();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("20250102001", intent.getStringExtra("data"));
        // The row shows ¥18.00 while the extra is 1800, so the amount travels in hundredths.
        assertEquals(1800f, intent.getFloatExtra("money", 0), 0);

        // The cashier is opened with the same intent. The test waits for its payment methods,
        // picks the first and pays. The activity finishing marks success, and the store then holds
        // PAY_DONE.
        PayActivity pay = open(PayActivity.class, intent);
        ListView ways = (ListView) pay.findViewById(R.id.listview1);
        waitUntil("pay ways", () -> ways.getCount() > 0);
        ways.performItemClick(ways.getChildAt(0), 0, 0);
        pay.findViewById(R.id.go_to_pay).performClick();
        waitUntil("paid", () -> pay.isFinishing());
        assertEquals("PAY_DONE", status("20250102001"));
    }

    /** A two-hour order's row opens its detail; a group-meal order has no detail screen. */
    @Test
    public void rowOpensDetail() {
        loginAs("13800000001");
        openOrders("");
        waitRows(4);
        // Row 0 is a group-meal order, so tapping it starts nothing. Row 3 is the two-hour order
        // and opens its detail with the order number as orderId.
        row(0).performClick();
        assertNull(nextStarted());
        row(3).performClick();
        Intent intent = nextStarted();
        assertEquals(OrderDetailActivityTH.class.getName(), intent.getComponent().getClassName());
        assertEquals("20241230004", intent.getStringExtra("orderId"));
    }

    /**
     * Resolves a string resource through the test application.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
