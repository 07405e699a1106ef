/*
 * Shows a member page in a WebView and connects it to Google Play billing and to Alipay H5
 * payment. Page scripts call native code through a JavaScript bridge. A "pay" event creates a
 * server order for a product and then launches a Play purchase. The purchase callback registered
 * at init consumes or acknowledges each purchase and reports it to the server. The fields
 * productType and orderEntity carry state from the payment request to that later callback. Login,
 * logout and refresh events, the refresh icon and pull-to-refresh all reload the same member URL.
 */
package com.solvifen.aflycn.business.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseFragment;
import com.solvifen.aflycn.base.BaseFragment;
import com.solvifen.aflycn.business.home.WebviewH5Activity;
import com.solvifen.aflycn.business.event.LoginSuccessEvent;
import com.solvifen.aflycn.business.event.LogoutEvent;
import com.solvifen.aflycn.business.event.RefreshEvent;
import com.solvifen.aflycn.business.login.LoginActivity;
import com.solvifen.aflycn.listener.PurchaseCallback;
import com.solvifen.aflycn.listener.StringListener;
import com.solvifen.aflycn.listener.StringResultListener;
import com.solvifen.aflycn.listener.TextListener;
import com.solvifen.aflycn.entities.BillingAndOrderEntity;
import com.solvifen.aflycn.entities.BillingCallBackEntity;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.net.NetworkUtils;
import com.solvifen.aflycn.net.callback.SessionCallback;
import com.solvifen.aflycn.net.callback.SimpleCallback;
import com.solvifen.aflycn.util.BillingManager;
import com.solvifen.aflycn.util.CipherUtils;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.view.JsBridge;
import com.solvifen.aflycn.view.LoadingDialog;
import com.solvifen.aflycn.view.WebViewWithProgress;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberFragment<T> extends AbsBaseFragment {

    @BindView(R.id.wv_content)
    WebViewWithProgress wvContent;
    @BindView(R.id.iv_refresh)
    ImageView ivRefresh;

    @BindView(R.id.tv_member_title)
    TextView tvMemberTitle;
    @BindView(R.id.srl_webview_container)
    SwipeRefreshLayout srlWebviewContainer;
    /**
     * Set to the member URL right before each load that reads it; the refresh icon and
     * pull-to-refresh build the URL without updating this field.
     */
    private String currentUrl = "";
    /**
     * Assigned from LoadingDialog.getInstance() in onInitData, so requestPayment, onHiddenChanged
     * and the listeners need that method to have run. It is shown when a load or payment starts
     * and dismissed on page finish, on hide, or when a payment is refused or launched.
     */
    LoadingDialog loadingDialog;
    //针对此界面 页面有加载完成状态的标识
    boolean pageLoaded = false;
    //是否连接到Google服务器
    boolean googleConnected = false;

    /**
     * Registers the purchase callback with BillingManager; it is called from onInitData.
     * Subscriptions (productType other than "inapp") are acknowledged only if not yet
     * acknowledged, while in-app products are always consumed. In both branches a successful
     * report removes the order id stored for the purchase token.
     */
    private void handlePurchases() {
        BillingManager.initBilling(activity, new PurchaseCallback() {
            @Override
            public void onPurchases(List<Purchase> purchases) {
                ToastUtil.showDebug("购买商品成功 == " + purchases.toString());
                for (Purchase purchase : purchases) {
                    // The order id on orderEntity is stored under the token before any async step,
                    // so the handlers below can read it back by token.
                    BillingManager.saveOrderId(purchase.getPurchaseToken(), orderEntity.getId());
                    // get(0) expects at least one SKU in the purchase.
                    orderEntity.setProductId(purchase.getSkus().get(0));
                    //订阅类商品需要确认
                    if (!productType.equals("inapp")) {
                        // Already-acknowledged subscriptions are skipped completely, so they are
                        // neither acknowledged nor reported again.
                        if (!purchase.isAcknowledged()) {
                            BillingManager.acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    //显示文本消息
                                    ToastUtil.showDebug("确认历史购买订单商品 == " + billingResult.toString());
                                    // The id is read back by token rather than from orderEntity,
                                    // because orderEntity is a shared field that a later purchase
                                    // in this loop or a new payment may have changed before this
                                    // callback runs.
                                    Long orderId = BillingManager.getOrderId(purchase.getPurchaseToken());
                                    orderEntity.setId(orderId);
                                    orderEntity.setPerchaseTime(purchase.getPurchaseTime());
                                    orderEntity.setOrderId(purchase.getOrderId());
                                    orderEntity.setPurchaseState(purchase.getPurchaseState());
                                    orderEntity.setPurchaseToken(purchase.getPurchaseToken());
                                    // On success the token's stored order id is removed; a failure
                                    // is only logged, so the id stays stored for that token.
                                    NetworkUtils.reportBillingResult(
                                            activity,
                                            orderEntity, 0, new StringResultListener() {
                                                @Override
                                                public void onSuccess(String s) {
                                                    BillingManager.removeOrderId(purchase.getPurchaseToken());
                                                }

                                                @Override
                                                public void onFailure(String errorMsg) {
                                                    LogUtils.debug(this.getClass(), "requestPayCallBack error === " + errorMsg);
                                                }
                                            });
                                }
                            });
                        }
                    } else {
                        // The order id passed here is read from the shared orderEntity at this
                        // moment, as a string.
                        BillingManager.consumePurchase(purchase, String.valueOf(orderEntity.getId()), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                // Only an OK consume result leads to a report; any other response
                                // code calls queryPurchases again instead.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    //表示消耗成功
                                    ToastUtil.showDebug("消耗商品成功 == " + purchaseToken);
                                    Long orderId = BillingManager.getOrderId(purchase.getPurchaseToken());
                                    orderEntity.setId(orderId);
                                    orderEntity.setPerchaseTime(purchase.getPurchaseTime());
                                    orderEntity.setOrderId(purchase.getOrderId());
                                    orderEntity.setPurchaseState(purchase.getPurchaseState());
                                    orderEntity.setPurchaseToken(purchase.getPurchaseToken());
                                    NetworkUtils.reportBillingResult(
                                            activity,
                                            orderEntity, 0, new StringResultListener() {
                                                @Override
                                                public void onSuccess(String s) {
                                                    BillingManager.removeOrderId(purchase.getPurchaseToken());
                                                }

                                                @Override
                                                public void onFailure(String errorMsg) {
                                                    LogUtils.error(this.getClass(), "requestPayCallBack error === " + errorMsg);
                                                }
                                            });
                                } else {
                                    BillingManager.queryPurchases();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(int code) {
                LogUtils.debug(this.getClass(), "responseCode");
                if (code == 2) {
                    LogUtils.debug(this.getClass(), "Purchase pending,need to check");
                }
                if (code == 4) {
                    LogUtils.debug(this.getClass(), "4");
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    //订单商品种类 取值 inapp subs
    private String productType = "inapp";
    //订单信息
    private BillingCallBackEntity orderEntity = new BillingCallBackEntity();

    /**
     * Handles the bridge's "pay" event. values[0] must parse as an integer (Integer.valueOf throws
     * otherwise), values[1] is the SKU given to the Play launch, and an optional values[2] equal
     * to "true" in any case marks a subscription. For example, "12,vip_month,true" gives prodId
     * 12, SKU vip_month and productType "subs", while "12,vip_month" gives "inapp". productType
     * and the order id are set only once the server order request succeeds.
     */
    private void requestPayment(String[] values) {
        //未连接到Google服务器时不发起支付
        if (!googleConnected) {
            // googleConnected is set only by the check in onHiddenChanged and starts false, so a
            // payment before the first visibility change is refused here. The dialog the bridge
            // showed is then dismissed.
            ToastUtil.show(getResources().getString(R.string.no_google_connect));
            loadingDialog.dismiss();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        //构造订单发起支付
        params.put("prodId", Integer.valueOf(values[0]));
        params.put("payChn", "GooglePlay");
        // Creates the server order through a GET with the product id and the fixed channel
        // "GooglePlay".
        HttpClient.getInstance().getWithParams(getTag(), "/tuwiakgu", params, new SessionCallback(activity) {
            @Override
            public void onSuccess(String result) {
                // The base SessionCallback handling runs before the result is parsed here.
                super.onSuccess(result);
                //赋值订单type
                productType = values.length > 2 && "true".equalsIgnoreCase(values[2]) ? "subs" : "inapp";
                //请求成功之后就跳转弹出商品验证信息
                /**
                 * 表示获取订单数据成功
                 */
                BillingAndOrderEntity data = JsonUtil.fromJson(result, BillingAndOrderEntity.class);
                //设置订单id
                orderEntity.setId(data.getOrderId());
                // The new order id is placed on orderEntity before queryPurchases and
                // launchPurchase, so it is there when any purchase callback reads it.
                BillingManager.queryPurchases();
                // The listener may get a null SKU, which leaves orderEntity's product id
                // unchanged; the loading dialog is dismissed either way.
                BillingManager.launchPurchase(values[1], new StringListener() {
                    @Override
                    public void onString(String sku) {
                        if (sku != null)
                            orderEntity.setProductId(sku);
                        loadingDialog.dismiss();
                    }
                }, productType);
            }
        });
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reloads the member URL, clears the swipe spinner at once and shows the loading dialog in
        // its place until onPageFinished dismisses it.
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.debug(this.getClass(), "onRefresh loadUrl --------- " + HttpClient.getInstance().buildUrl("h5/axhqmnomax"));
                wvContent.loadUrl(HttpClient.getInstance().buildUrl("h5/axhqmnomax"));
                srlWebviewContainer.setRefreshing(false);
                loadingDialog.show(activity);
            }
        });
        //限制了html中title用于判断
        wvContent.setiOnWebviewRecvTitle(new TextListener() {
            @Override
            public void onText(String text) {
                LogUtils.debug(this.getClass(), "webview -- onRecvTitle");
                // A title containing the fixed marker text triggers a reload of the member URL.
                // Any other title sets the header to the fixed VIP label, and a title containing
                // the page-cannot-open text first calls onPageLoadFailed.
                if (text.contains("acmehub")) {
                    currentUrl = HttpClient.getInstance().buildUrl("h5/axhqmnomax");
                    wvContent.loadUrl(currentUrl);
                    LogUtils.debug(this.getClass(), "onRecvTitle -- loadurl");
                } else {
                    if (text.contains("网页无法打开")) {
                        onPageLoadFailed();
                    }
                    tvMemberTitle.setText("VIP会员");
                }
            }
        });
        // The listeners above use this field only when they fire, which comes after this
        // assignment.
        loadingDialog = LoadingDialog.getInstance();

        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
                pageLoaded = true;
                LogUtils.debug(this.getClass(), "webview -- onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoaded = false;
                LogUtils.debug(this.getClass(), "webview -- onPageStarted");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.e(wvContent.getClass().getSimpleName(), "member get url redirect === " + url);
                //拦截回调的url的处理参数
                PayTask task = new PayTask(MemberFragment.this.getActivity());
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        final String url = result.getReturnUrl();
                        // 支付宝返回url不为空则重载webview。
                        if (!TextUtils.isEmpty(url)) {
                            // WebView methods must be called on the UI thread, so the reload of
                            // the non-empty return URL is posted there instead of run inside the
                            // SDK callback.
                            MemberFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(url);
                                }
                            });
                        }
                    }
                });
                //判断是否成功拦截
                if (isIntercepted) {
                    return true;
                } else {
                    Uri uri = Uri.parse(url);
                    // Both http and https begin with "http" and stay in the WebView, as does
                    // about:blank; only other schemes go to external apps.
                    if (!uri.getScheme().startsWith("http") && !"about:blank".equals(url)) {
                        // These links open through ACTION_VIEW. If no app takes them the exception
                        // is only printed and the link is still consumed, so the WebView never
                        // tries to load it.
                        if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("sms:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                MemberFragment.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }//判定是否是支付宝
                        else if (url.startsWith(CipherUtils.decrypt(CipherUtils.encodedText2))) {
                            LogUtils.debug(this.getClass(), "+++ 支_fu_宝唤起scheme被捕获" + url);
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        } else if (url.startsWith(CipherUtils.decrypt(CipherUtils.encodedText1))) {
                            Intent intent_whatsapp = new Intent();
                            intent_whatsapp.setAction(Intent.ACTION_VIEW);
                            intent_whatsapp.setData(Uri.parse(url));
                            try {
                                MemberFragment.this.startActivity(intent_whatsapp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        } else {
                            Intent openApp = new Intent(Intent.ACTION_VIEW);
                            try {
                                openApp.setData(Uri.parse(url));
                                MemberFragment.this.startActivity(openApp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(wvContent.getClass().getSimpleName(), "member get url redirect === " + url);
                //拦截回调的url的处理参数
                PayTask task = new PayTask(MemberFragment.this.getActivity());
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        final String url = result.getReturnUrl();
                        // 支付宝返回url不为空则重载webview。
                        if (!TextUtils.isEmpty(url)) {
                            MemberFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(url);
                                }
                            });
                        }
                    }
                });
                //判断是否成功拦截
                if (isIntercepted) {
                    return true;
                } else {
                    Uri uri = Uri.parse(url);
                    if (!uri.getScheme().startsWith("http") && !"about:blank".equals(url)) {
                        if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("sms:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                MemberFragment.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }//判定是否是支付宝
                        else if (url.startsWith(CipherUtils.decrypt(CipherUtils.encodedText2))) {
                            LogUtils.debug(this.getClass(), "+++ 支_fu_宝唤起scheme被捕获" + url);
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        } else if (url.startsWith(CipherUtils.decrypt(CipherUtils.encodedText1))) {
                            Intent intent_whatsapp = new Intent();
                            intent_whatsapp.setAction(Intent.ACTION_VIEW);
                            intent_whatsapp.setData(Uri.parse(url));
                            try {
                                MemberFragment.this.startActivity(intent_whatsapp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        } else {
                            Intent openApp = new Intent(Intent.ACTION_VIEW);
                            try {
                                openApp.setData(Uri.parse(url));
                                MemberFragment.this.startActivity(openApp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        // Exposes the bridge to page scripts as the global flycn. A "pay" event passes a
        // comma-separated param to requestPayment after showing the loading dialog, and "consume"
        // re-queries purchases. For any other event, a param of "login" opens LoginActivity, and
        // any other param is opened as a URL in WebviewH5Activity under MemberH5Activity.KEY_URL.
        wvContent.addJavascriptInterface(new JsBridge(activity, new JsBridge.h5EventListener() {
            @Override
            public void onh5Event(String event, String param) {
                if ("pay".equalsIgnoreCase(event)) {
                    // split drops trailing empty strings, so "12,sku," yields two values and is
                    // treated as in-app.
                    String[] params = param.split(",");
                    loadingDialog.show(activity);
                    requestPayment(params);
                } else if ("consume".equalsIgnoreCase(event)) {
                    BillingManager.queryPurchases();
                } else {
                    if ("login".equalsIgnoreCase(param)) {
                        BaseFragment.startActivity(getActivity(), LoginActivity.class);
                    } else {
                        BaseFragment.startActivityWithExtra(getActivity(), MemberH5Activity.KEY_URL, param, WebviewH5Activity.class);
                    }
                }
            }
        }), "flycn");
        wvContent.setSrl(srlWebviewContainer);
        // Repeats the refresh-icon action: the spinner is cleared at once and the loading dialog
        // stands in for it.
        srlWebviewContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.debug(this.getClass(), "onRefresh loadUrl --------- " + HttpClient.getInstance().buildUrl("h5/axhqmnomax"));
                wvContent.loadUrl(HttpClient.getInstance().buildUrl("h5/axhqmnomax"));
                srlWebviewContainer.setRefreshing(false);
                loadingDialog.show(activity);
            }
        });
        // First load of the member page. Every load in this class passes the same relative path to
        // buildUrl.
        currentUrl = HttpClient.getInstance().buildUrl("h5/axhqmnomax");
        wvContent.loadUrl(currentUrl);
        LogUtils.debug(this.getClass(), "initdata loadUrl ---------");
        // The billing callback is registered after the WebView setup, once for each onInitData
        // call.
        handlePurchases();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wvContent != null) {
            wvContent.destroy();
            wvContent = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.debug(this.getClass(), "--- onHiddenChanged hidden = " + hidden);
        if (hidden) {
            loadingDialog.dismiss();
        } else {
            if (!pageLoaded) {
                loadingDialog.show(activity);
            }
        }

        // TO Check that we are connected to Google Play at every opportunity
        HttpClient.getInstance().getSimple(this.getClass(), "https://www.google.com/favicon.ico", new SimpleCallback(getContext()) {
            @Override
            public void onError(String info, String error) {
                super.onError(info, error);
                LogUtils.debug(this.getClass(), "=== google NOT connected " + currentUrl);
                googleConnected = false;
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.debug(this.getClass(), "=== google connected ");
                googleConnected = true;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent data) {
        currentUrl = HttpClient.getInstance().buildUrl("h5/axhqmnomax");
        wvContent.loadUrl(currentUrl);
        LogUtils.debug(this.getClass(), "onLogoutEvent loadUrl ========== === ");
    }

    // 登录（邮箱、注册、Google）后带上用户的 uid 和 token 重新加载会员页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent data) {
        recvMsgRefresh(null);
    }

    // 收到刷新消息时重新加载会员页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvMsgRefresh(RefreshEvent data) {
        LogUtils.debug(this.getClass(), "bvi+++ 主页面会员模块收到需要重新加载地址的消息 URL_VIP = h5/axhqmnomax");
        currentUrl = HttpClient.getInstance().buildUrl("h5/axhqmnomax");
        wvContent.loadUrl(currentUrl);
        LogUtils.debug(this.getClass(), "onLogoutEvent loadUrl ========== === ");
    }
}
