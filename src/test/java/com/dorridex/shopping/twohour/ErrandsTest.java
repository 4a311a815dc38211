/*
 * Drives the errand screens against the server's store: it seeds orders and reads them back, opens
 * the list from the works grid, fills and submits the new-errand form, and opens, pays and refunds
 * an errand's detail. openForm logs in, opens the list and follows its button, keeping the list in
 * a field. pickAddress and submitErrand then fill the form, and submitErrand returns the payment
 * intent that the submit starts. detailPayThenRefund depends on that order: it submits first, then
 * refreshes the kept list to find the new errand.
 */
package com.dorridex.shopping.twohour;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.PayActivity;
import com.dorridex.shopping.activity.ui.errands.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** ErrandsListActivity, NewErrandsActivity and ErrandsDetailActivity: my errands, a new one, its detail. */
public class ErrandsTest extends TwoHourTestSupport {

    /**
     * Set by openForm and read by detailPayThenRefund, which pulls this list to see the errand it
     * just submitted.
     */
    private ErrandsListActivity errands;

    private NewErrandsActivity openForm() throws Exception {
        loginAs("13800000001");
        // Work 2 of the grid is the errands list; the cast fails the test if any other screen
        // opens.
        errands = (ErrandsListActivity) openWork(2);
        click(errands, R.id.btn);
        return open(NewErrandsActivity.class, nextStarted());
    }

    private static void pickAddress(NewErrandsActivity form, int layout, int index) {
        click(form, layout);
        final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.th_address_lv);
        // The dialog's list fills after the address request returns. Clicking before both of the
        // user's addresses are in would pick from an incomplete adapter.
        waitUntil("addresses", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, index, index);
    }

    /** From A101 to A102 ("取快递", one photo), submitted; returns the payment screen's intent. */
    private static Intent submitErrand(final NewErrandsActivity form) throws Exception {
        pickAddress(form, R.id.location_layout, 0);
        pickAddress(form, R.id.location_layout2, 1);
        // Address 0 as pickup and address 1 as delivery give a fee of ¥36.00. Waiting for it
        // ensures the fee request has returned before the form is submitted.
        waitUntil("fee", () -> text(form, R.id.money_tv).equals("¥36.00"));
        type(form, R.id.edit_et, "取快递");
        grantPhotos();
        choosePhotos(form, photo("parcel.png"));
        // Earlier steps may have started other intents. Clearing them makes awaitStarted return
        // the one that the submit starts.
        forgetStarted();
        click(form, R.id.next_btn);
        return awaitStarted();
    }

    /** My errands from the works grid: pages of ten, load more, a row opens its detail, a pull offers more again. */
    @Test
    public void listByPagesOpensDetail() throws Exception {
        loginAs("13800000001");
        for (int i = 1; i <= 11; i++) {
            JsonObject errand = new JsonObject();
            // Orders E101 to E111 are seeded, with createTime rising with the number, so E111 is
            // the newest.
            errand.addProperty("orderNo", "E" + (100 + i));
            errand.addProperty("userId", "U1001");
            errand.addProperty("busiType", "RUN");
            errand.addProperty("status", "WAIT_PAY");
            errand.addProperty("createTime", 1735689600000L + i);
            errand.add("imgs", new JsonArray());
            server.store.insert("orders", errand);
        }
        errands = (ErrandsListActivity) openWork(2);
        final ListView rows = list(errands, R.id.xlistview);
        waitUntil("first page", () -> rows(rows) == 10);
        // The list shows the newest first: the first of ten rows is E111, and E101 appears only
        // after loading more, which gives 11 rows.
        assertEquals("订单号：E111", rowText(rows, 0, R.id.th_no_tv));
        click(errands, R.id.xlistview_footer_content);
        waitUntil("second page", () -> rows(rows) == 11);
        row(rows, 11).performClick();
        Intent detail = nextStarted();
        assertEquals(ErrandsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 11 is the oldest errand, and its detail receives the order number under the orderId
        // extra.
        assertEquals("E101", detail.getStringExtra("orderId"));
        View more = errands.findViewById(R.id.xlistview_footer_content);
        // Once all 11 are shown the load-more footer hides; a pull to refresh starts over and
        // shows it again.
        assertEquals(View.GONE, more.getVisibility());
        pull(rows);
        waitUntil("more again", () -> more.getVisibility() == View.VISIBLE);
    }

    /** A new errand from the list's button: both addresses, the fee, a description, a photo; then paid by the fee. */
    @Test
    public void newErrandGoesToPaymentForItsFee() throws Exception {
        NewErrandsActivity form = openForm();
        Intent pay = submitErrand(form);
        assertEquals("北京市朝阳区建国路88号", text(form, R.id.address_tv));
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Amounts travel in hundredths of a yuan: the ¥36.00 fee is passed to payment as 3600 and
        // stored as reqPrice "3600".
        assertEquals(3600f, pay.getFloatExtra("money", 0), 0);
        String orderNo = pay.getStringExtra("data");
        assertEquals("取快递", orderField(orderNo, "orderRemark"));
        assertEquals("3600", orderField(orderNo, "reqPrice"));
        assertEquals(1, server.store.get("orders", "orderNo", orderNo).getAsJsonArray("imgs").size());
    }

    /** Both addresses are required and the description holds 150 characters at most. */
    @Test
    public void newErrandRefusals() throws Exception {
        NewErrandsActivity form = openForm();
        click(form, R.id.next_btn);
        assertEquals("取货地址不能为空", lastToast());
        pickAddress(form, R.id.location_layout, 0);
        click(form, R.id.next_btn);
        assertEquals("送货地址不能为空", lastToast());
        pickAddress(form, R.id.location_layout2, 1);
        // The description is 151 copies of one character, one more than the form allows.
        type(form, R.id.edit_et, new String(new char[151]).replace('\0', '字'));
        click(form, R.id.next_btn);
        assertEquals("描述文字不能超过150个", lastToast());
        // None of the three refused submits created an errand order.
        assertTrue(server.store.where("orders", "busiType", "RUN").isEmpty());
    }

    /** An errand's detail: price, photo, contact, number, time, remark, status; pay while unpaid, refund once paid. */
    @Test
    public void detailPayThenRefund() throws Exception {
        final String orderNo = submitErrand(openForm()).getStringExtra("data");
        final ListView rows = list(errands, R.id.xlistview);
        pull(rows);
        waitUntil("listed", () -> rows(rows) == 1);
        row(rows, 1).performClick();
        Intent detailIntent = nextStarted();
        final ErrandsDetailActivity detail = open(ErrandsDetailActivity.class, detailIntent);
        // Waiting for the order number ensures the detail request has filled the screen before any
        // field is read.
        waitUntil("detail", () -> text(detail, R.id.order_id_tv).equals(orderNo));
        assertEquals("¥36.00", text(detail, R.id.money_tv));
        assertEquals(1, ((GridView) detail.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("小明13800000001", text(detail, R.id.name_tv));
        // The service address arrives separately from the order, so it is waited for on its own.
        waitUntil("service", () -> text(detail, R.id.order_mer_add_tv).equals("朝阳区建国路87号"));
        assertEquals("010-65004001", text(detail, R.id.order_mer_tel_tv));
        assertEquals("08:00-20:00", text(detail, R.id.order_get_time_tv));
        assertEquals("取快递", text(detail, R.id.order_remark_tv));
        assertEquals("待支付", text(detail, R.id.statu_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.tuikuan_btn).getVisibility());
        click(detail, R.id.next_btn);
        payByBalance(nextStarted());

        // The same intent is opened again so that the new screen loads the status after payment.
        final ErrandsDetailActivity paid = open(ErrandsDetailActivity.class, detailIntent);
        waitUntil("paid", () -> text(paid, R.id.statu_tv).equals("已支付"));
        assertEquals(View.GONE, paid.findViewById(R.id.next_btn).getVisibility());
        click(paid, R.id.tuikuan_btn);
        waitUntil("refunded", () -> text(paid, R.id.statu_tv).equals("已退款"));
        assertEquals("REFUND", orderField(orderNo, "status"));
    }
}
