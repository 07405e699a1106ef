/*
 * A centred two-button message dialog set up by chaining: create it, call setListener and
 * setMessage, then show it. Both buttons dismiss the dialog and then report to the
 * WelcomeCallback, through onConfirm for OK and onCancel for cancel.
 */
package com.solvifen.aflycn.business.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvifen.aflycn.R;

public class HintTwobuttonDialog extends Dialog {

    /**
     * Refers to this dialog so the anonymous click listeners can dismiss it, since this inside
     * them means the listener.
     */
    Dialog self;
    /**
     * Read only when a button is tapped, so setListener must be called before the dialog is shown;
     * a tap with no listener set throws NullPointerException.
     */
    WelcomeCallback listener;

    TextView msgView;
    TextView cancelBtn;
    TextView okBtn;

    /**
     * All views are found in the constructor, which is why setMessage can write to msgView
     * straight away.
     */
    public HintTwobuttonDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(getLayoutInflater().inflate(R.layout.dlg_title_msg_twobtn, null));
        self = this;

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        msgView = findViewById(R.id.tv_msg);
        cancelBtn = findViewById(R.id.btn_cancel);
        okBtn = findViewById(R.id.btn_ok);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.dismiss();
                listener.onConfirm();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.dismiss();
                listener.onCancel();
            }
        });
    }

    public HintTwobuttonDialog setListener(WelcomeCallback listener){
        this.listener = listener;
        return this;
    }

    /**
     * Returns this so calls can be chained, for example new
     * HintTwobuttonDialog(ctx).setListener(cb).setMessage(text).show().
     */
    public HintTwobuttonDialog setMessage(String message){
        msgView.setText(message);
        return this;
    }
}
