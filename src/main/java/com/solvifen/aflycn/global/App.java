/*
 * An Application subclass that acts as a process-wide singleton for session state: channel, device
 * number, cached login user, login flag, member info and two app lists. onCreate stores the
 * instance and registers lifecycle callbacks that feed ActivityStack. It then restores the user
 * and the login flag from PreferenceCache and starts a thread that loads the app lists.
 * getInstance returns null until onCreate has run. exitApp asks every tracked activity to finish,
 * then ends the process.
 */
package com.solvifen.aflycn.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.entities.LoginUserInfo;
import com.solvifen.aflycn.entities.MemberInfo;
import com.solvifen.aflycn.entities.MyAppInfo;
import com.solvifen.aflycn.util.AppListLoader;
import com.solvifen.aflycn.util.DeviceUuidFactory;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.ToastUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class App extends Application {

    public static final String KEY_LOGINED = "key_logined";

    public static final int FLAG_OFF = 0;

    public static final int FLAG_ON = 1;

    public static final int TYPE_NONE = 0;

    public static final int TYPE_ONE = 1;

    public static final int TYPE_TWO = 2;

    public static final int TYPE_THREE = 3;
    public static final String KEY_ACCESS_TOKEN = "key_access_token";
    public static final String KEY_USER_INFO = "key_user_info";

    private String channel;

    private LoginUserInfo userInfo;

    private boolean loggedIn;

    /**
     * An empty value means the cid has not been loaded yet. getCid fills it lazily from
     * preferences.
     */
    private String cid = "";

    /**
     * Holds the time of the last back press that showed the exit toast; 0 means there has been
     * none yet.
     */
    private long lastBackPressTime = 0;

    private static App sInstance;

    private ActivityLifecycleCallbacks lifecycleCallbacks;

    private String deviceNo;

    private FirebaseAnalytics firebaseAnalytics;

    private MemberInfo memberInfo;

    /**
     * These lists are handed to AppListLoader on a background thread started in onCreate, so they
     * may still be empty when first read.
     */
    public List<MyAppInfo> installedApps = new ArrayList<>();
    public List<MyAppInfo> otherApps = new ArrayList<>();

    public static App getInstance() {
        return sInstance;
    }

    private void registerActivityLifecycleLogger() {
        // Logs every lifecycle event. Creation pushes the activity onto ActivityStack and
        // destruction removes it, so ActivityStack only tracks correctly while these callbacks
        // stay registered.
        lifecycleCallbacks = new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogUtils.log(App.class, "onActivityCreated() called with: activity = [" + activity + "], savedInstanceState = [" + savedInstanceState + "]");
                ActivityStack.push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtils.log(App.class, "onActivityStarted() called with: activity = [" + activity + "]");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtils.log(App.class, "onActivityResumed() called with: activity = [" + activity + "]");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtils.log(App.class, "onActivityPaused() called with: activity = [" + activity + "]");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogUtils.log(App.class, "onActivityStopped() called with: activity = [" + activity + "]");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogUtils.log(App.class, "onActivitySaveInstanceState() called with: activity = [" + activity + "], outState = [" + outState + "]");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtils.log(App.class, "onActivityDestroyed() called with: activity = [" + activity + "]");
                ActivityStack.finishActivity(activity);
            }
        };
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void loadAppList() {
        // The load runs on a new thread, so onCreate returns without waiting for it.
        new Thread() {
            @Override
            public void run() {
                super.run();
                PackageManager pm = getPackageManager();
                AppListLoader.load(pm, installedApps, otherApps);
            }
        }.start();
    }

    public void exitApp() {
        ActivityStack.finishAll();
        // The finish() calls are only requests, so the process can end before any activity
        // receives onDestroy.
        System.exit(0);
    }

    private boolean isMainProcess() {
        // If getCurrentProcessName fails to find the process, it returns an empty name, which
        // counts as not the main process.
        return getPackageName().equals(getCurrentProcessName());
    }

    public void exitOnDoubleBack() {
        long now = System.currentTimeMillis();
        // The app exits only when two presses come less than 2000 ms apart. A press at t=10000
        // shows the toast and stores 10000. A press at 11500 gives 1500, which is under 2000, so
        // the app exits. A press at 12500 gives 2500, so the toast shows again and 12500 is
        // stored.
        if (now - lastBackPressTime < 2000) {
            exitApp();
        } else {
            ToastUtil.show(R.string.double_click_exit_tips);
            lastBackPressTime = now;
        }
    }

    public String getChannel() {
        return this.channel;
    }

    public String getCid() {
        // The value is read from preferences only while cid is empty, with "0" as the default. A
        // stored empty string is therefore read again on every call.
        if (TextUtils.isEmpty(this.cid)) {
            this.cid = PreferenceCache.getInstance().getString("cid", "0");
        }
        return this.cid;
    }

    /**
     * Scans the running processes for this pid. Returns an empty string if none matches or the
     * lookup throws.
     */
    public String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public MemberInfo getMemberInfo() {
        return this.memberInfo;
    }

    public LoginUserInfo getUserInfo() {
        return this.userInfo;
    }

    public boolean isFirstOpen() {
        // The key firt_open must match the one written by markFirstOpenDone. A missing key counts
        // as a first open.
        String firstOpenFlag = PreferenceCache.getInstance().getString("firt_open", "true");
        return "true".equalsIgnoreCase(firstOpenFlag);
    }

    public boolean isLogined() {
        return loggedIn;
    }

    /**
     * Memory and preferences are updated together, so getCid returns the same value after a
     * restart.
     */
    public void setCid(String cid) {
        this.cid = cid;
        PreferenceCache.getInstance().putString("cid", cid);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The channel is fixed in code.
        this.channel = "GooglePlay";
        registerActivityLifecycleLogger();
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        deviceNo = factory.getUuidAndroidIdImei();
        LogUtils.log(getClass(), "bvi+++ 当前deviceNo:" + deviceNo);
        LogUtils.log(getClass(), "bvi+++ 当前进程的名称:" + getCurrentProcessName());
        LogUtils.log(getClass(), "bvi+++ 当前进程是否为主进程（即多进程模式下包名进程）:" + isMainProcess());
        PreferenceCache.getInstance().putString("seckey", "YOUR_SECKEY");
        // Restores the last saved user and login flag, so a session survives a process restart
        // without a new request.
        String userInfoJson = PreferenceCache.getInstance().getString("user_info", "");
        boolean isLogined = PreferenceCache.getInstance().getBoolean("is_logined", false);
        userInfo = JsonUtil.fromJson(userInfoJson, LoginUserInfo.class);
        setUserInfo(userInfo);
        setLogined(isLogined);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        loadAppList();
    }

    public synchronized void setLogined(boolean isLogined) {
        loggedIn = isLogined;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    /**
     * 一次性标记
     */
    public void markFirstOpenDone() {
        PreferenceCache.getInstance().putString("firt_open", "false");
    }

    public void setUserInfo(LoginUserInfo user) {
        userInfo = user;
    }

    /**
     * Only prints the stack trace. Nothing in this class installs it as a thread's exception
     * handler.
     */
    public void handleUncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
    }
}
