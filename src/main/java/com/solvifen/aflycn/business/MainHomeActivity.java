/*
 * Hosts the app's three bottom-tab screens and drives the VPN connection from request to running
 * service. Tab clicks and SwitchFragmentEvent go through selectTab, which shows one of three
 * fragments that initFragments adds up front and hides. A ConnectWithSelectedLineEvent is
 * debounced in connectVpn, which fetches server details over HTTP and asks for VPN permission;
 * onActivityResult then builds a VpnProfile and posts it back to this activity as a
 * VpnStateChangeEvent, and recvMsgRefresh starts, binds, commands or stops GoGoVpnService
 * according to the event's state number. State reports from the bound service come back through an
 * AIDL callback and are rebroadcast as HomeFragmentEvent. onInitData registers with EventBus and
 * launches the startup fetches, and onDestroy undoes the registration and the binding.
 */
package com.solvifen.aflycn.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.solvifen.aflycn.GoGoVpnAidl;
import com.solvifen.aflycn.MyAidlCallback;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseActivity;
import com.solvifen.aflycn.base.AbsBaseFragment;
import com.solvifen.aflycn.base.BaseActivity;
import com.solvifen.aflycn.bvi.model.VpnProfile;
import com.solvifen.aflycn.business.dialog.ActivateAccountDlg;
import com.solvifen.aflycn.business.dialog.HintDialog;
import com.solvifen.aflycn.business.event.ConnectWithSelectedLineEvent;
import com.solvifen.aflycn.business.event.LogoutEvent;
import com.solvifen.aflycn.business.event.SwitchFragmentEvent;
import com.solvifen.aflycn.business.event.LoginRefreshEvent;
import com.solvifen.aflycn.business.event.HomeFragmentEvent;
import com.solvifen.aflycn.business.event.LoginRequestEvent;
import com.solvifen.aflycn.business.event.ShareEvent;
import com.solvifen.aflycn.business.event.VpnStateChangeEvent;
import com.solvifen.aflycn.business.home.HomeFragment;
import com.solvifen.aflycn.business.home.ModeSetActivity;
import com.solvifen.aflycn.business.login.GoogleLoginManager;
import com.solvifen.aflycn.business.login.LoginCallback;
import com.solvifen.aflycn.business.login.LoginResult;
import com.solvifen.aflycn.business.login.LoginActivity;
import com.solvifen.aflycn.business.member.FileChooserHelper;
import com.solvifen.aflycn.business.member.MemberFragment;
import com.solvifen.aflycn.business.mine.MineFragment;
import com.solvifen.aflycn.bvi.GoGoVpnService;
import com.solvifen.aflycn.listener.IntCallback;
import com.solvifen.aflycn.listener.SureClickListener;
import com.solvifen.aflycn.listener.StringResultListener;
import com.solvifen.aflycn.entities.BillingCallBackEntity;
import com.solvifen.aflycn.entities.DomainJsonEntity;
import com.solvifen.aflycn.entities.PackageJsonEntity;
import com.solvifen.aflycn.entities.ServiceInfoJsonEntity;
import com.solvifen.aflycn.entities.ShareInfoEntity;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.net.NetworkUtils;
import com.solvifen.aflycn.net.callback.SessionCallback;
import com.solvifen.aflycn.util.AccState;
import com.solvifen.aflycn.util.DateUtils;
import com.solvifen.aflycn.util.DomainRequestTask;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LinkUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.SoftKeyboardFixer;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.view.ActionSheet;
import com.solvifen.aflycn.view.NavigationItem;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main activity holding the shared connection state. serviceInfo is written by a successful
 * connect fetch, read in onActivityResult and cleared on logout, while vpnService and isBound
 * track the link to the service. EventBus subscribers below all run on the main thread. The
 * IntCallback method onInt has an empty body.
 */
public class MainHomeActivity extends AbsBaseActivity implements
                                                      IntCallback {
    private static final String BIND_ACTION = "example.gogo.bind";
    /**
     * Server details from the last successful connect fetch. onActivityResult reads every field of
     * it to fill the profile, so it has to be set before a RESULT_OK reaches that code; a null
     * parse result and a logout both set it to null.
     */
    ServiceInfoJsonEntity   serviceInfo;
    /**
     * The three nav items are bound by ButterKnife from the layout, and initFragments pairs each
     * one with its fragment in fragmentMap.
     */
    @BindView(R.id.nav_tab_acc)
    NavigationItem          navTabHome;
    @BindView(R.id.nav_tab_member)
    NavigationItem          navTabMember;
    @BindView(R.id.nav_tab_mine)
    NavigationItem          navTabMine;
    @BindView(R.id.main_fragment_container)
    FrameLayout             container;
    /**
     * Keyed by the nav item's view id, the same id onClick receives, so selectTab can look up the
     * tab straight from the clicked view. Filled once in initFragments.
     */
    private SparseArray<SubModule> fragmentMap;
    /**
     * Null until the first selectTab call; selectTab compares it by reference with the map entry
     * to skip reselecting the same tab.
     */
    private SubModule       currentTab;
    /**
     * Set from a successful fetchShareInfo response, or from the cached JSON when the request
     * errors; shareMe passes whatever it holds at that moment.
     */
    private ShareInfoEntity shareInfo;
    /**
     * Created on the first LoginRequestEvent and reused afterwards, so dismissSheet and
     * hideLoading do nothing while it is still null.
     */
    private ActionSheet     actionSheet = null;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData()
               .getString("value");
        }
    };
    /**
     * Set from the return value of bindService, which is true when the binding was set up. Both
     * state 0 in recvMsgRefresh and onDestroy check it before unbindService, because unbinding a
     * connection that isn't bound throws IllegalArgumentException.
     */
    Boolean isBound   = false;
    /**
     * Last intent used to bind the service; state 0 in recvMsgRefresh reuses it for stopService.
     */
    Intent  serviceIntent;
    long    lastClickTime  = 0;
    /**
     * Time of the last accepted connect attempt; starting at 0 makes the first call's interval
     * large, so the first attempt always passes the debounce.
     */
    long    lastConnectTime = 0;
    long    callTime       = DateUtils.currentMillis();
    // 启动服务 绑定服务时需要使用
    private GoGoVpnAidl vpnService = null;
    /**
     * Receives the binder when bindService completes and turns it into the AIDL interface, then
     * registers vpnCallback so the service can report state changes to this activity.
     */
    private ServiceConnection serviceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(final ComponentName name,
                                               final IBinder service) {
                    // Stub.asInterface returns the local stub when the service runs in this
                    // process and a proxy to the remote process otherwise; either way calls go
                    // through the GoGoVpnAidl interface.
                    vpnService =
                            GoGoVpnAidl.Stub.asInterface(service);

                    // 注册状态回调监听
                    try {
                        // Every exception is caught and ignored here; if registration throws,
                        // vpnService stays set but no state callbacks will arrive.
                        vpnService.registerCallback(
                                vpnCallback);
                        LogUtils.log(getClass(),
                                     " ----- onServiceConnected  == state == " +
                                             vpnService.getState());
                    } catch (final Exception e) {
                    }
                }

                // 清除状态回调函数
                @Override
                public void onServiceDisconnected(final ComponentName name) {
                    // The platform calls onServiceDisconnected when the service's process goes
                    // away unexpectedly, not on a normal unbind, so the UI is told DISCONNECTED
                    // here before the link is dropped.
                    try {
                        final HomeFragmentEvent homeFragmentEvent =
                                new HomeFragmentEvent();
                        homeFragmentEvent.setState(
                                AccState.DISCONNECTED);
                        EventBus.getDefault()
                                .post(homeFragmentEvent);

                        LogUtils.log(getClass(),
                                     " ----- onServiceDisconnected  ==  ");
                        // A RemoteException from this call is printed and swallowed; vpnService is
                        // cleared afterwards in both cases, so the next state-1 event takes the
                        // start-and-bind path.
                        vpnService.unregisterCallback(
                                vpnCallback);
                    } catch (final RemoteException e) {
                        e.printStackTrace();
                    }
                    vpnService = null;
                }
            };
    /**
     * Callback object passed to the service through registerCallback. When the service lives in
     * another process, its calls arrive on a binder thread rather than the main thread, which is
     * why UI work below goes through runOnUiThread while the bus post relies on the subscribers'
     * MAIN thread mode.
     */
    private MyAidlCallback vpnCallback = new MyAidlCallback
                                                 .Stub() {
        // service后台发来的状态数据，我们统一用了event事件广播来通知其它activity和fragment
        @Override
        public void onStatusChanged(final int state)
                throws RemoteException {
            // 收到状态改变
            LogUtils.log(getClass(),
                         " ------" + "received state from service" +
                                 " ==" +
                                 " " + state);
            // 发送通知出去
            final HomeFragmentEvent homeFragmentEvent =
                    new HomeFragmentEvent();
            // The service's state number is forwarded unchanged, in the same event type
            // postVpnState uses, so subscribers can't tell local transitions from service reports.
            homeFragmentEvent.setState(state);
            EventBus.getDefault()
                    .post(homeFragmentEvent);

            // The guest reminder is considered only for CONNECTED, and only when the user is not
            // logged in and both guest flags written by fetchGuestCapability are true.
            if (state == AccState.CONNECTED) {
                // Both flags default to false, so until fetchGuestCapability has written them the
                // reminder never shows.
                final boolean hasGuestAcc =
                        PreferenceCache.getInstance()
                                       .getBoolean(
                                               "has_guest_acc",
                                               false);
                final boolean isGuestMode =
                        PreferenceCache.getInstance()
                                       .getBoolean(
                                               "is_guest_mode",
                                               false);
                if (!App.getInstance()
                        .isLogined() && hasGuestAcc &&
                        isGuestMode) {
                    // 是游客，提醒绑定 (a dialog is shown on the main thread)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread via runOnUiThread, since a dialog can't be
                            // shown from the binder thread this callback may be on.
                            new ActivateAccountDlg(MainHomeActivity.this).show();
                        }
                    });
                }
            }
        }

        @Override
        public void onFinished()
                throws RemoteException {
        }
    };

    /**
     * Starts a connect attempt: after the debounce it posts CONNECTING, fetches server details,
     * and then either launches the system VPN consent screen or, when consent already exists,
     * calls onActivityResult directly. Both routes meet in onActivityResult, which builds the
     * profile. Errors and unparseable responses post DISCONNECTED to undo the CONNECTING shown in
     * the UI.
     */
    private void connectVpn() {
        // Sampled once per call so the log line and both threshold checks use the same instant.
        callTime = DateUtils.currentMillis();
        LogUtils.log(getClass(),
                     "interval ======" +
                             (callTime - lastConnectTime) +
                             " calltime = " +
                             callTime +
                             "lastTime = " +
                             lastConnectTime);
        // Debounce against lastConnectTime, the time of the last accepted attempt. Under 1000 ms
        // the call is dropped silently, from 1000 to 1999 ms only a toast appears, and from 2000
        // ms on it proceeds. Example: if the last accepted attempt was at 10000, a call at 10500
        // is dropped, one at 11500 shows the toast, and one at 12000 connects.
        if (callTime - lastConnectTime < 1000) {
            return;
        }
        // The toast branch leaves lastConnectTime unchanged, so repeated taps in this window don't
        // push back the time at which the next attempt is accepted.
        if (callTime - lastConnectTime < 2000) {
            LogUtils.log(getClass(),
                         "====" + "connect in 10 seconds" +
                                 " " +
                                 "callTime");
            ToastUtil.show("您操作过于频繁");
        } else {
            LogUtils.log(getClass(),
                         "==== connect beyond 10 seconds callTime");
            // Updated before the request is sent, so a second tap while this fetch is still in
            // flight is measured from this attempt, not from when it finishes.
            lastConnectTime = callTime;
            // Posted before the network request so the home screen shows progress immediately;
            // every failure path below posts DISCONNECTED to reverse it.
            postVpnState(AccState.CONNECTING);
            // 准备开启连接...
            HttpClient.getInstance()
                      .getWithLineCode(MainHomeActivity.this,
                                       "conninfo",
                                       "bm1",
                                       new SessionCallback(
                                               MainHomeActivity.this) {
                                           @Override
                                           public void onError(final String errCode,
                                                               final String
                                                                       errMsg) {
                                               // SessionCallback's own error handling runs first;
                                               // the state reset follows.
                                               super.onError(
                                                       errCode,
                                                       errMsg);
                                               postVpnState(
                                                       AccState.DISCONNECTED);
                                           }

                                           @Override
                                           public void onSuccess(final String result) {
                                               super.onSuccess(
                                                       result);
                                               // A null parse result is treated as failure by the
                                               // else branch below.
                                               serviceInfo =
                                                       JsonUtil.fromJson(
                                                               result,
                                                               ServiceInfoJsonEntity.class);
                                               if (serviceInfo != null) {
                                                   // VpnService.prepare returns null when this app
                                                   // already holds VPN consent, and otherwise an Intent
                                                   // for the system consent screen.
                                                   final Intent intent =
                                                           VpnService.prepare(
                                                                   MainHomeActivity.this);
                                                   if (intent !=
                                                           null) {
                                                       // Uses request code 0; onActivityResult doesn't
                                                       // check for 0 but treats every request that isn't
                                                       // the file chooser or Google sign-in as the VPN
                                                       // consent answer.
                                                       MainHomeActivity.this.startActivityForResult(
                                                               intent,
                                                               0);
                                                   } else {
                                                       // Calling onActivityResult directly with RESULT_OK
                                                       // lets the already-consented case share the
                                                       // profile-building code with the consent-screen
                                                       // case.
                                                       MainHomeActivity.this.onActivityResult(
                                                               0,
                                                               Activity.RESULT_OK,
                                                               null);
                                                   }
                                               } else {
                                                   serviceInfo =
                                                           null;
                                                   postVpnState(
                                                           AccState.DISCONNECTED);
                                               }
                                           }
                                       });
        }
    }

    /**
     * 获取选中的应用的packageName的列表
     */
    private ArrayList<String> getEnabledPackages() {
        // Builds the package list for app mode from two JSON lists cached in preferences, user
        // apps first and then system apps, keeping each list's order. A missing key skips that
        // list, an empty result comes back when neither key exists, and a name enabled in both
        // lists appears twice. Example: user list [a enabled, b disabled] and system list [c
        // enabled] gives [a, c].
        final ArrayList<String> enablePkgList =
                new ArrayList<>();
        String pkgs =
                PreferenceCache.getInstance()
                               .getString("app_list_infos",
                                          null);
        if (pkgs != null) {
            final List<PackageJsonEntity.PackageInfos> result =
                    JsonUtil.fromJsonList(pkgs,
                                          PackageJsonEntity.PackageInfos.class);
            for (int index = 0; index < result.size(); index++) {
                if (result.get(index)
                          .isEnabled()) {
                    enablePkgList.add(result.get(index)
                                            .getPackageName());
                }
            }
        }
        // Same filter for the system-app list, appended after the user apps.
        pkgs =
                PreferenceCache.getInstance()
                               .getString("app_sys_list_infos",
                                          null);
        if (pkgs != null) {
            final List<PackageJsonEntity.PackageInfos> sysResult =
                    JsonUtil.fromJsonList(pkgs,
                                          PackageJsonEntity.PackageInfos.class);
            for (int index = 0; index < sysResult.size(); index++) {
                if (sysResult.get(index)
                             .isEnabled()) {
                    enablePkgList.add(sysResult.get(index)
                                               .getPackageName());
                }
            }
        }
        return enablePkgList;
    }

    /**
     * Fetches the package list from the server and stores the raw response string under
     * "app_list_FROM_SER" without parsing it; the stored value is replaced only on success.
     */
    private void fetchPackageList() {
        PreferenceCache.getInstance()
                       .getString("app_list_FROM_SER",
                                  "");
        HttpClient.getInstance()
                  .get("bvi",
                       "packageList",
                       new SessionCallback(MainHomeActivity.this) {

                           @Override
                           public void onSuccess(final String result) {
                               super.onSuccess(result);
                               LogUtils.log(getClass(),
                                            "=== " +
                                                    "result is" +
                                                    " === " +
                                                    result);
                               PreferenceCache.getInstance()
                                              .putString("app_list_FROM_SER",
                                                         result);
                           }
                       });
    }

    private void fetchDomainList() {
        // Fetches the domain list and hands the parsed entity to a DomainRequestTask running on
        // its own thread, with messageHandler as the way back to the main thread.
        HttpClient.getInstance()
                  .getWithParams(MainHomeActivity.this,
                                 "domainList",
                                 null,
                                 new SessionCallback(MainHomeActivity.this) {

                                     @Override
                                     public void onSuccess(final String result) {
                                         super.onSuccess(result);
                                         final DomainJsonEntity domainJsonEntity =
                                                 JsonUtil.fromJson(result,
                                                                   DomainJsonEntity.class);
                                         final DomainRequestTask task =
                                                 new DomainRequestTask();
                                         task.setDomain(domainJsonEntity);
                                         task.setHandler(messageHandler);
                                         // A new thread is started for each successful response,
                                         // keeping the task's work off the main thread.
                                         new Thread(task).start();
                                     }
                                 });
    }

    /**
     * Two chained requests that fill the guest flags read by vpnCallback on CONNECTED. The first
     * answer is compared as text: "TRUE" in any case stores is_guest_mode true, a null body or
     * "null" writes nothing and leaves an earlier value in place, and any other text stores false.
     * Only when it was true does the second request run and set has_guest_acc from its own "true"
     * answer; otherwise has_guest_acc keeps whatever it held before.
     */
    private void fetchGuestCapability() {
        HttpClient.getInstance()
                  .getWithParams(MainHomeActivity.this,
                                 "guestCap",
                                 null,
                                 new SessionCallback(MainHomeActivity.this) {

                                     @Override
                                     public void onSuccess(final String result) {
                                         super.onSuccess(result);
                                         LogUtils.log(App.getInstance()
                                                         .getClass(),
                                                      "getIsGuestMode" +
                                                              " == " +
                                                              result);
                                         boolean canGuest = false;
                                         if (result !=
                                                 null &&
                                                 !"null".equalsIgnoreCase(
                                                         result)) {
                                             canGuest =
                                                     "true".equalsIgnoreCase(
                                                             result);
                                             PreferenceCache.getInstance()
                                                            .putBoolean("is_guest_mode",
                                                                        canGuest);
                                         }
                                         if (canGuest) {
                                             // Started from inside the first request's success
                                             // handler, which gives the order the comment in
                                             // onInitData relies on: the account check only
                                             // happens after guest mode is known to be available.
                                             HttpClient.getInstance()
                                                       .get(getClass(),
                                                            "hasGuestAcc",
                                                            new SessionCallback(MainHomeActivity.this) {

                                                                @Override
                                                                public void onSuccess(final String result) {
                                                                    super.onSuccess(
                                                                            result);
                                                                    LogUtils.log(App.getInstance()
                                                                                    .getClass(),
                                                                                 "get" +
                                                                                         " " +
                                                                                         "HAS_GUEST_ACC" +
                                                                                         " " +
                                                                                         "==" +
                                                                                         " " +
                                                                                         result);
                                                                    // Case-insensitive, so "True" or "TRUE" also store
                                                                    // true; any other text stores false.
                                                                    if (result.equalsIgnoreCase(
                                                                            "true")) {
                                                                        PreferenceCache.getInstance()
                                                                                       .putBoolean("has_guest_acc",
                                                                                                   true);
                                                                    } else {
                                                                        PreferenceCache.getInstance()
                                                                                       .putBoolean("has_guest_acc",
                                                                                                   false);
                                                                    }
                                                                }
                                                            });
                                         }
                                     }

                                     @Override
                                     public void onFailure(final Call call,
                                                           final IOException e) {
                                         super.onFailure(call,
                                                         e);
                                     }
                                 });
    }

    private void initLogin() {

        loginWithGoogle();
    }

    /**
     * Builds an immutable PendingIntent that opens this activity. FLAG_ACTIVITY_REORDER_TO_FRONT
     * brings an existing instance in the task to the front instead of stacking a new one, and an
     * explicit mutability flag is required when targeting Android 12 and later.
     */
    public static PendingIntent createPendingIntent(final Context ctx) {
        return PendingIntent.getActivity(ctx,
                                         0,
                                         new Intent(ctx, MainHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
                                         PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Wraps a state in the same HomeFragmentEvent the service callback posts, so local transitions
     * such as CONNECTING and DISCONNECTED reach the same subscribers.
     */
    private void postVpnState(final int state) {
        final HomeFragmentEvent homeFragmentEvent =
                new HomeFragmentEvent();
        homeFragmentEvent.setState(state);
        EventBus.getDefault()
                .post(homeFragmentEvent);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        SoftKeyboardFixer.assistActivity(this);
        // 需要事件广播的页面，绑定在eventbus上
        if (!EventBus.getDefault()
                     .isRegistered(this)) {
            EventBus.getDefault()
                    .register(this);
        }
        // Fragments are attached before the fetches so the tabs exist when the first responses and
        // events arrive.
        initFragments();
        // 获取一些基础配置数据
        // 注意顺序，首先判断是否可以游客模式，如果可以再判断当前用户是否有游客账号
        fetchGuestCapability();
        fetchPackageList();
        fetchDomainList();
        setupNothing();
        fetchShareInfo();

        // A billing result saved under "pay2Request" is reported again at startup when the stored
        // string is non-empty; on success the base class's onFinish is called, and nothing in this
        // method clears the stored entry.
        final String pay2Request =
                PreferenceCache.getInstance()
                               .getString("pay2Request",
                                          "");
        if (!"".equalsIgnoreCase(pay2Request)) {
            final BillingCallBackEntity entity =
                    JsonUtil.fromJson(pay2Request,
                                      BillingCallBackEntity.class);
            NetworkUtils.reportBillingResult(activity,
                                             entity,
                                             0,
                                             new StringResultListener() {
                                                 @Override
                                                 public void onSuccess(final String jsonResult) {
                                                     MainHomeActivity.this.onFinish();
                                                 }

                                                 @Override
                                                 public void onFailure(final String errorMsg) {
                                                 }
                                             });
        }
    }

    /**
     * 连接指定的vpn
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectSelectedLine(final ConnectWithSelectedLineEvent event) {
        LogUtils.log(getClass(),
                     "connectSelectedLine" +
                             " " +
                             " " +
                             " ====" +
                             " serviceInfo" +
                             " =" +
                             " " +
                             serviceInfo);
        final boolean modeApp =
                PreferenceCache.getInstance()
                               .getBoolean("mode_app",
                                           false);
        final boolean appListSettEmpty =
                PreferenceCache.getInstance()
                               .getBoolean("isAppListSettEmpty",
                                           false);
        if (modeApp && appListSettEmpty) {
            // 没有选择
            new HintDialog(MainHomeActivity.this,
                           "请开启需要加速的App!",
                           new SureClickListener() {
                               @Override
                               public void onSureClick() {
                                   BaseActivity.startActivity(MainHomeActivity.this.activity,
                                                              ModeSetActivity.class);
                               }
                           }).show();
        } else {
            connectVpn();
        }
    }

    /**
     * Adds all three fragments to the same container and hides each one at once, so none are
     * visible until selectTab shows the home tab through switchFragment with no previous fragment.
     * Because all three stay attached, switching tabs doesn't recreate them. Each add and hide is
     * its own commit; commits are queued and run in the order made.
     */
    protected void initFragments() {
        fragmentMap = new SparseArray<>();
        final FragmentManager fragMgr =
                getSupportFragmentManager();
        fragmentMap.put(R.id.nav_tab_acc,
                        new SubModule(navTabHome,
                                      new HomeFragment()));
        fragMgr.beginTransaction()
               .add(R.id.main_fragment_container,
                  fragmentMap.get(R.id.nav_tab_acc)
                          .getNavFragment())
               .commit();
        fragMgr.beginTransaction()
               .hide(fragmentMap.get(R.id.nav_tab_acc)
                          .getNavFragment())
               .commit();
        fragmentMap.put(R.id.nav_tab_member,
                        new SubModule(navTabMember,
                                      new MemberFragment<>()));
        fragMgr.beginTransaction()
               .add(R.id.main_fragment_container,
                  fragmentMap.get(R.id.nav_tab_member)
                          .getNavFragment())
               .commit();
        fragMgr.beginTransaction()
               .hide(fragmentMap.get(R.id.nav_tab_member)
                          .getNavFragment())
               .commit();

        // 我
        fragmentMap.put(R.id.nav_tab_mine,
                        new SubModule(navTabMine,
                                      new MineFragment()));
        fragMgr.beginTransaction()
               .add(R.id.main_fragment_container,
                  fragmentMap.get(R.id.nav_tab_mine)
                          .getNavFragment())
               .commit();
        fragMgr.beginTransaction()
               .hide(fragmentMap.get(R.id.nav_tab_mine)
                          .getNavFragment())
               .commit();
        selectTab(R.id.nav_tab_acc);
    }

    /**
     * Starts Google sign-in through GoogleLoginManager. This callback only reacts to
     * GOOGLE_ACCOUNT_ERROR, hiding the sheet's spinner and suggesting email login; the outcome
     * that dismisses the sheet is handled in onActivityResult under
     * GoogleLoginManager.signInRequestCode.
     */
    public void loginWithGoogle() {

        GoogleLoginManager.getInstance()
                          .signIn(MainHomeActivity.this,
                                  new LoginCallback() {
                                      @Override
                                      public void onResult(final LoginResult result) {
                                          if (result ==
                                                  LoginResult.GOOGLE_ACCOUNT_ERROR) {
                                              hideLoading();
                                              ToastUtil.show("无法获取google账户，请用邮箱登录");
                                          }
                                      }
                                  });
    }

    /**
     * Called after a successful Google sign-in; does nothing if the sheet was never created.
     */
    public void dismissSheet() {
        if (actionSheet != null) {
            actionSheet.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initSheet(final LoginRequestEvent event) {
        LogUtils.log(getClass(),
                     "bvi++ " +
                             "收到弹框消息");
        if (actionSheet ==
                null) {
            actionSheet =
                    new ActionSheet(MainHomeActivity.this);
            final View view =
                    getLayoutInflater().inflate(R.layout.pop_login,
                                                null);
            final View loadingView =
                    view.findViewById(R.id.progressbar);
            // The progress bar inside the inflated layout is handed to the sheet so
            // setLoadingVisibility can toggle it.
            actionSheet.setLoadingView(loadingView);
            actionSheet.setOnDismissListener(null);
            actionSheet.setOnCancelListener(null);
            final View.OnClickListener onClickListener =
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            switch (v.getId()) {
                                case R.id.ll_google_login:
                                    loginWithGoogle();
                                    actionSheet.setLoadingVisibility(View.VISIBLE);
                                    break;
                                case R.id.tv_email_login:
                                    BaseActivity.startActivity(MainHomeActivity.this.activity,
                                                               LoginActivity.class);
                                    actionSheet.setLoadingVisibility(View.GONE);
                                    actionSheet.dismiss();
                                    break;

                                default:
                                    actionSheet.setLoadingVisibility(View.GONE);
                                    actionSheet.dismiss();
                                    break;
                            }
                        }
                    };
            // One shared listener is attached to all three buttons and tells them apart by view
            // id.
            view.findViewById(R.id.ll_google_login)
                .setOnClickListener(onClickListener);
            view.findViewById(R.id.tv_email_login)
                .setOnClickListener(onClickListener);
            view.findViewById(R.id.tv_cancel)
                .setOnClickListener(onClickListener);
            actionSheet.setContentView(view);
        }
        actionSheet.show();
    }

    /**
     * Loads the share content. A non-empty success body is parsed into shareInfo and its raw JSON
     * cached under "shareinfo_cache"; on error the cached JSON, if any, is parsed instead. An
     * empty success body changes nothing, so shareInfo keeps its previous value.
     */
    void fetchShareInfo() {
        HttpClient.getInstance()
                  .get("bvi",
                       "xvaslwwd",
                       new SessionCallback(activity) {
                           @Override
                           public void onError(String errCode,
                                               String errMsg) {
                               super.onError(errCode,
                                             errMsg);
                               String cacheShareInfoCache =
                                       PreferenceCache.getInstance()
                                                      .getString("shareinfo_cache",
                                                                 "");
                               if (!TextUtils.isEmpty(cacheShareInfoCache)) {
                                   shareInfo =
                                           JsonUtil.fromJson(cacheShareInfoCache,
                                                             ShareInfoEntity.class);
                               }
                           }

                           @Override
                           public void onSuccess(final String result) {
                               super.onSuccess(result);

                               if (!TextUtils.isEmpty(result)) {
                                   shareInfo =
                                           JsonUtil.fromJson(result,
                                                             ShareInfoEntity.class);
                                   PreferenceCache.getInstance()
                                                  .putString("shareinfo_cache",
                                                             result);
                               }
                           }
                       });
    }

    /**
     * Hides the sheet's spinner without closing the sheet, so the user can pick another login
     * method; does nothing before the sheet exists.
     */
    public void hideLoading() {
        if (actionSheet != null) {
            actionSheet.setLoadingVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode,
                               resultCode,
                               data);
        LogUtils.log(getClass(),
                     "resultCode === " +
                             resultCode);
        // The file picker's and the Google sign-in result are handled first and return early, so
        // they never reach the VPN profile code below.
        if (FileChooserHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode ==
                GoogleLoginManager.signInRequestCode) {
            // SUCCESS closes the login sheet; any other result only hides the spinner so the sheet
            // stays open for another try.
            GoogleLoginManager.getInstance()
                              .handleSignInResult(MainHomeActivity.this,
                                                  data,
                                                  new LoginCallback() {
                                                      @Override
                                                      public void onResult(final LoginResult result) {
                                                          switch (result) {
                                                              case SUCCESS:
                                                                  dismissSheet();
                                                                  break;

                                                              default:
                                                                  hideLoading();
                                                                  break;
                                                          }
                                                      }
                                                  });
            return;
        }
        // RESULT_OK means VPN consent is granted, so a profile is built from the fetched server
        // details; any other result code posts DISCONNECTED to undo the CONNECTING state set in
        // connectVpn.
        if (resultCode ==
                Activity.RESULT_OK) {
            final VpnProfile request =
                    new VpnProfile();
            request.setHost(serviceInfo.getHost());
            request.setPort(serviceInfo.getPort());
            request.setUsername(serviceInfo.getUsername());
            request.setPassword(serviceInfo.getPassword());
            PreferenceCache.getInstance()
                           .getBoolean("mode_global",
                                       false);
            final boolean modeApp =
                    PreferenceCache.getInstance()
                                   .getBoolean("mode_app",
                                               false);
            // With app mode on, the profile gets proxy mode 2 and the enabled package list;
            // otherwise proxy mode 0 and no app list. Bypass mode is 0 in both cases.
            if (modeApp) {
                request.setProxyMode(2);
                request.setAppList(getEnabledPackages());
                request.setBypassMode(0);
            } else {
                request.setProxyMode(0);
                request.setBypassMode(0);
            }
            request.setEncryptMethod(serviceInfo.getEncryptMethod());
            request.setEncryptKey(serviceInfo.getEncryptKey());
            request.setLns(serviceInfo.getLns());
            request.setObfs(serviceInfo.getObfs());
            request.setObfsHost(serviceInfo.getObfsHost());
            request.setObfsUri(serviceInfo.getObfsUri());
            request.setObfsHttpMethod(serviceInfo.getObfsHttpMethod());
            // The finished profile goes out as state 1 and comes back to recvMsgRefresh on this
            // activity, which starts or commands the service; the service is never touched
            // directly from here.
            final VpnStateChangeEvent vpnStateChangeEvent =
                    new VpnStateChangeEvent();
            vpnStateChangeEvent.setState(1);
            vpnStateChangeEvent.setProfile(request);
            EventBus.getDefault()
                    .post(vpnStateChangeEvent);
        } else {
            postVpnState(AccState.DISCONNECTED);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_home;
    }

    @Override
    public void onBackPressed() {
        app.exitOnDoubleBack();
    }

    /**
     * ButterKnife routes clicks on the three nav items here; the clicked view's id is also the
     * fragmentMap key, so it goes straight to selectTab.
     */
    @OnClick({ R.id.nav_tab_acc, R.id.nav_tab_member,
                    R.id.nav_tab_mine })
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.nav_tab_acc:
            case R.id.nav_tab_member:
            case R.id.nav_tab_mine:
                selectTab(view.getId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onInt(final int intValue) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
                .unregister(this);
        // The started service keeps running; only this activity's binding and callback end.
        if (isBound) {
            try {
                if (vpnService != null) {
                    vpnService.unregisterCallback(vpnCallback);
                }
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
            unbindService(serviceConnection);
            isBound = false;
        }
    }

    @Subscribe(threadMode =
                       ThreadMode.MAIN)
    public void onLogoutEvent(final LogoutEvent event) {
        LogUtils.log(getClass(),
                     "MsgEventLogoutRefresh" +
                             "====  " +
                             "serviceInfo" +
                             " = null");
        serviceInfo =
                null;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_logined",
                            app.isLogined());
        outState.putSerializable("key_user_info",
                                 app.getUserInfo());
    }

    @Subscribe(threadMode =
                       ThreadMode.MAIN)
    public void recvMsgRefresh(final VpnStateChangeEvent event) {
        // 首页开启或者关闭
        LogUtils.log(getClass(),
                     "bvi+++ " +
                             "1开启或者0关闭service" +
                             " == " +
                             "" +
                             event.getState() +
                             " " +
                             "myService" +
                             " == " +
                             "null?" +
                             "=== " +
                             (vpnService ==
                                      null));
        if (event.getState() ==
                3) {
            serviceIntent =
                    new Intent(MainHomeActivity.this,
                               GoGoVpnService.class);
            serviceIntent.setPackage("com.solvifen.bvi.GoGoVpnService");
            // With BIND_AUTO_CREATE the binding creates the service if it isn't running yet.
            isBound =
                    bindService(serviceIntent,
                                serviceConnection,
                                Context.BIND_AUTO_CREATE);

        } else if (event.getState() ==
                1) {
            // 启动VPN
            if (vpnService ==
                    null) {
                // The profile travels as the "profile" extra of the start intent. The AIDL link
                // only arrives later in onServiceConnected, so until then vpnService stays null
                // and another state-1 event would take this branch again.
                final Intent intent =
                        new Intent(MainHomeActivity.this,
                                   GoGoVpnService.class);
                // 绑定参数和应用
                intent.putExtra("profile",
                                event.getProfile());
                intent.setPackage("com.solvifen.bvi.GoGoVpnService");

                // Starting the service as well as binding it lets it keep running after this
                // activity unbinds, for example in onDestroy.
                startService(intent);
                serviceIntent =
                        new Intent(MainHomeActivity.this,
                                   GoGoVpnService.class);
                serviceIntent.setPackage("com.solvifen.bvi.GoGoVpnService");
                isBound =
                        bindService(serviceIntent,
                                    serviceConnection,
                                    Context.BIND_AUTO_CREATE);
                LogUtils.log(getClass(),
                             "bvi+++ service == isbinded ==  " +
                                     isBound);
            } else {
                // 服务已启动,发送信号即可
                try {
                    final VpnProfile profile =
                            event.getProfile();
                    // The profile is sent to the service as its toString() text with CMD_START
                    // set.
                    profile.setCommand(VpnProfile.CMD_START);
                    vpnService.startVpn(profile.toString());
                } catch (final RemoteException e) {
                    e.printStackTrace();
                    // A failed call is reported as DISCONNECTED so the UI doesn't stay in
                    // CONNECTING.
                    postVpnState(AccState.DISCONNECTED);
                }
            }
        } else if (event.getState() ==
                0) {
            // 关闭VPN
            if (isBound) {
                unbindService(serviceConnection);
                isBound =
                        false;
                // Unbinding doesn't call onServiceDisconnected, so the next state 1 takes the
                // start-and-bind path only once this is cleared.
                vpnService = null;
            }
            stopService(serviceIntent);
        } else if (event.getState() ==
                2) {
            try {
                LogUtils.log(getClass(),
                             "bvi+++ service == is stoping vpn connection flag = ==  " +
                                     isBound);
                // A fresh profile carries only CMD_STOP; the connection details aren't needed to
                // stop.
                final VpnProfile profile =
                        new VpnProfile();
                profile.setCommand(VpnProfile.CMD_STOP);
                vpnService.startVpn(profile.toString());
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode =
                       ThreadMode.MAIN)
    public void refreshLogined(final LoginRefreshEvent event) {
        LogUtils.log(getClass(),
                     "bvi+++ =====mainActivity 登录后刷新");
    }

    @Subscribe(threadMode =
                       ThreadMode.MAIN)
    public void shareMe(final ShareEvent event) {
        LogUtils.log(getClass(),
                     "bvi+++ =====MsgShareMe 分享");
        LinkUtil.shareText(activity, shareInfo);
    }

    @Subscribe(threadMode =
                       ThreadMode.MAIN)
    public void switchFrag(final SwitchFragmentEvent event) {

        selectTab(R.id.nav_tab_member);
    }

    /**
     * Shows the tab for a nav item id and marks its item selected. Selecting the current tab
     * returns early, found by reference comparison with the map entry. On the first call
     * currentTab is null, so switchFragment gets no previous fragment. Example: moving from home
     * to member passes (home fragment, member fragment), deselects the home item and selects the
     * member item.
     */
    protected void selectTab(@IdRes final int resId) {
        if (currentTab !=
                null &&
                currentTab ==
                        fragmentMap.get(resId)) {
            return;
        }
        final SubModule tabFrag =
                fragmentMap.get(resId);
        switchFragment(currentTab ==
                               null ? null : currentTab.getNavFragment(),
                       tabFrag.getNavFragment());
        if (currentTab !=
                null) {
            currentTab.setSelected(false);
        }
        (currentTab =
                tabFrag).setSelected(true);
    }

    private void setupNothing() {
    }

    /**
     * Pairs a bottom-nav item with the fragment it shows. equals and hashCode compare both fields
     * by value, and canEqual lets a subclass refuse equality so the comparison stays symmetric.
     */
    class SubModule implements
                    Serializable {
        private NavigationItem    navItemView;
        private AbsBaseFragment navFragment;

        /**
         * A subclass that adds its own state can override this to return false, so equals rejects
         * mixed comparisons in both directions.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof SubModule;
        }

        public AbsBaseFragment getNavFragment() {
            return this.navFragment;
        }

        public NavigationItem getNavItemView() {
            return this.navItemView;
        }

        public void setNavFragment(final AbsBaseFragment navFragment) {
            this.navFragment =
                    navFragment;
        }

        public void setNavItemView(final NavigationItem navItemView) {
            this.navItemView =
                    navItemView;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof SubModule)) {
                return false;
            }
            final SubModule other =
                    (SubModule) o;
            // Asking the other object as well as this one keeps a.equals(b) and b.equals(a) in
            // agreement when one side is a subclass.
            if (!other.canEqual(this)) {
                return false;
            }
            Object this$navItemView =
                    getNavItemView();
            Object other$navItemView =
                    other.getNavItemView();
            // Null-safe field comparison: two null items count as equal, one null and one non-null
            // do not; the fragment check below follows the same rule.
            if (this$navItemView ==
                    null ? other$navItemView !=
                    null : !this$navItemView.equals(other$navItemView)) {
                return false;
            }
            Object this$navFragment =
                    getNavFragment();
            Object other$navFragment =
                    other.getNavFragment();
            if (this$navFragment ==
                    null ? other$navFragment !=
                    null : !this$navFragment.equals(other$navFragment)) {
                return false;
            }
            return true;
        }

        /**
         * Only the nav item's selected look changes; which fragment is visible is handled by
         * switchFragment in selectTab.
         */
        public void setSelected(final boolean selected) {
            navItemView.setSelected(selected);
        }

        @Override
        public int hashCode() {
            // Each field's hash is folded in with multiplier 59, and a null field contributes 43.
            // Example: with both fields null, (1*59+43) = 102, then 102*59+43 = 6061.
            int PRIME =
                    59;
            int result =
                    1;
            Object $navItemView =
                    getNavItemView();
            result =
                    (result * PRIME) +
                            ($navItemView ==
                                    null ? 43 : $navItemView.hashCode());
            Object $navFragment =
                    getNavFragment();
            result =
                    (result * PRIME) +
                            ($navFragment ==
                                    null ? 43 : $navFragment.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // The empty-string pieces add nothing, so the result reads
            // MainHomeActivity.SubModule(navItemView=..., navFragment=...).
            return "MainHomeActivity" +
                    "" +
                    "" +
                    "" +
                    "." +
                    "" +
                    "" +
                    "" +
                    "" +
                    "SubModule(navItemView=" +
                    getNavItemView() +
                    ", navFragment=" +
                    getNavFragment() +
                    ")";
        }

        /**
         * Stores both references as given; initFragments builds one per tab and passes it straight
         * into fragmentMap.
         */
        public SubModule(final NavigationItem navItem,
                         final AbsBaseFragment navFragment) {
            this.navItemView =
                    navItem;
            this.navFragment =
                    navFragment;
        }
    }
}
