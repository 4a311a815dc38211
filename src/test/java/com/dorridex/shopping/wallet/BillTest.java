/*
 * Checks the bill list and the card home screen against balances and bills held in the test
 * server's store. The screens are reached through WalletTest's mineTab and follow, or opened
 * directly. Every list check waits on a count of data rows, header and footer excluded. Paging,
 * refresh and account switches therefore show up as changes in that count. Account codes are read
 * from the row beans to prove which account each page belongs to.
 */
package com.dorridex.shopping.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.BillActivity;
import com.dorridex.shopping.activity.ui.card.IPassActivity;
import com.dorridex.shopping.activity.ui.recharge.RechargeActivity;
import com.dorridex.shopping.bean.BillBean;
import com.dorridex.shopping.util.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static com.dorridex.shopping.wallet.WalletTest.follow;
import static com.dorridex.shopping.wallet.WalletTest.mineTab;
import static com.dorridex.shopping.wallet.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillTest extends AppTestSupport {

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The account codes of the rows shown. */
    private static Set<String> accounts(ListView list) {
        Set<String> codes = new HashSet<>();
        for (int i = 0; i < rows(list); i++) {
            codes.add(((BillBean) list.getItemAtPosition(i + list.getHeaderViewsCount())).getAccountCode());
        }
        return codes;
    }

    private static void pull(ListView list) {
        // A pull to refresh: down at y 10, eleven moves to 560 in steps of 50, then up, all
        // stamped with one time.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 560; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 560, 0));
    }

    /** Bills: the first account's bills in pages of ten, load more, refresh, and the picker's account. */
    @Test
    public void billsByAccountInPages() {
        // Three new debits on COIN, whose title the first row is then checked against.
        for (int i = 0; i < 3; i++) {
            server.store.debit("U1001", "COIN", 100, "团餐订单");
        }
        mineTab("13800000001").findViewById(R.id.layout1).performClick();
        BillActivity bills = follow(BillActivity.class);
        ListView list = bills.findViewById(R.id.xlistview);
        // All three must hold at once: the picker names the first account, a full page of ten is
        // in, and each row belongs to COIN.
        waitUntil("first page of COIN", () -> "账户余额".equals(text(bills, R.id.ct_tv)) && rows(list) == 10
                && accounts(list).equals(Collections.singleton("COIN")));
        BillBean first = (BillBean) list.getItemAtPosition(1);
        assertEquals("团餐订单", first.getTitle());

        list.findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil("second page", () -> rows(list) == 11);
        // After the second page (11 rows), a refresh drops back to 10, and load more must then
        // work again.
        pull(list);
        waitUntil("refreshed", () -> rows(list) == 10);
        list.findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil("second page again", () -> rows(list) == 11);

        bills.findViewById(R.id.ct_layout).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the picker switches to the second account; the wait needs its name and four
        // rows, all KF.
        shadowOf(picker).clickOnItem(1);
        waitUntil("KF bills", () -> "健身".equals(text(bills, R.id.ct_tv)) && rows(list) == 4);
        assertEquals(Collections.singleton("KF"), accounts(list));
    }

    /** Bills: a refused request shows the failed state, retry then the empty state, retry again the bill. */
    @Test
    public void billsFailedAndEmptyStatesRetry() {
        loginAs("13800000002");
        // An invalid token makes the request fail, which the screen shows as its failed state plus
        // a login toast.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("expired");
        BillActivity bills = open(BillActivity.class, new Intent(RuntimeEnvironment.getApplication(), BillActivity.class));
        ListView list = bills.findViewById(R.id.xlistview);
        waitUntil("failed state", () -> "网络不可用，请检查网络设置".equals(text(bills, R.id.empty_message_tv)));
        assertEquals("请先登录", lastToast());

        // Logging in again gives a valid token. This user has no bills yet, so the retry yields
        // the empty state.
        loginAs("13800000002");
        bills.findViewById(R.id.empty_button_tv).performClick();
        waitUntil("empty state", () -> "暂无数据".equals(text(bills, R.id.empty_message_tv)));
        assertEquals(0, rows(list));

        // One credit makes one bill, so the next retry shows exactly one row.
        server.store.credit("U1002", "COIN", 1000, "充值");
        bills.findViewById(R.id.empty_button_tv).performClick();
        waitUntil("the bill", () -> rows(list) == 1);
    }

    /** Card home: the user's header and avatar, four balances, the bills in pages, the bill and recharge buttons. */
    @Test
    public void ipassShowsUserAccountsAndBills() throws Exception {
        // The avatar is a real test-resource image saved through the store, and the returned url
        // becomes the user's head image.
        try (InputStream in = getClass().getResourceAsStream("/stubserver/pages/tips1.png")) {
            String url = server.store.saveFile("head.png", in.readAllBytes());
            server.store.userById("U1001").addProperty("headUrl", url);
        }
        loginAs("13800000001");
        IPassActivity ipass = open(IPassActivity.class, new Intent(RuntimeEnvironment.getApplication(), IPassActivity.class));
        ListView list = ipass.findViewById(R.id.xlistview);
        waitUntil("accounts and bills", () -> text(ipass, R.id.value_tv4).length() > 0 && rows(list) == 10);
        assertEquals("小明-研发部", text(ipass, R.id.name_tv));
        assertEquals("138****0001", text(ipass, R.id.tel_tv));
        assertEquals("单位：示例科技有限公司", text(ipass, R.id.company_tv));
        // Joining titles and values checks all four balances and their order in one assertion.
        assertEquals("账户余额 500.00 健身 200.00 积分 3.00 理发 30.00",
                text(ipass, R.id.value_title_tv1) + " " + text(ipass, R.id.value_tv1) + " "
                        + text(ipass, R.id.value_title_tv2) + " " + text(ipass, R.id.value_tv2) + " "
                        + text(ipass, R.id.value_title_tv3) + " " + text(ipass, R.id.value_tv3) + " "
                        + text(ipass, R.id.value_title_tv4) + " " + text(ipass, R.id.value_tv4));
        ImageView avatar = ipass.findViewById(R.id.head_img);
        // The avatar arrives after the text, so the test waits for a bitmap whose pixel at (10,
        // 10) has the colour expected from that image.
        waitUntil("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(10, 10) == 0xFF4DB6AC);

        // Here load more takes 10 rows to 12, and those rows include both COIN and KF bills.
        list.findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil("second page", () -> rows(list) == 12);
        assertTrue(accounts(list).containsAll(Arrays.asList("COIN", "KF")));
        pull(list);
        waitUntil("refreshed", () -> rows(list) == 10);
        list.findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil("second page again", () -> rows(list) == 12);

        ipass.findViewById(R.id.bill_layout).performClick();
        follow(BillActivity.class);
        ipass.findViewById(R.id.recharge_layout).performClick();
        follow(RechargeActivity.class);
    }
}
