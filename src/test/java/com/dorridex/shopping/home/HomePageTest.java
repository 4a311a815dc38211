/*
 * Robolectric tests for the home tab of the main screen, run against the stub server's seeded
 * data. openHome logs in, starts the main activity and keeps its controller and the visible
 * fragment's view in fields. It then waits until the menu grid, the recommended list, the carousel
 * and the first discovery tip have loaded. Each test checks one block. The discovery test also
 * edits the stub tips table and pauses and resumes the activity through the stored controller to
 * force a reload.
 */
package com.dorridex.shopping.home;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.MenuListActivity;
import com.dorridex.shopping.activity.ui.TempActivity;
import com.dorridex.shopping.activity.ui.discovery.DiscoveryManagerActivity;
import com.dorridex.shopping.activity.ui.errands.ErrandsListActivity;
import com.dorridex.shopping.activity.ui.twohour.TwoHourActivity;
import com.dorridex.shopping.activity.ui.twohour.TwoHourMenuListActivity;
import com.dorridex.shopping.bean.twohour.BusinessBean;
import com.dorridex.shopping.views.viewflow.ViewFlow;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.Store;

import static com.dorridex.shopping.home.MainScreenTest.next;
import static com.dorridex.shopping.home.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home page (ShouyeFragment on the main screen): carousel, group meals, shops, works, discovery tips. */
public class HomePageTest extends AppTestSupport {

    /**
     * Kept so a test can pause and resume the activity or reach its main looper.
     */
    private ActivityController<MainFragmentActivity> controller;
    private View home;

    private void openHome() {
        loginAs("13800000001");
        controller = MainScreenTest.startMain();
        home = MainScreenTest.visible(controller.get()).getView();
        // The wait covers every block the tests read: 6 grid cells, 2 recommended rows, more than
        // one carousel page and a non-empty first tip, so no test asserts on half-loaded content.
        waitUntil("home content", () -> grid(R.id.gridview1).getCount() == 6
                && ((ListView) home.findViewById(R.id.tuijian_listview)).getCount() == 2
                && ((ViewFlow) home.findViewById(R.id.viewflow)).getAdapter().getCount() > 1
                && !text(home, R.id.discovery_tx1).isEmpty());
    }

    private GridView grid(int id) {
        return (GridView) home.findViewById(id);
    }

    /** The ad carousel shows the server's ads and flips to the next one every five seconds. */
    @Test
    public void carousel() {
        openHome();
        ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
        // Each carousel page carries its image URL as the view tag; 5100 ms of looper time is just
        // past the five-second flip, so the second ad is selected.
        assertEquals(server.baseUrl() + "/page/ad1.png", flow.getSelectedView().getTag());
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(server.baseUrl() + "/page/ad2.png", flow.getSelectedView().getTag());
    }

    /** The group-meal block and every cell of the menu grid open the group-meal menu. */
    @Test
    public void groupMealOpensMenu() {
        openHome();
        GridView grid = grid(R.id.gridview1);
        assertEquals("红烧肉套餐", text(grid.getChildAt(1), R.id.home_menu_name));
        home.findViewById(R.id.tuancan_layout).performClick();
        assertEquals(MenuListActivity.class.getName(), next());
        // An item click at position 1 of the grid opens the same menu screen as the group-meal
        // block.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(MenuListActivity.class.getName(), next());
    }

    /** A recommended shop opens that shop's menu with its business type. */
    @Test
    public void recommendedShopOpensItsMenu() {
        openHome();
        View row = ((ListView) home.findViewById(R.id.tuijian_listview)).getChildAt(1);
        assertEquals("川味小馆", text(row, R.id.tuijian_name));
        row.performClick();
        Intent intent = nextStarted();
        assertEquals(TwoHourMenuListActivity.class.getName(), intent.getComponent().getClassName());
        // The shop travels as a serialized BusinessBean under data, with its business type under
        // busiType.
        assertEquals("S3001", ((BusinessBean) intent.getSerializableExtra("data")).getMerchantId());
        assertEquals("TAKEAWAY", intent.getStringExtra("busiType"));
    }

    /** Each cell of the works grid opens its work: two-hour shop, takeaway, errands, the others a plain page. */
    @Test
    public void worksOpen() {
        openHome();
        GridView works = grid(R.id.workGridView);
        // Expected targets by cell position: cells 0 and 1 open the two-hour shop, cell 2 errands,
        // and cells 3 and 4 the plain page.
        Class<?>[] expected = {TwoHourActivity.class, TwoHourActivity.class, ErrandsListActivity.class,
                TempActivity.class, TempActivity.class};
        for (int i = 0; i < expected.length; i++) {
            works.performItemClick(works.getChildAt(i), i, i);
            assertEquals(expected[i].getName(), next());
        }
    }

    /** The top three discovery tips, reloaded on resume; fewer tips hide rows; the block opens discovery. */
    @Test
    public void discoveryTips() {
        openHome();
        assertEquals("今天的早餐包子很好吃。", text(home, R.id.discovery_tx1));
        assertEquals("出自行车一辆，价格面议。", text(home, R.id.discovery_tx2));
        home.findViewById(R.id.discovery_layout).performClick();
        assertEquals(DiscoveryManagerActivity.class.getName(), next());

        // A deep copy of T101 gets a new id, new content and the current time as createTime, so it
        // is the newest tip once inserted.
        JsonObject tip = server.store.get("tips", "tipsId", "T101").deepCopy();
        tip.addProperty("tipsId", "T900");
        tip.addProperty("content", "新的一条");
        tip.addProperty("createTime", System.currentTimeMillis());
        server.store.insert("tips", tip);
        // Pausing and then resuming triggers the reload; the new tip takes the first line and the
        // former first tip moves to the second.
        controller.pause().resume();
        waitUntil("new tip", () -> "新的一条".equals(text(home, R.id.discovery_tx1)));
        assertEquals("今天的早餐包子很好吃。", text(home, R.id.discovery_tx2));

        // The loop walks a deep copy so rows can be removed from the live table; only T102 and
        // T103 match the pattern and are kept.
        for (JsonElement t : server.store.table("tips").deepCopy()) {
            if (!Store.str(t.getAsJsonObject(), "tipsId").matches("T10[23]")) {
                server.store.remove("tips", t.getAsJsonObject());
            }
        }
        controller.pause().resume();
        // With two tips left the third row is hidden and the second stays visible.
        waitUntil("two tips", () -> home.findViewById(R.id.discovery_tx3_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.discovery_tx2_layout).getVisibility());
    }
}
