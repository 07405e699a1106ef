/*
 * Shows a web page in a WebView, using the URL and title passed as intent extras. The title bar
 * follows the page's title, except for the error text that triggers onNetworkUnavailable, and its
 * right icon reloads the page. A JavaScript bridge named "flycn" closes the screen when the page
 * sends "back". Non-http links are handed to other apps through ACTION_VIEW intents. Image picks
 * and camera shots come back in onActivityResult, where they are re-encoded into a new JPEG. That
 * file's URI goes to whichever upload callback is pending, or null is sent so the page's request
 * always completes.
 */
package com.solvifen.aflycn.business.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseActivity;
import com.solvifen.aflycn.business.member.FileChooserHelper;
import com.solvifen.aflycn.listener.TextListener;
import com.solvifen.aflycn.util.BitmapUtils;
import com.solvifen.aflycn.util.FileUtils;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.SoftKeyboardFixer;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.view.JsBridge;
import com.solvifen.aflycn.view.LoadingDialog;
import com.solvifen.aflycn.view.TitleBarForH5;
import com.solvifen.aflycn.view.WebViewWithProgress;

import java.io.File;

public class WebviewH5Activity extends AbsBaseActivity {

    @BindView(R.id.title_bar)
    TitleBarForH5 titleBar;



    @BindView(R.id.wv_content)
    WebViewWithProgress wvContent;
    private String url;
    private String title;

    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";

    LoadingDialog loadingDialog;

    /**
     * Upload callback that takes an array of URIs. onActivityResult answers it on Lollipop and
     * later.
     */
    ValueCallback<Uri[]> filePathCallback;
    /**
     * Single-URI upload callback, answered on versions before Lollipop.
     */
    ValueCallback uploadMessage;
    /**
     * Ties the chooser started in openFileChooser to its branch in onActivityResult.
     */
    int FILE_CHOOSER_REQUEST = 1001;
    /**
     * A fresh timestamped path is set on each openFileChooser call. onActivityResult falls back to
     * it when the result carries no data URI.
     */
    String cameraImagePath;


    /**
     * Answers any pending callback with null and clears it, so the page's file request ends and no
     * callback is answered twice.
     */
    private void resetFileCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        // From Android N on, a content URI from the "com.solvifen.aflycn.fileProvider" authority
        // is passed to the camera; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,  "com.solvifen.aflycn.fileProvider", new File(cameraImagePath)));
        } else {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        }
        // 选择图片
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        // The camera intent is offered next to the gallery picker in one chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST);
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();

        // The page loads here only if onInitData has already set url, so an intent without KEY_URL
        // leaves the WebView empty.
        if (!TextUtils.isEmpty(url)) {
            LogUtils.log(this.getClass(), "+++ loadUrl:" + url);
            wvContent.loadUrl(url);
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        url = getIntent().getStringExtra(KEY_URL);
        title = getIntent().getStringExtra(KEY_TITLE);

        SoftKeyboardFixer.assistActivity(this);

        if (!TextUtils.isEmpty(title)) {
            titleBar.setMiddleTitleText(title);
        }

        loadingDialog = LoadingDialog.getInstance();

        titleBar.setRightIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wvContent.reload();
            }
        });

        wvContent.setiOnWebviewRecvTitle(new TextListener() {
            @Override
            public void onText(String text) {
                // A title containing this text triggers onNetworkUnavailable instead of being
                // shown.
                if (text.contains("网页无法打开")) {
                    onNetworkUnavailable();
                } else {
                    titleBar.setMiddleTitleText(text);
                }
            }
        });

        WebSettings webSettings = wvContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        // Lollipop and later also forbid mixed content. KitKat and later use a hardware layer,
        // older versions a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            wvContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wvContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            wvContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        wvContent.setWebViewClient(new IgnoreErrorWebViewClient());
        // setWebViewClient keeps only the last client set, so FileChooserWebViewClient is the one
        // in use.
        wvContent.setWebViewClient(new FileChooserWebViewClient(activity));
        // The page reaches the bridge as "flycn". Only the value "back", matched ignoring case,
        // does anything: it closes the activity.
        wvContent.addJavascriptInterface(new JsBridge(activity, new JsBridge.h5EventListener() {
            @Override
            public void onh5Event(String type, String value) {
                if ("back".equalsIgnoreCase(value)) {
                    finish();
                }
            }
        }), "flycn");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // FileChooserHelper gets every result first; the code below handles only
        // FILE_CHOOSER_REQUEST.
        FileChooserHelper.getInstance().onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FILE_CHOOSER_REQUEST) {
            Uri uri = null;
            if (intent != null && resultCode == RESULT_OK) {
                uri = intent.getData();
            }
            // With no data URI, the camera output file is used if it exists, and a media-scan
            // broadcast makes it visible to other apps.
            if (uri == null) {
                File f = new File(cameraImagePath);
                if (f.exists()) {
                    uri = Uri.fromFile(f);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                }
            }
            if (uri != null) {
                String filePath = FileUtils.getPathFromUri(WebviewH5Activity.this, uri);
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()) {
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(filePath, 1000, 1000, 1024);
                        String bitmapPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "photos" + File.separator + System.currentTimeMillis() + ".jpg";
                        // Delivery happens only if the re-encoded copy under "photos" was saved.
                        // On success the method returns early, so the null reset at the end is
                        // skipped.
                        if (BitmapUtils.saveBitmap(bitmap, bitmapPath)) {
                            Uri bitmapUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                bitmapUri = FileProvider.getUriForFile(activity, "com.solvifen.aflycn.fileProvider", new File(bitmapPath));
                            } else {
                                bitmapUri = Uri.fromFile(new File(bitmapPath));
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (filePathCallback != null && bitmapUri != null) {
                                    filePathCallback.onReceiveValue(new Uri[]{bitmapUri});
                                    filePathCallback = null;
                                    return;
                                }
                            } else {
                                if (uploadMessage != null && bitmapUri != null) {
                                    uploadMessage.onReceiveValue(bitmapUri);
                                    uploadMessage = null;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // Reached on cancel or on any failed step, so the page still gets a null answer.
            resetFileCallbacks();
        }
    }

    private class FileChooserWebViewClient extends WebViewClient {
        Activity activity;

        public FileChooserWebViewClient(Activity activity) { // 构造函数，自定义
            this.activity = activity;
        }


        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            WebviewH5Activity.this.filePathCallback = filePathCallback;
            openFileChooser();
            return true;
        }

        public void openFileChooserLegacy(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            openFileChooser();
        }

        public void openFileChooserWithAccept(ValueCallback valueCallback, String acceptType) {
            uploadMessage = valueCallback;
            openFileChooser();
        }

        public void openFileChooserWithCapture(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            openFileChooser();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Paired with the show call in onPageStarted, so the dialog is open only while a page
            // loads.
            loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            loadingDialog.show(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http(s) schemes and about:blank stay in the WebView through the default handling.
            if (Uri.parse(url).getScheme().startsWith("http") || "about:blank".equals(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // mailto, geo, tel and sms links open in another app; if none can handle the link, the
            // exception is only logged.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                // Only for these two prefixes does a failed launch also show a toast to the user.
                LogUtils.log(this.getClass(), "+++ 支付宝唤起scheme被捕获" + url);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.show("您未安装支付宝，将使用网页登录支付");
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning true stops the WebView from loading non-http links itself.
            return true;
        }

    }

    public class IgnoreErrorWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }
    }

    /**
     * 层级：返回见效 > 退出见效
     */
    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is
        // none.
        if (wvContent.canGoBack()) {
            wvContent.goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy and the field is set to null, so
        // later code sees the view is gone.
        if (wvContent != null) {
            ((ViewGroup) wvContent.getParent()).removeView(wvContent);
            wvContent.destroy();
            wvContent = null;
        }
        super.onDestroy();
    }


    @Override
    protected int getLayoutId() {
        // The layout must contain R.id.title_bar and R.id.wv_content for the view binding to find
        // them.
        return R.layout.activity_member_h5;
    }
}
