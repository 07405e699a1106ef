/*
 * Shows a welcome dialog whose message links to the privacy policy and service agreement pages,
 * and whose two buttons close it and report the choice. onInitViews builds the message as a
 * SpannableStringBuilder and marks the two titles with clickable spans and color spans. It then
 * wires the buttons to the WelcomeCallback given at construction. Each link opens
 * WebviewH5Activity and passes the page URL under the extra key_url.
 */
package com.solvifen.aflycn.business.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseDlg;
import com.solvifen.aflycn.base.BaseActivity;
import com.solvifen.aflycn.business.home.WebviewH5Activity;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.global.WebPageUrls;

public class WelcomeDlg extends AbsBaseDlg {
    /**
     * The link handlers cast this to Activity when a link is tapped, so it must be an Activity
     * context for the links to open.
     */
    Context context;
    /**
     * Must be non-null before either button is pressed, since each button calls it after
     * dismissing.
     */
    WelcomeCallback listener;
    public WelcomeDlg(@NonNull Context context,WelcomeCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_msg_welcome;
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

        TextView tv_msg = contentView.findViewById(R.id.tv_msg3);
        TextView btn_cancel = contentView.findViewById(R.id.btn_cancel);
        TextView tv_ok = contentView.findViewById(R.id.btn_ok);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("在你使用FlyCN前，请你认真阅读并了解");
        // Each offset is read from the builder's length around an append, so each span covers
        // exactly one bracketed title. With these strings the privacy title runs from 20 to 31 and
        // the service title from 32 to 43.
        int privacyStart = ssb.length();
        ssb.append("《FlyCN隐私政策》");
        int privacyEnd = ssb.length();
        ssb.append("与");
        int serviceStart = ssb.length();
        ssb.append("《FlyCN服务协议》");
        int serviceEnd= ssb.length();

        NoUnderlineSpan privacyPolicy = new NoUnderlineSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = WebPageUrls.buildUrl("flycn/privacy.html");
                BaseActivity.startActivityWithExtra((Activity) context, "key_url", url,WebviewH5Activity.class);
            }
        };
        NoUnderlineSpan service = new NoUnderlineSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = WebPageUrls.buildUrl("flycn/service.html");
                BaseActivity.startActivityWithExtra((Activity) context, "key_url", url,WebviewH5Activity.class);
            }
        };
        // With INCLUSIVE_EXCLUSIVE, text inserted at a span's start would join the span but text
        // at its end would not.
        ssb.setSpan(privacyPolicy, privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(service, serviceStart, serviceEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        //重新设置颜色
        ssb.setSpan(new UnderlineSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Sets blue on each title range as a second color span on top of
                                // the clickable span's color, and turns off the underline that
                                // UnderlineSpan would otherwise draw.
                                ds.setColor(context.getResources().getColor(R.color.font_blue));
                                ds.setUnderlineText(false);
                            }
                        }, privacyStart, privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(context.getResources().getColor(R.color.font_blue));
                                ds.setUnderlineText(false);
                            }
                        }, serviceStart, serviceEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

       // Without LinkMovementMethod the TextView does not route taps to ClickableSpan.onClick, so
       // the links would not respond. The highlight color is the background shown while a link is
       // pressed.
       tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
        tv_msg.setText(ssb);
        tv_msg.setHighlightColor(context.getResources().getColor(R.color.font_contract));

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the callback runs with the dialog already closed.
                dialog.dismiss();
                listener.onCancel();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
              listener.onConfirm();
            }
        });
    }

    /**
     * Being static, it cannot reach the dialog's context, so it reads the color through the App
     * instance instead. Subclasses supply only onClick.
     */
    abstract static class NoUnderlineSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link color and underline. The following lines override
            // them with font_contract, no underline and no text shadow.
            super.updateDrawState(ds);
            ds.setColor(App.getInstance().getResources().getColor(R.color.font_contract));
            ds.setUnderlineText(false);
            ds.clearShadowLayer(); //去除字体阴影
        }
    }
}
