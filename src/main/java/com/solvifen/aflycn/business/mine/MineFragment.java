/*
 * The "mine" tab. When its view is created, it registers with EventBus and fills the rows from
 * App's login state, and it refreshes them whenever a login, user-info, email-binding or logout
 * event arrives. Row taps post events for the host activity (login request, share), open pages,
 * query the update endpoint, or confirm and perform logout. Logout clears App's in-memory user and
 * two preference keys, then posts LogoutEvent, which also reaches this fragment's own onLogout.
 */
package com.solvifen.aflycn.business.mine;

import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseFragment;
import com.solvifen.aflycn.base.BaseFragment;
import com.solvifen.aflycn.business.dialog.LogoutDlg;
import com.solvifen.aflycn.business.dialog.UpdateHintDlg;
import com.solvifen.aflycn.business.dialog.WelcomeCallback;
import com.solvifen.aflycn.business.event.EmailBoundEvent;
import com.solvifen.aflycn.business.event.LoginRequestEvent;
import com.solvifen.aflycn.business.event.LoginSuccessEvent;
import com.solvifen.aflycn.business.event.LogoutEvent;
import com.solvifen.aflycn.business.event.ShareEvent;
import com.solvifen.aflycn.business.event.UserInfoUpdateEvent;
import com.solvifen.aflycn.business.home.WebviewH5Activity;
import com.solvifen.aflycn.business.login.BindEmailActivity;
import com.solvifen.aflycn.entities.LoginUserInfo;
import com.solvifen.aflycn.entities.VersionUpdateInfo;
import com.solvifen.aflycn.global.ApiEndpoints;
import com.solvifen.aflycn.global.WebPageUrls;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.net.callback.SessionCallback;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LinkUtil;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.view.MineItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的：账号、绑定邮箱、分享、帮助、关于、检查更新、退出登录
 */
public class MineFragment extends AbsBaseFragment {

    /**
     * Only these three rows have fields, because refreshAccount changes them. The other rows are
     * bound for clicks only.
     */
    @BindView(R.id.item_account)
    MineItem itemAccount;
    @BindView(R.id.item_bind_email)
    MineItem itemBindEmail;
    @BindView(R.id.item_logout)
    MineItem itemLogout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // onViewCreated runs again whenever the view is recreated, and EventBus throws when an
        // already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshAccount();
    }

    /**
     * The name, else the openid (the email once one is bound). Bind email and logout show only
     * while logged in.
     */
    private void refreshAccount() {
        LoginUserInfo userInfo = app.getUserInfo();
        // Being logged in needs both the flag and a user object. A flag left true with no user
        // still shows the logged-out rows.
        boolean logined = app.isLogined() && userInfo != null;
        if (logined) {
            // TextUtils.isEmpty treats null and "" alike, so either kind of missing name falls
            // back to the openid.
            itemAccount.setHint(TextUtils.isEmpty(userInfo.getName()) ? userInfo.getOpenid() : userInfo.getName());
        } else {
            itemAccount.setHint("未登录，点击登录");
        }
        itemBindEmail.setVisibility(logined ? View.VISIBLE : View.GONE);
        itemLogout.setVisibility(logined ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.item_account, R.id.item_bind_email, R.id.item_share, R.id.item_help,
            R.id.item_about, R.id.item_update, R.id.item_logout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_account:
                // When already logged in, tapping the account row does nothing.
                if (!app.isLogined()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                }
                break;
            case R.id.item_bind_email:
                BaseFragment.startActivity(activity, BindEmailActivity.class);
                break;
            case R.id.item_share:
                EventBus.getDefault().post(new ShareEvent());
                break;
            case R.id.item_help:
                openPage(WebPageUrls.HELP_PAGE);
                break;
            case R.id.item_about:
                openPage(WebPageUrls.ABOUT_US_PAGE);
                break;
            case R.id.item_update:
                checkUpdate();
                break;
            case R.id.item_logout:
                // logout runs only on confirm; cancel just closes the dialog.
                new LogoutDlg(activity, new WelcomeCallback() {
                    @Override
                    public void onConfirm() {
                        logout();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    private void openPage(String page) {
        // The page path is passed through HttpClient.encryptUrl and then sent as the key_url
        // extra.
        String url = HttpClient.getInstance().encryptUrl(page);
        BaseFragment.startActivityWithExtra(activity, "key_url", url, WebviewH5Activity.class);
    }

    /**
     * updatechk compares its newest version code with the app's ("v" of the common params) and
     * answers a VersionUpdateInfo only when its own is greater; otherwise data is null.
     */
    private void checkUpdate() {
        HttpClient.getInstance().get(getClass(), ApiEndpoints.UPDATE_CHECK, new SessionCallback(activity) {
            @Override
            public void onSuccess(String result) {
                // super.onSuccess runs before parsing. A null parse result is treated as no newer
                // version.
                super.onSuccess(result);
                VersionUpdateInfo info = JsonUtil.fromJson(result, VersionUpdateInfo.class);
                if (info != null) {
                    new UpdateHintDlg(activity).setListener(new WelcomeCallback() {
                        @Override
                        public void onConfirm() {
                            // The download link opens in an external browser rather than inside
                            // the app.
                            LinkUtil.openInBrowser(activity, info.getDownloadUrl());
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
                } else {
                    ToastUtil.show("已是最新版本");
                }
            }
        });
    }

    /**
     * 退出登录：清除内存和首选项中的登录信息，再通知其他页面
     */
    private void logout() {
        // Order matters: memory first, then preferences, then the event. That way every
        // subscriber, including this fragment's refreshAccount, reads the logged-out state.
        app.setLogined(false);
        app.setUserInfo(null);
        PreferenceCache.getInstance().putString("user_info", "");
        PreferenceCache.getInstance().putBoolean("is_logined", false);
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * All four subscribers rerun refreshAccount on the main thread, because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        refreshAccount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdate(UserInfoUpdateEvent event) {
        refreshAccount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmailBound(EmailBoundEvent event) {
        refreshAccount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        refreshAccount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onInitData, which runs once per view, so registration stays
        // balanced across view recreation.
        EventBus.getDefault().unregister(this);
    }
}
