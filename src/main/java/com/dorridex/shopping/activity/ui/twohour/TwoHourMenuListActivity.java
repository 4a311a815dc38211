/*
 * Shows one merchant's menu: categories in the left list, goods in the right list, and a bar with
 * the delivery fee, cart total and item count. loadData reads the BusinessBean and business type
 * from the intent. It then asks MenuPresenter for the two-hour or takeaway menu and
 * MerchantPresenter for the fee. The fee request uses the app-wide contact or, when none is
 * stored, the first contact ContactPresenter returns. Each presenter answers through a view
 * callback that refills the shared category, goods or cart list. onResume and every successful add
 * reload the cart summary, using shopId and busiType as loadData leaves them.
 */
package com.dorridex.shopping.activity.ui.twohour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.adapter.MenuClassAdapter;
import com.dorridex.shopping.activity.adapter.MenuReserveAdapter2;
import com.dorridex.shopping.activity.presenter.AddToCartPresenter;
import com.dorridex.shopping.activity.presenter.CartSummaryPresenter;
import com.dorridex.shopping.activity.presenter.ContactPresenter;
import com.dorridex.shopping.activity.presenter.MenuPresenter;
import com.dorridex.shopping.activity.presenter.MerchantPresenter;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.activity.view.AddToCartView;
import com.dorridex.shopping.activity.view.BaseActivityView;
import com.dorridex.shopping.activity.view.CartActionView;
import com.dorridex.shopping.activity.view.ContactView;
import com.dorridex.shopping.activity.view.GoodsView;
import com.dorridex.shopping.activity.view.MerchantView;
import com.dorridex.shopping.bean.ContactBean;
import com.dorridex.shopping.bean.MenuClassBean;
import com.dorridex.shopping.bean.MerchantBean;
import com.dorridex.shopping.bean.ShoppingCartBean;
import com.dorridex.shopping.bean.ShoppingCartSubBean;
import com.dorridex.shopping.bean.menu.MenuReserveBean;
import com.dorridex.shopping.bean.twohour.BusinessBean;
import com.dorridex.shopping.config.ImageOptions;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;

import java.util.ArrayList;

// 2小时商城 菜单列表
public class TwoHourMenuListActivity extends BaseActivity implements View.OnClickListener, CartActionView, BaseActivityView, ContactView, AddToCartView, GoodsView, MerchantView {

    private TextView timeView;
    private TextView titleView;
    private ImageView logoView;
    private TextView payView;
    MenuPresenter menuPresenter;
    /**
     * Merchant id from the BusinessBean; sent with every menu, fee, cart and add-to-cart request,
     * and checked before the cart opens from the bottom bar.
     */
    private String shopId = "";
    private String busiType = "TWO_HOURS";

    /**
     * Both lists are wrapped by their adapters in loadData, so callbacks clear and refill them in
     * place.
     */
    private ArrayList<MenuClassBean> categories = new ArrayList<>();
    private ArrayList<MenuReserveBean> reserveGoods = new ArrayList<>();

    private ListView categoryList, goodsList;
    private MenuClassAdapter categoryAdapter = null;
    private MenuReserveAdapter2 goodsAdapter = null;
    private CartSummaryPresenter cartSummaryPresenter;
    private AddToCartPresenter cartPresenterForAdd = null;
    private MerchantPresenter merchantPresenter = null;
    private ContactPresenter contactPresenter = null;
    /**
     * Last cart reply; the bottom bar reads only its size to decide whether the cart may open.
     */
    ArrayList<ShoppingCartBean> cartItems = new ArrayList<>();
    private TextView totalMoneyView;
    private TextView feeView;
    private TextView cartCountView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_menu_list_twohour;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bottom_layout) {
            // The bottom bar needs a non-empty cart and a merchant id; the cart icon branch below
            // opens the cart with neither check.
            if (cartItems.size() == 0) {
                showToast("请先选择");
                return;
            } else {
                if (StringUtils.isEmpty(shopId)) {
                    ToastUtil.show("您还没有创建收货地址");
                } else {
                    ShoppingCartActivityTwoHour.start(this, busiType, shopId);
                }
            }
        } else if (id == R.id.to_shoppingCar) {
            ShoppingCartActivityTwoHour.start(this, busiType, shopId);
        }
    }

    @Override
    protected void lockPortrait() {
        super.lockPortrait();
        // Adds the fullscreen window flag on top of the base portrait lock.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    @Override
    public void initViews(Context context, View view) {
        // Presenters are created and registered here; loadData, onResume and the callbacks call
        // them, so they depend on this method having run first.
        menuPresenter = new MenuPresenter();
        addComponent(menuPresenter);

        cartPresenterForAdd = new AddToCartPresenter();
        addComponent(cartPresenterForAdd);

        merchantPresenter = new MerchantPresenter();
        addComponent(merchantPresenter);

        cartSummaryPresenter = new CartSummaryPresenter();
        addComponent(cartSummaryPresenter);

        contactPresenter = new ContactPresenter();
        addComponent(contactPresenter);
        categoryList = (ListView) findViewById(R.id.listview1);
        goodsList = (ListView) findViewById(R.id.listview2);
        timeView = (TextView) findViewById(R.id.time_tv);
        titleView = (TextView) findViewById(R.id.title_tv);
        logoView = (ImageView) findViewById(R.id.top_img);
        payView = (TextView) findViewById(R.id.go_to_pay);
        totalMoneyView = (TextView) findViewById(R.id.money_tv);
        feeView = (TextView) findViewById(R.id.fee_tv);
        // The fee shows "0" until showFee delivers the merchant's fee.
        feeView.setText(getString(R.string.fei_str, "0"));
        cartCountView = (TextView) findViewById(R.id.shoppingcar_count_tv);

    }

    @Override
    public void bindListeners() {
        findViewById(R.id.bottom_layout).setOnClickListener(this);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: every category is cleared before the tapped one is marked.
                for (MenuClassBean categoryBean : categories) {
                    categoryBean.setSelect(false);
                }
                MenuClassBean bean = categories.get(position);
                bean.setSelect(true);
                categoryAdapter.notifyDataSetChanged();
                // Scrolls the goods list to the first item whose category code matches. Example:
                // goods in categories A, A, B with B tapped select index 2; with no match the list
                // does not move.
                for (int i = 0; i < reserveGoods.size(); i++) {
                    MenuReserveBean goodsBean = reserveGoods.get(i);
                    MenuClassBean categoryBean = goodsBean.getMenuClassBean();
                    if (categoryBean != null && bean.getCategoryCode().equals(categoryBean.getCategoryCode())) {
                        goodsList.setSelection(i);
                        break;
                    }
                }
            }
        });
        findViewById(R.id.to_shoppingCar).setOnClickListener(this);
        goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the merchant list, positions here map straight to reserveGoods indexes.
                MenuReserveBean commodity = reserveGoods.get(position);
                CommodityDetailActivity.start(context, commodity.getReserveGoodsId(), busiType);
            }
        });
    }

    @Override
    public void loadData() {
        // Both extras come from start; the BusinessBean supplies title, hours, logo and the
        // merchant id.
        busiType = getIntent().getStringExtra("busiType");
        BusinessBean businessBean = (BusinessBean) getIntent().getSerializableExtra("data");
        titleView.setText(businessBean.getMerchantName());
        timeView.setText("营业时间：" + businessBean.getOpenTime() + "-" + businessBean.getCloseTime());
        RequestOptions options = ImageOptions.logoOptions();
        Glide.with(context).load(businessBean.getLogoImgUrl()).apply(options).into(logoView);
        categoryAdapter = new MenuClassAdapter(context, categories);
        goodsAdapter = new MenuReserveAdapter2(context, reserveGoods);
        categoryList.setAdapter(categoryAdapter);
        goodsList.setAdapter(goodsAdapter);
        goodsAdapter.setAdapterClickListener(new MenuReserveAdapter2.AdapterClickListener() {
            @Override
            public void onAddToCart(MenuReserveBean goodsBean) {
                // Each tap adds a quantity of one; the reply arrives in onAddToCartResult.
                cartPresenterForAdd.addToCart(goodsBean.getReserveGoodsId(), "1", shopId, busiType);
            }
        });
        // The add listener reads shopId at tap time, so setting it after the adapters still covers
        // every request.
        shopId = businessBean.getMerchantId();

        // A null or any other type falls to the takeaway menu.
        if ("TWO_HOURS".equals(busiType)) {
            menuPresenter.loadTwoHourMenu(shopId);
        } else {
            menuPresenter.loadTakeawayMenu(shopId);
        }
        // TwoHourActivity stores the tapped contact before opening this screen; when none is
        // stored, contacts are loaded and onContactsLoaded stores the first one.
        ContactBean contactBean = MyApplication.getInstance().getContactBean();
        if (contactBean != null) {
            String addressId = contactBean.getDeliveryAddressId();
            merchantPresenter.loadMerchant(shopId, addressId);
        } else {
            contactPresenter.loadContacts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the summary also updates after returning from any screen
        // started here.
        loadShoppingCart();
    }

    public static void start(Activity from, BusinessBean businessBean, String busiType) {
        Intent intent = new Intent(from, TwoHourMenuListActivity.class);
        intent.putExtra("data", businessBean);
        intent.putExtra("busiType", busiType);
        // Started for result 109, which TwoHourActivity's onActivityResult watches.
        from.startActivityForResult(intent, 109);
    }

    @Override
    public void onMenuLoaded(ArrayList<MenuClassBean> categories, ArrayList<MenuReserveBean> goodsBeans) {
        this.categories.clear();
        this.categories.addAll(categories);
        // The first category is preselected to match the top of the goods list; an empty menu
        // selects nothing.
        if (this.categories != null && this.categories.size() > 0) {
            this.categories.get(0).setSelect(true);
        }
        categoryAdapter.notifyDataSetChanged();
        reserveGoods.clear();
        reserveGoods.addAll(goodsBeans);
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGoodsLoaded(ArrayList<MenuReserveBean> goodsBeans) {
        // Replaces the goods only; categories and their selection stay as they are.
        reserveGoods.clear();
        reserveGoods.addAll(goodsBeans);
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddToCartResult(boolean success, String status) {
        // A failed add shows nothing and leaves the cart summary unchanged.
        if (success) {
            showToast("添加成功");
            loadShoppingCart();
        }
    }

    @Override
    public void showMerchant(MerchantBean merchantBean) {}

    @Override
    public void showFee(String fee) {
        // Replaces the "0" set in initViews.
        feeView.setText(getString(R.string.fei_str, StringUtils.formatPrice(fee)));
    }

    private void updateCartSummary(ArrayList<ShoppingCartBean> categoryBeans) {
        float total = 0;
        int count = 0;
        // total sums price times quantity over every SKU of every cart group, while count counts
        // SKU rows, not units. Example: SKUs at 250 ×2 and 100 ×1 give total 600, shown as
        // formatPrice(6.0), and count 2.
        for (ShoppingCartBean categoryBean : categoryBeans) {
            for (ShoppingCartSubBean item : categoryBean.getSkuList()) {
                total = total + StringUtils.toFloat(item.getSalePrice()) * StringUtils.toInt(item.getNum());
                count++;
            }
        }
        // 价格以分为单位
        totalMoneyView.setText(StringUtils.formatPrice(total / 100));
        cartCountView.setText("" + count);
    }

    @Override
    public void onCartLoaded(ArrayList<ShoppingCartBean> cartBeans) {
        // Kept whole so onClick can check for an empty cart.
        cartItems.clear();
        cartItems.addAll(cartBeans);
        updateCartSummary(cartBeans);
    }

    private void loadShoppingCart() {
        // Mirrors the menu branch in loadData: anything other than TWO_HOURS loads the takeaway
        // cart.
        if ("TWO_HOURS".equals(busiType)) {
            cartSummaryPresenter.loadTwoHourCart(busiType, shopId);
        } else {
            cartSummaryPresenter.loadTakeawayCart(busiType, shopId);
        }
    }

    @Override
    public void onContactsLoaded(ArrayList<ContactBean> contacts) {
        if (contacts != null && contacts.size() > 0) {
            // Only the first contact is used; it is stored app-wide, where loadData finds it the
            // next time this screen opens.
            ContactBean selectedBean = contacts.get(0);
            MyApplication.getInstance().setContactBean(selectedBean);
            merchantPresenter.loadMerchant(shopId, selectedBean.getDeliveryAddressId());
        } else {
            // Without an address no fee is requested, so the fee stays at 0.
            ToastUtil.show("请创建收货地址");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK reply to request 109 closes this screen with OK. TwoHourActivity started this
        // screen with the same code, so it closes as well.
        if (resultCode == RESULT_OK && requestCode == 109) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
