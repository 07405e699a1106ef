/*
 * Opens the app's three web-page activities with a URL extra under Robolectric and drives them
 * through the WebView's shadow. The tests call the client, the chrome client, the JavaScript
 * bridge named flycn and the download listener directly, as a loaded page would. Every file choice
 * lands in the shared chosen list through the callback that showFileChooser passes, so tests count
 * and inspect what each choice delivered, including nulls. Server URLs come from page, which
 * prefixes the test server's base URL.
 */
package com.solvifen.aflycn.business.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;


import com.solvifen.aflycn.AppTestBase;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.member.MemberH5Activity;
import com.solvifen.aflycn.pay.H5PayDemoActivity;
import com.solvifen.aflycn.view.JsBridge;
import com.solvifen.aflycn.view.LoadingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The web pages (WebviewH5Activity, MemberH5Activity, H5PayDemoActivity) and Alipay in pages.
 */
public class WebPagesTest extends AppTestBase {

    /**
     * One entry per value a page's file chooser delivered, in order; a cancelled or superseded
     * choice adds null.
     */
    private final List<Uri[]> chosen = new ArrayList<>();

    /**
     * Puts the URL under the given key, since each page reads its own extra name, and runs the
     * activity to resumed.
     */
    private <T extends Activity> T open(Class<T> page, String key, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra(key, url);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private String page(String path) {
        return backend.baseUrl() + path;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title_middle)).getText().toString();
    }

    /** The page's &lt;input type="file" accept="image/*"&gt; asks its WebView for a file. */
    private Intent showFileChooser(Activity activity) {
        WebView webView = activity.findViewById(R.id.wv_content);
        // The callback records into chosen. The params ask for one image, and createIntent returns
        // null, so the chooser read back is the one the activity builds itself.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The chooser intent the activity started for a result; it is also the key for
        // receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void webviewPageLoadsFollowsTheTitleRefreshesSendsOtherSchemesOutGoesBackThroughHistoryAndClosesOnJsBack() {
        String help = page("flycn/help.html"), renew = page("flycn/renew.html");
        WebviewH5Activity activity = open(WebviewH5Activity.class, WebviewH5Activity.KEY_URL, help);
        WebView webView = activity.findViewById(R.id.wv_content);
        assertEquals(help, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The loading dialog shows when the page starts and hides when it finishes.
        client.onPageStarted(webView, help, null);
        assertTrue(LoadingDialog.getInstance().isShow());
        client.onPageFinished(webView, help);
        assertFalse(LoadingDialog.getInstance().isShow());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "使用帮助");
        assertEquals("使用帮助", title(activity));
        // The right title icon reloads the page, and the shadow counts the reload calls.
        activity.findViewById(R.id.iv_title_right).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // A page on the same server stays in the WebView (false). Other schemes return true and
        // are handed to an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, renew));
        for (String outside : new String[]{"mailto:help@flycn.example", "weixin://dl/chat"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, outside));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(outside, view.getDataString());
        }

        // With two history entries, back goes back in the WebView instead of closing. The bridge's
        // back message closes the page regardless of history.
        shadowOf(webView).pushEntryToHistory(help);
        shadowOf(webView).pushEntryToHistory(renew);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        ((JsBridge) shadowOf(webView).getJavascriptInterface("flycn")).androidToPage("back");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webviewPageGetsTheFileChosenInTheGallery() {
        WebviewH5Activity activity = open(WebviewH5Activity.class, WebviewH5Activity.KEY_URL, page("flycn/chat.html"));
        Intent chooser = showFileChooser(activity);
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked Uri from the result's data reaches the page as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(1, chosen.size());
        assertArrayEquals(new Uri[]{photo}, chosen.get(0));
    }

    @Test
    public void memberPageLoadsFollowsTheTitleAndGetsTheCameraShotThroughTheFileProvider() throws Exception {
        String chat = page("flycn/chat.html");
        MemberH5Activity activity = open(MemberH5Activity.class, MemberH5Activity.KEY_URL, chat);
        WebView webView = activity.findViewById(R.id.wv_content);
        assertEquals(chat, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "在线客服");
        assertEquals("在线客服", title(activity));

        Intent chooser = showFileChooser(activity);
        // The camera capture is offered as the chooser's first initial intent, and its output Uri
        // comes from the app's file provider authority.
        Intent camera = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.solvifen.aflycn.fileProvider", shot.getAuthority());
        // Writes bytes to the shot's Uri before answering, as a camera would. With null result
        // data, the page still receives the shot's Uri.
        try (OutputStream out = activity.getContentResolver().openOutputStream(shot)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{shot}, chosen.get(0));
    }

    @Test
    public void payPageLoadsItsUrlLetsNoPaymentUrlBeTakenOverAndGoesBackThroughHistory() {
        String renew = page("flycn/renew.html"), about = page("flycn/aboutus.html");
        H5PayDemoActivity activity = open(H5PayDemoActivity.class, "url", renew);
        // This page has no wv_content id; its WebView is the first child of the content root's
        // first child.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(renew, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Both URLs return true. The ordinary page is then loaded by the activity itself, while
        // the alipays link neither loads nor starts an activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, about));
        assertEquals("the PayTask stand-in declined it, the page loads it", about, shadowOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        assertEquals(about, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(webView).pushEntryToHistory(renew);
        shadowOf(webView).pushEntryToHistory(about);
        // The first back goes through history, and the second closes the page.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aliPayFromAPageReportsNotPaid() throws Exception {
        WebviewH5Activity activity = open(WebviewH5Activity.class, WebviewH5Activity.KEY_URL, page("flycn/renew.html"));
        WebView webView = activity.findViewById(R.id.wv_content);
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("flycn");
        // aliPay takes JSON carrying orderInfo. waitFor polls because the result toast comes
        // later, not during the call.
        bridge.aliPay(new JSONObject().put("orderInfo", "app_id=2021000000000000&biz_content=%7B%7D").toString());
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Error paths and safety: links and downloads no app opens leave the pages up; no plain http. */
    @Test
    public void pagesOutliveLinksNoAppOpensAndLoadNoPlainHttp() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // tel: links and market: downloads must be caught for the pages to stay up.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebviewH5Activity webview = open(WebviewH5Activity.class, WebviewH5Activity.KEY_URL, page("flycn/help.html"));
        MemberH5Activity member = open(MemberH5Activity.class, MemberH5Activity.KEY_URL, page("flycn/chat.html"));
        for (Activity activity : new Activity[]{webview, member}) {
            WebView webView = activity.findViewById(R.id.wv_content);
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
            shadowOf(webView).getDownloadListener().onDownloadStart("market://details?id=x", "", "", "", 0);
            assertFalse(activity.isFinishing());
        }
        // Mixed content is never allowed, so an https page can load no http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) webview.findViewById(R.id.wv_content)).getSettings().getMixedContentMode());
        // With no URL extra, MemberH5Activity still loads a page, and that default is https.
        WebView renew = Robolectric.buildActivity(MemberH5Activity.class).setup().get().findViewById(R.id.wv_content);
        assertTrue(shadowOf(renew).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void pageRulesUnreachablePageCancelledChoiceAndMissingPayUrl() {
        WebviewH5Activity activity = open(WebviewH5Activity.class, WebviewH5Activity.KEY_URL, page("flycn/help.html"));
        WebView webView = activity.findViewById(R.id.wv_content);
        // This title marks an unreachable page: the page toasts the no-network hint and empties
        // its title bar.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "网页无法打开");
        assertEquals(activity.getString(R.string.no_network_view_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("", title(activity));

        // a choice left open is answered with nothing when the next one starts; a cancelled one too
        Intent first = showFileChooser(activity);
        Intent second = showFileChooser(activity);
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
        shadowOf(activity).receiveResult(second, Activity.RESULT_CANCELED, null);
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1));
        // The answer to the first, superseded chooser is ignored, so chosen stays at two entries.
        shadowOf(activity).receiveResult(first, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertEquals(2, chosen.size());

        // An empty url extra shows an alert, and its positive button closes the pay page.
        H5PayDemoActivity pay = Robolectric.buildActivity(H5PayDemoActivity.class,
                new Intent().putExtra("url", "")).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(pay.isFinishing());
    }
}
