/*
 * Tests a shop's menu, a goods detail and the full review list against the server store.
 * openDetail opens the menu, taps a goods row and waits until the detail shows the expected review
 * count, so callers start from a loaded detail. The tests cover the menu's header, fee and
 * categories, adding to the cart, entry from the home page's recommended shops, the detail's
 * content and actions, and paging through reviews.
 */
package com.dorridex.shopping.twohour;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.twohour.*;

import org.junit.Test;

import static org.junit.Assert.*;

/** TwoHourMenuListActivity, CommodityDetailActivity and CommentListActivity: a shop's goods and reviews. */
public class TwoHourMenuTest extends TwoHourTestSupport {

    private CommodityDetailActivity openDetail(int goodsRow, final String reviews) {
        // The goods list is listview2, and the row position is passed as both position and id.
        list(openMenu(), R.id.listview2).performItemClick(null, goodsRow, goodsRow);
        final CommodityDetailActivity detail = open(CommodityDetailActivity.class, nextStarted());
        // The review count is waited for last, which also shows that the detail request has
        // returned.
        waitUntil("reviews", () -> text(detail, R.id.comment_tv).equals(reviews));
        return detail;
    }

    /** Header, categories and goods; one item added updates the cart's total and count; the bar opens the cart. */
    @Test
    public void addOneItemAndOpenTheCart() {
        loginAs("13800000001");
        final TwoHourMenuListActivity menu = openMenu();
        assertEquals("鲜果超市", text(menu, R.id.title_tv));
        assertEquals("营业时间：08:00-22:00", text(menu, R.id.time_tv));
        // The fee depends on the user's address and arrives after the menu opens.
        waitUntil("fee", () -> text(menu, R.id.fee_tv).equals("配送费 ¥3.00"));
        assertEquals(3, list(menu, R.id.listview1).getAdapter().getCount());
        forgetStarted();
        click(menu, R.id.bottom_layout);
        assertEquals("请先选择", lastToast());
        // With nothing in the cart, the bar shows a toast and starts no screen.
        assertNull(nextStarted());
        addToCart(menu, 0, "1");
        assertEquals("添加成功", lastToast());
        // One G2001 at 9.90 makes the bar's total 9.90.
        assertEquals("9.90", text(menu, R.id.money_tv));
        click(menu, R.id.bottom_layout);
        Intent cart = nextStarted();
        assertEquals(ShoppingCartActivityTwoHour.class.getName(), cart.getComponent().getClassName());
        assertEquals("S2001", cart.getStringExtra("merchantId"));
    }

    /** A category tap scrolls to its first goods row. */
    @Test
    public void categoryScrollsToItsFirstGoods() {
        loginAs("13800000001");
        TwoHourMenuListActivity menu = openMenu();
        list(menu, R.id.listview1).performItemClick(null, 1, 1);
        // Category 1's first goods item sits at position 2 of the goods list, and the tap selects
        // it.
        assertEquals(2, list(menu, R.id.listview2).getSelectedItemPosition());
    }

    /** From the home page's recommended shops, with no address chosen yet: the first saved one gives the fee. */
    @Test
    public void fromHomeRecommendedShopTakesFirstAddress() {
        loginAs("13800000001");
        MainFragmentActivity main = open(MainFragmentActivity.class, intent(MainFragmentActivity.class));
        final ListView recommended = list(main, R.id.tuijian_listview);
        waitUntil("recommended shops", () -> recommended.getAdapter().getCount() == 2);
        row(recommended, 1).performClick();
        final TwoHourMenuListActivity menu = open(TwoHourMenuListActivity.class, nextStarted());
        waitUntil("fee", () -> text(menu, R.id.fee_tv).equals("配送费 ¥3.00"));
        assertEquals("川味小馆", text(menu, R.id.title_tv));
        // No address was chosen before, so opening the shop sets the first saved address, A101, on
        // the application, and the ¥3.00 fee follows from it.
        assertEquals("A101", MyApplication.getInstance().getContactBean().getDeliveryAddressId());
    }

    /** Goods detail from its menu row: name, sales, price, description, five reviews and their count; cart; add. */
    @Test
    public void goodsDetailThenAddToCart() {
        loginAs("13800000001");
        CommodityDetailActivity detail = openDetail(0, "12条评论");
        assertEquals("红富士苹果 500g", text(detail, R.id.name_tv));
        assertEquals("销量 128", text(detail, R.id.sale_num_tv));
        assertEquals("9.90", text(detail, R.id.price_tv));
        assertEquals("产地直供，脆甜多汁", text(detail, R.id.detail_tv).trim());
        // The detail counts 12 reviews but lists only 5 of them.
        assertEquals(5, list(detail, R.id.listview).getAdapter().getCount());
        assertEquals("非常好", rowText(list(detail, R.id.listview), 0, R.id.th_content_tv));
        click(detail, R.id.to_shoppingCar);
        assertEquals("S2001", nextStarted().getStringExtra("merchantId"));
        click(detail, R.id.add_to_car_tv);
        // Adding to the cart closes the detail, and the stored cart then holds G2001.
        waitUntil("added", detail::isFinishing);
        assertEquals("G2001", server.store.where("thCart", "userId", "U1001").get(0).get("reserveGoodsId").getAsString());
    }

    /** Until the goods detail is in (here it fails: taken off sale), cart, reviews and add do nothing. */
    @Test
    public void tapsBeforeTheDetailDoNothing() {
        loginAs("13800000001");
        // With G2001 removed from the store, the detail request fails and the screen never gets
        // its data.
        server.store.remove("thGoods", server.store.get("thGoods", "reserveGoodsId", "G2001"));
        CommodityDetailActivity detail = open(CommodityDetailActivity.class, intent(CommodityDetailActivity.class)
                .putExtra("data", "G2001").putExtra("busiType", "TWO_HOURS"));
        // Any toast shows that the failed request has been handled, so the taps below come after
        // it.
        waitUntil("refused", () -> lastToast() != null);
        forgetStarted();
        click(detail, R.id.to_shoppingCar);
        click(detail, R.id.comment_tv);
        click(detail, R.id.add_to_car_tv);
        assertNull(nextStarted());
        assertFalse(detail.isFinishing());
    }

    /** All reviews: pages of ten, load more appends the next page, a pull starts over. */
    @Test
    public void allReviewsByPages() {
        loginAs("13800000001");
        click(openDetail(0, "12条评论"), R.id.comment_tv);
        CommentListActivity all = open(CommentListActivity.class, nextStarted());
        final ListView list = list(all, R.id.listview);
        waitUntil("first page", () -> rows(list) == 10);
        // With 12 reviews, the first page shows ten and loading more adds two, after which the
        // footer hides. A pull then reloads only the first ten.
        click(all, R.id.xlistview_footer_content);
        waitUntil("second page", () -> rows(list) == 12);
        assertEquals("很新鲜", rowText(list, 11, R.id.th_content_tv));
        assertEquals(View.GONE, all.findViewById(R.id.xlistview_footer_content).getVisibility());
        pull(list);
        waitUntil("refreshed", () -> rows(list) == 10);
    }
}
