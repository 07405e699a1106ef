/*
 * Hosts a full-screen WebView that loads an http or https URL passed in the intent's url extra.
 * Each navigation goes to the Alipay SDK's PayTask, which may intercept payment pages. When the
 * SDK reports a return URL, that URL is loaded back into the same WebView on the UI thread. Back
 * navigation walks the WebView history before closing, and onDestroy tears the WebView down.
 */
package com.solvifen.aflycn.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.solvifen.aflycn.global.AppConstants;

public class H5PayDemoActivity extends Activity {

    private WebView webView;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras, or any failure while reading them, end the activity before any view is
        // built.
        Bundle extras = null;
        try {
            extras = getIntent().getExtras();
        } catch (Exception e) {
            finish();
            return;
        }
        if (extras == null) {
            finish();
            return;
        }

        String url = null;
        try {
            url = extras.getString("url");
        } catch (Exception e) {
            finish();
            return;
        }
        // The dialog does not stop onCreate. The WebView is still built, but isWebUrl rejects the
        // empty URL, so nothing loads until the dialog button finishes the activity.
        if (TextUtils.isEmpty(url)) {
            new AlertDialog.Builder(this).setTitle("出错了").setMessage("错误的网址")
                    .setPositiveButton("queren", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }

        // A window feature must be requested before setContentView, so this call comes before the
        // layout is built.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        content.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(content, contentParams);

        webView = new WebView(getApplicationContext());

        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A weight of 1 lets the WebView fill the remaining height of the vertical layout.
        webViewParams.weight = 1;
        webView.setVisibility(View.VISIBLE);
        content.addView(webView, webViewParams);
        WebSettings settings = webView.getSettings();
        // JavaScript, script-opened windows, cookies and DOM storage are enabled. Third-party
        // cookies are enabled from API 21 on.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        settings.setDomStorageEnabled(true);

        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new H5PayWebViewClient());
        // Only http or https URLs are loaded. Any other URL leaves the page blank.
        if (isWebUrl(url)) {
            webView.loadUrl(url);
        }
        // This static switch applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(AppConstants.DEBUG);
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The scheme check ignores case, so HTTPS passes. A URL with no scheme yields null, which
        // fails both comparisons.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            // Errors thrown by destroy are swallowed so that onDestroy always completes, and the
            // field is then cleared.
            try {
                webView.destroy();
            } catch (Throwable e) {

            }
            webView = null;
        }
    }

    private class H5PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Links that are not http are consumed here. Returning true stops the WebView from
            // loading them, and nothing else handles them.
            if (!(url.startsWith("http") || url.startsWith("https"))) {
                return true;
            }
            PayTask task = new PayTask(H5PayDemoActivity.this);
            // The SDK returns true when it takes over the URL. WebView calls must happen on the UI
            // thread, so the return URL is posted through runOnUiThread.
            boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final com.alipay.sdk.util.H5PayResultModel result) {
                    final String url = result.getReturnUrl();
                    if (!TextUtils.isEmpty(url)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(url);
                            }
                        });
                    }
                }
            });
            // If the SDK declines the URL, it is loaded directly. Returning true in both cases
            // means this client decides every http load.
            if (!isIntercepted) {
                view.loadUrl(url);
            }
            return true;
        }
    }
}
