/*
 * WebView configured for H5 pages: it enables JavaScript, exposes a bridge object to page scripts,
 * routes file-chooser requests to a helper, and hands downloads to an external browser. Page
 * titles are forwarded to an optional text listener. An optional SwipeRefreshLayout is kept
 * enabled only while the page is scrolled to the very top. Every constructor runs initView, which
 * assumes the context is an Activity.
 */
package com.solvifen.aflycn.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solvifen.aflycn.business.member.FileChooserHelper;
import com.solvifen.aflycn.listener.TextListener;
import com.solvifen.aflycn.util.LogUtils;

/**
 * 自定义webview
 */
public class WebViewWithProgress extends WebView {

    private static final String  DISCONNECT_ERROR_MSG = "net::ERR_INTERNET_DISCONNECTED";

    private ProgressDialog loadingDlg;
    private SwipeRefreshLayout srl;
    /**
     * Receives every page title the WebChromeClient reports; it may be left null.
     */
    private TextListener iOnWebviewRecvTitle;//webview标题回调监听

    private Context context;

    public ProgressDialog getProgressbar() {
        return loadingDlg;
    }

    public void setProgressbar(ProgressDialog loadingDlg) {
        this.loadingDlg = loadingDlg;
    }

    public SwipeRefreshLayout getSrl() {
        return srl;
    }

    public void setSrl(SwipeRefreshLayout srl) {
        this.srl = srl;
    }

    public TextListener getiOnWebviewRecvTitle() {
        return iOnWebviewRecvTitle;
    }

    public void setiOnWebviewRecvTitle(TextListener iOnWebviewRecvTitle) {
        this.iOnWebviewRecvTitle = iOnWebviewRecvTitle;
    }

    public WebViewWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WebViewWithProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebViewWithProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public WebViewWithProgress(Context context) {
        super(context);
        initView(context);
    }

    /**
     *     安全提升，防止存在的坑导致js注入漏洞
     */
    private void dealJavascriptLeak() {
        // These interface names are removed from the WebView so page scripts cannot reach objects
        // under them.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    protected void initView(Context context){
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException during construction.
        final Activity activity = (Activity)context;
        this.setWebChromeClient(new WebChromeClient() {
            // Returning true marks the console message as handled after it has been written to the
            // app log with its line and source.
            public boolean onConsoleMessage(ConsoleMessage cm) {
                LogUtils.log(getClass(), cm.message() + " -- bvi+++ From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return true;
            }
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title listener is looked up on each event, so one set after construction
                // still receives later titles.
                if (null != iOnWebviewRecvTitle) {
                    iOnWebviewRecvTitle.onText(title);
                }
            }

            //上传文件解决
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView the chooser has been taken over, so the
                // filePathCallback is expected to be answered by the helper.
                if (FileChooserHelper.getInstance().showFileChooser(webView, filePathCallback, (Activity)getContext(), fileChooserParams)) {
                    return true;
                }
                return true;
            }
            // These overloads carry no @Override because WebChromeClient does not declare them
            // publicly; older WebView versions look them up by name instead.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                if (FileChooserHelper.getInstance().showFileChooser(uploadFile, acceptType, (Activity)getContext())) {
                    return;
                }
            }
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                if (FileChooserHelper.getInstance().showFileChooser(uploadFile, acceptType, (Activity)getContext())) {
                    return;
                }

            }
        });

        //设置需要发送h5事件触发的类对象
        JsBridge jsBridge = new JsBridge(getContext(), new JsBridge.h5EventListener() {
            @Override
            public void onh5Event(String method, final String param) {

            }
        });
        // Page scripts reach the bridge under the global name "flycn". Its event listener is
        // empty, so any h5 events it raises are ignored here.
        this.addJavascriptInterface(jsBridge, "flycn");

        //H5文件下载的处理，交给浏览器下载
        this.setDownloadListener(new DownloadListener() {
            private void downloadByBrowser(String url) {
                // A VIEW intent in the BROWSABLE category hands the URL to a browser app, which
                // then performs the download.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    // Starting the intent can throw, for example ActivityNotFoundException when no
                    // app handles the URL; the trace is printed and the download is dropped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadByBrowser(url);
            }
        });

        WebSettings webSettings = this.getSettings();
        //设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        //设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //按兼容模式允许同时加载Https和Http混合内容
        int curApiVersion = android.os.Build.VERSION.SDK_INT;
        if (curApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http sub-resources such as images,
            // which stricter modes would block.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (curApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            // removeJavascriptInterface exists only from API 11 (HONEYCOMB), so the call is
            // guarded by that version.
            dealJavascriptLeak();
        }

    }

    //当scrollView滚动到顶部的时候，开启swipelayout，当不是顶部的时候，关闭它刷新
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Refresh is enabled only at the top, so a downward swipe inside a scrolled page scrolls
        // it rather than starting a refresh. For example, scrollY 0 enables refresh and scrollY
        // 120 disables it. getScrollY gives the same value as the t argument here.
        if (srl != null) {
            if (this.getScrollY() == 0) {
                srl.setEnabled(true);
            } else {
                srl.setEnabled(false);
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
