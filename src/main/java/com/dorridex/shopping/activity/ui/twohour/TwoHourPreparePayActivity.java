/*
 * Shows a checkout screen for the carts passed in the launching Intent, lets the user choose
 * delivery ("SJ") or pickup ("ZT"), and submits the order. loadData sums the SKUs into goodsTotal
 * and a goodsId/buyNum JSON array, then asks the MerchantPresenter for the first cart's merchant
 * and, once a contact is known, for the delivery fee. showMerchant and showFee, the MerchantView
 * and FeeCallback overrides, store and display those results. goodsTotal and payAmount are shared
 * state: payAmount is goodsTotal plus the last fee, and the shown total uses one or the other
 * depending on deliveryType. Submitting goes through OrderSubmitter, and either an empty submit
 * result or a successful PayActivity result ends the screen with RESULT_OK.
 */
package com.dorridex.shopping.activity.ui.twohour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.adapter.CartListAdapter;
import com.dorridex.shopping.activity.presenter.ContactPresenter;
import com.dorridex.shopping.activity.presenter.MerchantPresenter;
import com.dorridex.shopping.activity.presenter.OrderSubmitter;
import com.dorridex.shopping.activity.view.ContactView;
import com.dorridex.shopping.activity.view.FeeCallback;
import com.dorridex.shopping.activity.view.MerchantView;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.activity.ui.PayActivity;
import com.dorridex.shopping.activity.ui.contacts.NewContactsActivity;
import com.dorridex.shopping.bean.ContactBean;
import com.dorridex.shopping.bean.MerchantBean;
import com.dorridex.shopping.bean.ShoppingCartBean;
import com.dorridex.shopping.bean.ShoppingCartSubBean;
import com.dorridex.shopping.function.address.AddressPicker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页面
 */
public class TwoHourPreparePayActivity extends BaseActivity implements View.OnClickListener,
        ContactView, MerchantView,FeeCallback {
    @Override
    public int getLayoutId() {
        return R.layout.activity_prepare_pay_two_hour;
    }

    /**
     * Business type sent with the order; initViews replaces this default with the "busiType" extra
     * that launch puts in the Intent.
     */
    private String busiType = "TWO_HOURS";

    @Override
    public void onClick(View v) {
        // Each branch handles one view registered in bindListeners; the two tabs exclude each
        // other and each rewrites deliveryType, which onOrderSubmitted and showFee read later.
        switch (v.getId()) {
            case R.id.method_1:
                method1Tab.setSelected(true);
                method2Tab.setSelected(false);
                deliveryLayout.setVisibility(View.VISIBLE);
                pickupLayout.setVisibility(View.GONE);
                deliveryType = "SJ";
                // Delivery shows payAmount, which includes the last fee from showFee; amounts are
                // divided by 100 before formatting, so a payAmount of 2500 is passed as 25.0.
                moneyView.setText("¥" + StringUtils.formatPrice(payAmount/100));
                break;
            case R.id.method_2:
                method1Tab.setSelected(false);
                method2Tab.setSelected(true);
                deliveryLayout.setVisibility(View.GONE);
                pickupLayout.setVisibility(View.VISIBLE);
                deliveryType = "ZT";
                // Pickup shows only goodsTotal, so a fee already received stays out of the
                // displayed total.
                moneyView.setText("¥" + StringUtils.formatPrice(goodsTotal/100));
                break;
            case R.id.location_layout:
                // With no saved contacts there is nothing to pick from, so the new-contact screen
                // opens; onResume reloads the list when the user returns.
                if(contacts.isEmpty()){
                    NewContactsActivity.start(context);
                }
                else{
                    showContactPicker();
                }
                break;
            case R.id.go_to_map_layout:
                //跳转到百度地图
                openBaiduMap(merchant.getLatitude(), merchant.getLongitude(), merchant.getAddress());
                break;
            case R.id.go_to_pay:
                String remarkStr = remarkInput.getText().toString();
                // Sends the SKU JSON built in calculateTotal, the selected contact's address
                // id and the first cart's merchant id.
                orderSubmitter.submit(orderSkuJson,contact == null ? "" : contact.getDeliveryAddressId(),deliveryType,
                        remarkStr,busiType,getMerchantId());
                break;

        }
    }

    /**
     * Opens a Baidu Maps transit route from the user's position to the merchant when that app is
     * installed, and otherwise shows a toast; the destination packs the name and coordinates as
     * name:<address>|latlng:<lat>,<lng>.
     */
    private void openBaiduMap(String latitude,String longitude,String address) {
        // 判断用户是否安装百度地图
        boolean isInstalled = StringUtils.isAppInstalled(this, "com.baidu.BaiduMap");
        if (isInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //终点
            String end = "name:" + address + "|latlng:" + latitude + "," + longitude ;

            String uriString = "baidumap://map/direction?"
                    + "origin=我的位置"
                    + "&destination=" + end
                    + "&mode=transit"
                    + "&sy=3"
                    + "&index=0"
                    + "&target=1";
            intent.setData(Uri.parse(uriString));
            startActivity(intent);
        } else {
            ToastUtil.show(this, "百度地图未安装");
        }
    }


    @Override
    public void initViews(Context context, View rootView) {
        busiType = getIntent().getStringExtra("busiType");
        // The presenters are created and registered with addComponent here because loadData,
        // onResume and the click handlers call them and need them to exist.
        orderSubmitter = new OrderSubmitter();
        addComponent(orderSubmitter);
        contactPresenter = new ContactPresenter();
        addComponent(contactPresenter);
        feeCalculator = new MerchantPresenter();
        addComponent(feeCalculator);

        payButton = findViewById(R.id.go_to_pay);
        itemListView = (ListView) findViewById(R.id.listview);
        menuNameView = (TextView) findViewById(R.id.menu_name_tv);
        moneyView = (TextView) findViewById(R.id.money_tv);
        countView = (TextView) findViewById(R.id.count_tv);
        method1Tab = (TextView) findViewById(R.id.method_1);
        method2Tab = (TextView) findViewById(R.id.method_2);

        deliveryLayout = findViewById(R.id.location_layout);
        pickupLayout = findViewById(R.id.location_layout2);
        addressView = (TextView) findViewById(R.id.address_tv);
        nameView = (TextView) findViewById(R.id.name_tv);
        addressView2 = (TextView) findViewById(R.id.address_tv2);
        distanceView = (TextView) findViewById(R.id.distance_tv);
        deliveryFeeView = (TextView) findViewById(R.id.peisong_fee_tv);
        remarkInput = (EditText) findViewById(R.id.orderRemark_et);
        getTimeView = (TextView) findViewById(R.id.get_time_tv);
        getTelView = (TextView) findViewById(R.id.get_tel_tv);
    }

    @Override
    public void bindListeners() {
        payButton.setOnClickListener(this);
        method1Tab.setOnClickListener(this);
        method2Tab.setOnClickListener(this);
        // performClick runs onClick for method_1 only because the listener was set just above, so
        // the screen starts in delivery mode with deliveryLayout shown.
        method1Tab.performClick();
        deliveryLayout.setOnClickListener(this);
        findViewById(R.id.go_to_map_layout).setOnClickListener(this);
    }

    private ListView itemListView;
    private TextView menuNameView;
    private TextView moneyView;
    private TextView countView;
    private TextView method1Tab;
    private TextView method2Tab;

    private View deliveryLayout;
    private View pickupLayout;
    private TextView addressView;
    private TextView nameView;
    private TextView addressView2;

    private TextView distanceView;
    private TextView getTimeView;
    private TextView getTelView;

    private TextView deliveryFeeView;
    private EditText remarkInput;

    private View payButton;

    private CartListAdapter orderAdapter;

    /**
     * Carts for this order; only the first cart's merchant is used for the name, merchant info,
     * fee request and submit.
     */
    private ArrayList<ShoppingCartBean> cartList = new ArrayList<ShoppingCartBean>();

    /**
     * The totals are computed before refreshAddressViews, because that call requests the delivery
     * fee and showFee adds the fee to goodsTotal.
     */
    @Override
    public void loadData() {
        // Expects the "data" extra written by launch; its entries are copied into cartList, which
        // the adapter displays.
        ArrayList<ShoppingCartBean> datas = (ArrayList<ShoppingCartBean>) getIntent().
                getSerializableExtra("data");
        cartList.addAll(datas);
        orderAdapter = new CartListAdapter(context, cartList);
        itemListView.setAdapter(orderAdapter);

        calculateTotal();
        if(cartList.size() > 0){
            menuNameView.setText(cartList.get(0).getMerchantName());
            feeCalculator.loadMerchant(cartList.get(0).getMerchantId());
        }

        // A contact held by MyApplication is used first; otherwise onContactsLoaded falls back to
        // the first loaded contact.
        contact = MyApplication.getInstance().getContactBean();
        if (contact != null) {
            refreshAddressViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads contacts each time the screen resumes, so an address added in
        // NewContactsActivity shows up on return.
        contactPresenter.loadContacts();
    }

    public static void launch(Activity context, ArrayList<ShoppingCartBean> data,String busiType){
        Intent intent = new Intent(context,TwoHourPreparePayActivity.class);
        intent.putExtra("data",data);
        intent.putExtra("busiType",busiType);
        // Request code 109; this screen sets RESULT_OK before finishing after a completed order or
        // payment.
        context.startActivityForResult(intent, 109);
    }

    //报单
    String orderSkuJson = "";
    /**
     * Rebuilt by each calculateTotal call with the goods ids in cart order.
     */
    JSONArray goodsIdArray = new JSONArray();

    /**
     * Walks every cart and SKU to rebuild the submit JSON, goodsTotal and the item count, then
     * shows the total and count.
     */
    private void calculateTotal() {
        int countNum = 0;
        //提交订单数据
        goodsTotal = 0;
        JSONArray jsonOrderArray = new JSONArray();
        goodsIdArray = new JSONArray();
        JSONObject orderObject = new JSONObject();
        try {
            //先算出所有单子的总额
            for (ShoppingCartBean shopCartBean : cartList) {
                // First pass over the SKU list builds the submit JSON; the second pass over the
                // same list adds up prices and counts.
                for (ShoppingCartSubBean cartSubBean :shopCartBean.getSkuList()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("goodsId", cartSubBean.getReserveGoodsId());
                    jsonObject.put("buyNum", cartSubBean.getNum());

                    jsonOrderArray.put(jsonObject);
                    goodsIdArray.put(cartSubBean.getReserveGoodsId());
                }

                for (ShoppingCartSubBean cartSubBean :shopCartBean.getSkuList()) {
                    // salePrice and num are strings parsed through StringUtils; for example price
                    // "300" × num "2" plus "150" × "1" gives goodsTotal 750 and countNum 3, shown
                    // as "共3件,".
                    goodsTotal = goodsTotal + StringUtils.toFloat(cartSubBean.getSalePrice())
                            * StringUtils.toInt(cartSubBean.getNum());
                    countNum = countNum + StringUtils.toInt(cartSubBean.getNum());
                }
            }
        } catch (JSONException e) {
            // A JSONException leaves the arrays and totals as far as they had been built.
            e.printStackTrace();
        }

        // Resets payAmount to the bare goods total, so no fee is included until showFee runs
        // again.
        payAmount = goodsTotal;
        //设置总金额
        moneyView.setText("¥" + StringUtils.formatPrice(goodsTotal/100));
        //商品数量
        countView.setText("共" + countNum + "件,");
        orderSkuJson = jsonOrderArray.toString();
    }

    private OrderSubmitter orderSubmitter = null;

    @Override
    public void onOrderSubmitted(String result) {
        // If the result already counts as paid, finish here; otherwise go to the payment screen
        // with payAmount (the fee included for delivery only).
        if (StringUtils.isEmpty(result)) {
            showToast("成功");
            setResult(Activity.RESULT_OK);
            this.finish();
        } else {
            // Request code 22 is the one onActivityResult waits for.
            PayActivity.startForResult(this, result, "ZT".equals(deliveryType) ? goodsTotal : payAmount, 22);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful payment (code 22 with RESULT_OK) passes RESULT_OK to the launcher and
        // closes; any other result leaves this screen open.
        if(resultCode == Activity.RESULT_OK && requestCode == 22){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Shared list, filled in place by onContactsLoaded and handed to each new AddressPicker.
     */
    ArrayList<ContactBean> contacts = new ArrayList<>();
    AddressPicker contactPicker = null;
    private ContactPresenter contactPresenter = null;
    private void showContactPicker() {
        // A new picker is built on each call; a non-null selection replaces contact, refreshes the
        // address views (which requests a new fee) and closes the picker.
        contactPicker = new AddressPicker(context, contacts);
        contactPicker.setOnAddressSelectListener(new AddressPicker.AddressSelectListener() {
            @Override
            public void onAddressSelected(ContactBean selectBean) {
                if(selectBean != null){
                    contact = selectBean;
                    refreshAddressViews();
                    contactPicker.dismiss();
                }
            }
        });
        contactPicker.show();
    }

    @Override
    public void onContactsLoaded(final ArrayList<ContactBean> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
        // Without a chosen address yet, the first (default) one is used.
        if (contact == null && !this.contacts.isEmpty()) {
            contact = this.contacts.get(0);
            refreshAddressViews();
        }
        // An open picker is rebuilt so that it shows the reloaded list.
        if(contactPicker != null && contactPicker.isShowing()){
            contactPicker.dismiss();
            showContactPicker();
        }
    }

    //收货人联系信息
    private ContactBean contact;

    /**
     * Requires a non-null contact, which every caller checks or sets first; the fee request uses
     * the first cart's merchant and the contact's delivery address id.
     */
    private void refreshAddressViews(){
        addressView.setText(contact.getMapAddress() + " " + contact.getAddressDetail());
        nameView.setText(contact.getAddressee() + " " + contact.getPhoneNo());

        if(cartList.size() > 0){
            feeCalculator.loadDeliveryFee(cartList.get(0).getMerchantId(),contact.getDeliveryAddressId());
        }
    }

    private MerchantPresenter feeCalculator = null;

    /**
     * Set by showMerchant and read by the map button.
     */
    private MerchantBean merchant;
    @Override
    public void showMerchant(final MerchantBean merchant) {
        this.merchant = merchant;
        addressView2.setText(merchant.getAddress());
        distanceView.setText("距您 " + merchant.getDistance());
        getTimeView.setText(merchant.getOpenTime() + "-" + merchant.getCloseTime());
        getTelView.setText(merchant.getPhoneNo());

    }

    //配送方式
    private String deliveryType = "SJ";
    /**
     * goodsTotal comes from calculateTotal; payAmount is goodsTotal plus the last fee from
     * showFee, or goodsTotal alone before any fee arrives.
     */
    float goodsTotal = 0;
    float payAmount = 0;
    @Override
    public void showFee(String result) {
        deliveryFeeView.setText("¥" + StringUtils.formatPrice(result));
        // Worked case: goodsTotal 2000 and result "500" give payAmount 2500, so delivery shows
        // formatPrice(25.0) and pickup formatPrice(20.0).
        payAmount = goodsTotal + StringUtils.toFloat(result);
        moneyView.setText("¥" + StringUtils.formatPrice(("ZT".equals(deliveryType) ? goodsTotal : payAmount)/100));
    }

    /**
     * Returns the first cart's merchant id, or an empty string when the cart list is empty.
     */
    private String getMerchantId() {
        if(cartList.size() > 0){
            return cartList.get(0).getMerchantId();
        }
        return "";
    }
}
