/*
 * BaseCallback variant that reacts to session and connectivity problems. Creating it checks
 * connectivity at once and cancels all HttpClient requests when offline. Negative codes go to the
 * hosting AbsBaseActivity, codes 107 and 108 clear the stored login and open LoginActivity, and
 * 199 shows a maintenance dialog.
 */
package com.solvifen.aflycn.net.callback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.solvifen.aflycn.base.AbsBaseActivity;
import com.solvifen.aflycn.business.login.LoginActivity;
import com.solvifen.aflycn.global.ActivityStack;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.NetworkUtil;
import com.solvifen.aflycn.util.PreferenceCache;

/**
 * 会话回调
 *
 */
public class SessionCallback extends BaseCallback {

    public SessionCallback(Context context) {
        super(context);
        // Runs at construction time, before the caller enqueues its request, so an offline device
        // can cancel everything first.
        onStart();
    }

    /**
     * 注销并跳转到登录界面
     */
    private void logoutToLogin() {

        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // In-memory login state and the persisted flags are all reset, so neither this run nor a
        // restart resumes the old session.
        App.getInstance().setLogined(false);
        App.getInstance().setUserInfo(null); // 注销后清空用户信息
        PreferenceCache.getInstance().putBoolean("user_auto_login", false); // 注销后清空自动登录标志
        // The stored login is cleared too, so the next start comes back logged out.
        PreferenceCache.getInstance().putString("user_info", "");
        PreferenceCache.getInstance().putBoolean("is_logined", false);
        // The login screen is started before ActivityStack.finishAllExceptLogin runs.
        context.startActivity(new Intent(context, LoginActivity.class));
        ActivityStack.finishAllExceptLogin();
    }

    /**
     * Overridden with an empty body so subclasses only override what they need.
     */
    @Override
    public void onSuccess(String responseStr) {
    }

    @Override
    public void onError(String code, String message) {

        // Negative codes come from BaseCallback (-1, -3, -5 on failure, -4 for an unreadable body).
        // Codes 108 and 107 both log out, and 199 shows a maintenance dialog. Any other code is ignored here.
        if (contextRef.get() == null) return;

        // code小于0，各种请求失败,一般不是服务器返回的错误，是请求失败原因
        if (code.startsWith("-")) {
            // Only an AbsBaseActivity gets onServerUnreachable or onNetworkUnavailable. Any other
            // context gets no feedback for a negative code.
            if (contextRef.get() instanceof AbsBaseActivity) {
                // A negative code while connected is treated as the server failing, and while
                // disconnected as lost connectivity.
                boolean isNetworkConnected = NetworkUtil.isNetworkConnected(contextRef.get().getApplicationContext());
                LogUtils.debug(getClass(), "+++ onError NetStateUtil:isNetworkConnected->" + isNetworkConnected);
                if (isNetworkConnected) { // 网络没断，说明服务器出问题
                    ((AbsBaseActivity) contextRef.get()).onServerUnreachable();
                } else {
                    // 网络断开了
                    ((AbsBaseActivity) contextRef.get()).onNetworkUnavailable();
                }
            }
        } else if ("108".equals(code.trim())) {
            logoutToLogin();
        } else if ("107".equals(code.trim())) {
            logoutToLogin();
        } else if ("199".equals(code.trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(contextRef.get());
            builder.setTitle("维护提醒");
            builder.setMessage("系统升级维护中，暂停服务");
            AlertDialog dialog = builder.create();
            // The dialog can be closed with Back but not by touching outside it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    @Override
    public void onStart() {

        if (contextRef.get() == null) {
            return;
        }

        boolean isNetworkConnected = NetworkUtil.isNetworkConnected(contextRef.get().getApplicationContext());
        LogUtils.debug(getClass(), "bvi+++ onStart NetStateUtil:isNetworkConnected->" + isNetworkConnected);
        if (!isNetworkConnected) { // 端上没网了

            if (contextRef.get() != null && contextRef.get() instanceof AbsBaseActivity) {
                ((AbsBaseActivity) contextRef.get()).onNetworkUnavailable();
            }

            // Cancelled calls skip BaseCallback's failure reporting, so this cancel does not
            // produce further onError calls.
            HttpClient.getInstance().cancelAll();
        }
    }

}
