/*
 * Tests NetworkUtils.reportBillingResult, which sends a purchase to googleCallback. Listener
 * results go into outcomes, BillingReportedEvent posts are counted in reportedEvents, and the
 * pay2Request preference holds a report that could not be delivered. Each test first creates order
 * 20000001 with a direct HTTP call, then reports it while this object is registered on EventBus.
 */
package com.solvifen.aflycn.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solvifen.aflycn.AppTestBase;
import com.solvifen.aflycn.business.event.BillingReportedEvent;
import com.solvifen.aflycn.entities.BillingCallBackEntity;
import com.solvifen.aflycn.listener.StringResultListener;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.PreferenceCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * NetworkUtils.reportBillingResult, the report of a purchase to "googleCallback".
 */
public class BillingReportTest extends AppTestBase {

    /**
     * Listener results in call order: "ok" for each success, otherwise the error message as given.
     */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Counts only deliveries made while a test has registered this object; each test registers at
     * its start and unregisters at its end.
     */
    private int reportedEvents;

    @Subscribe
    public void onReported(BillingReportedEvent event) {
        reportedEvents++;
    }

    private void report(BillingCallBackEntity entity) {
        // A bare Activity serves as the context for the report. The asserts read outcomes right
        // after this returns, so settle() must run the reply's callbacks first.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkUtils.reportBillingResult(activity, entity, 0, new StringResultListener() {
            @Override
            public void onSuccess(String s) {
                outcomes.add("ok");
            }

            @Override
            public void onFailure(String errorMsg) {
                outcomes.add(errorMsg);
            }
        });
        settle();
    }

    /** A purchase of the stand-in's first order (tuwiakgu numbers its orders from 20000001). */
    private BillingCallBackEntity purchaseOfFirstOrder() throws Exception {
        // A GET to tuwiakgu with prodId=1 and no token makes BackendServer record an order with
        // uid 0 under cid 100001, numbered 20000001 because it is the first order.
        new OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(backend.baseUrl() + "tuwiakgu?prodId=1&cid=100001&payChn=GooglePlay").build()).execute().close();
        BillingCallBackEntity entity = new BillingCallBackEntity();
        // The id must equal that order number, because googleCallback looks the order up by its id
        // parameter.
        entity.setId(20000001);
        entity.setOrderId("GPA.0001");
        entity.setProductId("flycn_vip_month");
        entity.setPurchaseToken("tok-1");
        entity.setPerchaseTime(1700000000000L);
        // googleCallback treats only purchaseState "1" as paid.
        entity.setPurchaseState(1);
        return entity;
    }

    /**
     * The timeout is real: the app is pointed at a loopback socket that takes the connection and never
     * answers, so OkHttp itself raises SocketTimeoutException into the SessionCallback. Only the wait is
     * cut from HttpClient's 30 s to 300 ms, on a copy of its OkHttp client (same dispatcher and pool).
     */
    @Test
    public void aTimedOutReportIsKeptAndOnceSentAgainItIsClearedAndTheEventPosted() throws Exception {
        EventBus.getDefault().register(this);
        BillingCallBackEntity entity = purchaseOfFirstOrder();
        Field field = HttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(HttpClient.getInstance());
        // The copy replaces the singleton's client for the rest of this test, so the retry below
        // also runs with the 300 ms wait.
        field.set(HttpClient.getInstance(), client.newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build());
        // With a backlog of 50 on loopback, the OS completes the connection without accept() ever
        // being called, so the request goes out and no reply comes back.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The base is set before report so that the request URL is built from the silent
            // socket's port.
            System.setProperty("flycn.api.base", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            report(entity);
        }
        assertEquals("-3", outcomes.get(0));
        String kept = PreferenceCache.getInstance().getString("pay2Request", "");
        // Comparing the entity with the one parsed from the stored JSON relies on
        // BillingCallBackEntity.equals.
        assertEquals(entity, JsonUtil.fromJson(kept, BillingCallBackEntity.class));
        assertEquals(0, reportedEvents);

        // sent again from the stored JSON, as MainHomeActivity does at the next start
        System.setProperty("flycn.api.base", backend.baseUrl());
        report(JsonUtil.fromJson(kept, BillingCallBackEntity.class));
        assertEquals("ok", outcomes.get(1));
        // The backend received id 20000001, so the stored JSON kept the order number.
        assertEquals("20000001", backend.lastParams("googleCallback").get("id"));
        // The default "x" shows that the key holds an empty string after success and was not
        // removed.
        assertEquals("", PreferenceCache.getInstance().getString("pay2Request", "x"));
        assertEquals(1, reportedEvents);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aReportTheServerRefusesIsNeitherKeptNorAnnounced() throws Exception {
        EventBus.getDefault().register(this);
        BillingCallBackEntity entity = purchaseOfFirstOrder();
        // An earlier pending report is stored first, to show that a refused report leaves it
        // untouched.
        PreferenceCache.getInstance().putString("pay2Request", "earlier");
        // With purchaseState 2, googleCallback answers FAIL, which is code 1. The listener then
        // receives "1", and the server's message appears as a toast.
        entity.setPurchaseState(2);
        report(entity);
        assertEquals("1", outcomes.get(0));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("earlier", PreferenceCache.getInstance().getString("pay2Request", ""));
        assertEquals(0, reportedEvents);
        EventBus.getDefault().unregister(this);
    }
}
