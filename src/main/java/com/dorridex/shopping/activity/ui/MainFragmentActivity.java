/*
 * Main screen with a bottom bar of four tab views. tab1, tab3 and tab4 swap fragments inside
 * fragment_content, while tab2 opens DiscoveryManagerActivity instead, and tab3 starts hidden.
 * Fragments come from a cache of soft references keyed by class simple name. switchFragment stores
 * the target in pendingFragment, so the no-network retry button can commit it later. The activity
 * also binds the push user at start and on user-info events, turns Back into a double press that
 * goes to the home screen, and handles new intents that clear user data and choose a tab.
 */
package com.dorridex.shopping.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.AppConfig;
import com.dorridex.shopping.util.AppInitializer;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.activity.ui.discovery.DiscoveryManagerActivity;
import com.dorridex.shopping.activity.ui.fragment.BaseHtmlFragment;
import com.dorridex.shopping.activity.ui.fragment.MineFragment;
import com.dorridex.shopping.activity.ui.fragment.ShoppingCartFragment;
import com.dorridex.shopping.activity.ui.fragment.ShouyeFragment;
import com.dorridex.shopping.activity.ui.login.ModifyActivity;
import com.dorridex.shopping.bean.UserBean;
import com.dorridex.shopping.function.push.PushManager;
import com.dorridex.shopping.service.MyService;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */

@SuppressLint("NewApi")
public class MainFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView tab1;

    private TextView tab2;

    private TextView tab3;

    private TextView tab4;

    private TextView unreadTv;

    private String tag = "MainActivity";

    private AppConfig networkMonitor = null;

    /**
     * Covers the content when switchFragment finds no network; its button retries the commit of
     * pendingFragment.
     */
    private View noNetLayout;

    /**
     * Soft references let the system reclaim idle fragments under memory pressure, after which
     * getOrCreateFragment builds a new instance for that key.
     */
    private Map<String, SoftReference<Fragment>> fragmentCache = new HashMap<>();

    /**
     * The fragment that commitFragment last added or showed; null until the first commit.
     */
    private Fragment currentFragment = null;

    /**
     * Time in milliseconds of the first Back press, or 0 when no double-press window is open.
     */
    private long lastBackPressTime;

    /**
     * Holds the id of the last tab that switched fragments; tab2 never sets it, so every tab2 tap
     * opens the discovery screen again.
     */
    int selectedTabId = -1; // 初始为-1防止与首次点击Tab1冲突

    /**
     * Set even when the commit is held back for lack of network, so the retry button commits the
     * tab the user chose last.
     */
    Fragment pendingFragment = null;

    @Override
    public int getLayoutId() {
        return R.layout.main_fragmentactivity;
    }

    @Override
    public void loadData() {
        // A simulated tap sends the first load through onClick, including its network check and
        // the tab highlight.
        tab1.performClick();
    }

    @Override
    public void initViews(Context context, View view) {

        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab3 = (TextView) findViewById(R.id.tab3);
        // tab3 keeps its click listener while hidden, so onNewIntent can still select it through
        // performClick.
        tab3.setVisibility(View.GONE);
        tab4 = (TextView) findViewById(R.id.tab4);
        unreadTv = (TextView) findViewById(R.id.unread_tv);
        unreadTv.setVisibility(View.GONE);
        noNetLayout = findViewById(R.id.no_net_layout);
        networkMonitor = new AppConfig(this);

        // Push is bound only when a user is logged in and a user object is present.
        if (UserManager.getInstance(this.context).isLogin()) {
            UserBean bean = UserManager.getInstance(this.context).getUser();
            if (bean != null)
                PushManager.bindUser(bean.getUserId());
        }

        MyService.sendToggleAction();


        // Paired with unregister in onDestroy; handEventBus receives events only after this
        // registration.
        EventBus.getDefault().register(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(String action) {
        // Only the user-info action is handled; any other string is ignored.
        if (MyService.EVENT_USER_INFO.equals(action)) {
            UserBean info = UserManager.getInstance(context).getUser();
            if (info != null)
                PushManager.bindUser(info.getUserId());
            // A YES password flag shows a toast and sends the user to change the password from the
            // main screen.
            if (info != null && "YES".equals(info.getPwdFlag())) {
                ToastUtil.show("第一次登陆，请修改登陆密码");
                ModifyActivity.launchFromMain(context);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void bindListeners() {
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);

        findViewById(R.id.no_net_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isNetworkAvailable(context)) {
                    return;
                }

                commitFragment();

                noNetLayout.setVisibility(View.GONE);
            }
        });

        // Passing null still makes the overlay clickable, so taps on it are consumed instead of
        // reaching the fragment beneath.
        noNetLayout.setOnClickListener(null);
    }

    /**
     * handleMessage returns early once the activity behind the WeakReference is gone, so delayed
     * messages touch nothing after that.
     */
    private MainHandler handler = new MainHandler(this);

    private Fragment getOrCreateFragment(Class<? extends Fragment> cls) {
        // A cached entry counts only while its soft reference still holds the fragment.
        SoftReference<Fragment> sr = fragmentCache.get(cls.getSimpleName());
        Fragment fragment = null;
        if (sr != null) {
            fragment = sr.get();
        }

        if (fragment == null) {
            try {
                // If newInstance throws, the trace is printed and null is cached and returned;
                // because the cached reference then yields null, the next call tries to create the
                // fragment again.
                fragment = cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            fragmentCache.put(cls.getSimpleName(), new SoftReference<>(fragment));
        }

        return fragment;
    }

    public void setStatusBarColor(int colorId) {
        StringUtils.setStatusBarColor(this, colorId);
    }

    static class MainHandler extends Handler {

        private final WeakReference<MainFragmentActivity> activityRef;

        MainHandler(MainFragmentActivity activity) {
            activityRef = new WeakReference<MainFragmentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MainFragmentActivity mainActivity = activityRef.get();
            if (mainActivity == null)
                return;

            // 0x834 sent in handleBackPress equals 2100 (0x800 = 2048, plus 0x34 = 52). The
            // message clears the back-press timestamp, which closes the double-press window.
            if (msg.what == 2100) {
                mainActivity.lastBackPressTime = 0;
            }
        }

    }

    /**
     * 切换模块 Tab
     * 需要保证 时间间隔调用该函数
     * <p>如果 当前 Tab 和需要跳转的 Tab 相同，则直接返回
     */
    @Override
    public void onClick(View v) {
        // tab2 and tab4 need a login; when needLogin returns true, the click stops here and the
        // selection does not change.
        if ((v.getId() == R.id.tab2 || v.getId() == R.id.tab4)
                && UserManager.getInstance(context).needLogin(this, v.getId())) {
            LogUtil.getInstance().log("test", "需要登录");
            return;
        }

        // A repeated tap on the tab already shown does nothing.
        if (selectedTabId == v.getId()) {
            return;
        }

        // All tabs stay disabled for 300 ms, so rapid taps cannot start several switches at once.
        disableTabsTemporarily();

        // tab2 opens another activity, so it leaves selectedTabId and the highlighted tab as they
        // were.
        if (v.getId() != R.id.tab2) {
            selectedTabId = v.getId();

            resetTabSelection();
        }

        switch (v.getId()) {
            case R.id.tab1:
                tab1.setSelected(true);
                switchFragment(ShouyeFragment.class);
                break;
            case R.id.tab2:
                DiscoveryManagerActivity.start(this);
                break;
            case R.id.tab3:
                tab3.setSelected(true);
                switchFragment(BaseHtmlFragment.class);
                AppInitializer.trackEvent(context, "action_6");
                break;
            case R.id.tab4:
                tab4.setSelected(true);
                switchFragment(MineFragment.class);
                break;
        }
    }

    private void disableTabsTemporarily() {
        tab1.setEnabled(false);
        tab2.setEnabled(false);
        tab3.setEnabled(false);
        tab4.setEnabled(false);

        // Each click posts its own delayed runnable through the handler, and each of those
        // re-enables all four tabs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tab1.setEnabled(true);
                tab2.setEnabled(true);
                tab3.setEnabled(true);
                tab4.setEnabled(true);
            }
        }, 300);
    }

    private void resetTabSelection() {
        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
    }

    // 切换Fragment
    public void switchFragment(Class<? extends Fragment> cls) {
        // The target is recorded before the network check so that commitFragment can use it later.
        pendingFragment = getOrCreateFragment(cls);
        if (pendingFragment == null)
            return;

        // With no network, only the overlay and status bar change; currentFragment stays as it was
        // until the retry button commits.
        if (!StringUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.VISIBLE);

            // 设置顶部
            setStatusBarColor(R.color.white);
            return;
        }

        commitFragment();
    }

    private void commitFragment() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On the first commit there is nothing to hide, so the fragment is only added.
        if (currentFragment != null) {
            // When pendingFragment is already the current one, no transaction is committed, for
            // example on a retry after the commit has already happened.
            if (pendingFragment != currentFragment) {
                // A fragment is added once and is only hidden and shown after that, which keeps
                // its views and state.
                if (!pendingFragment.isAdded()) {
                    transaction.hide(currentFragment)
                            .add(R.id.fragment_content, pendingFragment)
                            .commit();
                } else {
                    transaction.hide(currentFragment).show(pendingFragment).commit();
                }
                currentFragment = pendingFragment;
            }
        } else {
            transaction.add(R.id.fragment_content, pendingFragment).commit();
            currentFragment = pendingFragment;
        }


        // Hide and show do not resume a fragment, so the cart and mine fragments get onResume
        // called directly on each switch to them.
        if (pendingFragment instanceof ShoppingCartFragment ||
                pendingFragment instanceof MineFragment) {
            pendingFragment.onResume();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true for the Back down event consumes it, so super never receives that press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBackPress();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    protected void handleBackPress() {
        // 当前 Fragment 不允许时，返回键不做处理
        if (currentFragment instanceof BaseFragment && !((BaseFragment) currentFragment).allowBack()) {
            return;
        }

        //判断两次点击的时间间隔（默认2秒）
        if (lastBackPressTime == 0) {
            ToastUtil.show("再按一次 返回系统桌面");
            lastBackPressTime = System.currentTimeMillis();
            // The 0x834 message arrives 2000 ms later and resets lastBackPressTime, so a press
            // after that starts over with the toast.
            handler.sendEmptyMessageDelayed(0x834, 2000);
        } else {
            // Example: a first press at t=10000 stores 10000, and a press at t=11500 gives 1500,
            // which is at most 2000, so the home screen opens.
            if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
                lastBackPressTime = 0;
                // Starting the home activity with NEW_TASK sends the app to the background without
                // finishing this activity.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
        }
    }


    /**
     * isNeedClearData is read in onNewIntent, where true removes the cart and mine fragments and
     * refreshes the home fragment.
     */
    public static void start(Context context, boolean isNeedClearData) {
        Intent intent = new Intent(context, MainFragmentActivity.class);
        intent.putExtra("isNeedClearData", isNeedClearData);

        context.startActivity(intent);
    }

    /**
     * 打开首页并切到 action 对应的 tab（登录后回到要去的 tab）
     */
    public static void start(Context context, int action) {
        // action is expected to be a tab id; any other value is passed to the current fragment if
        // it implements ActionHandler.
        Intent intent = new Intent(context, MainFragmentActivity.class);
        intent.putExtra("action", action);
        context.startActivity(intent);
    }

    /**
     * 打开首页：pos 1 为首页 tab，2 为发现
     */
    public static void open(Context context, int pos, boolean isNeedClearData) {
        // pos is read only when the action extra is missing or equals tab1.
        Intent intent = new Intent(context, MainFragmentActivity.class);
        intent.putExtra("pos", pos);
        intent.putExtra("isNeedClearData", isNeedClearData);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // 只需要回调到当前 Fragment 和 首页 Fragment
        super.onActivityResult(requestCode, resultCode, data);

        // The identity check against currentFragment decides which single fragment gets the
        // result: the home fragment when it is current and visible, otherwise the visible current
        // one.
        Fragment homeFragment = getOrCreateFragment(ShouyeFragment.class);
        if (homeFragment != null && currentFragment == homeFragment && homeFragment.isVisible()) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        } else if (currentFragment != null && currentFragment.isVisible()) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onNewIntent(Intent data) {

        super.onNewIntent(data);

        // Removes the cart and mine fragments and refreshes the home fragment. Dropping those two
        // from the cache makes the next visit build fresh cart and mine instances. Push is then
        // rebound for the user who is logged in now.
        if (data.getBooleanExtra("isNeedClearData", false)) {

            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Fragment shoppingCartFg = getOrCreateFragment(ShoppingCartFragment.class);
            if (shoppingCartFg != null) {
                transaction.remove(shoppingCartFg);
            }

            Fragment mineFg = getOrCreateFragment(MineFragment.class);
            if (mineFg != null) {
                transaction.remove(mineFg);
            }

            transaction.commit();
            // 移除的是当前页时清掉选中的 tab，再点同一个 tab 时重新显示
            if (currentFragment == shoppingCartFg || currentFragment == mineFg) {
                selectedTabId = -1;
            }

            Fragment homeFg = getOrCreateFragment(ShouyeFragment.class);
            if (homeFg != null && homeFg instanceof ShouyeFragment && homeFg.isAdded()) {
                ((ShouyeFragment) homeFg).refreshData();
            }

            fragmentCache.remove(ShoppingCartFragment.class.getSimpleName());
            fragmentCache.remove(MineFragment.class.getSimpleName());

            if (UserManager.getInstance(context).isLogin()) {
                UserBean bean = UserManager.getInstance(context).getUser();
                if (bean != null)
                    PushManager.bindUser(bean.getUserId());
            }
        }

        // A missing action means tab1, and pos then picks the tab; for example, open(context, 2,
        // false) leaves action at tab1 and pos 2 clicks tab2.
        int action = data.getIntExtra("action", R.id.tab1);

        if (action == R.id.tab1) {
            int pageIndex = data.getIntExtra("pos", 1);

            if (pageIndex == 1) {
                // performClick goes through onClick, so the login check and the same-tab guard
                // apply here as well.
                tab1.performClick();
            } else if (pageIndex == 2) {
                tab2.performClick();
            }

        } else if (action == R.id.tab2) {
            tab2.performClick();
        } else if (action == R.id.tab3) {
            tab3.performClick();
        } else if (action == R.id.tab4) {
            tab4.performClick();
        } else if (currentFragment instanceof ActionHandler) {
            ((ActionHandler) currentFragment).handleAction(action);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the home fragment receives permission results, and only while it is the visible
        // current fragment.
        Fragment homeFragment = getOrCreateFragment(ShouyeFragment.class);
        if (homeFragment != null && currentFragment == homeFragment && homeFragment.isVisible()) {
            homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void lockPortrait() {
        super.lockPortrait();

        // 支持全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }
}
