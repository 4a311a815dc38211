/*
 * Shows a merchant's reservable menu for a chosen delivery date, with a category list that jumps
 * the goods list to the tapped category. Merchants load first, and showMerchants makes the first
 * one the default. That default, the merchant picker, the date picker and the date text watcher
 * all call MenuPresenter2.loadMenuReserves with the shared selectedDate and selectedMerchantId,
 * and the answer arrives in onGoodsLoaded. Categories arrive separately through showMenuClasses.
 * loadData must build both adapters before any presenter callback arrives, because the callbacks
 * only refill the lists and notify those adapters.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.DateFormatUtils;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.activity.adapter.MenuClassAdapter;
import com.dorridex.shopping.activity.adapter.MenuReserveAdapter2;
import com.dorridex.shopping.activity.presenter.CartPresenter;
import com.dorridex.shopping.activity.presenter.MenuListPresenter;
import com.dorridex.shopping.activity.presenter.MenuPresenter2;
import com.dorridex.shopping.activity.presenter.MenuReservePresenter;
import com.dorridex.shopping.activity.view.BaseActivityView;
import com.dorridex.shopping.activity.view.CartResultView;
import com.dorridex.shopping.activity.view.GoodsView;
import com.dorridex.shopping.activity.view.MerchantListView;
import com.dorridex.shopping.activity.ui.tc.ShoppingCartActivity;
import com.dorridex.shopping.config.ImageOptions;
import com.dorridex.shopping.bean.MenuClassBean;
import com.dorridex.shopping.bean.MerchantBean;
import com.dorridex.shopping.bean.menu.MenuReserveBean;
import com.dorridex.shopping.function.dialog.AccountHelper;
import com.dorridex.shopping.function.dialog.BottomDateDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class MenuListActivity extends BaseActivity implements View.OnClickListener, BaseActivityView, MerchantListView, GoodsView,CartResultView {

    private View ctLayout;
    private View timeLayout;
    private TextView timeText;
    private TextView ctText;
    private ImageView topImage;
    private ListView classListView;
    private ListView reserveListView;

    /**
     * Picker dialog for merchants; its selection callback is installed in showMerchants, and the
     * ct_layout click opens it with merchantItems.
     */
    AccountHelper merchantSelector=new AccountHelper();
    /**
     * Filled in showMerchants, one item per merchant bean with its id and name, and handed to
     * merchantSelector each time the picker opens.
     */
    ArrayList<AccountHelper.ContactGroupItem> merchantItems = new ArrayList<>();
    /**
     * selectedMerchantId and selectedDate are the two arguments of every loadMenuReserves call;
     * the date is a yyyy-MM-dd string set in initViews and the date picker, or read back from
     * timeText.
     */
    private String selectedMerchantId="";
    private String selectedDate="";

    /**
     * Kept so the merchant picker callback can find the picked merchant's logo URL by comparing
     * merchant ids.
     */
    ArrayList<MerchantBean> merchants=new ArrayList<>();
    /**
     * menuClasses and menuReserves are refilled in place with clear and addAll rather than
     * reassigned, so they stay the same ArrayList objects that loadData passed to the adapters.
     */
    private ArrayList<MenuClassBean> menuClasses = new ArrayList<>();
    private ArrayList<MenuReserveBean> menuReserves =new ArrayList<>();
    private MenuClassAdapter classAdapter=null;
    private MenuReserveAdapter2 reserveAdapter=null;

    MenuListPresenter listPresenter;
    MenuPresenter2 menuPresenter;
    private MenuReservePresenter reservePresenter=null;
    private CartPresenter cartPresenter=null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_menu_list;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.to_shoppingCar:
                ShoppingCartActivity.start(context);
                break;
            case R.id.ct_layout:
                merchantSelector.show(context, merchantItems, true);
                break;
            case R.id.time_layout:
                showDatePicker();
                break;
        }
    }

    @Override
    public void initViews(Context context, View rootView) {

        listPresenter = new MenuListPresenter();
        addComponent(listPresenter);

        menuPresenter = new MenuPresenter2();
        addComponent(menuPresenter);

        reservePresenter=new MenuReservePresenter();
        addComponent(reservePresenter);

        cartPresenter=new CartPresenter();
        addComponent(cartPresenter);

        classListView=(ListView)findViewById(R.id.listview1);
        reserveListView=(ListView)findViewById(R.id.listview2) ;

        ctLayout=findViewById(R.id.ct_layout);
        timeLayout=findViewById(R.id.time_layout);
        timeText=(TextView)findViewById(R.id.time_tv);
        ctText=(TextView)findViewById(R.id.ct_tv);
        topImage=(ImageView)findViewById(R.id.top_img);

        // Default delivery date: before the cutoff it is tomorrow, otherwise the day after. For
        // example, at 15:40 the hour is 15, so one day is added; at 16:05 the hour is 16, so two
        // days are added. showDatePicker uses the same rule for its minimum date.
        Calendar calendar = Calendar.getInstance();
        if (isBeforeCutoff()) {
            calendar.add(Calendar.DATE, 1);
        }else {
            calendar.add(Calendar.DATE, 2);
        }

        selectedDate= DateFormatUtils .format(calendar.getTime(), "yyyy-MM-dd");

        timeText.setText(selectedDate);

    }

    @Override
    public void bindListeners() {
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Single selection: every category flag is cleared before the tapped one is set,
                // and the adapter redraws from these flags.
                for (MenuClassBean classBean:menuClasses){

                    classBean.setSelect(false);
                }

                MenuClassBean selectedClass=menuClasses.get(position);
                selectedClass.setSelect(true);
                classAdapter.notifyDataSetChanged();

                // The reserve list scrolls to the first item whose category matches. Items with no
                // category are skipped.
                for (int i=0;i<menuReserves.size();i++){

                    MenuReserveBean reserveBean = menuReserves.get(i);

                    MenuClassBean menuClassBean = reserveBean.getMenuClassBean();

                    // If no reserve item's category code matches the tapped one, the goods list
                    // keeps its current scroll position.
                    if (menuClassBean != null && selectedClass.getCategoryCode().equals(menuClassBean.getCategoryCode())) {
                        reserveListView.setSelection(i);
                        break;
                    }

                }

            }
        });


        timeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs whenever timeText's text changes; it re-reads the date from the view and
                // reloads reserves for that date with the current merchant.
                selectedDate=timeText.getText().toString();
                menuPresenter.loadMenuReserves(selectedDate, selectedMerchantId);
            }
        });



        ctLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        findViewById(R.id.to_shoppingCar).setOnClickListener(this);

    }

    @Override
    public void loadData() {

        // The adapters are attached before the presenters start loading, because showMenuClasses
        // and onGoodsLoaded call notifyDataSetChanged on them.
        classAdapter=new MenuClassAdapter(context,menuClasses);
        reserveAdapter=new MenuReserveAdapter2(context,menuReserves);
        classListView.setAdapter(classAdapter);
        reserveListView.setAdapter(reserveAdapter);

        reservePresenter.load();
        listPresenter.loadMerchants("GROUP","NO");

        reserveAdapter.setAdapterClickListener(new MenuReserveAdapter2.AdapterClickListener() {
            @Override
            public void onAddToCart(MenuReserveBean menuReserveBean) {

                // Each tap adds one unit of the item's reserve goods id; the outcome comes back
                // through onAddToCartResult.
                cartPresenter.addToCart(menuReserveBean.getReserveGoodsId(),"1");

            }
        });


    }

    /**
     * Starts this screen with no extras; everything it shows is loaded by the presenters.
     */
    public static void start(Context context){

        Intent intent = new Intent(context,MenuListActivity.class);
        context.startActivity(intent);

    }

    @Override
    public void showMenuClasses(ArrayList<MenuClassBean> classList) {

        menuClasses.clear();
        menuClasses.addAll(classList);
        // The first category starts selected, so one row is highlighted before the user taps any.
        if (classList!=null&&classList.size()>0){
            MenuClassBean menuClassBean=classList.get(0);
            menuClassBean.setSelect(true);
        }

        classAdapter.notifyDataSetChanged();

    }

    @Override
    public void showMerchants(ArrayList<MerchantBean> merchantBeans) {

        merchants=merchantBeans;

        // The callback reads only the first selected item. It switches the merchant id and name,
        // loads the logo of the matching bean in merchants into topImage, and reloads reserves for
        // the current date.
        merchantSelector.setCallback(new AccountHelper.GroupSelectCallback() {
            @Override
            public void onSelected(ArrayList<AccountHelper.ContactGroupItem> selectedItems) {

                StringBuffer nameBuff=new StringBuffer();
                StringBuffer idBuff=new StringBuffer();

                AccountHelper.ContactGroupItem item = selectedItems.get(0);
                selectedMerchantId=item.merchantId;
                ctText.setText(item.merchantName);

                for (MerchantBean bean : merchants) {

                    if (item.merchantId.equals(bean.getMerchantId())) {

                        String logoUrl = bean.getLogoImgUrl();

                        RequestOptions options = ImageOptions.defaultOptions();

                        Glide.with(context).load(logoUrl)
                                .apply(options)
                                .into(topImage);

                    }

                }


                menuPresenter.loadMenuReserves(selectedDate, selectedMerchantId);

                LogUtil.getInstance().log("test","id--"+idBuff.toString()+"--name--"+nameBuff.toString());

            }
        });



        for (MerchantBean bean : merchantBeans) {

            AccountHelper.ContactGroupItem item = new AccountHelper.ContactGroupItem();

            item.merchantId = bean.getMerchantId();
            item.merchantName = bean.getMerchantName();

            merchantItems.add(item);

        }

       // With at least one merchant, the first one becomes the default: its id, name and logo are
       // shown and its reserves are requested, so the screen fills without a pick.
       if (merchantBeans!=null&&merchantBeans.size()>0){

           selectedMerchantId=merchantItems.get(0).merchantId;
           ctText.setText(merchantItems.get(0).merchantName);

           String logoUrl = merchantBeans.get(0).getLogoImgUrl();

           RequestOptions options = ImageOptions.defaultOptions();

           Glide.with(context).load(logoUrl)
                   .apply(options)
                   .into(topImage);

           menuPresenter.loadMenuReserves(selectedDate,selectedMerchantId);

       }

    }

    @Override
    public void onGoodsLoaded(ArrayList<MenuReserveBean> goods) {

        menuReserves.clear();
        menuReserves.addAll(goods);
        reserveAdapter.notifyDataSetChanged();

    }

    /**
     * Receives the outcome of adds made through the reserve adapter's listener set in loadData;
     * only success produces a toast.
     */
    @Override
    public void onAddToCartResult(boolean success, String message) {

       if (success){
           showToast("添加成功");

       }

    }

    /**
     * The hour is compared with 15 inclusively, so any time from 00:00 through 15:59 counts as
     * before the cutoff.
     */
    private boolean isBeforeCutoff(){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour <= 15;
    }

    private void showDatePicker() {
        final BottomDateDialog dialog = new BottomDateDialog(context);
        dialog.setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.activity_datepicker, null);
        final DatePicker picker = (DatePicker) contentView.findViewById(R.id.datePicker);


        dialog.setContentView(contentView);

        // The pickable range runs from the same earliest date as initViews up to nine days from
        // now.
        Calendar maxCalendar = Calendar.getInstance();

        maxCalendar.add(Calendar.DATE, 9);
        picker.setMaxDate(maxCalendar.getTimeInMillis());

        Calendar minCalendar = Calendar.getInstance();

        if (isBeforeCutoff()) {
            minCalendar.add(Calendar.DATE, 1);

        } else {
            minCalendar.add(Calendar.DATE, 2);
        }

        picker.setMinDate(minCalendar.getTimeInMillis());
        dialog.setListener(new BottomDateDialog.ConfirmListener() {
            @Override
            public void onConfirm(View view) {
                dialog.dismiss();

                int year=picker.getYear();
                // DatePicker months are zero-based, so one is added. Month and day are then padded
                // to two digits; for example, month index 2 becomes 3 and then "03", and day 7
                // becomes "07". The result matches the yyyy-MM-dd format used in initViews.
                int month=picker.getMonth()+1;
                String monthStr=month+"";
                if (month<=9){
                    monthStr="0"+month;
                }

                int day=picker.getDayOfMonth();
                String dayStr=day+"";

                if (day<=9){
                    dayStr="0"+day;

                }

                selectedDate = year + "-" + monthStr + "-" + dayStr;
               timeText.setText(selectedDate);
               // Requests reserves for the confirmed date with the currently selected merchant.
               menuPresenter.loadMenuReserves(selectedDate, selectedMerchantId);
            }

            @Override
            public void onCancel(View view) {
                dialog.dismiss();

            }

            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        dialog.show();
    }

}
