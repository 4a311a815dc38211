/*
 * Shows the cart items being ordered, with their total and count, and lets the user apply coupons
 * before submitting. loadData copies the cart from the intent and runs calculateTotal, which
 * builds the order JSON and the reserved goods ids. It then loads coupons for the first item's
 * merchant with those ids. onYhjLoaded fills the picker, and each selection rebuilds usedCoupons
 * and couponIdArray and recalculates. Paying submits cartJson and couponIdArray. An order id in
 * the reply opens PayActivity with request code 22, and RESULT_OK from it closes this screen too.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.adapter.CartListAdapter;
import com.dorridex.shopping.activity.adapter.PayWayListAdapter;
import com.dorridex.shopping.activity.presenter.OrderPresenter;
import com.dorridex.shopping.activity.presenter.PayPresenter;
import com.dorridex.shopping.activity.view.FeeCallback;
import com.dorridex.shopping.activity.view.YhjView;
import com.dorridex.shopping.bean.ShoppingCartBean;
import com.dorridex.shopping.bean.ShoppingCartSubBean;
import com.dorridex.shopping.bean.YhjBean;
import com.dorridex.shopping.function.dialog.AccountHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreparePayActivity extends BaseActivity implements View.OnClickListener, YhjView, FeeCallback {

    private ListView orderListView;
    private View payBtn;
    private TextView moneyTv;
    private TextView countTv;
    private TextView yhjTv;
    private TextView menuNameTv;
    private CartListAdapter orderAdapter;

    private ArrayList<ShoppingCartBean> cartList = new ArrayList<>();

    private PayWayListAdapter yhjAdapter = null;
    ArrayList<YhjBean> yhjList = new ArrayList<>();

    AccountHelper yhjDialog = new AccountHelper();
    String couponIds = "";
    /**
     * Ids of the coupons chosen in the picker. This array, not couponIds, is what submitOrder
     * sends.
     */
    JSONArray couponIdArray = new JSONArray();
    String cartJson = "";
    /**
     * Rebuilt by each calculateTotal. loadData sends it with the coupon request, so it must be
     * filled first.
     */
    JSONArray reserveGoodsIds = new JSONArray();

    ArrayList<AccountHelper.ContactGroupItem> couponItems = new ArrayList<>();

    private PayPresenter payPresenter = null;
    private ArrayList<YhjBean> usedCoupons = new ArrayList<>();
    private OrderPresenter orderPresenter = null;

    /**
     * Total of the items not covered by a coupon, in the same units as getSalePrice. The display
     * divides it by 100.
     */
    float totalPrice = 0f;

    @Override
    public int getLayoutId() {
        return R.layout.activity_prepare_pay;
    }

    @Override
    public void initViews(Context mContext, View mRoot) {
        payPresenter = new PayPresenter();
        addComponent(payPresenter);
        orderPresenter = new OrderPresenter();
        addComponent(orderPresenter);

        payBtn = findViewById(R.id.go_to_pay);
        orderListView = (ListView) findViewById(R.id.listview);
        menuNameTv = (TextView) findViewById(R.id.menu_name_tv);
        moneyTv = (TextView) findViewById(R.id.money_tv);
        countTv = (TextView) findViewById(R.id.count_tv);
        yhjTv = (TextView) findViewById(R.id.yhj_tv);
    }

    @Override
    public void bindListeners() {
        payBtn.setOnClickListener(this);
        findViewById(R.id.yhj_layout).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        ArrayList<ShoppingCartBean> beans = (ArrayList<ShoppingCartBean>) getIntent().getSerializableExtra("data");
        // The extra must be present, since addAll throws on null.
        cartList.addAll(beans);
        orderAdapter = new CartListAdapter(context, cartList);
        orderListView.setAdapter(orderAdapter);
        // Runs before loadCoupons because it fills reserveGoodsIds, which is sent with the coupon
        // request.
        calculateTotal();
        if (cartList.size() > 0) {
            menuNameTv.setText(cartList.get(0).getMerchantName());
            // Coupons are looked up only for the first cart item's merchant. An empty cart loads
            // none.
            payPresenter.loadCoupons(cartList.get(0).getMerchantId(), reserveGoodsIds.toString());
        }
    }

    public static void start(Context context, ArrayList<ShoppingCartBean> beans) {
        Intent intent = new Intent(context, PreparePayActivity.class);
        intent.putExtra("data", beans);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yhj_layout:
                // couponItems is filled only in onYhjLoaded, so this toast shows until the coupons
                // have arrived.
                if (couponItems.isEmpty()) {
                    showToast("您暂无优惠卷，请联系管理员");
                    return;
                }
                yhjDialog.show(context, couponItems, false);
                break;
            case R.id.go_to_pay:
                // Sends the JSON from the latest calculateTotal, so the order matches the coupons
                // chosen last.
                orderPresenter.submitOrder(cartJson, couponIdArray.toString());
                break;
        }
    }

    /**
     * Each cart item is either covered by one coupon use of its category or paid in full. Example:
     * two items of category A, priced 300 × 1 and 200 × 2, with one category-A coupon whose count
     * is 1. couponUses holds one entry and the first item takes it. Only the second item is
     * charged: totalPrice is 400, shown after dividing by 100, and count is 2.
     */
    private void calculateTotal() {
        totalPrice = 0f;
        JSONArray orderArray = new JSONArray();
        reserveGoodsIds = new JSONArray();
        JSONObject object = new JSONObject();

        // Each chosen coupon is listed once per allowed use; a use is taken off this list, so the
        // coupon beans themselves keep their counts between recalculations.
        ArrayList<YhjBean> couponUses = new ArrayList<>();
        for (YhjBean yhj : usedCoupons) {
            for (int i = 0; i < StringUtils.toInt(yhj.getAllowUseCount()); i++) {
                couponUses.add(yhj);
            }
        }

        int count = 0;
        try {

            for (ShoppingCartBean bean : cartList) {
                boolean pay = true;
                int usedSize = 0;
                for (YhjBean yhj : couponUses) {
                    // One use of a same-category coupon covers a whole cart item. A count of "2"
                    // covers two items.
                    if (yhj.getCategoryCode().equals(bean.getCategoryCode()) && usedSize < StringUtils.toInt(yhj.getAllowUseCount())) {
                        // The loop breaks right after the removal, so the iterator is not used
                        // again once the list has changed.
                        couponUses.remove(yhj);
                        pay = false;
                        break;
                    }
                }
                // Covered items are still listed in the order and in reserveGoodsIds; only the
                // price and count skip them.
                for (ShoppingCartSubBean o : bean.getSkuList()) {
                    object = new JSONObject();
                    object.put("reserveGoodsId", o.getReserveGoodsId());
                    object.put("buyNum", o.getNum());
                    orderArray.put(object);
                    reserveGoodsIds.put(o.getReserveGoodsId());
                }
                if (pay) {
                    for (ShoppingCartSubBean o : bean.getSkuList()) {
                        totalPrice += StringUtils.toFloat(o.getSalePrice()) * StringUtils.toInt(o.getNum());
                        count += StringUtils.toInt(o.getNum());
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        moneyTv.setText("¥" + StringUtils.formatPrice(totalPrice / 100f));
        countTv.setText("共" + count + "件,");
        cartJson = orderArray.toString();
    }

    @Override
    public void onYhjLoaded(ArrayList<YhjBean> beans) {
        // Replaces yhjList, which the listener below searches by coupon id when a selection is
        // made.
        yhjList = beans;
        yhjDialog.setOnSelectListener(new AccountHelper.OnSelectListener() {
            @Override
            public void onSelected(ArrayList<AccountHelper.ContactGroupItem> nameArray) {

                usedCoupons.clear();
                couponIdArray = new JSONArray();
                StringBuffer buffer = new StringBuffer();
                StringBuffer labelBuffer = new StringBuffer();
                // labelBuffer joins the labels with commas for yhjTv.
                for (int i = 0; i < nameArray.size(); i++) {
                    if (i == nameArray.size() - 1) {
                        buffer.append(nameArray.get(i).id + "]");
                        labelBuffer.append(nameArray.get(i).label);
                    } else if (i == 0) {
                        buffer.append("[" + nameArray.get(i).id);
                        buffer.append(",");
                        labelBuffer.append(nameArray.get(i).label);
                        labelBuffer.append(",");
                    } else {
                        buffer.append(nameArray.get(i).id);
                        buffer.append(",");
                        labelBuffer.append(nameArray.get(i).label);
                        labelBuffer.append(",");
                    }
                    couponIdArray.put(nameArray.get(i).id);
                    for (YhjBean yhj : yhjList) {
                        // Each loaded coupon with the selected id is added, so usedCoupons follows
                        // the picker's order.
                        if (yhj.getCouponInfoId().equals(nameArray.get(i).id)) {
                            usedCoupons.add(yhj);
                        }
                    }
                }
                couponIds = buffer.toString();
                yhjTv.setText(labelBuffer);

                //按所选优惠券重新计算总价
                calculateTotal();
            }
        });
        // Each label shows the coupon name and its remaining count. Items are appended to
        // couponItems, which the picker shows.
        for (YhjBean bean : beans) {
            AccountHelper.ContactGroupItem item = new AccountHelper.ContactGroupItem();
            item.id = bean.getCouponInfoId();
            item.label = bean.getCouponName() + "：剩余" + bean.getAllowUseCount() + "张";
            couponItems.add(item);
        }
    }

    @Override
    public void onOrderSubmitted(String reserveMaininfoId) {
        // An empty id is treated as a completed order, so the screen reports RESULT_OK and closes.
        // Otherwise PayActivity gets the coupon-adjusted totalPrice.
        if (StringUtils.isEmpty(reserveMaininfoId)) {
            showToast("成功");
            setResult(RESULT_OK);
            finish();
        } else {
            PayActivity.startForResult(this, reserveMaininfoId, totalPrice, 22);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from PayActivity with code 22 closes this screen. Cancelling
        // keeps the order screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 22:
                    finish();
                    break;
            }
        }
    }
}
