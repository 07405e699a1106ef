/*
 * Shows a given URL in a WebView under a title bar, or a fixed default page when no URL extra is
 * passed. onInitData reads the URL and title from the intent and sets up the title bar, page-title
 * updates, the WebView client and a bridge. onInitListeners attaches the file chooser helper and
 * loads the URL, relying on onInitData to have set it. Back walks the WebView history before
 * closing the activity.
 */
package com.solvifen.aflycn.business.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseActivity;
import com.solvifen.aflycn.listener.TextListener;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.SoftKeyboardFixer;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.view.JsBridge;
import com.solvifen.aflycn.view.LoadingDialog;
import com.solvifen.aflycn.view.TitleBarForH5;
import com.solvifen.aflycn.view.WebViewWithProgress;

public class MemberH5Activity extends AbsBaseActivity {

    @BindView(R.id.wv_content)
    WebViewWithProgress wvContent;
    @BindView(R.id.title_bar)
    TitleBarForH5 titleBar;
    private String url;
    private String title;

    private boolean pageLoading;

    /**
     * Extra key for the page URL; MemberFragment also uses this key when it opens
     * WebviewH5Activity.
     */
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";

    LoadingDialog loadingDialog;
    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        if(!TextUtils.isEmpty(url))
        {
            LogUtils.debug(this.getClass(), "+++ loadUrl:" + url);
            FileChooserHelper.getInstance().attach(wvContent, getApplicationContext());
            wvContent.loadUrl(url);
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        SoftKeyboardFixer.assistActivity(this);
        url = getIntent().getStringExtra(KEY_URL);
        title = getIntent().getStringExtra(KEY_TITLE);
        // Only a null extra falls back to the default page. An empty string stays empty, and then
        // onInitListeners loads nothing.
        if(url==null){
            url = "https://op.acmehub.example/flycn/renew.html";
        }
        // Without a title extra, the header is left for the page-title listener below to fill.
        if(!TextUtils.isEmpty(title)) {
            titleBar.setMiddleTitleText(title);
        }
        loadingDialog = LoadingDialog.getInstance();
        titleBar.setRightIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reload() reloads the page now shown, which may differ from the URL first passed
                // in.
                wvContent.reload();
            }
        });
        wvContent.setiOnWebviewRecvTitle(new TextListener() {
            @Override
            public void onText(String text) {
                titleBar.setMiddleTitleText(text);
            }
        });
        wvContent.setWebViewClient(new UrlWebViewClient());
        // Registers the bridge as the global Android, with a handler that ignores every event.
        wvContent.addJavascriptInterface(new JsBridge(activity, new JsBridge.h5EventListener() {
            @Override
            public void onh5Event(String event, String param) {
            }
        }), "Android");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (FileChooserHelper.getInstance().onActivityResult(requestCode, resultCode, intent)) {
            return;
        }
    }

    /**
     * Overrides only the String form of shouldOverrideUrlLoading; the default request form
     * delegates to it. onPageFinished dismisses the shared loading dialog.
     */
    private class UrlWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // As in MemberFragment, http(s) and about:blank stay in the WebView, and every other
            // scheme goes to ACTION_VIEW and returns true.
            if (!uri.getScheme().startsWith("http") && !"about:blank".equals(url)) {
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        MemberH5Activity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }//判定是否是支付宝
                else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    LogUtils.debug(this.getClass(),"bvi+++ 支付宝唤起scheme被捕获" + url);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        ToastUtil.show("您未安装支付宝，将使用网页登录支付");
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    Intent openApp = new Intent(Intent.ACTION_VIEW);
                    try {
                        openApp.setData(Uri.parse(url));
                        MemberH5Activity.this.startActivity(openApp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through WebView history and closes the activity only from the first page.
        if (wvContent.canGoBack()) {
            wvContent.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy(){
        // The WebView is removed from its parent before destroy(), so it is destroyed while
        // detached; this happens before super.onDestroy().
        if (wvContent != null) {
            ((ViewGroup) wvContent.getParent()).removeView(wvContent);
            wvContent.destroy();
            wvContent = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_h5;
    }

}
