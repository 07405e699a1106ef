/*
 * A dialog that asks the user to confirm leaving and passes the answer to a WelcomeCallback:
 * onConfirm for the OK button and onCancel for cancel.
 */
package com.solvifen.aflycn.business.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseDlg;

/**
 * 确认退出的对话框
 */
public class LogoutDlg extends AbsBaseDlg{

    /**
     * Given by the constructor and called without a null check on either tap, so callers must pass
     * a listener.
     */
    WelcomeCallback listener = null;

    public LogoutDlg(@NonNull Context context, WelcomeCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // Views are read from contentView, which holds the layout named by getLayoutId.
        TextView tv_msg = contentView.findViewById(R.id.tv_msg);
        TextView btn_cancel = contentView.findViewById(R.id.btn_cancel);
        TextView btn_ok = contentView.findViewById(R.id.btn_ok);
        tv_msg.setText("您确定要退出吗");
        btn_cancel.setText(getContext().getString(R.string.common_cancel));
        btn_ok.setText(getContext().getString(R.string.common_sure));

        // Here the callback runs before dismiss, so the dialog is still showing while the listener
        // reacts.
        btn_cancel.setOnClickListener(view -> {
            listener.onCancel();
            dialog.dismiss();
        });
        btn_ok.setOnClickListener(view -> {
            listener.onConfirm();
            dialog.dismiss();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_title_msg_twobtn;
    }
}
