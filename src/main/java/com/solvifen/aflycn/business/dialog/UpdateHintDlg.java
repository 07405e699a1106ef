/*
 * A two-button prompt that sets its own message and button labels. OK dismisses the dialog and
 * calls the listener's onConfirm, while cancel only dismisses it and never reaches the listener.
 */
package com.solvifen.aflycn.business.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseDlg;

public class UpdateHintDlg extends AbsBaseDlg {

    /**
     * Set through setListener before the dialog is shown. Only onConfirm is called on it, with no
     * null check.
     */
    WelcomeCallback listener;
    String message = "";

    public UpdateHintDlg(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        TextView tv_msg = contentView.findViewById(R.id.tv_msg);
        Button btn_cancel = contentView.findViewById(R.id.btn_cancel);
        Button btn_ok = contentView.findViewById(R.id.btn_ok);
        tv_msg.setText("亲,发现新版本,请更新");
        btn_cancel.setText(getContext().getString(R.string.common_cancel));
        btn_ok.setText(getContext().getString(R.string.common_sure));

        btn_cancel.setOnClickListener(view -> dialog.dismiss());
        btn_ok.setOnClickListener(view -> {
            dialog.dismiss();
            listener.onConfirm();
        });
    }

    /**
     * Returns this so it can be chained between construction and show().
     */
    public UpdateHintDlg setListener(WelcomeCallback listener){
        this.listener = listener;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_msg_twobtn;
    }
}
