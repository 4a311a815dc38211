/*
 * Shows the cart for one merchant and business type as a bottom panel filling 70% of the screen
 * height. busiType and merchantId from the intent pick the title, the cart load run on every
 * onResume, and the delivery fee request. Adapter callbacks send quantity changes and deletions to
 * CartItemPresenter2, and the local beans and total change only when a success result comes back.
 * Selection lives on each item and group; select-all, item toggles and reloads keep it in step,
 * and checkout sends copies of the selected groups, all from one merchant, to
 * TwoHourPreparePayActivity. A RESULT_OK reply with request code 109 is passed on and closes this
 * screen.
 */
package com.dorridex.shopping.activity.ui.twohour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.adapter.ShoppingCartAdapter;
import com.dorridex.shopping.activity.presenter.CartItemPresenter2;
import com.dorridex.shopping.activity.presenter.CartSummaryPresenter;
import com.dorridex.shopping.activity.presenter.MerchantPresenter;
import com.dorridex.shopping.activity.view.CartActionView;
import com.dorridex.shopping.activity.view.MerchantView;
import com.dorridex.shopping.activity.view.ShoppingCartListView;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.bean.ContactBean;
import com.dorridex.shopping.bean.MerchantBean;
import com.dorridex.shopping.bean.ShoppingCartBean;
import com.dorridex.shopping.bean.ShoppingCartSubBean;

import java.util.ArrayList;

/**
 * 购物车
 */
public class ShoppingCartActivityTwoHour extends BaseActivity implements View.OnClickListener, ShoppingCartListView, CartActionView, MerchantView {

    //==============================================================================================private Fields
    private TextView titleText;
    private ListView listView;
    private View payButton;
    private TextView selectAllText, totalMoneyText, feeText;
    private ShoppingCartAdapter adapter;

    private CartSummaryPresenter cartSummaryPresenter;
    private CartItemPresenter2 cartItemPresenter;

    /**
     * Overwritten in loadData by the "busiType" extra. A null value takes the takeout title and
     * the takeout cart load.
     */
    private String busiType = "TWO_HOURS";
    /**
     * Shared with adapter; onCartLoaded replaces its contents in place, and every total and
     * selection check walks it.
     */
    private ArrayList<ShoppingCartBean> dataList = new ArrayList<>();

    /**
     * Set from the "merchantId" extra in loadData and used for both the fee and the cart loads.
     */
    private String merchantId = "";
    private MerchantPresenter merchantPresenter = null;

    //==============================================================================================Override Methods
    @Override
    public int getLayoutId() {
        return R.layout.activity_shoppingcart_twohour;
    }

    @Override
    public void initViews(Context context, View view) {
        cartSummaryPresenter = new CartSummaryPresenter();
        addComponent(cartSummaryPresenter);

        cartItemPresenter = new CartItemPresenter2();
        addComponent(cartItemPresenter);

        merchantPresenter = new MerchantPresenter();
        addComponent(merchantPresenter);

        titleText = (TextView) findViewById(R.id.title_tv);
        listView = (ListView) findViewById(R.id.listview);
        payButton = findViewById(R.id.go_to_pay);
        totalMoneyText = (TextView) findViewById(R.id.money_tv);
        feeText = (TextView) findViewById(R.id.fee_tv);
        selectAllText = (TextView) findViewById(R.id.is_all_select_tv);
        // The fee label reads "0" until showFee delivers the real fee.
        feeText.setText(getString(R.string.fei_str, "0"));

        // Full screen width, anchored at the bottom, with the show animation.
        setWindowLayout(1f, Gravity.BOTTOM, true);
    }

    //==============================================================================================Public Methods
    public void setWindowLayout(double width, int gravity, boolean hasAnimation) {
        Window window = getWindow();
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高

        if (hasAnimation) {
            window.setWindowAnimations(R.style.dialog_show_style);  //添加动画
        }

        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值

        p.gravity = gravity;
        // Width scales with the argument: 0.9 on a 1080-pixel-wide display gives 972; height
        // ignores the arguments.
        p.width = (int) (d.getWidth() * width);    //宽度为屏幕宽度的一定比例

        p.height = (int) (d.getHeight() * 0.7);   //高度占屏幕高度的70%
        p.alpha = 1.0f;      //设置本身透明度

        window.setAttributes(p);
    }

    @Override
    public void bindListeners() {
        payButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_pay:
                // Only groups with at least one selected item come back, each holding just its
                // selected items.
                ArrayList<ShoppingCartBean> list = getSelectedCarts();
                if (list.size() == 0) {
                    showToast("请先选择");
                    return;
                }

                ShoppingCartBean firstCart = list.get(0);
                // Every group must share the first group's merchant id; groups from two merchants
                // show a toast and checkout stops.
                for (ShoppingCartBean c : list) {
                    if (c.getMerchantId().equals(firstCart.getMerchantId()) == false) {
                        showToast("不是同一家餐厅不能一起提交哦");
                        return;
                    }
                }

                TwoHourPreparePayActivity.launch(this, list, busiType);
                break;

            case R.id.is_all_select_tv:
                // The new state flips the button's own state and is then forced onto every group
                // and item, whatever they were before.
                final boolean select = !selectAllText.isSelected();
                selectAllText.setSelected(select);

                for (ShoppingCartBean cart : dataList) {
                    cart.setSelect(select);
                    for (ShoppingCartSubBean c : cart.getSkuList()) {
                        c.setSelect(select);
                    }
                }

                adapter.notifyDataSetChanged();
                refreshTotalMoney();
                break;
        }
    }

    @Override
    public void loadData() {
        // Exact match on "TWO_HOURS" picks the two-hour title; any other value, null included,
        // shows the takeout title.
        busiType = getIntent().getStringExtra("busiType");

        if ("TWO_HOURS".equals(busiType)) {
            titleText.setText("两小时购物车");
        } else {
            titleText.setText("外卖购物车");
        }

        adapter = new ShoppingCartAdapter(context, dataList);
        listView.setAdapter(adapter);
        // Selection changes only recompute flags and total locally; quantity and delete taps go to
        // the server first, and the list changes in onIncreased, onDecreased or onDeleted.
        adapter.setOnCartChangeListener(new ShoppingCartAdapter.OnCartChangeListener() {

            @Override
            public void onSelectChanged(boolean select) {
                checkAllSelected();
                refreshTotalMoney();
            }

            @Override
            public void onIncrease(ShoppingCartSubBean bean) {
                cartItemPresenter.increase(bean, busiType);
            }

            @Override
            public void onDecrease(ShoppingCartSubBean bean) {
                cartItemPresenter.reduce(bean, busiType);
            }

            @Override
            public void onDelete(ShoppingCartSubBean bean) {
                cartItemPresenter.delete(bean, busiType);
            }
        });

        merchantId = getIntent().getStringExtra("merchantId");
        // The fee depends on this merchant and the delivery address stored on the application's
        // contact bean; without one, the server uses the user's default address.
        ContactBean contact = MyApplication.getInstance().getContactBean();
        merchantPresenter.loadDeliveryFee(merchantId, contact == null ? "" : contact.getDeliveryAddressId());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the cart is refetched with the busiType and
        // merchantId read in loadData.
        if ("TWO_HOURS".equals(busiType)) {
            cartSummaryPresenter.loadTwoHourCart(busiType, merchantId);
        } else {
            cartSummaryPresenter.loadTakeawayCart(busiType, merchantId);
        }
    }

    private void checkAllSelected() {
        // Starts false for an empty cart so select-all is not lit with nothing in it; any
        // unselected item clears it.
        boolean all = dataList.size() > 0;
        for (ShoppingCartBean cart : dataList) {
            for (ShoppingCartSubBean c : cart.getSkuList()) {
                if (c.isSelect()) {
                    continue;
                }
                all = false;
                break;
            }
        }

        selectAllText.setSelected(all);
    }

    @Override
    public void onCartLoaded(ArrayList<ShoppingCartBean> list) {
        // Selection is carried over from the current dataList through isReserveGoodsSelected, so
        // this pass must run before dataList is cleared below. For example, on the first load
        // everything starts unselected.
        for (ShoppingCartBean cart : list) {
            // This local dataList is the group's item list and shadows the field inside this loop.
            ArrayList<ShoppingCartSubBean> dataList = cart.getSkuList();
            boolean select = true;

            for (int i = 0; i < dataList.size(); i++) {
                ShoppingCartSubBean bean = dataList.get(i);
                boolean itemSelected = isReserveGoodsSelected(bean);
                bean.setSelect(itemSelected);

                if (select) {
                    select = itemSelected;
                }
            }

            // A group is marked selected when all its items are, including a group with no items;
            // otherwise its own flag from the server is left as it came.
            if (select) {
                cart.setSelect(true);
            }
        }

        // The field keeps its identity because the adapter holds it.
        dataList.clear();
        dataList.addAll(list);
        adapter.notifyDataSetChanged();

        checkAllSelected();
        refreshTotalMoney();
    }

    @Override
    public void showFee(String fee) {
        // The fee string goes through formatPrice and into the fei_str resource.
        feeText.setText(getString(R.string.fei_str, StringUtils.formatPrice(fee)));
    }

    /**
     * Only selected items count, and amounts are in cents. Example: price "350" × quantity "3"
     * gives 1050, shown via formatPrice(10.5). The delivery fee is not included.
     */
    private void refreshTotalMoney() {
        float total = 0;

        for (ShoppingCartBean bean : dataList) {
            for (ShoppingCartSubBean b : bean.getSkuList()) {
                if (b.isSelect()) {
                    total += StringUtils.toFloat(b.getSalePrice()) * StringUtils.toInt(b.getNum());
                }
            }
        }

        totalMoneyText.setText(StringUtils.formatPrice(total / 100f));
    }

    @Override
    public void onIncreased(boolean success, String result, ShoppingCartSubBean bean) {
        if (success == true) {
            // The count changes only after the server confirms: "2" becomes "3".
            int count = StringUtils.toInt(bean.getNum());
            count++;
            bean.setNum(count + "");

            adapter.notifyDataSetChanged();
            refreshTotalMoney();
        }
    }

    @Override
    public void onDecreased(boolean success, String result, ShoppingCartSubBean bean) {
        if (success == true) {
            // A count of "1" becomes "0"; the item stays in the list here.
            int count = StringUtils.toInt(bean.getNum());
            count--;
            bean.setNum(count + "");

            adapter.notifyDataSetChanged();
            refreshTotalMoney();
        }
    }

    @Override
    public void onDeleted(boolean success, String result, ShoppingCartSubBean data) {
        if (success == false) {
            return;
        }

        // The first item with the deleted SKU id is removed; a group left empty is dropped from
        // dataList as well.
        ShoppingCartBean toRemove = null;
        for (ShoppingCartBean cart : dataList) {
            ArrayList<ShoppingCartSubBean> list = cart.getSkuList();
            int index = -1;

            for (int i = 0; i < list.size(); i++) {
                ShoppingCartSubBean b = list.get(i);
                if (data.getSkuId().equals(b.getSkuId())) {
                    index = i;
                    break;
                }
            }

            if (index == -1) {
                continue;
            }

            list.remove(index);
            if (list.size() == 0) {
                toRemove = cart;
            }

            // The search stops after the first matching group, so only one item is removed per
            // call.
            break;
        }

        if (toRemove != null) {
            dataList.remove(toRemove);
        }

        adapter.notifyDataSetChanged();
        refreshTotalMoney();
    }

    /**
     * New group beans copy the group fields, so the shown groups are not changed, but the item
     * objects put in them are the same ones the adapter shows.
     */
    private ArrayList<ShoppingCartBean> getSelectedCarts() {
        ArrayList<ShoppingCartBean> result = new ArrayList<>();

        for (ShoppingCartBean cart : dataList) {
            ArrayList<ShoppingCartSubBean> list = new ArrayList<>();
            ArrayList<ShoppingCartSubBean> subList = cart.getSkuList();

            for (int i = 0; i < subList.size(); i++) {
                if (subList.get(i).isSelect()) {
                    list.add(subList.get(i));
                }
            }

            if (list.size() > 0) {
                ShoppingCartBean temp = new ShoppingCartBean();
                temp.setCategoryCode(cart.getCategoryCode());
                temp.setCategoryName(cart.getCategoryName());
                temp.setIsOff(cart.getIsOff());
                temp.setMerchantId(cart.getMerchantId());
                temp.setMerchantName(cart.getMerchantName());
                temp.setShowDate(cart.getShowDate());

                temp.getSkuList().addAll(list);

                result.add(temp);
            }
        }

        return result;
    }

    /**
     * True when any item in the current dataList with the same reserve goods id is selected. With
     * an empty dataList the result is false, and after selecting an item, a reload keeps it
     * selected.
     */
    private boolean isReserveGoodsSelected(ShoppingCartSubBean bean) {
        boolean result = false;

        for (ShoppingCartBean cart : dataList) {
            ArrayList<ShoppingCartSubBean> list = cart.getSkuList();
            for (int i = 0; i < list.size(); i++) {
                ShoppingCartSubBean b = list.get(i);
                if (bean.getReserveGoodsId().equals(b.getReserveGoodsId()) && b.isSelect()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    //==============================================================================================Public Methods
    public static void start(Activity activity, String busiType, String merchantId) {
        Intent i = new Intent(activity, ShoppingCartActivityTwoHour.class);
        i.putExtra("busiType", busiType);
        i.putExtra("merchantId", merchantId);

        // Request code 109 is also the one onActivityResult checks.
        activity.startActivityForResult(i, 109);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result for code 109 is handed back to the caller, and this screen closes too.
        if (resultCode == RESULT_OK && requestCode == 109) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void showMerchant(MerchantBean merchant) {

    }

    @Override
    public void logMessage(Object result) {

    }

    @Override
    public void onLoadEnd() {

    }
}
