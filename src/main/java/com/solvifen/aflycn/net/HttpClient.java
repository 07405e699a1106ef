/*
 * Sends the app's HTTP requests through one shared OkHttp client held in a lazily created
 * singleton. The main GET path merges common fields (time, random value, user id and token,
 * channel, stored IP info) through appendCommonParams, writes them as a query, adds a signature
 * "s" from SignatureUtils keyed by the user's secret, resolves the url through ApiEndpoints and
 * enqueues it with the caller's callback. The POST methods send JSON bodies without common fields
 * or signing. Every request carries a tag so cancelRequests can drop calls by owner, and the
 * appendSignedParams family builds signed urls as text without sending anything.
 */
package com.solvifen.aflycn.net;

import com.solvifen.aflycn.entities.LoginUserInfo;
import com.solvifen.aflycn.global.ApiEndpoints;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.global.WebPageUrls;
import com.solvifen.aflycn.net.callback.LoginCallback;
import com.solvifen.aflycn.net.callback.SessionCallback;
import com.solvifen.aflycn.net.callback.SimpleCallback;
import com.solvifen.aflycn.net.interceptor.HeaderInterceptor;
import com.solvifen.aflycn.util.DateUtils;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.SignatureUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class HttpClient {

    /**
     * Set lazily by getInstance; volatile so the double-checked lock publishes a fully built
     * client to other threads.
     */
    private volatile static HttpClient instance;

    /**
     * Single OkHttp client shared by all requests; its dispatcher is what cancelRequests and
     * cancelAll scan.
     */
    private OkHttpClient client;
    /**
     * Connect and read timeout of 30 seconds, both applied in the constructor.
     */
    private static final long TIMEOUT_MS = 30000L;

    /**
     * Content type for every POST body built by postBody, including the empty body from postEmpty.
     */
    private static MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Ignores any system proxy setting and adds HeaderInterceptor, so every request from this
     * client passes through that interceptor.
     */
    private HttpClient() {
        this.client = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeaderInterceptor())
                .build();
    }

    /**
     * Adds each map entry as a header using the value's toString; a null map adds nothing, while a
     * null value throws NullPointerException.
     */
    private void addHeaders(Map<String, Object> headers, Request.Builder builder) {
        if (headers != null) {
            for (String key: headers.keySet()) {
                builder.addHeader(key, headers.get(key).toString());
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the client exists, and
     * the second check inside the lock stops two threads that both saw null from each creating a
     * client.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a GET request whose query carries the params plus a signature "s".
     */
    private Request buildSignedRequest(final Object tag, String url, Map<String, Object> params) {
        final Request.Builder builder = new Request.Builder();

        StringBuilder buffer = new StringBuilder(url);
        // With null params the url gets no query and no signature; getWithParams never passes null
        // here, but getWithStringCallback may.
        if (params != null) {
            buffer.append("?");
            try {
                // Each pair is written as key=encoded-value followed by "&", so the "&" before "s"
                // is expected; keys are not encoded, a null value throws on toString, and order
                // follows the map's iteration order. Example: {t=1, uid=0} gives "path?t=1&uid=0&"
                // and then "s=" plus the signature.
                for (String key: params.keySet()) {
                    buffer.append(key).append("=").append(URLEncoder.encode(params.get(key).toString(), "UTF-8")).append("&");
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                e.printStackTrace();
            }
            LoginUserInfo userInfo = App.getInstance().getUserInfo();

            // With no logged-in user the key comes from the stored "seckey" preference, and from a
            // fixed default literal when that preference is absent.
            String defaultSecKey = PreferenceCache.getInstance().getString("seckey", "YOUR_DEFAULT_SEC_KEY");
            String secKey = userInfo != null ? userInfo.getSecKey() : defaultSecKey;

            // The signature is computed from the unencoded params map and the key, not from the
            // encoded query text built above.
            buffer.append("s").append("=").append(SignatureUtils.buildSign(params, secKey));
            url = buffer.toString();
        }
        // The relative url, query included, is resolved by ApiEndpoints.buildUrl; the tag lets
        // cancelRequests find this call later.
        builder.url(ApiEndpoints.buildUrl(url));
        builder.tag(tag);

        return builder.build();
    }

    /**
     * Plain GET to the url exactly as given: no ApiEndpoints resolution, no common params and no
     * signature; getSimple uses it for absolute urls.
     */
    private Request buildRequest(final Object tag, String url) {
        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.tag(tag);
        return builder.build();
    }

    /**
     * Like buildSignedRequest but for String values, with no signature and no common params; the
     * url still goes through ApiEndpoints.buildUrl.
     */
    private Request buildGetRequest(final Object tag, String url, Map<String, String> params) {
        final Request.Builder builder = new Request.Builder();
        StringBuilder buffer = new StringBuilder(url);
        if (params != null) {
            buffer.append("?");
            try {
                for (String key: params.keySet()) {
                    buffer.append(key).append("=").append(URLEncoder.encode(params.get(key).toString(), "UTF-8")).append("&");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = buffer.toString();
        }
        builder.url(ApiEndpoints.buildUrl(url));
        builder.tag(tag);

        return builder.build();
    }

    /**
     * Cancels both queued and running calls whose request tag equals the given tag; tag must be
     * non-null since equals is called on it, and boxed tags such as an activity's hashCode match
     * by value.
     */
    public void cancelRequests(final Object tag) {
        Dispatcher dispatcher = this.client.dispatcher();
        for (Call call: dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        for (Call call: dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Cancels every queued and running call on the shared client regardless of its tag.
     */
    public void cancelAll() {
        this.client.dispatcher().cancelAll();
    }

    /**
     * Adds the shared fields to the given map, creating one when it is null, and returns that map;
     * a caller's map is modified in place and any existing keys with these names are overwritten.
     */
    public Map<String, Object> appendCommonParams(Map<String, Object> params) {
        // Timestamp obtained by formatting the current time with DateUtils and parsing it back to
        // milliseconds, so its precision is whatever that format keeps.
        String ts = String.valueOf(DateUtils.parseDefaultMillis(DateUtils.nowFormatted()));
        // Random double in [0, 1) as text, so two otherwise identical calls produce different
        // params and signatures.
        String salt = String.valueOf(Math.random());

        if (params == null) {
            params = new HashMap<>();
        }

        params.put("t", ts);
        params.put("r", salt);
        // Fixed values for "v" and "p" are sent on every call.
        params.put("v", String.valueOf(283));
        params.put("p", "a");
        params.put("cid", App.getInstance().getCid());
        LoginUserInfo userInfo = App.getInstance().getUserInfo();
        // Logged-out defaults: uid "0" and an empty token.
        String uid = "0";
        String token = "";
        if (userInfo != null) {
            uid = String.valueOf(userInfo.getUid());
            token = String.valueOf(userInfo.getToken());
        }

        params.put("uid", uid);
        params.put("token", token);
        params.put("channel", App.getInstance().getChannel());
        // Read from the "ip_address" preference that NetworkUtils.fetchIpAddress writes; an empty
        // string is sent when nothing is stored.
        params.put("ipAddress", PreferenceCache.getInstance().getString("ip_address", ""));

        return params;
    }

    /**
     * Signed GET carrying only the common params.
     */
    public void get(final Object tag, String url, SessionCallback callback) {
        getWithParams(tag, url, null, callback);
    }

    /**
     * Sends the unsigned request built by buildRequest; with a null callback nothing is enqueued.
     */
    public void getSimple(final Object tag, String url, SimpleCallback callback) {
        final Request request = buildRequest(tag, url);
        // The weak reference is read at once while the caller still holds callback, so get()
        // returns null only when callback itself is null.
        WeakReference<SimpleCallback> responseCallback = new WeakReference<>(callback);
        if (responseCallback.get() != null) {
            client.newCall(request).enqueue(responseCallback.get());
        }

    }

    /**
     * Common params are merged into params, modifying a map the caller passed; the request is then
     * signed, logged and enqueued with the callback.
     */
    public void getWithParams(final Object tag, String url, Map<String, Object> params, SessionCallback callback) {
        params = appendCommonParams(params);
        final Request request = buildSignedRequest(tag, url, params);
        // the query holds the user's token, so it is left out of the log
        LogUtils.debug(getClass(),"get request from url ===================== is " + request.url().newBuilder().query(null).build());
        WeakReference<SessionCallback> responseCallback = new WeakReference<>(callback);
        if (responseCallback.get() != null) {
            client.newCall(request).enqueue(responseCallback.get());
        }
    }

    /**
     * Signs params as given, without appendCommonParams; a null map sends the url unsigned and
     * with no query.
     */
    public void getWithStringCallback(final Object tag, String url, Map<String, Object> params, LoginCallback callback) {
        final Request request = buildSignedRequest(tag, url, params);

        WeakReference<LoginCallback> responseCallback = new WeakReference<>(callback);
        if (responseCallback.get() != null) {
            client.newCall(request).enqueue(responseCallback.get());
        }
    }

    /**
     * Signs a page url and resolves it through WebPageUrls, returning the text without sending a
     * request.
     */
    public String encryptUrl(String url) {
        url = appendSignedParams(url);
        return WebPageUrls.buildUrl(url);
    }

    /**
     * Same signing as encryptUrl, but the result is resolved through ApiEndpoints instead.
     */
    public String buildUrl(String url) {
        url = appendSignedParams(url);
        return ApiEndpoints.buildUrl(url);
    }

    /**
     * Returns url plus "?", the common params and a signature; appendCommonParams never returns
     * null, so the branch below always runs.
     */
    public @NotNull String appendSignedParams(String url) {
        Map<String, Object> params = appendCommonParams(null);
        StringBuilder buffer = new StringBuilder(url);
        if (params != null) {
            buffer.append("?");
            try {
                for (String key: params.keySet()) {
                    buffer.append(key).append("=").append(URLEncoder.encode(params.get(key).toString(), "UTF-8")).append("&");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LoginUserInfo userInfo = App.getInstance().getUserInfo();
            // Unlike buildSignedRequest, a logged-out user gets the default literal directly, not
            // the stored "seckey" preference.
            String secKey = userInfo != null ? userInfo.getSecKey() : "YOUR_DEFAULT_SEC_KEY";
            buffer.append("s").append("=").append(SignatureUtils.buildSign(params, secKey));
            url = buffer.toString();
        }
        return url;
    }

    /**
     * Same as {@link #appendSignedParams(String)} for a url that already has a query.
     */
    public String appendSignedParamsAmp(String url) {
        Map<String, Object> params = appendCommonParams(null);
        StringBuilder buffer = new StringBuilder(url);
        if (params != null) {
            // Joined with "&", so url must already carry a query: "page?id=1" becomes
            // "page?id=1&t=...&s=...".
            buffer.append("&");
            try {
                for (String key: params.keySet()) {
                    buffer.append(key).append("=").append(URLEncoder.encode(params.get(key).toString(), "UTF-8")).append("&");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LoginUserInfo userInfo = App.getInstance().getUserInfo();
            String secKey = userInfo != null ? userInfo.getSecKey() : "YOUR_DEFAULT_SEC_KEY";
            buffer.append("s").append("=").append(SignatureUtils.buildSign(params, secKey));
            url = buffer.toString();
        }
        return url;
    }

    /**
     * Sends one named value together with the common params, signed, through getWithParams.
     */
    public void getWithParam(final Object tag, String url, String name, String val, SessionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(name, val);
        getWithParams(tag, url, params, callback);
    }


    /**
     * Same as getWithParam with the key fixed to "lineCode".
     */
    public void getWithLineCode(final Object tag, String url, String lineCode, SessionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("lineCode", lineCode);
        getWithParams(tag, url, params, callback);
    }

    /**
     * Unsigned GET with the given string params and no common params, resolved through
     * ApiEndpoints.
     */
    public void getWithStringMap(final Object tag, String url, Map<String, String> params, SessionCallback callback) {
        final Request request = buildGetRequest(tag, url, params);

        WeakReference<SessionCallback> responseCallback = new WeakReference<>(callback);
        if (responseCallback.get() != null) {
            client.newCall(request).enqueue(responseCallback.get());
        }
    }

    /**
     * POSTs an empty body, still labelled with the JSON content type.
     */
    public void postEmpty(final Object tag, String url, SessionCallback callback) {
        postBody(tag, url, "", callback);
    }

    /**
     * Sends body as JSON to the ApiEndpoints-resolved url; no common params or signature are
     * added, and both the url and the full body go to the debug log.
     */
    public void postBody(final Object tag, String url, String body, SessionCallback callback) {
        RequestBody requestBody = RequestBody.create(JSON_TYPE, body);

        LogUtils.debug(getClass(),"RequestURL->" + url);
        LogUtils.debug(getClass(),"RequestBody->" + body);

        Request.Builder builder = new Request.Builder()
                .url(ApiEndpoints.buildUrl(url))
                .post(requestBody);
        builder.tag(tag);
        Request request = builder.build();

        WeakReference<SessionCallback> responseCallback = new WeakReference<>(callback);
        if (responseCallback.get() != null) {
            client.newCall(request).enqueue(responseCallback.get());
        }
    }

    /**
     * Serializes the map with JsonUtil before posting it through postBody.
     */
    public void postMap(final Object tag, String url, Map<String, Object> data, SessionCallback callback) {
        postBody(tag, url, JsonUtil.toJson(data), callback);
    }

    /**
     * Posts the object's toString form; a null param throws NullPointerException.
     */
    public void postJson(final Object tag, String url, JSONObject param, SessionCallback callback) {
        postBody(tag, url, param.toString(), callback);
    }

}
