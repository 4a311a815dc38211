/*
 * Splash screen that decides when to leave and where to go next. loadData asks LaunchHelper
 * whether an intro is being shown. If not, it schedules navigateNext at once; otherwise
 * navigateNext waits until onActivityResult receives RESULT_OK. navigateNext posts a delayed
 * Runnable on the shared handler that opens the login screen, or for a logged-in user starts
 * MyService and the main screen, and then closes this one. onDestroy clears that handler so a
 * pending jump does not fire after the screen is gone.
 */
package com.dorridex.shopping.activity.ui.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.util.LaunchHelper;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.login.LoginActivity2;
import com.dorridex.shopping.function.startup.StartupManager;
import com.dorridex.shopping.service.MyService;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Delay before navigateNext jumps: 3000 ms, so 3 s.
     */
    private int delayMillis = 3000;

    private Handler handler = new Handler();

    @Override
    public void bindListeners() {
    }

    @Override
    public void initViews(Context context, View view) {
    }

    @Override
    public void loadData() {
        boolean showingIntro = new LaunchHelper(context).init();
        // 3s后跳转（首次启动时等引导页返回 RESULT_OK）
        if (!showingIntro) {
            navigateNext();
        }
        new LaunchHelper(context).setFirstLaunch(false);
        // StartupManager is started on every launch, whether or not the intro is shown, and gets
        // the application context rather than this activity.
        StartupManager.getInstance(getApplicationContext()).start();
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, including the delayed
        // navigation Runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the screen waiting with no jump scheduled.
        if (resultCode == Activity.RESULT_OK) {
            new LaunchHelper(context).setFirstLaunch(false);
            navigateNext();
            return;
        }
    }

    /**
     * 延时跳转：已登录进入主页，否则进入登录页
     */
    private void navigateNext() {
        // The Handler uses the main thread's looper, so the Runnable runs there after
        // delayMillis; onDestroy removes it if the screen goes away first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (false == UserManager.getInstance(context).isLogin()) {
                    LoginActivity2.launch(context);
                } else {
                    MyService.start();
                    // activity 跳转;
                    MainFragmentActivity.start(context, false);
                }
                // Closes the welcome screen after the next one is started, so back does not return
                // here.
                onBackPressed();
            }
        }, delayMillis);
    }
}
