/*
 * Exposes methods that page JavaScript in a WebView can call. Each one logs its input and then
 * shows a native dialog, posts an event, starts an activity, or passes a string to the
 * h5EventListener with an action type. Navigation targets go with an empty type and payment info
 * with "pay" or "consume", while a share request goes to EventBus instead.
 */
package com.solvifen.aflycn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.solvifen.aflycn.business.dialog.HintDialog;
import com.solvifen.aflycn.business.event.ShareEvent;
import com.solvifen.aflycn.listener.SureClickListener;
import com.solvifen.aflycn.pay.AliPayHelper;
import com.solvifen.aflycn.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app与h5交互
 */

public class JsBridge {

    private Context context;
    private h5EventListener eventListener;

    public JsBridge(Context c, h5EventListener listener) {
        this.context = c;
        eventListener = listener;
    }

    @JavascriptInterface
    public void androidAlert(String v){
        LogUtils.log(getClass()," ===== androdAlert == "+v);
        final String[] spr = v.split("\\|");
        HintDialog hintDialog = new HintDialog(context,spr[0],new SureClickListener() {
            @Override
            public void onSureClick() {
                if (spr.length>1&&spr[1]!=null&&!spr[1].equalsIgnoreCase("undefined")) {
                    eventListener.onh5Event("",spr[1]);
                }
            }
        });
        hintDialog.show();

    }

    @JavascriptInterface
    public void androidToPage(String target){
        LogUtils.log(getClass(),"===== gotoPage() == "+target);
        if (target!=null){
            // Compared ignoring case; only this target bypasses the listener.
            if (target.equalsIgnoreCase("flycn://share")) {
                EventBus.getDefault().post(new ShareEvent());
            }else {
                eventListener.onh5Event("", target);
            }
        }
    }

    @JavascriptInterface
    public void callGPlayPay(String info) {
        LogUtils.log(getClass(),"callGPlayPay === "+info);
        if (info!=null) {
            eventListener.onh5Event("pay", info);
        }
    }
    @JavascriptInterface
    public void callConsume(String info) {
        LogUtils.log(getClass(),"callGPlayPay === "+info);
        if (info!=null) {
            eventListener.onh5Event("consume", info);
        }
    }

    @JavascriptInterface
    public void openSafari(String info) {
        LogUtils.log(getClass(),"===== openSafari() == "+info);
        // Opens the given URI with ACTION_VIEW, so whichever app handles it is started from this
        // context.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(info));
        context.startActivity(intent);
    }


    /**
     * A page can hand over only strings, so the order data comes as JSON text.
     */
    @JavascriptInterface
    public void aliPay(String info) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cast requires the context to be an Activity here.
        AliPayHelper.pay((Activity)context,obj);
    }


    class ProductInfo {

        String productId;
        int id;

    }

    /**
     * Receives forwarded calls: actionType is "" for page targets and "pay" or "consume" for
     * payment info.
     */
    public interface h5EventListener{
        void onh5Event(String actionType,String obj);
    }
}
