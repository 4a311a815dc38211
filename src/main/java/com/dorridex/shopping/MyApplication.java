/*
 * Application object that sets up each process and then holds app-wide state. onCreate prepares
 * the storage folders and the shared context. Only when the process name resolves does it go on to
 * store the singleton, extend the base URL, install the crash handler, start the push and map SDKs
 * and hook activity lifecycle callbacks. The base activities add and remove themselves from the
 * activity list that finishAllActivities walks. The lifecycle callbacks count started activities
 * to tell foreground from background, and a return after more than five minutes away sends the
 * personal info action.
 */
package com.dorridex.shopping;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.dorridex.shopping.util.AppInitializer;
import com.dorridex.shopping.util.ContextInitializer;
import com.dorridex.shopping.util.CrashHandler;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.config.AppConstants;
import com.dorridex.shopping.config.StoragePaths;
import com.dorridex.shopping.bean.ContactBean;
import com.dorridex.shopping.bean.UserBean;
import com.dorridex.shopping.cache.AppIconCache;
import com.dorridex.shopping.function.push.PushManager;
import com.dorridex.shopping.service.MyService;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {
    public static Context appContext = null;

    private static MyApplication instance;
    private UserBean currentUser = null;


    private ExecutorService executorService = Executors.newCachedThreadPool();
    private AppIconCache appIconCache = null;


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before appContext is set and before the process check, so every process of the app
        // gets the storage folders.
        initDirectories();

        appContext = this;

        //初始化上下文
        ContextInitializer.init(appContext);
        // getProcessName returns null unless the running process with this pid has a name that
        // also resolves as an installed application package, so a process whose name is not a
        // package name stops here.
        String processName = getProcessName(android.os.Process.myPid());
        // 只在应用主进程中初始化
        if (processName == null || processName.equals("")) {
            // Returning here leaves instance, activityStack and appIconCache unset in that
            // process, so getInstance returns null there.
            return;
        }
        instance = this;


        AppConstants.baseUrl = AppConstants.baseUrl + StringUtils.getUrlSuffix(this);

        appIconCache = new AppIconCache();
        activityStack = new ArrayList<Activity>();

        // 捕获系统未捕获异常
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Installs the handler only on the thread running onCreate, the main thread; it is not set
        // as the default handler, so uncaught exceptions on other threads do not reach it.
        Thread.currentThread().setUncaughtExceptionHandler(crashHandler);
        // 初始化程序
        AppInitializer.init();
        // 初始化 PushManager
        PushManager.init();

        // Push messages are delivered to UmengNotificationService, which forwards their body to
        // MyNotificationService.
        PushAgent.getInstance(instance).setPushIntentServiceClass(UmengNotificationService.class);

        registerLifecycleCallbacks();

        SDKInitializer.initialize(getApplicationContext());

    }


    private void initDirectories() {
        // The root folder is created if missing, and a .nomedia marker in it keeps media scanners
        // out; any .nomedia marker in the cache folder is deleted so its media stay visible. Any
        // failure is printed and swallowed, so onCreate carries on.
        try {
            StoragePaths.init(this, "shopping");


            File fileDir = new File(StoragePaths.rootDirectory);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            File noneMediaFile = new File(StoragePaths.rootDirectory + "/.nomedia");
            if (!noneMediaFile.exists()) {
                noneMediaFile.createNewFile();
            }

            File noneCachsMediaFile = new File(StoragePaths.cacheDirectory + "/.nomedia");
            if (noneCachsMediaFile.exists()) {
                noneCachsMediaFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    // 保存创建的Activity
    private ArrayList<Activity> activityStack;

    /**
     * 关闭所有未结束的Activity
     */
    public void finishAllActivities() {
        // Only activities it finishes are removed; null entries and activities already finishing
        // stay in the list until removeActivity drops them.
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity tmp = it.next();
            if (tmp != null && !tmp.isFinishing()) {
                tmp.finish();
                it.remove();
            }
        }
    }

    // 添加Activity
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    // 移除Activity
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    // 获取当前进程的名字
    private String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<ActivityManager.RunningAppProcessInfo> iter = am.getRunningAppProcesses().iterator();
        PackageManager pm = this.getPackageManager();
        while (iter.hasNext()) {
            ActivityManager.RunningAppProcessInfo rapi = iter.next();
            try {
                if (rapi.pid == pid) {
                    // The label lookup serves as a check: getApplicationInfo throws when the
                    // process name is not a package name, the catch skips that entry, and the loop
                    // goes on.
                    pm.getApplicationLabel(pm.getApplicationInfo(rapi.processName, PackageManager.GET_META_DATA));
                    return rapi.processName;
                }
            } catch (Exception e) {
                // 进程名不是应用包名时忽略
            }
        }
        return null;
    }

    /**
     * Counts activities that are started but not yet stopped. It reaches 0 when the app goes to
     * the background.
     */
    int startedActivityCount = 0;
    /**
     * Set when the started count falls to zero and cleared when an activity next starts.
     */
    boolean isInBackground = false;
    long backgroundTime = 0;
    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300,000.
     */
    long backgroundTimeout = 1000 * 60 * 5L;

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                // An activity's onStop comes after the next one's onStart, so moving between
                // screens keeps the count above zero and only leaving the app reaches zero.
                startedActivityCount--;
                if (startedActivityCount == 0) {
                    onBackground(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                // The first start after launch does not count as a return, since isInBackground
                // begins false.
                if (isInBackground) {
                    onForeground(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }

    private void onForeground(Activity activity) {
        isInBackground = false;
        long curentTimeStamp = (new Date()).getTime();
        // Sends only when the time away is strictly more than the timeout: with backgroundTime
        // 1,000,000 and now 1,400,000, 400,000 - 300,000 = 100,000 > 0 sends; exactly 300,000 away
        // gives 0 and does not.
        if (curentTimeStamp - backgroundTime - backgroundTimeout > 0) {
            MyService.sendPersonalInfoAction();
        }
    }


    private void onBackground(Activity activity) {
        isInBackground = true;
        backgroundTime = (new Date()).getTime();
    }

    /**
     * Held in memory only; it is lost when the process ends.
     */
    private ContactBean contactBean = null;

    public static MyApplication getInstance() {
        return instance;
    }

    public ContactBean getContactBean() {
        return contactBean;
    }

    public void setContactBean(ContactBean contactBean) {
        this.contactBean = contactBean;
    }
}
