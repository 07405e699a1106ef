/*
 * Base for the app's fragments. onAttach caches the host activity and App, onCreateView inflates
 * the subclass layout and binds its views, and onViewCreated then runs onInitData before
 * onInitListeners, so both hooks see bound views. isFastClick takes its window from the caller.
 * onPageLoadFailed turns a failed page load into a dismissed loading dialog plus a toast chosen by
 * current connectivity.
 */
package com.solvifen.aflycn.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.NetworkUtil;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.view.LoadingDialog;

/**
 * Fragment 基类：加载布局、绑定控件，视图建好后依次调用 onInitData、onInitListeners。
 */
public abstract class AbsBaseFragment extends Fragment {

    protected Activity activity;
    protected App app;
    private Unbinder unbinder;
    private long lastClickTime;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
        app = App.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitData();
        onInitListeners();
    }

    protected abstract int getLayoutId();

    protected void onInitData() {
    }

    protected void onInitListeners() {
    }

    /**
     * True when the last accepted tap was less than ms milliseconds ago.
     */
    protected boolean isFastClick(int ms) {
        // Example with ms = 800: taps at 1000 and 1700 ms. The second tap is rejected (700 < 800),
        // and the accepted time stays at 1000.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 页面打不开：按网络状态提示用户
     */
    protected void onPageLoadFailed() {
        LoadingDialog.getInstance().dismiss();
        // Connectivity is checked at the moment of failure. A connection means the server failed;
        // no connection means the network is down. These are the same two strings AbsBaseActivity
        // shows.
        if (NetworkUtil.isNetworkConnected(App.getInstance())) {
            ToastUtil.show(R.string.request_fail_con_err);
        } else {
            ToastUtil.show(R.string.no_network_view_hint);
        }
    }

    /**
     * Unbound here rather than in onDestroyView: subclasses still release their bound views
     * (MemberFragment's WebView) after super.onDestroyView().
     */
    @Override
    public void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
