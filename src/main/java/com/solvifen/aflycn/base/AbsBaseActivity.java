/*
 * Base for the app's activities. onCreate sets the activity and App shortcuts, inflates the
 * subclass layout and binds its views, then runs the status-bar setup and the two init hooks in
 * that order, so both hooks can use bound views. PlaybackListener callbacks close the shared
 * LoadingDialog, and the two failure callbacks also show a toast. A tap debounce, a blank-area
 * keyboard dismiss and a hide/show fragment switch are helpers for subclasses. onDestroy releases
 * the ButterKnife binding before the framework's own teardown.
 */
package com.solvifen.aflycn.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.listener.PlaybackListener;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.view.LoadingDialog;

/**
 * 页面基类：加载布局、绑定控件，再依次调用 setupImmersive、onInitData、onInitListeners。
 * 请求失败时 SessionCallback 通过 onServerUnreachable（服务器连不上）和 onNetworkUnavailable（没有网络）
 * 通知页面。
 */
public abstract class AbsBaseActivity extends FragmentActivity implements PlaybackListener {

    /**
     * Window in milliseconds for isFastClick: a tap closer than this to the last accepted tap is
     * rejected.
     */
    private static final int FAST_CLICK_MS = 500;

    protected Activity activity;
    protected App app;
    private Unbinder unbinder;
    /**
     * elapsedRealtime of the last accepted tap. Zero means none yet, so the first tap is always
     * accepted.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        app = App.getInstance();
        // The layout must be set before ButterKnife.bind, because bind looks the views up in the
        // inflated window.
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        // Subclasses read their intent extras in onInitData and use them in onInitListeners.
        setupImmersive();
        onInitData();
        onInitListeners();
    }

    protected abstract int getLayoutId();

    /**
     * 状态栏：白底深色图标
     */
    protected void setupImmersive() {
        // Subclasses can override this for other status-bar styles. The light-status-bar flag
        // turns the icons dark so they stay visible on the white bar.
        Window window = getWindow();
        window.setStatusBarColor(Color.WHITE);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    protected void onInitData() {
    }

    protected void onInitListeners() {
    }

    /**
     * True when the last accepted tap was less than 500 ms ago.
     */
    protected boolean isFastClick() {
        // elapsedRealtime is counted from boot and is unaffected by wall-clock changes. Example:
        // taps at 1000, 1300 and 1600 ms. The tap at 1000 is accepted. The tap at 1300 is rejected
        // (300 < 500) and leaves lastClickTime at 1000. The tap at 1600 is accepted (600 ≥ 500).
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 点击空白处隐藏软键盘
     */
    protected void setClickBlankHideInput(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_DOWN. Clearing focus keeps a field from holding the cursor
                // once the keyboard is hidden.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                        focus.clearFocus();
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch, click and
                // scroll handling still runs.
                return false;
            }
        });
    }

    /**
     * Both fragments must already be added; from may be null.
     */
    protected void switchFragment(Fragment from, Fragment to) {
        // Hiding instead of removing keeps each fragment's view and state alive between switches.
        // commit schedules the change rather than applying it at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from != null) {
            transaction.hide(from);
        }
        transaction.show(to).commit();
    }

    // region PlaybackListener 请求状态反馈
    /**
     * 网络正常但服务器连不上
     */
    @Override
    public void onServerUnreachable() {
        // The spinner is closed first, so a failed request never leaves it on screen under the
        // toast.
        LoadingDialog.getInstance().dismiss();
        ToastUtil.show(R.string.request_fail_con_err);
    }

    /**
     * Empty defaults; subclasses override only the callbacks they need.
     */
    @Override
    public void onStop2() {
    }

    @Override
    public void onPause2() {
    }

    /**
     * 没有网络
     */
    @Override
    public void onNetworkUnavailable() {
        LoadingDialog.getInstance().dismiss();
        ToastUtil.show(R.string.no_network_view_hint);
    }

    /**
     * 后台任务完成
     */
    @Override
    public void onFinish() {
        // Success path: only the dialog is closed, and no toast is shown.
        LoadingDialog.getInstance().dismiss();
    }
    // endregion

    @Override
    protected void onDestroy() {
        // The null check and reset matter because the generated unbind throws on a second call.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
