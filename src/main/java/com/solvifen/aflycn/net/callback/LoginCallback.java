/*
 * Login-specific OkHttp callback that parses the body as a LoginResultInfo and hands a typed
 * LoginUserInfo to onLoginSuccess on the main thread. Failures reuse BaseCallback's mapping
 * through an anonymous instance, so error codes match the rest of the networking code. Results are
 * dropped when the weakly held context has been cleared.
 */
package com.solvifen.aflycn.net.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.dialog.HintDialog;
import com.solvifen.aflycn.entities.LoginResultInfo;
import com.solvifen.aflycn.entities.LoginUserInfo;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.ToastUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 接口响应回调
 *
 */
public class LoginCallback implements Callback {


    protected Handler mainHandler;
    protected WeakReference<Context> contextRef;

    public LoginCallback(Context context) {

        mainHandler = new Handler(Looper.getMainLooper());
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * A network failure reaches the caller as onError with BaseCallback's codes and messages. A
     * cancelled call produces no onError.
     */
    @Override
    public void onFailure(final Call call, final IOException exception) {
        // If the context is already gone, the delegate holds a null reference and its own check
        // drops the failure.
        new BaseCallback(contextRef.get()) {
            @Override
            public void onError(String errorCode, String errorMsg) {
                LoginCallback.this.onError(errorCode, errorMsg);
            }
        }.onFailure(call, exception);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Read on the OkHttp thread before posting, because the body can only be consumed once.
        final String responseStr = response.body().string();

        final LoginResultInfo respondInfo = JsonUtil.fromJson(responseStr, LoginResultInfo.class);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (contextRef.get() == null) {
                    return; // 页面销毁，不在处理
                }
                // Here getClass refers to the anonymous Runnable, not to LoginCallback.
                LogUtils.debug(this.getClass(), "OkhttpUtil onResponse->" + responseStr + " RespondInfo->"+ String.valueOf(respondInfo));

                if (respondInfo != null) {
                    // Unlike BaseCallback, everything except an error-0 response with extra toasts
                    // the message, including successful responses without extra.
                    if (respondInfo.getError() == 0 && respondInfo.getExtra() != null) {
                        new HintDialog(contextRef.get(), respondInfo.getMsg()).show();
                    } else {
                        ToastUtil.show(respondInfo.getMsg());
                    }
                }

                // An unparseable body reports the same -4 code and message as BaseCallback.
                if (respondInfo == null) {
                    LoginCallback.this.onError(BaseCallback.CODE_RESPONSE_FORMAT, App.getInstance().getString(R.string.response_format_error));
                } else if (!respondInfo.isSuccess()) {
                    LoginCallback.this.onError(respondInfo.getCode(), respondInfo.getMsg());
                } else {
                    // The typed user object is passed straight through, with no JSON round-trip.
                    LoginCallback.this.onLoginSuccess(respondInfo.getData());
                }

            }
        });
    }

    public void onLoginSuccess(LoginUserInfo user) {

    }

    public void onError(String errorCode, String errorMsg) {

    }

}
