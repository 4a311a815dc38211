package com.dorridex.shopping.twohour;

import android.view.View;
import android.widget.*;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.order.OrderFragmentActivity;
import com.dorridex.shopping.activity.ui.twohour.*;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** OrderDetailActivityTH and CommentAddActivity: a two-hour order, its refund and its review. */
public class OrderDetailTHTest extends TwoHourTestSupport {

    private String orderNo;

    /** Orders G2001 and G2003 ("少放冰"), moves the order to this status, and opens it from the order list. */
    private OrderDetailActivityTH openOrder(String status, boolean pickup) {
        loginAs("13800000001");
        TwoHourPreparePayActivity prepare = checkOut();
        awaitFee(prepare);
        if (pickup) {
            click(prepare, R.id.method_2);
        }
        orderNo = submit(prepare, "少放冰").getStringExtra("data");
        server.store.get("orders", "orderNo", orderNo).addProperty("status", status);
        OrderFragmentActivity orders = open(OrderFragmentActivity.class, intent(OrderFragmentActivity.class).putExtra("data", ""));
        final ListView list = list(orders, R.id.listview);
        waitUntil("orders", () -> rows(list) > 0);
        row(list, 1).performClick();
        final OrderDetailActivityTH detail = open(OrderDetailActivityTH.class, nextStarted());
        waitUntil("detail", () -> text(detail, R.id.order_id_tv).equals(orderNo));
        return detail;
    }

    /** From a finished order: the review screen with a POOR rating and these photos chosen after the permissions. */
    private CommentAddActivity reviewWithPhotos(String... paths) {
        OrderDetailActivityTH detail = openOrder("FINISH", false);
        click(detail, R.id.btn);
        CommentAddActivity add = open(CommentAddActivity.class, nextStarted());
        type(add, R.id.edit_et, "冰化了");
        click(add, R.id.pingjia_tv3);
        row((GridView) add.findViewById(R.id.gridview), 0).performClick();
        assertEquals(3, shadowOf(add).getLastRequestedPermission().requestedPermissions.length);
        grantPhotos();
        choosePhotos(add, paths);
        assertEquals(paths.length + 1, ((GridView) add.findViewById(R.id.gridview)).getAdapter().getCount());
        return add;
    }

    /** A paid delivered order: goods, total with freight, address, number, time, remark, shop; refund it. */
    @Test
    public void paidOrderDetailThenRefund() {
        final OrderDetailActivityTH detail = openOrder("PAY_DONE", false);
        assertEquals(2, list(detail, R.id.listview).getAdapter().getCount());
        assertEquals("¥14.90", text(detail, R.id.money_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.owner_get_layout).getVisibility());
        assertEquals("北京市朝阳区建国路88号", text(detail, R.id.address_tv));
        assertEquals("少放冰", text(detail, R.id.order_remark_tv));
        assertTrue(text(detail, R.id.order_create_time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("已支付", text(detail, R.id.statu_tv));
        waitUntil("shop", () -> text(detail, R.id.order_mer_add_tv).equals("朝阳区建国路89号"));
        click(detail, R.id.sqtk_btn);
        waitUntil("refunded", () -> text(detail, R.id.statu_tv).equals("已退款"));
        assertEquals(View.GONE, detail.findViewById(R.id.sqtk_btn).getVisibility());
    }

    /** An unpaid pickup order: the shop block, no freight, neither refund nor review. */
    @Test
    public void unpaidPickupOrderOffersNoRefund() {
        OrderDetailActivityTH detail = openOrder("WAIT_PAY", true);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.owner_get_layout).getVisibility());
        assertEquals("¥11.90", text(detail, R.id.money_tv));
        assertEquals("待支付", text(detail, R.id.order_statu_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.sqtk_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn).getVisibility());
    }

    /** Review: text required, rating, two photos uploaded, then posted; it shows under each goods item. */
    @Test
    public void reviewWithTwoPhotosAppearsUnderEachGoods() throws Exception {
        CommentAddActivity add = reviewWithPhotos(photo("a.png"), photo("b.png"));
        type(add, R.id.edit_et, "");
        click(add, R.id.subit_btn);
        assertEquals("评价内容不能为空", lastToast());
        type(add, R.id.edit_et, "冰化了");
        click(add, R.id.subit_btn);
        waitUntil("posted", add::isFinishing);
        assertEquals("EVALUATE_DONE", orderField(orderNo, "status"));
        List<JsonObject> reviews = server.store.where("comments", "orderNo", orderNo);
        assertEquals(2, reviews.size());
        assertEquals(2, reviews.get(0).getAsJsonArray("imgs").size());
        assertEquals("POOR", reviews.get(1).get("evaluateType").getAsString());
        final CommodityDetailActivity water = open(CommodityDetailActivity.class, intent(CommodityDetailActivity.class)
                .putExtra("data", "G2003").putExtra("busiType", "TWO_HOURS"));
        waitUntil("review shown", () -> text(water, R.id.comment_tv).equals("1条评论"));
        assertEquals("冰化了", rowText(list(water, R.id.listview), 0, R.id.th_content_tv));
    }

    /** A photo that cannot be uploaded stops the review: nothing is posted and the screen stays. */
    @Test
    public void failedUploadPostsNothing() {
        CommentAddActivity add = reviewWithPhotos("/no/such/photo.png");
        click(add, R.id.subit_btn);
        waitUntil("upload failed", () -> "文件上传失败".equals(lastToast()));
        assertFalse(add.isFinishing());
        assertTrue(server.store.where("comments", "orderNo", orderNo).isEmpty());
    }
}
