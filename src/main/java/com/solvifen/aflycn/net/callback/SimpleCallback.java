/*
 * Minimal OkHttp callback that posts results to the main thread without parsing. Any response
 * passes its raw body string to onSuccess whatever its HTTP status, and a non-cancelled failure
 * calls onError with code "0" and an empty message. The cancellation check exists only for
 * failures.
 */
package com.solvifen.aflycn.net.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 接口响应回调
 *
 */
public class SimpleCallback implements Callback {

    protected Handler mainHandler;
    protected WeakReference<Context> contextRef;

    public SimpleCallback(Context context) {

        mainHandler = new Handler(Looper.getMainLooper());
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void onFailure(final Call call, final IOException exception) {

        // Cancelled calls report nothing.
        if (!call.isCanceled()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SimpleCallback.this.onError("0", "");
                }
            });
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Read on the OkHttp thread; the body can only be consumed once.
        final String responseStr = response.body().string();

        // There is no context check here, so onSuccess still runs after the page is gone.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SimpleCallback.this.onSuccess(responseStr);
            }
        });
    }

    public void onError(String errorCode, String errorMsg) {

    }

    public void onStart() {

    }

    public void onSuccess(String responseStr) {

    }
}
