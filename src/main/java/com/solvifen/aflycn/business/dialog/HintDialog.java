/*
 * A one-button message dialog. onInitViews shows the given message, and the button dismisses the
 * dialog and then calls the optional SureClickListener.
 */
package com.solvifen.aflycn.business.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseDlg;
import com.solvifen.aflycn.listener.SureClickListener;

/**
 * 带一个按钮的提示对话框
 */
public class HintDialog extends AbsBaseDlg {

    /**
     * Set by either constructor and read in onInitViews when the text view is filled.
     */
    protected String message;
    /**
     * Null when the two-argument constructor is used; the button then only dismisses the dialog.
     */
    protected SureClickListener callback;

    public HintDialog(@NonNull Context context, String message) {
        super(context);
        this.message = message;
    }

    public HintDialog(@NonNull Context context, String message, SureClickListener callback) {
        super(context);
        this.message = message;
        this.callback = callback;
    }

    /**
     * Views are found through the dialog's findViewById, not through contentView.
     */
    @Override
    protected void onInitViews() {
        TextView textView = findViewById(R.id.tv_msg);
        TextView btnOk = findViewById(R.id.btn_ok);
        textView.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the callback runs, and a missing callback is
                // skipped.
                dismiss();
                if(callback != null){
                    callback.onSureClick();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_msg_onebtn;
    }
}
