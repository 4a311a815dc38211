/*
 * Drives the wallet and recharge screens against the test server's store. mineTab logs in and
 * opens the mine tab, a row tap asks the app to start a screen, and follow checks that screen's
 * class and opens it. Each test then checks texts, toasts and store rows. Payment results are
 * produced by posting WeiXin events on the default EventBus, with no WeChat app present.
 */
package com.dorridex.shopping.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.WalletActivity;
import com.dorridex.shopping.activity.ui.fragment.MineFragment;
import com.dorridex.shopping.activity.ui.recharge.RechargeActivity;
import com.dorridex.shopping.activity.ui.recharge.RechargeSucessActivity;
import com.dorridex.shopping.bean.weixin.WeiXin;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WalletTest extends AppTestSupport {

    /** The mine tab of the main screen, opened by the logged-in user of this phone. */
    static View mineTab(String phone) {
        loginAs(phone);
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent());
        main.findViewById(R.id.tab4).performClick();
        idle();
        // Discards every start the tab click queued, so the next follow sees only the start caused
        // by the test's own tap.
        while (nextStarted() != null) {
            idle();
        }
        // The MineFragment is picked by type from all fragments the manager holds; when none is
        // there the test fails with an AssertionError.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no mine tab");
    }

    /** Opens the screen that the app started last, checking its class. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        // When nothing was started, intent is null and this line fails with a NullPointerException
        // rather than an assertion message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RechargeActivity openRecharge() {
        mineTab("13800000001").findViewById(R.id.recharge_layout).performClick();
        final RechargeActivity recharge = follow(RechargeActivity.class);
        final GridView grid = recharge.findViewById(R.id.gridview);
        // The four amounts and the balance text only appear after the screen loads, so without
        // this wait the recharge tests could tap into an empty grid.
        waitUntil("amounts and balance", () -> grid.getAdapter().getCount() == 4
                && text(recharge, R.id.money_tv).length() > 0);
        return recharge;
    }

    /** Wallet: each account the user holds in yuan (AP as points), no row for others, coupons left. */
    @Test
    public void walletShowsBalancesAndCoupons() {
        mineTab("13800000001").findViewById(R.id.money_tv).performClick();
        final WalletActivity wallet = follow(WalletActivity.class);
        // Waiting on both value_1 and value_7 means the assertions below run only after an account
        // value and a coupon count are both shown.
        waitUntil("wallet", () -> text(wallet, R.id.value_1).length() > 0 && text(wallet, R.id.value_7).length() > 0);
        assertEquals("500.00", text(wallet, R.id.value_1));
        assertEquals("200.00", text(wallet, R.id.value_2));
        assertEquals("30.00", text(wallet, R.id.value_3));
        assertEquals("300", text(wallet, R.id.value_4));
        assertEquals("1000.00", text(wallet, R.id.value_8));
        // Each value TextView's parent is its row, so these checks test whether the row is shown,
        // not the text itself.
        for (int id : new int[]{R.id.value_1, R.id.value_2, R.id.value_3, R.id.value_4, R.id.value_8}) {
            assertEquals(View.VISIBLE, ((View) wallet.findViewById(id).getParent()).getVisibility());
        }
        assertEquals(View.GONE, ((View) wallet.findViewById(R.id.value_9).getParent()).getVisibility());
        assertEquals("剩余3张", text(wallet, R.id.value_5));
        assertEquals("剩余2张", text(wallet, R.id.value_6));
        assertEquals("剩余1张", text(wallet, R.id.value_7));
    }

    /** Recharge: balance, amounts with bonus, pick, WeChat left unpaid, then the success event opens the result. */
    @Test
    public void rechargeThroughWeChat() {
        final RechargeActivity recharge = openRecharge();
        assertEquals("500.00", text(recharge, R.id.money_tv));
        GridView grid = recharge.findViewById(R.id.gridview);
        // getView with a null convertView builds a fresh row for position 1, the 100 amount;
        // position 0's row has its bonus text GONE.
        View option = grid.getAdapter().getView(1, null, grid);
        assertEquals("100", ((TextView) option.findViewById(R.id.money_tv)).getText().toString());
        assertEquals("赠送5.00元", ((TextView) option.findViewById(R.id.des_tv)).getText().toString());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.des_tv).getVisibility());
        // Clicking position 1 copies its amount, 100, into money_et.
        grid.performItemClick(option, 1, 1);
        assertEquals("100", text(recharge, R.id.money_et));

        recharge.findViewById(R.id.btn).performClick();
        waitUntil("WeChat missing", () -> "您还没有安装微信".equals(lastToast()));
        // The recharge row already exists as WAIT_PAY while COIN totalAmount stays at 50000, so
        // nothing is credited while payment is unfinished.
        assertEquals("WAIT_PAY", Store.str(server.store.find("recharges", "userId", "U1001"), "status"));
        assertEquals(50000, Store.num(server.store.account("U1001", "COIN"), "totalAmount"));
        assertFalse(recharge.isFinishing());

        // This test and rechargeRefusals post WeiXin events that differ only in the second
        // argument, 0 here and -1 there, and get the success and failure outcomes. idle lets the
        // subscriber run before the toast is read.
        EventBus.getDefault().post(new WeiXin(5, 0, ""));
        idle();
        assertEquals("支付成功", lastToast());
        assertTrue(recharge.isFinishing());
        RechargeSucessActivity done = follow(RechargeSucessActivity.class);
        assertEquals("100.00", text(done, R.id.money_tv));
    }

    /** Recharge refuses an empty amount and a missing pay way; a failed WeChat result keeps the screen. */
    @Test
    public void rechargeRefusals() {
        RechargeActivity recharge = openRecharge();
        recharge.findViewById(R.id.btn).performClick();
        assertEquals("充值金额不能为空", lastToast());
        GridView grid = recharge.findViewById(R.id.gridview);
        // A null view is enough for this click. Picking position 0 supplies an amount, so the next
        // refusal concerns the pay way and not the amount.
        grid.performItemClick(null, 0, 0);
        recharge.findViewById(R.id.wechat_pay_layout).performClick();
        recharge.findViewById(R.id.btn).performClick();
        assertEquals("选择支付方式", lastToast());
        idle();
        // Neither refused tap leaves a recharges row for U1001.
        assertNull(server.store.find("recharges", "userId", "U1001"));

        EventBus.getDefault().post(new WeiXin(5, -1, ""));
        idle();
        assertEquals("支付失败", lastToast());
        assertFalse(recharge.isFinishing());
        assertNull(nextStarted());
    }
}
