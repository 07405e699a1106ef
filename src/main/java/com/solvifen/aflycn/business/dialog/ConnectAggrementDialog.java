/*
 * A centred dialog that shows a message with a tappable privacy-policy link and two buttons that
 * report the user's choice to a WelcomeCallback. The constructor inflates the layout and builds
 * the styled message. It finds the views itself and sets listeners that dismiss the dialog and
 * then call onCancel or onConfirm. onBtnClick holds the same cancel and agree logic for the
 * ButterKnife binding. Because a view keeps only one click listener, that binding's listeners
 * replace the constructor's ones if it is bound.
 */
package com.solvifen.aflycn.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.BaseActivity;
import com.solvifen.aflycn.business.home.WebviewH5Activity;
import com.solvifen.aflycn.global.WebPageUrls;

public class ConnectAggrementDialog extends Dialog {

    WelcomeCallback listener;

    @BindView(R.id.privacy)
    TextView privacy;
    @BindView(R.id.cancel)
    ImageView cancel;
    @BindView(R.id.aggree)
    TextView aggree;

    public ConnectAggrementDialog(Context context,WelcomeCallback listener) {
        super(context, R.style.DialogTheme);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_connect_aggrement_layout, null);
        setContentView(view);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Gravity is written back with setAttributes so the window applies the centred position.
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        this.listener = listener;

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("本应用不监控,不留存,不访问您的上网信息,继续使用代表您认可");

        // start and end mark the policy title inside the builder, so both spans cover exactly that
        // text and not the sentences around it.
        int start = spannableString.length();
        //隐私保护协议
        spannableString.append("《隐私保护协议》");
        int end = spannableString.length();

        spannableString.append(",首次加速需要VPN连接授权,请确认");

        // Tapping the title opens the privacy page in WebviewH5Activity. Because context is cast
        // to Activity, the dialog must be created with an activity context, or the tap throws
        // ClassCastException.
        spannableString.setSpan(new WelcomeDlg.NoUnderlineSpan() {
            @Override
            public void onClick(View widget) {
                String url = WebPageUrls.buildUrl("flycn/privacy.html");
                BaseActivity.startActivityWithExtra((Activity) context, "key_url", url,
                        WebviewH5Activity.class);
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置文本颜色样式
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.font_blue));
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacy = view.findViewById(R.id.privacy);
        // LinkMovementMethod lets a touch on the TextView reach the clickable span's onClick.
        // Without it, the title would not respond to taps.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.setText(spannableString);
        // The highlight colour is drawn over the link area while it is pressed.
        privacy.setHighlightColor(context.getResources().getColor(R.color.font_contract));

        cancel = findViewById(R.id.cancel);
        // Both buttons dismiss the dialog before calling the listener. The listener is used
        // without a null check, so the constructor must be given one.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                listener.onCancel();
            }
        });

        aggree = findViewById(R.id.aggree);
        aggree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onConfirm();
            }
        });
    }

    /**
     * Makes a TextView's pressed-link highlight transparent. Other kinds of view are left
     * unchanged.
     */
    private void clearHighlight(Context context,View v){
        if(v instanceof TextView){
            ((TextView)v).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Gives the same outcomes as the constructor's listeners, chosen by the clicked view's id.
     */
    @OnClick({R.id.aggree, R.id.cancel})
    void onBtnClick(View view){
        switch (view.getId()){

            case R.id.cancel:
                dismiss();
                listener.onCancel();
                break;
            case R.id.aggree:
                dismiss();
                listener.onConfirm();
                break;

        }
    }
}
