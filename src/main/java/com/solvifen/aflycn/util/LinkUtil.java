/*
 * Routes in-app links: custom flycn scheme links become EventBus events, other URLs open in an
 * in-app WebView activity, and helpers open the system browser or share text through the system
 * share sheet.
 */
package com.solvifen.aflycn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solvifen.aflycn.base.BaseFragment;
import com.solvifen.aflycn.business.home.WebviewH5Activity;
import com.solvifen.aflycn.business.event.PayPageEvent;
import com.solvifen.aflycn.business.event.ShareEvent;
import com.solvifen.aflycn.entities.ShareInfoEntity;

public class LinkUtil {

    /**
     * 打开网页窗口
     * @param mContext 语境环境
     * @param url 资源地址
     */
    public static void openUrl(Activity mContext, String url) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        // Matching uses contains, so the marker may appear anywhere in the string; a URL holding
        // both markers is treated as a pay page because this test runs first.
        if (url.contains("flycn://paypage")) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new PayPageEvent());
        } else if (url.contains("flycn://share")) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ShareEvent());
        } else {
            // Every other URL opens in WebviewH5Activity, passed under the extra key_url.
            BaseFragment.startActivityWithExtra(mContext, "key_url", url, WebviewH5Activity.class);
        }
    }

    /**
     * 使用外部浏览器打开URL
     * @param context 语境环境
     * @param url 资源地址
     */
    public static void openInBrowser(Context context, String url) {
        // If no installed app can handle the URI, startActivity throws ActivityNotFoundException,
        // which propagates to the caller.
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setData(Uri.parse(url));
        context.startActivity(it);
    }

    /**
     * 发送文本内容
     * @param activity 语境环境
     * @param shareInfo 文本内容
     */
    public static void shareText(Activity activity, ShareInfoEntity shareInfo){
        // The shared body is the text, a space, then the url; a null part shows as the word null
        // through string concatenation.
        new gdut.bsx.share2.Share2.Builder(activity).setContentType("text/plain").setTextContent(shareInfo.getText() + " " + shareInfo.getUrl()).setTitle("把FlyCN分享给好友").build().shareBySystem();
    }

}
