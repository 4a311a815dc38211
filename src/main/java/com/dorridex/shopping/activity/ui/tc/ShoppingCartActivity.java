/*
 * Shows the same-city shopping cart grouped by merchant and totals the items the user selects. It
 * also lets the user change quantities or delete items. CartLoadPresenter reloads the cart on
 * every onResume, and the result comes back in onCartLoaded. Quantity and delete requests go
 * through CartUpdatePresenter and come back in onIncreased, onDecreased and onRemoved, which
 * change the local list only when success is true. Each path that changes cartList or a selection
 * flag then notifies the adapter and calls updateTotal. Paying hands a filtered copy of the
 * selected items to PreparePayActivity.
 */
package com.dorridex.shopping.activity.ui.tc;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.CommonUtils;
import com.dorridex.shopping.activity.adapter.ShoppingCartAdapter;
import com.dorridex.shopping.activity.presenter.CartUpdatePresenter;
import com.dorridex.shopping.activity.presenter.CartLoadPresenter;
import com.dorridex.shopping.activity.view.ShoppingCartView;
import com.dorridex.shopping.activity.view.CartUpdateView;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.activity.ui.PreparePayActivity;
import com.dorridex.shopping.bean.ShoppingCartBean;
import com.dorridex.shopping.bean.ShoppingCartSubBean;

import java.util.ArrayList;

/***
 * 同城 购物车界面
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, ShoppingCartView ,CartUpdateView {
    private ListView listView; // 菜品列表
    private TextView titleView; // 标题栏
    private TextView moneyView; // 底部总价
    private ShoppingCartAdapter adapter; // 菜品列表适配器
    private View payButton; // 去支付按钮
    private TextView selectAllView; // 全选按钮
    private CartLoadPresenter loadPresenter; // 菜品加载业务逻辑
    private CartUpdatePresenter updatePresenter; // 更新购物车 加减法和删除
    /**
     * Shared with the adapter. onCartLoaded replaces its contents in place instead of assigning a
     * new list, so the adapter keeps seeing the same object.
     */
    private ArrayList<ShoppingCartBean> cartList=new ArrayList<>(); // 购物车列表

    /**
     * 页面跳转
     *
     * @param activity
     */
    public static void start(Context activity) {
        Intent intent = new Intent(activity, ShoppingCartActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void bindListeners() {
        payButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
    }

    @Override
    public void initViews(Context context, View view) {
        // Both presenters are created and registered here, before loadData and onResume use them.
        loadPresenter = new CartLoadPresenter();
        addComponent(loadPresenter);
        updatePresenter = new CartUpdatePresenter();
        addComponent(updatePresenter);
        titleView = (TextView) findViewById(R.id.title_tv);
        listView = (ListView) findViewById(R.id.listview);
        payButton = findViewById(R.id.go_to_pay);
        selectAllView = (TextView) findViewById(R.id.is_all_select_tv);
        moneyView = (TextView) findViewById(R.id.money_tv);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shoppingcart;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_pay: {
                // payList holds copies of carts that contain only their selected items, so an
                // empty list means nothing is selected.
                ArrayList<ShoppingCartBean> payList = getSelectedCarts();
                if (payList.size() == 0) {
                    showToast("请先选择");
                    return;
                }
                ShoppingCartBean firstCart = payList.get(0);
                // Every selected cart must share the first cart's merchant id, so one order covers
                // one merchant. For example, carts from merchants A and B together are rejected
                // with the toast.
                for (ShoppingCartBean cart : payList) {
                    if (!cart.getMerchantId().equals(firstCart.getMerchantId())) {
                        showToast("不是同一家餐厅不能一起提交哦");
                        return;
                    }
                }
                PreparePayActivity.start(context, payList);
                break;
            }
            case R.id.is_all_select_tv:
                // Toggles against the button's current state: clicking while it is selected
                // deselects every cart and item, otherwise everything is selected.
                boolean isSelect = !selectAllView.isSelected();
                selectAllView.setSelected(isSelect);
                for (ShoppingCartBean cart : cartList) {
                    cart.setSelect(isSelect);
                    for (ShoppingCartSubBean item : cart.getSkuList()) {
                        item.setSelect(isSelect);
                    }
                }
                adapter.notifyDataSetChanged();
                updateTotal();
                break;
        }
    }

    @Override
    public void loadData() {
        // The adapter is bound to cartList here, before the first onResume load, so onCartLoaded
        // only has to notify it.
        adapter = new ShoppingCartAdapter(context, cartList);
        listView.setAdapter(adapter);
        adapter.setOnCartChangeListener(new ShoppingCartAdapter.OnCartChangeListener() {
            @Override
            public void onSelectChanged(boolean isAllSelect) {
                updateSelectAllState();
                updateTotal();
            }

            @Override
            public void onIncrease(ShoppingCartSubBean item) {
                updatePresenter.increase(item);
            }

            @Override
            public void onDecrease(ShoppingCartSubBean item) {
                updatePresenter.decrease(item);
            }

            @Override
            public void onDelete(ShoppingCartSubBean item) {
                updatePresenter.remove(item);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPresenter.loadCart();
    }

    private void updateSelectAllState() {
        // Select-all is true only if every item in every cart is selected. The break leaves only
        // the inner loop, but once the flag is false it cannot return to true.
        boolean isSelect = true;
        for (ShoppingCartBean cart : cartList) {
            for (ShoppingCartSubBean item : cart.getSkuList()) {
                if (!item.isSelect()) {
                    isSelect = false;
                    break;
                }
            }
        }
        // An empty cart never shows select-all as on.
        if (cartList.size() == 0) {
            isSelect = false;
        }
        selectAllView.setSelected(isSelect);
    }

    @Override
    public void logMessage(Object obj) {
    }

    @Override
    public void onCartLoaded(ArrayList<ShoppingCartBean> datas) {
        // Selection is carried over from the list still shown. Each new item is selected if an
        // item with the same reserveGoodsId was selected before, which is why cartList is cleared
        // only after this loop.
        for (ShoppingCartBean cart : datas) {
            ArrayList<ShoppingCartSubBean> list = cart.getSkuList();
            boolean isCartSelect = true;
            for (int i = 0; i < list.size(); i++) {
                ShoppingCartSubBean item = list.get(i);
                boolean isSelect = isReserveGoodsSelected(item);
                item.setSelect(isSelect);
                if (isCartSelect) {
                    isCartSelect = isSelect;
                }
            }
            // A cart is marked selected when all its items are, and a cart with no items also
            // passes because the flag starts true. Carts with any unselected item keep the select
            // value they arrived with.
            if (isCartSelect) {
                cart.setSelect(true);
            }
        }
        cartList.clear();
        cartList.addAll(datas); // 购物车
        adapter.notifyDataSetChanged(); // 刷新适配器
        updateSelectAllState();
        updateTotal(); // 实时更新总价
    }

    /**
     * 计算总价；
     */
    private void updateTotal() {
        float money = 0;
        for (ShoppingCartBean cart : cartList) {
            for (ShoppingCartSubBean item : cart.getSkuList()) {
                if (item.isSelect()) {
                    // Price and quantity are strings parsed through CommonUtils. For example,
                    // salePrice "1250" with num "2" adds 2500.
                    money += CommonUtils.toFloat(item.getSalePrice()) * CommonUtils.toInt(item.getNum()); // 单价乘以数量
                }
            }
        }
        // The sum is divided by 100 before formatting, so a total of 2500 is shown through
        // formatMoney(25.0).
        moneyView.setText(CommonUtils.formatMoney(money / 100));
    }

    @Override
    public void onIncreased(boolean success, String msg, ShoppingCartSubBean item) {
        if (success) {
            // The quantity is changed locally only after the presenter reports success, and it
            // stays a string: "3" becomes "4".
            item.setNum("" + (CommonUtils.toInt(item.getNum()) + 1));
            adapter.notifyDataSetChanged();
            updateTotal();
        }
    }

    @Override
    public void onDecreased(boolean success, String msg, ShoppingCartSubBean item) {
        if (success) {
            item.setNum("" + (CommonUtils.toInt(item.getNum()) - 1));
            adapter.notifyDataSetChanged();
            updateTotal();
        }
    }

    @Override
    public void onRemoved(boolean success, String msg, ShoppingCartSubBean item) {
        if (success) {
            ArrayList<ShoppingCartSubBean> list;
            ShoppingCartBean emptyCart = null;
            // Only the first cart holding an item with the same skuId loses that item.
            for (ShoppingCartBean cart : cartList) {
                list = cart.getSkuList();
                int pos = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (item.getSkuId().equals(list.get(i).getSkuId())) {
                        pos = i;
                        break;
                    }
                }
                if (pos != -1) { // 删除项
                    list.remove(pos);
                    if (list.size() == 0) { // 如果数量为0了，则删除整个项
                        emptyCart = cart;
                    }
                    break;
                }
            }
            // The emptied cart is removed after the loop ends, so cartList is not modified while
            // it is being iterated.
            if (emptyCart != null) {
                cartList.remove(emptyCart);
            }
            // 更新列表状态;
            adapter.notifyDataSetChanged();
            updateTotal();
        }
    }

    /**
     * 获取选中的购物车
     *
     * @return
     */
    private ArrayList<ShoppingCartBean> getSelectedCarts() {
        ArrayList<ShoppingCartBean> selectedCarts = new ArrayList<>();
        for (ShoppingCartBean cart : cartList) {
            ArrayList<ShoppingCartSubBean> list = new ArrayList<>();
            ArrayList<ShoppingCartSubBean> skuList = cart.getSkuList();
            for (int i = 0; i < skuList.size(); i++) {
                if (skuList.get(i).isSelect()) {
                    list.add(skuList.get(i));
                }
            }
            if (list.size() > 0) {
                // A new bean copies the cart's header fields, so the cart shown in the list keeps
                // its unselected items.
                ShoppingCartBean item = new ShoppingCartBean();
                item.setCategoryCode(cart.getCategoryCode());
                item.setCategoryName(cart.getCategoryName());
                item.setIsOff(cart.getIsOff());
                item.setMerchantId(cart.getMerchantId());
                item.setMerchantName(cart.getMerchantName());
                item.setShowDate(cart.getShowDate());
                item.getSkuList().addAll(list);
                selectedCarts.add(item);
            }
        }
        return selectedCarts;
    }

    /**
     * 商品是否选中；
     *
     * @param data
     * @return 是否选中
     */
    private boolean isReserveGoodsSelected(ShoppingCartSubBean data) {
        // Returns true if any item in the current cartList with the same reserveGoodsId is
        // selected. While cartList is still empty, as on the first load, every item comes back
        // unselected.
        boolean isSelect = false;
        for (ShoppingCartBean cart : cartList) {
            ArrayList<ShoppingCartSubBean> list = cart.getSkuList();
            for (int i = 0; i < list.size(); i++) {
                ShoppingCartSubBean shoppingCartSubBean = list.get(i);
                if (data.getReserveGoodsId().equals(shoppingCartSubBean.getReserveGoodsId()) && shoppingCartSubBean.isSelect()) {
                    isSelect = true;
                    break;
                }
            }
        }
        return isSelect;
    }

    @Override
    public void onLoadEnd() {
    }
}
