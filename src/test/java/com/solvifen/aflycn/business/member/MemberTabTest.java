/*
 * Opens the member tab of MainHomeActivity with a stored cid and the welcome dialog turned off,
 * then drives its WebView through Robolectric's shadow: the last loaded URL, the web and chrome
 * clients, and the JsBridge registered as "flycn". openMemberTab() fills the activity, fragment
 * and webView fields the tests read, so each test calls it first. The payment tests set
 * fragment.googleConnected to reach the order request. They then feed purchases straight into the
 * listener BillingManager keeps in a static field, and count billing setup answers from the log.
 */
package com.solvifen.aflycn.business.member;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.solvifen.aflycn.AppTestBase;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.MainHomeActivity;
import com.solvifen.aflycn.business.event.LogoutEvent;
import com.solvifen.aflycn.business.event.RefreshEvent;
import com.solvifen.aflycn.business.home.WebviewH5Activity;
import com.solvifen.aflycn.business.login.LoginActivity;
import com.solvifen.aflycn.entities.LoginUserInfo;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.BillingManager;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.view.JsBridge;
import com.solvifen.aflycn.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * The member tab of the main screen, its page and its "flycn" bridge.
 */
public class MemberTabTest extends AppTestBase {

    /**
     * Set by openMemberTab; the fields hold the screen, its member fragment and the page view for
     * the current test.
     */
    private MainHomeActivity activity;
    private MemberFragment<?> fragment;
    private WebView webView;

    /** A second launch: cid and consent stored, then a tap on the member tab. */
    private JsBridge openMemberTab() {
        PreferenceCache.getInstance().putString(PreferenceCache.KEY_CID, "100001");
        PreferenceCache.getInstance().putBoolean(PreferenceCache.KEY_SHOULD_WELCOME_DLG_DISPLAY, false);
        activity = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        settle();
        // The tap on the member tab adds the fragment; settle() lets it reach its view before it
        // is looked up.
        activity.findViewById(R.id.nav_tab_member).performClick();
        settle();
        // Scans the attached fragments; if several were MemberFragment, the last one found would
        // be kept.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberFragment) {
                fragment = (MemberFragment<?>) f;
            }
        }
        webView = fragment.getView().findViewById(R.id.wv_content);
        // Returns the object the fragment registered under "flycn", the name the page uses to call
        // the app.
        return (JsBridge) shadowOf(webView).getJavascriptInterface("flycn");
    }

    private String memberUrlBase() {
        // The member page's address up to its query; the tests only compare prefixes because the
        // query carries a signature.
        return backend.baseUrl() + "h5/axhqmnomax?";
    }

    @Test
    public void memberTabLoadsTheSignedPageAndReloadsOnRefreshAndEvents() {
        openMemberTab();
        String url = shadowOf(webView).getLastLoadedUrl();
        // The first load carries cid=100001 and a signature s, and the loading dialog stays up
        // until the page finishes.
        assertTrue(url, url.startsWith(memberUrlBase()) && url.contains("cid=100001") && url.contains("&s="));
        assertTrue(LoadingDialog.getInstance().isShow());
        // Page finish hides the loading dialog, and the page title becomes the tab's title.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "VIP会员");
        assertFalse(LoadingDialog.getInstance().isShow());
        assertEquals("VIP会员", ((TextView) fragment.getView().findViewById(R.id.tv_member_title)).getText().toString());

        // Loading about:blank resets the last loaded URL, so each following check proves a fresh
        // reload from that one trigger.
        webView.loadUrl("about:blank");
        fragment.getView().findViewById(R.id.iv_refresh).performClick();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(memberUrlBase()));
        assertTrue(LoadingDialog.getInstance().isShow());

        webView.loadUrl("about:blank");
        // The listener is read by reflection because SwipeRefreshLayout offers no getter for it.
        swipeListener(fragment.getView().findViewById(R.id.srl_webview_container)).onRefresh();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(memberUrlBase()));

        webView.loadUrl("about:blank");
        // The asserts follow the posts without settle(), so both events reload the page during the
        // post.
        EventBus.getDefault().post(new LogoutEvent());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(memberUrlBase()));
        webView.loadUrl("about:blank");
        EventBus.getDefault().post(new RefreshEvent());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(memberUrlBase()));
    }

    @Test
    public void theFilePickedInThePageReachesItsCallbackAndTheAppStaysUp() {
        openMemberTab();
        // A one-element array lets the lambda store the Uri array the page callback receives.
        Uri[][] chosen = {null};
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value, null);
        // The chooser intent is taken from the started-for-result list, and receiveResult sends
        // the picked photo back to the activity as its result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLoginWhileTheTabIsOpenReloadsThePageAsTheUser() throws Exception {
        JsBridge bridge = openMemberTab();
        // The account is created directly on the backend; closing the stream ends the request.
        new URL(backend.baseUrl() + "reg?openid=vip@example.com&passwd=secret1").openStream().close();
        bridge.androidToPage("login");
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_mail)).setText("vip@example.com");
        ((EditText) login.findViewById(R.id.et_passwd)).setText("secret1");
        // Blanked so the URL read after login must come from a reload caused by the login.
        webView.loadUrl("about:blank");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        LoginUserInfo user = App.getInstance().getUserInfo();
        String url = shadowOf(webView).getLastLoadedUrl();
        // The reloaded URL now carries the user's uid, followed by &, and the token.
        assertTrue(url, url.startsWith(memberUrlBase()) && url.contains("uid=" + user.getUid() + "&") && url.contains("token=" + user.getToken()));
    }

    @Test
    public void bridgeLoginAndOpenPageStartTheirScreensAndOtherSchemesOpenOutside() {
        JsBridge bridge = openMemberTab();
        bridge.androidToPage("login");
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // An argument other than "login" is treated as a page address and opened in
        // WebviewH5Activity under KEY_URL.
        String renew = backend.baseUrl() + "flycn/renew.html";
        bridge.androidToPage(renew);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(renew, page.getStringExtra(WebviewH5Activity.KEY_URL));

        // the Alipay stand-in takes over no URL: web links stay in the page, mail goes outside
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An http page returns false, so it loads inside the WebView and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, renew));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A mailto link returns true and is handed out as an ACTION_VIEW intent with the same
        // data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@flycn.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@flycn.example", mail.getDataString());
        // no mail app on the phone: the tab stays up
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@flycn.example"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void payWithoutGoogleShowsTheHintAndOrdersNothing() {
        JsBridge bridge = openMemberTab();
        // The argument is comma-separated; its first field becomes the order's prodId.
        bridge.callGPlayPay("1,flycn_vip_month,true");
        settle();
        assertEquals(activity.getString(R.string.no_google_connect), ShadowToast.getTextOfLatestToast());
        assertFalse(LoadingDialog.getInstance().isShow());
        // Without a Google connection no order request reaches the backend.
        assertNull(backend.lastParams("tuwiakgu"));
    }

    @Test
    public void payOrdersThenBillingAnswersUnpaidAndABoughtSubscriptionIsAcknowledgedAndReported() throws Exception {
        JsBridge bridge = openMemberTab();
        fragment.googleConnected = true; // only a test reaches the order: www.google.com can't be reached here
        bridge.callGPlayPay("1,flycn_vip_month,true");
        assertTrue(LoadingDialog.getInstance().isShow());
        settle();
        // The order request carries prodId "1" and payChn "GooglePlay".
        Map<String, String> order = backend.lastParams("tuwiakgu");
        assertEquals("1", order.get("prodId"));
        assertEquals("GooglePlay", order.get("payChn"));
        assertFalse("billing answered unavailable, loading ends", LoadingDialog.getInstance().isShow());
        assertNull(backend.lastParams("googleCallback"));

        // a subscription bought: the library hands it to the listener BillingManager gave it
        purchasesUpdated(purchase("tok-sub", 0, false));
        settle();
        Map<String, String> report = backend.lastParams("googleCallback");
        // The purchase is reported with the backend's order id 20000001; purchaseState "1" is the
        // library's PURCHASED value for JSON state 0.
        assertEquals("20000001", report.get("id"));
        assertEquals("1", report.get("purchaseState"));
        assertEquals("tok-sub", report.get("purchaseToken"));
        assertEquals("flycn_vip_month", report.get("productId"));
        assertEquals("GPA.0001", report.get("orderId"));
        // After the report the token maps to no order id, read here as 0.
        assertEquals("the order is forgotten once reported", Long.valueOf(0), BillingManager.getOrderId("tok-sub"));
    }

    @Test
    public void aOneTimePurchaseGoesToConsumeAndWithoutPlayItsOrderIsKeptAndAPendingOneIsLeftAlone() throws Exception {
        JsBridge bridge = openMemberTab();
        fragment.googleConnected = true;
        bridge.callGPlayPay("3,flycn_pack_week,false");
        settle();
        // JSON state 4 is pending, so nothing is reported and the token gets no order id.
        purchasesUpdated(purchase("tok-pending", 4, true));
        settle();
        assertEquals(Long.valueOf(0), BillingManager.getOrderId("tok-pending"));
        // consume answers "not connected" here: the purchases are queried again (the library answers
        // unavailable once more) and nothing is reported, the order stays saved
        int asked = billingSetups();
        purchasesUpdated(purchase("tok-pack", 0, true));
        settle();
        // Exactly one new setup answer: the failed consume led to one more query of purchases.
        assertEquals(asked + 1, billingSetups());
        // Not reported, the order id 20000001 stays saved under the purchase token.
        assertEquals(Long.valueOf(20000001), BillingManager.getOrderId("tok-pack"));
        bridge.callConsume("restore");
        settle();
        // callConsume("restore") queries purchases once more, so a second new answer is logged,
        // and still nothing is reported.
        assertEquals(asked + 2, billingSetups());
        assertNull(backend.lastParams("googleCallback"));
    }

    /** How often the billing library has answered a connection (BillingManager logs each answer). */
    private static int billingSetups() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingManager")) {
            // Response code 3 is BillingResponseCode.BILLING_UNAVAILABLE, so only unavailable
            // answers are counted.
            count += item.msg.startsWith("onBillingSetupFinished: 3") ? 1 : 0;
        }
        return count;
    }

    /** As Play signs it; purchaseState 0 is purchased, 4 pending. */
    private static Purchase purchase(String token, int state, boolean acknowledged) throws Exception {
        // Built by string concatenation, so tokens must not contain quotes; the productId is
        // always flycn_vip_month.
        String json = "{\"orderId\":\"GPA.0001\",\"packageName\":\"com.solvifen.aflycn\",\"productId\":\"flycn_vip_month\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":" + acknowledged + "}";
        // Purchase parses the JSON in its constructor and throws if it is not valid JSON.
        return new Purchase(json, "signature");
    }

    private static void purchasesUpdated(Purchase purchase) throws Exception {
        // The listener is a private static field, so it is read with get(null) after
        // setAccessible.
        Field field = BillingManager.class.getDeclaredField("PURCHASES_UPDATED_LISTENER");
        field.setAccessible(true);
        // An OK result makes the listener treat the list as real purchases.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        ((PurchasesUpdatedListener) field.get(null)).onPurchasesUpdated(ok, Collections.singletonList(purchase));
    }

    private static SwipeRefreshLayout.OnRefreshListener swipeListener(SwipeRefreshLayout layout) {
        try {
            // mListener is SwipeRefreshLayout's private field holding the refresh listener.
            Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is turned into an AssertionError so the test fails with the
            // cause attached.
            throw new AssertionError(e);
        }
    }
}
