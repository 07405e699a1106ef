/*
 * OkHttp interceptor that adds client headers to every outgoing request before it proceeds along
 * the chain. Each request gets a fixed User-Agent, a current timestamp, a Bearer token when the
 * logged-in user has one, and Base64-encoded device-info JSON.
 */
package com.solvifen.aflycn.net.interceptor;

import android.text.TextUtils;
import android.util.Base64;

import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.DeviceInfoUtils;
import com.solvifen.aflycn.util.JsonUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 头部拦截器
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.header("User-Agent",  "FlyCN_android");
        // Taken per request, so retries carry fresh timestamps.
        builder.header("timestamp", System.currentTimeMillis() + "");
        // A missing user or empty token sends no accessToken header at all.
        if (App.getInstance().getUserInfo() != null && !TextUtils.isEmpty(App.getInstance().getUserInfo().getToken())) {
            builder.header("accessToken", "Bearer " + App.getInstance().getUserInfo().getToken());
        }
        // NO_WRAP keeps the encoded JSON on one line, since header values cannot contain line
        // breaks.
        builder.header("context", Base64.encodeToString(JsonUtil.toJson(DeviceInfoUtils.buildDeviceInfo()).getBytes(), Base64.NO_WRAP));
        return chain.proceed(builder.build());
    }
}
