package com.dorridex.shopping.home;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home page (ShouyeFragment in the main screen): carousel, group meals, shops, works, discovery tips. */
public class HomePageTest extends AppTestSupport {

    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity main;

    private void openHome() {
        loginAs("13800000001");
        controller = Robolectric.buildActivity(MainFragmentActivity.class,
                MainScreenTest.intentOf(c -> MainFragmentActivity.start(c, false))).setup();
        main = controller.get();
        final GridView grid = (GridView) main.findViewById(R.id.gridview1);
        final ListView shops = (ListView) main.findViewById(R.id.tuijian_listview);
        waitUntil("home content", () -> grid.getCount() == 6 && shops.getCount() == 2
                && ((ViewFlow) main.findViewById(R.id.viewflow)).getAdapter().getCount() > 1
                && !text(R.id.discovery_tx1).isEmpty());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String started() {
        return nextStarted().getComponent().getClassName();
    }

    /** The ad carousel shows the server's ads and flips to the next one every five seconds. */
    @Test
    public void carousel() {
        openHome();
        ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewflow);
        String base = server.baseUrl();
        assertEquals(base + "/page/ad1.png", flow.getSelectedView().getTag());
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(base + "/page/ad2.png", flow.getSelectedView().getTag());
    }

    /** The group-meal block and every cell of the menu grid open the group-meal menu. */
    @Test
    public void groupMealOpensMenu() {
        openHome();
        GridView grid = (GridView) main.findViewById(R.id.gridview1);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("红烧肉套餐", ((TextView) cell.findViewById(R.id.home_menu_name)).getText().toString());
        main.findViewById(R.id.tuancan_layout).performClick();
        assertEquals(MenuListActivity.class.getName(), started());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(MenuListActivity.class.getName(), started());
    }

    /** A recommended shop opens that shop's menu with its business type. */
    @Test
    public void recommendedShopOpensItsMenu() {
        openHome();
        ListView shops = (ListView) main.findViewById(R.id.tuijian_listview);
        View row = shops.getChildAt(1);
        assertEquals("川味小馆", ((TextView) row.findViewById(R.id.tuijian_name)).getText().toString());
        row.performClick();
        Intent intent = nextStarted();
        assertEquals(TwoHourMenuListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("S3001", ((BusinessBean) intent.getSerializableExtra("data")).getMerchantId());
        assertEquals("TAKEAWAY", intent.getStringExtra("busiType"));
    }

    /** Each cell of the works grid opens its work: two-hour shop, takeaway, errands, the others a plain page. */
    @Test
    public void worksOpen() {
        openHome();
        GridView works = (GridView) main.findViewById(R.id.workGridView);
        String[] expected = {TwoHourActivity.class.getName(), TwoHourActivity.class.getName(),
                ErrandsListActivity.class.getName(), TempActivity.class.getName(), TempActivity.class.getName()};
        for (int i = 0; i < expected.length; i++) {
            works.performItemClick(works.getChildAt(i), i, i);
            Intent intent = nextStarted();
            assertEquals(expected[i], intent.getComponent().getClassName());
        }
    }

    /** The top three discovery tips, reloaded on resume; fewer tips hide rows; the block opens discovery. */
    @Test
    public void discoveryTips() {
        openHome();
        assertEquals("今天的早餐包子很好吃。", text(R.id.discovery_tx1));
        assertEquals("出自行车一辆，价格面议。", text(R.id.discovery_tx2));
        main.findViewById(R.id.discovery_layout).performClick();
        assertEquals(DiscoveryManagerActivity.class.getName(), started());

        JsonObject tip = new JsonObject();
        tip.addProperty("tipsId", "T900");
        tip.addProperty("userId", "U1001");
        tip.addProperty("typeCode", "FOOD");
        tip.addProperty("content", "新的一条");
        tip.addProperty("createTime", System.currentTimeMillis());
        server.store.insert("tips", tip);
        controller.pause().resume();
        waitUntil("new tip", () -> "新的一条".equals(text(R.id.discovery_tx1)));
        assertEquals("今天的早餐包子很好吃。", text(R.id.discovery_tx2));

        for (JsonElement t : server.store.table("tips").deepCopy()) {
            if (!Store.str(t.getAsJsonObject(), "tipsId").matches("T10[23]")) {
                server.store.remove("tips", t.getAsJsonObject());
            }
        }
        controller.pause().resume();
        waitUntil("two tips", () -> main.findViewById(R.id.discovery_tx3_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.discovery_tx2_layout).getVisibility());
    }
}
