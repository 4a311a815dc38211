/*
 * Builds the home tab: an auto-scrolling ad carousel, a menu-reserve grid, a recommendation list,
 * a fixed grid of work entries, a discovery block of up to three tips, and a scan button behind a
 * camera permission. initViews creates four presenters, finds the views and starts the carousel
 * timer. loadData binds adapters over the fragment's own lists and asks for ads, menu reserves and
 * recommendations. The onAdsLoaded, onMenuReservesLoaded and onTipsLoaded callbacks fill those
 * lists in place or update views, and onResume asks for tips on every return. The scan button goes
 * through PermissionHelper, which calls back onPermissionGranted to open the scanner or
 * onPermissionDenied to show a settings dialog. It relies on onRequestPermissionsResult passing
 * the result to it.
 */
package com.dorridex.shopping.activity.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.WorkUtil;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.activity.adapter.MenuReserveAdapter;
import com.dorridex.shopping.activity.adapter.TuijianAdapter;
import com.dorridex.shopping.activity.adapter.WorkAdapter;
import com.dorridex.shopping.activity.presenter.HomePresenter;
import com.dorridex.shopping.activity.presenter.AdPresenter;
import com.dorridex.shopping.activity.presenter.StatisticsPresenter;
import com.dorridex.shopping.activity.presenter.DeleteAddressPresenter;
import com.dorridex.shopping.activity.view.HomeView;
import com.dorridex.shopping.activity.view.AdView;
import com.dorridex.shopping.activity.view.MenuView;
import com.dorridex.shopping.activity.ui.BaseFragment;
import com.dorridex.shopping.activity.ui.BaseFragmentActivity;
import com.dorridex.shopping.activity.ui.FragmentCallback;
import com.dorridex.shopping.activity.ui.MenuListActivity;
import com.dorridex.shopping.activity.ui.ScanActivity;
import com.dorridex.shopping.activity.ui.discovery.DiscoveryManagerActivity;
import com.dorridex.shopping.activity.ui.twohour.TwoHourMenuListActivity;
import com.dorridex.shopping.bean.AdItem;
import com.dorridex.shopping.bean.PushBean;
import com.dorridex.shopping.bean.TuijianBean;
import com.dorridex.shopping.bean.UserBean;
import com.dorridex.shopping.bean.WorkBean;
import com.dorridex.shopping.bean.discovery.TipsBean;
import com.dorridex.shopping.bean.discovery.TipsEvaluateBean;
import com.dorridex.shopping.bean.menu.MenuReserveBean;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;
import com.dorridex.shopping.views.MyScrollView;
import com.dorridex.shopping.views.viewflow.CircleFlowIndicator;
import com.dorridex.shopping.views.viewflow.ViewFlow;
import com.dorridex.shopping.views.viewflow.ViewFlowAdapter;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShouyeFragment extends BaseFragment implements View.OnClickListener,
        HomeView, AdView,

        MenuView,


        FragmentCallback, PermissionCallback {


    CircleFlowIndicator flowIndicator;
    private GridView menuGrid;
    private View tuancanLayout;



    private WorkAdapter workAdapter;

    private GridView workGrid;
    private View discoveryLayout;


    private TextView discoveryTx1;
    private TextView discoveryType1;
    private TextView discoveryTx2;
    private TextView discoveryType2;
    private View discoveryTx2Layout;
    private TextView discoveryTx3;
    private TextView discoveryType3;
    private View discoveryTx3Layout;

    private PermissionHelper permissionHelper;

    private int delay = 1000;
    private ArrayList<WorkBean> works = new ArrayList<WorkBean>();
    private int firstPage = 1;
    private int page = firstPage;
    private String pageSize = "5";


    @Override
    public void initViews(Context context, View fragmentView) {
        menuPresenter = new DeleteAddressPresenter();
        addComponent(menuPresenter);

        adPresenter = new AdPresenter();
        addComponent(adPresenter);

        homePresenter = new HomePresenter();
        addComponent(homePresenter);

        // statisticsPresenter is used only to request the tips shown in the discovery block, on
        // each onResume.
        statisticsPresenter = new StatisticsPresenter();
        addComponent(statisticsPresenter);

        // The helper is given this fragment as its callback, so it reads getPermissions and
        // reports back through onPermissionGranted or onPermissionDenied.
        permissionHelper = new PermissionHelper(getActivity(), this);

        scrollView = (MyScrollView) fragmentView.findViewById(R.id.scrollview);

        viewFlow = (ViewFlow) fragmentView.findViewById(R.id.viewflow);
        scrollView.setView(viewFlow);
        flowIndicator = (CircleFlowIndicator) fragmentView.findViewById(R.id.viewflowindic);
        flowAdapter = new ViewFlowAdapter(activityContext, viewFlow);
        viewFlow.setFlowIndicator(flowIndicator);
        // The carousel gets a selection and data count from ViewFlowAdapter constants before any
        // ads exist; loadData and onAdsLoaded later replace them with a position taken from the ad
        // count.
        viewFlow.setSelection(ViewFlowAdapter.MAX_VIEW);
        viewFlow.setCanScroll(false);
        viewFlow.setDataCount(ViewFlowAdapter.DEFAULT_AMOUNT);
        // The auto-flow timer ticks every 5000 ms and starts before any ads exist; loadData and
        // onAdsLoaded rebind the adapter and selection later.
        viewFlow.setTimeSpan(5000);
        viewFlow.startAutoFlowTimer();
        menuGrid = (GridView) fragmentView.findViewById(R.id.gridview1);
        tuancanLayout = fragmentView.findViewById(R.id.tuancan_layout);
        tuijianList = (ListView) fragmentView.findViewById(R.id.tuijian_listview);
        workGrid = (GridView)  fragmentView.findViewById(R.id.workGridView);
        discoveryLayout = fragmentView.findViewById(R.id.discovery_layout);
        discoveryTx1 = (TextView)  fragmentView.findViewById(R.id.discovery_tx1);
        discoveryTx2 = (TextView)  fragmentView.findViewById(R.id.discovery_tx2);
        discoveryTx3 = (TextView)  fragmentView.findViewById(R.id.discovery_tx3);

        discoveryType1 = (TextView)  fragmentView.findViewById(R.id.discovery_type_tx1);
        discoveryType2 = (TextView)  fragmentView.findViewById(R.id.discovery_type_tx2);
        discoveryType3 = (TextView)  fragmentView.findViewById(R.id.discovery_type_tx3);
        discoveryTx2Layout = fragmentView.findViewById(R.id.discovery_tx2_layout);
        discoveryTx3Layout = fragmentView.findViewById(R.id.discovery_tx3_layout);
    }

    @Override
    public void loadData() {
        super.loadData();

        // Both adapters need the host activity cast to BaseFragmentActivity, so hosting this
        // fragment in any other activity type throws ClassCastException here.
        menuAdapter = new MenuReserveAdapter((BaseFragmentActivity) getActivity(), menuReserves);
        menuGrid.setAdapter(menuAdapter);

        tuijianAdapter = new TuijianAdapter((BaseFragmentActivity) getActivity(), tuijians);
        tuijianList.setAdapter(tuijianAdapter);
        tuijianAdapter.setTuijianListener(new TuijianAdapter.TuijianListener() {
            @Override
            public void onTuijianClick(TuijianBean tuijianBean) {
                // A tapped recommendation opens TwoHourMenuListActivity with that entry's business
                // bean and business type.
                TwoHourMenuListActivity.start(getActivity(), tuijianBean.getBusinessBean(),tuijianBean.getBusiType());
            }
        });


        flowIndicator.requestLayout();
        flowAdapter.setData(adItems);
        viewFlow.setAdapter(flowAdapter);
        // The start position is 20 times the ad count. With 3 ads it is 60; at this point the list
        // is usually still empty, which gives 0.
        viewFlow.setSelection(adItems.size() * 20);
        // Ads are requested only after the adapter is bound to the current list; onAdsLoaded then
        // fills that list and binds again.
        adPresenter.loadAds();

        homePresenter.loadMenuReserves();
        homePresenter.loadTuijian();
        // The current user is read here only for a debug log; nothing else on this screen depends
        // on it.
        UserBean userBean = UserManager.getInstance(activityContext).getUser();
        if (userBean != null) {
            LogUtil.getInstance().debug("test", "aaaaaaaaa--" + userBean.toString());
        }


        // works is filled from WorkUtil before its adapter is made, and the item-click listener
        // below indexes into the same list by position.
        works.addAll(WorkUtil.getWorks());
        workAdapter = new WorkAdapter(getActivity(),works);
        workGrid.setAdapter(workAdapter);



    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        discoveryLayout.setOnClickListener(this);
        tuancanLayout.setOnClickListener(this);
        rootView.findViewById(R.id.scan_tv).setOnClickListener(this);
        // Every menu-grid item click is sent to the group-meal block's click, so it opens
        // MenuListActivity whatever the position.
        menuGrid.setOnItemClickListener(itemClickListener);


        workGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkUtil.openWork(works.get(position),getActivity());
            }
        });

    }

    @Override
    public void onClick(View v) {
        UserManager.getInstance(activityContext);

        switch (v.getId()) {
            case R.id.discovery_layout:
                // The discovery screen opens only when needLogin returns false; otherwise the user
                // manager handles the login step, given the tab2 id.
                if (!UserManager.getInstance(activityContext).needLogin(getActivity(), R.id.tab2))
                    DiscoveryManagerActivity.start(getActivity());
                break;

            case R.id.tuancan_layout:
                MenuListActivity.start(activityContext);
                break;

            case R.id.scan_tv:
                // The scanner is not opened directly: the helper requests the camera permission
                // first and calls back onPermissionGranted or onPermissionDenied.
                permissionHelper.requestPermissions();
                break;

        }

    }

    @Override
    public void logMessage(Object msg) {

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_shouye;
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public void onStatusChanged(boolean isAdded) {

    }

    @Override
    protected void initListeners() {
        // Registering with EventBus lets handEventBus receive PushBean events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //交给PermissionHelper处理权限申请结果
        if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            // A result the helper has handled stops here; any other request code goes on to the
            // base fragment.
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        // Camera is the only permission the scan flow asks for.
        return new String[]{Manifest.permission.CAMERA};
    }

    @Override
    public void onPermissionGranted() {
        openScanner();
    }

    @Override
    public void onPermissionDenied() {
        // When the permission is refused, a settings dialog is shown whose message is formatted
        // with the app name.
        permissionHelper.showSettingsDialog(getActivity(), getString(R.string.open_saoyisao_str, getString(R.string.app_name)));
    }


    private void openScanner() {
        // The ZXing integrator opens ScanActivity as the capture screen with orientation unlocked;
        // the scan result goes back to the host activity, not to this fragment.
        new IntentIntegrator(getActivity())
                .setOrientationLocked(false)
                .setCaptureActivity(ScanActivity.class)
                .initiateScan();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(PushBean pushBean) {

    }

    /**
     * flowAdapter is given this same list, and onAdsLoaded refills it in place before binding
     * again.
     */
    ArrayList<AdItem> adItems = new ArrayList<AdItem>();
    MyScrollView scrollView = null;
    private DeleteAddressPresenter menuPresenter = null;

    private AdPresenter adPresenter = null;
    private HomePresenter homePresenter = null;
    private StatisticsPresenter statisticsPresenter = null;


    private ViewFlow viewFlow;

    private ViewFlowAdapter flowAdapter;

    private ArrayList<MenuReserveBean> menuReserves = new ArrayList<MenuReserveBean>();
    private MenuReserveAdapter menuAdapter = null;



    private ListView tuijianList;
    private ArrayList<TuijianBean> tuijians = new ArrayList<TuijianBean>();
    private TuijianAdapter tuijianAdapter = null;



    @Override
    public void onLoadStart() {

    }

    @Override
    public void onAdsLoaded(ArrayList<AdItem> adItems) {
        // Replaces the ads in place, then rebinds the adapter and resets the start position, as
        // loadData does.
        this.adItems.clear();
        // The list is cleared and filled in place because flowAdapter was given this same object
        // in loadData.
        this.adItems.addAll(adItems);
        flowIndicator.requestLayout();
        flowAdapter.setData(this.adItems);
        viewFlow.setAdapter(flowAdapter);
        // The start position is recomputed from the new count; for example, 4 ads give 80.
        viewFlow.setSelection(this.adItems.size() * 20);
    }


    @Override
    public void onMenuReservesLoaded(ArrayList<MenuReserveBean> menuReserves) {
        // An empty response keeps the previous reserves. The grid is hidden only if the list is
        // still empty, and nothing here makes it visible again.
        if (menuReserves.size() >= 1) {
            this.menuReserves.clear();
            this.menuReserves.addAll(menuReserves);
            menuAdapter.notifyDataSetChanged();
        }
        if (this.menuReserves.size() == 0) {
            menuGrid.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTuijianLoaded(ArrayList<TuijianBean> tuijianBeans) {
        // An empty response keeps the previous recommendations, and unlike the menu grid the list
        // is never hidden.
        if (tuijianBeans.size() >= 1) {
            this.tuijians.clear();
            this.tuijians.addAll(tuijianBeans);
            tuijianAdapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Tips are requested on every resume, so the discovery block reflects the latest list when
        // the user returns; the reply comes to onTipsLoaded.
        statisticsPresenter.requestTipsList("3","","");

    }



    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // performClick runs the tuancanLayout branch of onClick, so grid clicks and block
            // clicks share one path.
            tuancanLayout.performClick();
        }
    };


    @Override
    public void onTipsLoaded(String typeCode, ArrayList<TipsBean> tipsBeans) {
        // With no tips the whole discovery block is hidden; a later load with tips shows it again.
        // Rows 2 and 3 follow the count: with 2 tips, rows 1 and 2 show and row 3 is hidden.
        if (tipsBeans.size() >= 1) {
            // A tip's content and type name fill one row; rows beyond the received count are
            // hidden in the branches below.
            TipsBean tip1 = tipsBeans.get(0);
            discoveryLayout.setVisibility(View.VISIBLE);
            discoveryTx1.setText(tip1.getContent());
            discoveryType1.setText(tip1.getTypeName());
        } else {
            discoveryLayout.setVisibility(View.GONE);
        }

        if (tipsBeans.size() >= 2) {
            TipsBean tip2 = tipsBeans.get(1);
            discoveryTx2.setText(tip2.getContent());
            discoveryType2.setText(tip2.getTypeName());
            discoveryTx2Layout.setVisibility(View.VISIBLE);
        } else {
            discoveryTx2Layout.setVisibility(View.GONE);
        }

        if (tipsBeans.size() >= 3) {
            TipsBean tip3 = tipsBeans.get(2);
            discoveryTx3.setText(tip3.getContent());
            discoveryType3.setText(tip3.getTypeName());
            discoveryTx3Layout.setVisibility(View.VISIBLE);
        } else {
            discoveryTx3Layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvaluatesLoaded(TipsBean tipsBean, ArrayList<TipsEvaluateBean> tipsEvaluates) {

    }

    @Override
    public void onEvaluateSent(boolean success) {

    }

    @Override
    public void onTipsDeleted(boolean successful, TipsBean tipsBean) {

    }

    @Override
    public void onEvaluateDeleted(boolean successful, TipsBean tipsBean, TipsEvaluateBean tipsEvaluateBean) {

    }


    public void refreshData(){

    }

}
