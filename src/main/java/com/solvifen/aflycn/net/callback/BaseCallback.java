/*
 * Turns OkHttp results into one callback surface running on the main thread. Failures and
 * unreadable bodies become local negative codes with string-resource messages. Parsed RespondInfo
 * envelopes show their message as a hint dialog or toast, then reach onError or onSuccess
 * depending on isSuccess. Subclasses override the empty hooks, and results are dropped once the
 * weakly held context is gone.
 */
package com.solvifen.aflycn.net.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.dialog.HintDialog;
import com.solvifen.aflycn.entities.RespondInfo;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.ToastUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 接口响应回调
 *
 */
public class BaseCallback implements Callback {

    /**
     * The negative codes below are produced by this class for transport or parsing failures, so a
     * leading minus separates them from server-sent codes, as SessionCallback relies on.
     */
    public static final String CODE_SUCCESS = "0";         // code=0  请求成功
    public static final String CODE_CONNECT_FAILED = "-1";         // code=-1  请求失败
    public static final String CODE_SERVER_ERROR = "-2";         // code=-2  服务器错误
    public static final String CODE_TIMEOUT = "-3";         // code=-3  请求超时
    public static final String CODE_RESPONSE_FORMAT = "-4";         // code=-4  返回数据格式错误
    public static final String CODE_UNKNOWN = "-5";         // code=-5  未知错误

    /**
     * OkHttp calls back on a worker thread, so every hook is posted through this handler to reach
     * the UI thread.
     */
    protected Handler mainHandler;
    /**
     * Held weakly so a pending request does not keep an Activity alive; a cleared reference makes
     * both callbacks drop the result.
     */
    protected WeakReference<Context> contextRef;

    public BaseCallback(Context context) {

        mainHandler = new Handler(Looper.getMainLooper());
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void onFailure(final Call call, final IOException exception) {

        // A cancelled call produces no onError at all, so cancelling callers get no second error
        // report.
        if (!call.isCanceled()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (contextRef.get() == null) {
                        return; // 页面销毁，不在处理
                    }

                    // 网络连接出错
                    if (exception instanceof ConnectException) {
                        LogUtils.debug(getClass(), "onFailure-ConnectException" + exception.toString());

                        // ConnectException and the UnknownHostException branch below both map to
                        // -1 with the same message, so callers cannot tell them apart.
                        String errorMsg = App.getInstance().getString(R.string.request_fail_con_err);
                        onError(CODE_CONNECT_FAILED, errorMsg);
                    } else if (exception instanceof UnknownHostException) {
                        // 域名找不到
                        String errorMsg = App.getInstance().getString(R.string.request_fail_con_err);
                        BaseCallback.this.onError(CODE_CONNECT_FAILED, errorMsg);

                    } else if (exception instanceof SocketTimeoutException) {
                        // A socket timeout maps to -3 with its own timeout message.
                        BaseCallback.this.onError(CODE_TIMEOUT, App.getInstance().getString(R.string.request_timeout));
                    } else {

                        // Any other IOException, such as a reset connection, falls through to -5
                        // with the generic unknown-error message.
                        LogUtils.debug(getClass(), "网络出错详情：" + exception.toString());

                        String unknownErrorMsg = App.getInstance().getString(R.string.unknown_error);
                        BaseCallback.this.onError(CODE_UNKNOWN, unknownErrorMsg);
                    }

                }
            });
        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body is read here on the OkHttp thread, keeping network reads off the main thread;
        // it can only be consumed once, so the string is captured for the runnable.
        final String body = response.body().string();

        final RespondInfo respondInfo = JsonUtil.fromJson(body, RespondInfo.class);
        LogUtils.debug(this.getClass(), "OkhttpUtil === onResponse->" + body + " RespondInfo->" + respondInfo);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (contextRef.get() == null) {
                    return; // 页面销毁，不在处理
                }

                // An unparseable body, such as an HTML error page, is reported as a format error.
                if (respondInfo == null) {
                    LogUtils.debug(getClass(), "====== responseStr =====" + body);
                    BaseCallback.this.onError(CODE_RESPONSE_FORMAT, App.getInstance().getString(R.string.response_format_error));
                    return;
                }

                // This UI feedback is separate from the success test below: error 0 with extra
                // shows a hint dialog, a nonzero error with a message shows a toast, and onError
                // or onSuccess still fires afterwards.
                if (respondInfo.getError() == 0) {
                    if (respondInfo.getExtra() != null) {
                        new HintDialog(contextRef.get(), respondInfo.getMsg()).show();
                    }
                } else {
                    if (respondInfo.getMsg() != null) {
                        ToastUtil.show(respondInfo.getMsg());
                    }
                }
                // 统一处理
                LogUtils.debug(getClass(), "respondInfo.isSuccess()  ===== " + respondInfo.isSuccess());
                if (!respondInfo.isSuccess()) {
                    BaseCallback.this.onError(respondInfo.getCode(), respondInfo.getMsg());
                } else {
                    // The data part is re-serialized to a JSON string so each subclass can parse
                    // it into its own type.
                    BaseCallback.this.onSuccess(JsonUtil.toJson(respondInfo.getData()));
                }
            }
        });
    }

    public void onError(String errorCode, String errorMsg) {

    }

    /**
     * Never called by this class; SessionCallback invokes it from its constructor.
     */
    public void onStart() {

    }

    public void onSuccess(String responseStr) {

    }

}
