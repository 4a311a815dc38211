/*
 * Drives the two-hour shop list screen the way a user would. Each test logs in by phone number and
 * opens the screen, usually through the works grid. It then taps views or fires item clicks, and
 * waits for the screen to settle before asserting. openShops sets the screen and list fields that
 * search and the assertions read, so a test must call it, or assign them itself, before using
 * them. Row counts leave out the list's header and footer views, while item clicks use raw
 * positions that include the header.
 */
package com.dorridex.shopping.twohour;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.contacts.NewContactsActivity;
import com.dorridex.shopping.activity.ui.twohour.*;
import com.dorridex.shopping.bean.twohour.BusinessBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** TwoHourActivity: the shops near the chosen address, opened from the works grid. */
public class TwoHourShopTest extends TwoHourTestSupport {

    /**
     * Set by openShops, or assigned directly by the tests that build the screen themselves.
     */
    private TwoHourActivity screen;
    private ListView list;

    /**
     * Waits for exactly this many rows, not just any, so the test goes on only once the first page
     * is in. Here work 0 opens the two-hour shops and work 1 the takeaway shops.
     */
    private void openShops(int work, final int rows) throws Exception {
        screen = (TwoHourActivity) openWork(work);
        list = list(screen, R.id.xlistview);
        waitUntil("shops", () -> rows(list) == rows);
    }

    private void search(String keyword) {
        EditText edit = (EditText) screen.findViewById(R.id.ct_tv);
        edit.setText(keyword);
        // Sent after setting the text so the screen searches with it. With an empty keyword it
        // brings back the unfiltered list, as searchThenClearReenablesLoadMore checks.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Two-hour shop: pages of ten nearest first, load more, a row opens that shop's menu. */
    @Test
    public void browseShopsNearTheAddress() throws Exception {
        loginAs("13800000001");
        openShops(0, 10);
        assertEquals("2小时商城", text(screen, R.id.top_title_tv));
        assertEquals("北京市朝阳区建国路88号", text(screen, R.id.location_tv));
        assertEquals("鲜果超市", rowText(list, 0, R.id.th_name_tv));
        // One tap on the footer loads the next page, taking 10 rows to 11. The footer is then
        // hidden, so paging has ended.
        click(screen, R.id.xlistview_footer_content);
        waitUntil("second page", () -> rows(list) == 11);
        assertEquals(View.GONE, screen.findViewById(R.id.xlistview_footer_content).getVisibility());
        // Position 1 counts the header, so with one header view it is the first shop; its bean
        // travels to the menu in the data extra.
        list.performItemClick(null, 1, 0);
        BusinessBean shop = (BusinessBean) nextStarted().getSerializableExtra("data");
        assertEquals("S2001", shop.getMerchantId());
    }

    /** Takeaway from the works grid: only takeaway shops; a row opens its menu, whose goods go to its cart. */
    @Test
    public void takeawayShopsMenuAndCart() throws Exception {
        loginAs("13800000001");
        openShops(1, 3);
        assertEquals("外卖", text(screen, R.id.top_title_tv));
        list.performItemClick(null, 1, 0);
        final TwoHourMenuListActivity menu = open(TwoHourMenuListActivity.class, nextStarted());
        waitUntil("menu", () -> list(menu, R.id.listview2).getAdapter().getCount() == 3);
        assertEquals("川味小馆", text(menu, R.id.title_tv));
        // One of the first goods sets the cart count to 1, and the total then shows that item's
        // price.
        addToCart(menu, 0, "1");
        assertEquals("28.00", text(menu, R.id.money_tv));
    }

    /** Search narrows the list; clearing it brings paging back (load more re-enabled). */
    @Test
    public void searchThenClearReenablesLoadMore() throws Exception {
        loginAs("13800000001");
        openShops(0, 10);
        // The keyword narrows ten rows to three, and the footer stays hidden while the filter is
        // on.
        search("店");
        waitUntil("found", () -> rows(list) == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.xlistview_footer_content).getVisibility());
        search("");
        waitUntil("all again", () -> rows(list) == 10);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    /** Another address picked in AddressPicker reloads the shops nearest to it. */
    @Test
    public void changeAddressReloadsShops() throws Exception {
        loginAs("13800000001");
        openShops(0, 10);
        click(screen, R.id.location_tv);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ListView) picker.findViewById(R.id.th_address_lv)).performItemClick(null, 1, 1);
        // Picking an address closes the dialog and rewrites the location line at once. The list
        // reloads afterwards, so the first row is awaited rather than asserted.
        assertFalse(picker.isShowing());
        assertEquals("北京市海淀区中关村大街1号", text(screen, R.id.location_tv));
        waitUntil("nearest to it", () -> rowText(list, 0, R.id.th_name_tv).equals("数码配件"));
    }

    /** The address picked stays chosen when the screen comes back from a shop. */
    @Test
    public void pickedAddressKeptOnReturn() {
        loginAs("13800000001");
        // Built through a controller instead of openShops so the same instance can be paused and
        // resumed.
        ActivityController<TwoHourActivity> c = Robolectric.buildActivity(TwoHourActivity.class,
                intent(TwoHourActivity.class).putExtra("busiType", "TWO_HOURS")).setup();
        screen = c.get();
        list = list(screen, R.id.xlistview);
        waitUntil("shops", () -> rows(list) == 10);
        click(screen, R.id.location_tv);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.th_address_lv)).performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 0);
        ((TextView) screen.findViewById(R.id.location_tv)).setText("");
        // The location line was blanked, so after pause and resume only a reload can fill it. The
        // wait and assertion then show that the reload kept the picked address rather than the
        // first one.
        c.pause().resume();
        waitUntil("addresses", () -> !text(screen, R.id.location_tv).isEmpty());
        assertEquals("北京市海淀区中关村大街1号", text(screen, R.id.location_tv));
    }

    /** A user with no address sees the empty state and can add one from the picker. */
    @Test
    public void noAddressShowsEmptyAndOffersToAddOne() throws Exception {
        loginAs("13800000002");
        screen = (TwoHourActivity) openWork(0);
        // This user has no address, so the location line keeps its prompt and the list shows the
        // empty-state message.
        waitUntil("no address", () -> text(screen, R.id.location_tv).equals("请选择地址"));
        assertEquals(screen.getString(R.string.empty_no_data), text(screen, R.id.empty_message_tv));
        click(screen, R.id.location_tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.th_add_address_tv).performClick();
        assertEquals(NewContactsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
