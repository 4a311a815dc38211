/*
 * Shows the shopping cart as groups of items, keeps per-item and select-all selection in step with
 * a running total, and starts checkout for selected items that all come from one merchant.
 * onResume asks CartLoadPresenter for the cart, and onCartLoaded carries over earlier selections
 * before it replaces the shared carts list that the adapter displays. Adapter callbacks forward
 * increase, decrease and delete to CartItemPresenter. The matching onIncreased, onDecreased and
 * onDeleted results change the local list only on success, then refresh the adapter and the total.
 * updateSelectAll and updateTotalMoney are recomputed from carts after every change, so they never
 * keep state of their own.
 */
package com.dorridex.shopping.activity.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.adapter.ShoppingCartAdapter;
import com.dorridex.shopping.activity.presenter.CartItemPresenter;
import com.dorridex.shopping.activity.presenter.CartLoadPresenter;
import com.dorridex.shopping.activity.view.ShoppingCartListView;
import com.dorridex.shopping.activity.view.CartActionView;
import com.dorridex.shopping.activity.ui.BaseFragment;
import com.dorridex.shopping.activity.ui.PreparePayActivity;
import com.dorridex.shopping.bean.ShoppingCartBean;
import com.dorridex.shopping.bean.ShoppingCartSubBean;

import java.util.ArrayList;

public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener, ShoppingCartListView, CartActionView {

    private TextView titleView;
    private ListView listView;
    private TextView moneyView;
    private TextView selectAllView;
    private View payButton;

    /**
     * The adapter holds this same list object, so every update changes it in place with clear,
     * addAll or remove and never replaces it.
     */
    private ArrayList<ShoppingCartBean> carts = new ArrayList<ShoppingCartBean>();
    private ShoppingCartAdapter adapter;
    private CartLoadPresenter cartPresenter;
    private CartItemPresenter cartItemPresenter;

    @Override
    public void initViews(Context activityContext, View fragmentView) {
        cartPresenter = new CartLoadPresenter();
        addComponent(cartPresenter);

        cartItemPresenter = new CartItemPresenter();
        addComponent(cartItemPresenter);

        titleView = (TextView) fragmentView.findViewById(R.id.title_tv);
        listView = (ListView) fragmentView.findViewById(R.id.listview);
        payButton = fragmentView.findViewById(R.id.go_to_pay);
        selectAllView = (TextView) fragmentView.findViewById(R.id.is_all_select_tv);
        moneyView = (TextView) fragmentView.findViewById(R.id.money_tv);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        payButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.is_all_select_tv:
                // The new state is the inverse of the select-all view's own state, and it is
                // written to every group and every item before the total is recomputed.
                boolean select = !selectAllView.isSelected();
                selectAllView.setSelected(select);

                for (ShoppingCartBean shoppingCartBean : carts) {
                    shoppingCartBean.setSelect(select);
                    for (ShoppingCartSubBean cartSubBean : shoppingCartBean.getSkuList()) {
                        cartSubBean.setSelect(select);
                    }
                }
                adapter.notifyDataSetChanged();
                updateTotalMoney();
                break;

            case R.id.go_to_pay:

                // getSelectedCarts returns new group objects that hold only the selected items;
                // groups with no selected item are left out.
                ArrayList<ShoppingCartBean> selectedCarts = getSelectedCarts();
                if(selectedCarts.size() == 0){
                    showToast("请先选择");
                    return;
                }

                // The first selected group's merchant is the reference. Any selected group from a
                // different merchant stops checkout with a toast, so two groups from merchants A
                // and B are refused.
                ShoppingCartBean cart = selectedCarts.get(0);

                // 只能提交同一商家的商品
                for(ShoppingCartBean selectedCart : selectedCarts){
                    if(!selectedCart.getMerchantId().equals(cart.getMerchantId())){
                        showToast("不是同一家餐厅不能一起提交哦");
                        return;
                    }
                }

                PreparePayActivity.start(activityContext, selectedCarts);
                break;
        }
    }

    @Override
    public void loadData() {

        adapter = new ShoppingCartAdapter(activityContext, carts);
        listView.setAdapter(adapter);

        // The isAllSelect argument is ignored; the select-all state is recomputed from carts in
        // updateSelectAll.
        adapter.setOnCartChangeListener(new ShoppingCartAdapter.OnCartChangeListener() {
            @Override
            public void onSelectChanged(boolean isAllSelect) {
                updateSelectAll();
                updateTotalMoney();
            }

            @Override
            public void onIncrease(ShoppingCartSubBean shoppingCartSubBean) {
                // These three callbacks only send the request; the local quantity or list changes
                // later in onIncreased, onDecreased or onDeleted, and only if the request
                // succeeded.
                cartItemPresenter.increase(shoppingCartSubBean);
            }

            @Override
            public void onDecrease(ShoppingCartSubBean shoppingCartSubBean) {
                cartItemPresenter.decrease(shoppingCartSubBean);

            }

            @Override
            public void onDelete(ShoppingCartSubBean shoppingCartSubBean) {
                cartItemPresenter.delete(shoppingCartSubBean);

            }
        });
    }

    @Override
    public void logMessage(Object msg) {

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_shoppingcart;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart is requested again on every resume while the fragment is added or visible, so
        // changes made on other screens show up.
        if(isVisible() || isAdded()){
            cartPresenter.loadCart();
        }
    }


    private void updateSelectAll() {
        // The result stays true only if every item in every group is selected. Once it becomes
        // false it stays false, so the break, which leaves only the inner loop, does not change
        // the outcome.
        boolean isAllSelect = true;
        for (ShoppingCartBean bean : carts) {
            for (ShoppingCartSubBean cartSubBean : bean.getSkuList()) {
                if (!cartSubBean.isSelect()) {
                    isAllSelect = false;
                    break;
                }
            }
        }

        // An empty cart leaves the loop with true, so it is forced to false here and the
        // select-all view is shown unselected.
        if(carts.size() == 0){
            isAllSelect = false;
        }

        selectAllView.setSelected(isAllSelect);
    }


    @Override
    public void onCartLoaded(ArrayList<ShoppingCartBean> carts) {
        // This runs before this.carts is replaced, so isSameGoodsSelected checks the previous
        // list. An item whose reserve-goods id was selected before the reload stays selected, and
        // on the first load every item comes back unselected.
        for (ShoppingCartBean shoppingCartBean : carts) {
            ArrayList<ShoppingCartSubBean> skuList = shoppingCartBean.getSkuList();
            boolean isAllSelect = true;
            for(int i = 0 ; i < skuList.size() ; i++){
                ShoppingCartSubBean cartSubBean = skuList.get(i);
                boolean isSeleected = isSameGoodsSelected(cartSubBean);
                cartSubBean.setSelect(isSeleected);
                if(isAllSelect){
                    isAllSelect = isSeleected;
                }

            }

            // A group is marked selected only when all its items are selected; otherwise its flag
            // is left as the loaded bean had it.
            if(isAllSelect){
                shoppingCartBean.setSelect(true);
            }
        }

        this.carts.clear();
        this.carts.addAll(carts);
        adapter.notifyDataSetChanged();
        updateSelectAll();
        updateTotalMoney();
    }

    private void updateTotalMoney() {
        float money = 0;

        for (ShoppingCartBean shoppingCartBean : carts) {
            for (ShoppingCartSubBean cartSubBean : shoppingCartBean.getSkuList()) {
                if (cartSubBean.isSelect()) {
                    // Each selected item adds salePrice × num. For example, salePrice "1250" with
                    // num "2" adds 2500, and the division by 100 below gives 25.0 for formatPrice.
                    money += StringUtils.toFloat(cartSubBean.getSalePrice()) * StringUtils.toInt(cartSubBean.getNum());
                }
            }
        }

        // 价格以分为单位
        moneyView.setText(StringUtils.formatPrice(money / 100));
    }


    @Override
    public void onIncreased(boolean successful, String msg, ShoppingCartSubBean cartSubBean) {
        if (successful) {
            // After the server accepts the change, the count is raised by one locally and stored
            // back as a string.
            cartSubBean.setNum("" + (StringUtils.toInt(cartSubBean.getNum()) + 1));
            adapter.notifyDataSetChanged();
            updateTotalMoney();
        }
    }

    @Override
    public void onDecreased(boolean successful, String msg, ShoppingCartSubBean cartSubBean) {
        if (successful) {
            // The count is lowered by one with no lower bound here; whether it may reach zero is
            // left to the presenter's result.
            cartSubBean.setNum("" + (StringUtils.toInt(cartSubBean.getNum()) - 1));
            adapter.notifyDataSetChanged();
            updateTotalMoney();
        }
    }

    @Override
    public void onDeleted(boolean successful, String msg, ShoppingCartSubBean cartSubBean) {
        if (successful) {
            // The deleted item is found by skuId. Only the first group that holds it is changed:
            // the item is removed, and if the group is then empty the group is dropped as well.
            ShoppingCartBean deleteCart = null;
            for (ShoppingCartBean shoppingCartBean : carts) {
                ArrayList<ShoppingCartSubBean> skuList = shoppingCartBean.getSkuList();
                int position = -1;
                for (int i = 0; i < skuList.size(); i++) {
                    if (cartSubBean.getSkuId().equals(skuList.get(i).getSkuId())) {
                        position = i;
                        break;
                    }
                }
                if (position == -1) {
                    continue;
                }
                skuList.remove(position);

                if (skuList.size() == 0) {
                    deleteCart = shoppingCartBean;
                }
                // The search stops at the first group that had a match, so a skuId present in
                // several groups is removed from only one of them.
                break;
            }

            if (deleteCart != null) {
                carts.remove(deleteCart);
            }

            adapter.notifyDataSetChanged();
            updateTotalMoney();
        }
    }

    private ArrayList<ShoppingCartBean> getSelectedCarts() {


        // Each returned group is a new bean with six fields copied from the original. Its item
        // list holds the same item objects, so the original carts are not changed.
        ArrayList<ShoppingCartBean> selectCarts = new ArrayList<ShoppingCartBean>();

        for (ShoppingCartBean shoppingCartBean : carts) {

            ArrayList<ShoppingCartSubBean> selectedSkuList = new ArrayList<ShoppingCartSubBean>();

            ArrayList<ShoppingCartSubBean> skuList = shoppingCartBean.getSkuList();
            for(int i = 0 ; i < skuList.size() ; i++){
                if(skuList.get(i).isSelect()){
                    selectedSkuList.add(skuList.get(i));

                }
            }

            if(selectedSkuList.size() > 0){

                ShoppingCartBean cartBean = new ShoppingCartBean();
                cartBean.setCategoryCode(shoppingCartBean.getCategoryCode());
                cartBean.setCategoryName(shoppingCartBean.getCategoryName());
                cartBean.setIsOff(shoppingCartBean.getIsOff());
                cartBean.setMerchantId(shoppingCartBean.getMerchantId());
                cartBean.setMerchantName(shoppingCartBean.getMerchantName());
                cartBean.setShowDate(shoppingCartBean.getShowDate());

                cartBean.getSkuList().addAll(selectedSkuList);
                selectCarts.add(cartBean);

            }


        }

        return selectCarts;

    }

    /**
     * The id is matched against every item in every group of the current carts and returns true if
     * any item with the same reserve-goods id is selected. It matches on reserve-goods id, not
     * skuId.
     */
    private boolean isSameGoodsSelected(ShoppingCartSubBean cartSubBean) {
        boolean isSelected = false;
        for (ShoppingCartBean shoppingCartBean : carts) {
            ArrayList<ShoppingCartSubBean> skuList = shoppingCartBean.getSkuList();
            for (int i = 0; i < skuList.size(); i++) {
                ShoppingCartSubBean temp = skuList.get(i);
                if (cartSubBean.getReserveGoodsId().equals(temp.getReserveGoodsId())) {
                    if (temp.isSelect()) {
                        isSelected = true;
                        break;
                    }
                }
            }
        }
        return isSelected;
    }

    @Override
    public void onLoadStart() {

    }

}
