/*
 * Runs the home screen: a status area that connects or disconnects by posting EventBus events, a
 * global-or-app mode switch, a banner list loaded over HTTP with a cached fallback, and a random
 * tip line. The connection state lives both in the accState field and under the "acc_state"
 * preference key, and updateAccState writes both before redrawing the status image and label.
 * onInitData uses the bound views and sets context, so it must run after binding and before any
 * updateAccState call. The fragment registers with EventBus in onInitData and unregisters in
 * onDestroyView, and receives banner clicks and state refreshes in between.
 */
package com.solvifen.aflycn.business.home;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseFragment;
import com.solvifen.aflycn.base.BaseFragment;
import com.solvifen.aflycn.business.dialog.ConnectAggrementDialog;
import com.solvifen.aflycn.business.dialog.WelcomeCallback;
import com.solvifen.aflycn.business.event.BannerClickedEvent;
import com.solvifen.aflycn.business.event.ConnectWithSelectedLineEvent;
import com.solvifen.aflycn.business.event.HomeFragmentEvent;
import com.solvifen.aflycn.business.event.VpnStateChangeEvent;
import com.solvifen.aflycn.business.event.LoginRequestEvent;
import com.solvifen.aflycn.business.event.ShareEvent;
import com.solvifen.aflycn.entities.BannerJsonEntity;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.net.callback.SessionCallback;
import com.solvifen.aflycn.util.AccState;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LinkUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.view.ActionSheet;
import com.solvifen.aflycn.view.TitleBar;
import com.solvifen.aflycn.view.bannerView.MyBannerPage;
import com.solvifen.aflycn.view.bannerView.MyRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment
        extends AbsBaseFragment
        implements View.OnClickListener
{
    private ActionSheet actionSheet   = null;
    /**
     * Set in onInitData; updateAccState passes it to Glide, so it must be set before the first
     * state update.
     */
    Context             context;
    @BindView(R.id.state_container)
    FrameLayout         state_container;
    @BindView(R.id.acc_app_setting)
    LinearLayout        acc_app_setting;
    @BindView(R.id.rv_list)
    RecyclerView        recyclerView;
    MyRecyclerViewAdapter adapter;
    /**
     * The same list object is handed to the adapter as its only page group, so pages appended by
     * parseBanners appear once the adapter is notified.
     */
    List<MyBannerPage> banners = new ArrayList<>();
    ObjectAnimator rotateAnimator;
    @BindView(R.id.state_gif)
    ImageView acc_gif;
    @BindView(R.id.title_bar)
    TitleBar  title_bar;
    @BindView(R.id.title_logo)
    TextView  title_logo;
    @BindView(R.id.service)
    ImageView service;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.acc_mode_global)
    TextView  acc_mode_global;
    @BindView(R.id.acc_mode_app)
    TextView  acc_mode_app;
    @BindView(R.id.tips_close)
    ImageView tips_close;
    @BindView(R.id.tips)
    TextView  tips;
    @BindView(R.id.tip_whole)
    RelativeLayout tip_whole;
    @BindView(R.id.tv_fast_status)
    TextView       tv_fast_status;

    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;

    /**
     * Mirrors the "acc_state" preference; updateAccState is the only place that writes it.
     */
    private int                 accState   = AccState.NONE;
    private final int           intervalMs =1000;

    /**
     * Only posts the request; the connection itself is started by whichever EventBus subscriber
     * handles ConnectWithSelectedLineEvent.
     */
    private void postConnectEvent() {
        ConnectWithSelectedLineEvent event = new ConnectWithSelectedLineEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * The screen and the stored state are set to NONE before the event is posted, so subscribers
     * already see NONE in preferences.
     */
    private void resetConnectState(){
        updateAccState(AccState.NONE);
        VpnStateChangeEvent event =new VpnStateChangeEvent();
        event.setState(2);
        EventBus.getDefault().post(event);
    }

    /**
     * Used whenever an action needs a session but the user is neither logged in nor in guest mode.
     */
    private void postLoginRequest(){
        LoginRequestEvent event = new LoginRequestEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * The body is empty, so any activity result delivered to this fragment is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    // 状态胶囊区域的点击事件
    private void onStateClicked(){
        // Guest mode or a login is required, otherwise a login request is posted. From NONE, the
        // first tap (readConnectAgmt still 0) opens the agreement, and later taps connect
        // directly. From CONNECTED, the tap disconnects. Any other stored state, such as
        // CONNECTING, only resets the screen to NONE and posts no event.
        if(PreferenceCache.getInstance().getBoolean("is_guest_mode" ,false) || app.isLogined()){
            int acc_state = PreferenceCache.getInstance().getInt("acc_state" ,AccState.NONE);
            if(acc_state == AccState.NONE){  //当前是未连接，点击加速
                // The flag stays 0 until the agreement is confirmed, so a cancelled dialog shows
                // again on the next tap.
                int read_agreement = PreferenceCache.getInstance().getInt("readConnectAgmt" ,0);
                if (read_agreement == 0) {
                    showAgreement();
                }else {
                    postConnectEvent();
                }
            }else if(acc_state == AccState.CONNECTED){  //当前是连接了，需要断开，首先发消息给断开服务，修改状态，改变界面即可
                resetConnectState();
            }else {  //连接中，如果是中间状态，还原为未连接，
                updateAccState(AccState.NONE);
            }
        }else {
            postLoginRequest();
        }
    }

    /**
     * Keeps only enabled entries, copying image, link and name into a page. Pages are appended to
     * banners, which is not cleared here. An empty list adds nothing and does not notify the
     * adapter.
     */
    private void parseBanners(String response){
        for (BannerJsonEntity entity : JsonUtil.fromJsonList(response, BannerJsonEntity.class)) {
            if(entity.getEnabled() == true ) {
                MyBannerPage page = new MyBannerPage();
                page.setImgUrl(entity.getImg());
                page.setWebUrl(entity.getHref());
                page.setTitle(entity.getName());
                banners.add(page);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The value is persisted first so other readers see it. NONE shows the static image and the
     * tap prompt, and CONNECTING loads the resource as an animated GIF. Every other value,
     * CONNECTED included, falls to the connected image.
     */
    private void updateAccState(int state){
        PreferenceCache.getInstance().putInt("acc_state" ,state);
        accState = state;
        if (accState == AccState.NONE){
            Glide.with(context).load(R.mipmap.acc_none).into(acc_gif);
            tv_fast_status.setText(getString(R.string.click_faster));
        }else if (accState == AccState.CONNECTING){
            Glide.with(context).asGif().load(R.mipmap.acc_gif).into(acc_gif);
            tv_fast_status.setText(getString(R.string.loading));
        }else {
            Glide.with(context).load(R.mipmap.acc_ing).into(acc_gif);
            tv_fast_status.setText(getString(R.string.faster));
        }
    }

    /**
     * Only onConfirm stores readConnectAgmt=1 and posts the connect event. Cancelling or
     * dismissing leaves the state at NONE.
     */
    private void showAgreement() {
        Dialog agreementDialog = new ConnectAggrementDialog(getContext(), new WelcomeCallback() {
            @Override
            public void onConfirm() {
                PreferenceCache.getInstance().putInt("readConnectAgmt", 1);
                postConnectEvent();
            }

            @Override
            public void onCancel() {
            }
        });
        agreementDialog.setCancelable(true);
        agreementDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_home;
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // EventBus throws when the same object registers twice, so a repeated onInitData on this
        // instance must skip registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();

        // Share is wired here rather than through the @OnClick list, so onClick never sees this
        // view.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ShareEvent());
            }
        });
        title_bar.setLeftIcon(0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 添加数据
        List<List<MyBannerPage>> datas = new ArrayList<>();
        // The adapter takes a list of page groups, and banners is its single group.
        datas.add(banners);
        adapter = new MyRecyclerViewAdapter(datas, 0);
        //设置禁止滑动到顶部的阴影效果。
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 设置适配器
        recyclerView.setAdapter(adapter);

        String transfer = "bvi";
        String action = "xgwallj";
        // On success a non-empty response is parsed and stored as "banner_cache", so an empty
        // response keeps the old cache. On error the last cached response is parsed instead, so
        // banners still show offline after one earlier success.
        HttpClient.getInstance().get(transfer, action ,new SessionCallback(getContext()) {
            @Override
            public void onError(String code, String error) {
                super.onError(code, error);
                String oldRsp = PreferenceCache.getInstance().getString("banner_cache" ,"");
                if (!TextUtils.isEmpty(oldRsp)){
                    parseBanners(oldRsp);
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response)){
                    parseBanners(response);
                    PreferenceCache.getInstance().putString("banner_cache" ,response);
                }
            }
        });

// 缓存的状态
        int acc_state = PreferenceCache.getInstance().getInt("acc_state",AccState.NONE);
        // The stored state is drawn first, then checked against the running service. For example,
        // if the stored state is CONNECTED but the service is gone, the screen ends at NONE. If
        // the service is running, the state-change event is posted for subscribers to act on.
        updateAccState(acc_state);
        boolean isServiceRunning = isServiceRunning(getContext(),"com.solvifen.aflycn.bvi.GoGoVpnService");
        LogUtils.log(getClass(), " isServiceRunning ==== " + isServiceRunning);
        if (isServiceRunning == true) {
            VpnStateChangeEvent event = new VpnStateChangeEvent();
            event.setState(3);
            EventBus.getDefault().post(event);
        }else{
            updateAccState(AccState.NONE);
            Glide.with(context).load(R.mipmap.acc_none).into(acc_gif);
        }
    }

    /**
     * 判断是否在运行
     *
     * @param mContext
     * @param className 判断的服务名字
     * @return true 在运行 false 不在运行
     */
    public boolean isServiceRunning(Context mContext, String className) {
        // An empty name returns false. Otherwise it asks ActivityManager for at most 30 running
        // services and compares each class name exactly, stopping at the first match. A service
        // beyond the first 30 returned is not seen.
        if(TextUtils.isEmpty(className)){
            return false;
        }
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList =
                activityManager.getRunningServices(30);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true ) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    @OnClick({R.id.state_container ,R.id.service ,R.id.title_logo ,R.id.acc_mode_global ,
            R.id.acc_mode_app ,R.id.tips_close ,R.id.tips ,R.id.acc_app_setting
    })
    public void onClick(View v)
    {
        // The tips view is in the @OnClick list but has no case, so its clicks reach default and
        // do nothing.
        int id = v.getId();//根据多个资源ID分别进行点击事件的处理
        switch(id) {
            case R.id.acc_app_setting:{
                // The same gate as the status area: guest mode or a login opens the mode settings,
                // otherwise a login request is posted.
                if(PreferenceCache.getInstance().getBoolean("is_guest_mode" ,false) || app.isLogined()){
                    BaseFragment.startActivity(activity, ModeSetActivity.class);
                }else {
                    postLoginRequest();
                }
                break;
            }
            // Both mode keys are written, so exactly one is true. onResume reads only "mode_app"
            // to restore this highlighting. The toast warns that the change applies only after
            // reconnecting.
            case R.id.acc_mode_app: {
                acc_mode_app.setTextColor(getResources().getColor(R.color.font_blue));
                acc_mode_global.setTextColor(getResources().getColor(R.color.font_gray_66));
                acc_mode_app.setBackground(getResources().getDrawable(R.mipmap.rect));
                acc_mode_global.setBackground(null);
                PreferenceCache.getInstance().putBoolean("mode_global", false);
                PreferenceCache.getInstance().putBoolean("mode_app", true);

                acc_app_setting.setVisibility(View.VISIBLE);
                ToastUtil.show("本配置断开重连后生效");
                break;
            }
            case R.id.acc_mode_global: {
                acc_mode_app.setTextColor(getResources().getColor(R.color.font_gray_66));
                acc_mode_global.setTextColor(getResources().getColor(R.color.font_blue));
                acc_mode_global.setBackground(getResources().getDrawable(R.mipmap.rect));
                acc_mode_app.setBackground(null);
                PreferenceCache.getInstance().putBoolean("mode_global", true);
                PreferenceCache.getInstance().putBoolean("mode_app", false);
                // INVISIBLE keeps the entry's layout space, so the surrounding views do not shift
                // when the mode changes.
                acc_app_setting.setVisibility(View.INVISIBLE);
                ToastUtil.show("本配置断开重连后生效");
                break;
            }
            case R.id.state_container: {
                // Drops taps that isFastClick(300) flags, on top of the debouncing listener
                // installed by the binding.
                if (isFastClick(300)) {
                    return;
                }
                onStateClicked();
                break;
            }
            case R.id.title_logo: {
                // The page path goes through HttpClient.encryptUrl, and the result is passed under
                // "key_url" to the web view activity.
                String url = HttpClient.getInstance().encryptUrl("flycn/aboutus.html");
                BaseFragment.startActivityWithExtra(activity, "key_url", url, WebviewH5Activity.class);
                break;
            }
            case R.id.service: {
                String url = HttpClient.getInstance().encryptUrl("flycn/chat.html");
                BaseFragment.startActivityWithExtra(activity, "key_url", url, WebviewH5Activity.class);
                break;
            }

            case R.id.tips_close: {
                // Nothing here makes tip_whole visible again, so the tip bar stays hidden for the
                // rest of this view's life.
                tip_whole.setVisibility(View.INVISIBLE);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onInitData, so no events reach this fragment after its
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.log(getClass(), "bvi+++ onHiddenChanged->" + hidden);
        if (!hidden){
            app.isLogined();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-applies the highlighting from the stored "mode_app" flag each time the screen
        // returns. A missing flag counts as false, which shows global mode.
        if(PreferenceCache.getInstance().getBoolean("mode_app", false)) {
            acc_app_setting.setVisibility(View.VISIBLE);
            acc_mode_app.setTextColor(getResources().getColor(R.color.font_blue));
            acc_mode_global.setTextColor(getResources().getColor(R.color.font_gray_66));
            acc_mode_app.setBackground(getResources().getDrawable(R.mipmap.rect));
            acc_mode_global.setBackground(null);
        }else{
            acc_app_setting.setVisibility(View.INVISIBLE);
            acc_mode_app.setTextColor(getResources().getColor(R.color.font_gray_66));
            acc_mode_global.setTextColor(getResources().getColor(R.color.font_blue));
            acc_mode_global.setBackground(getResources().getDrawable(R.mipmap.rect));
            acc_mode_app.setBackground(null);
        }
        Random random=new Random();
        int[] resIds = {
                R.string.tip_global,
                R.string.tip_app,
                R.string.tip_reg,
        };
        // nextInt(3) yields 0 to 2, matching the three entries, so a new tip needs both the array
        // and this bound changed.
        tips.setText(getResources().getText(resIds[random.nextInt(3)]));
    }

    /**
     * 处理banner点击事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvMsgBannerClicked(BannerClickedEvent event) {
        // Delivered on the main thread, so LinkUtil can use the activity directly.
        String url = event.getWebUrl();
        LogUtils.log(getClass(),"====receive banner click msg to url ====== "+url);
        LinkUtil.openUrl(activity ,url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvMsgRefresh(HomeFragmentEvent event) {
        LogUtils.log(getClass(), "bvi+++ 主页面主模块收到需要刷新的消息");
        // Goes through updateAccState, so the stored "acc_state" follows the event as well as the
        // screen.
        updateAccState(event.getState());
    }
}
