/*
 * A dialog whose OK button closes it and opens RegisterActivity, while cancel only closes it. The
 * layout comes from getLayoutId, and onInitViews finds the buttons and the error hint by id and
 * wires the buttons. Its text-watcher methods hide the password error hint before each change and
 * pass the change on to TextWatcherDelegate.
 */
package com.solvifen.aflycn.business.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseDlg;
import com.solvifen.aflycn.business.login.RegisterActivity;
import com.solvifen.aflycn.listener.EditTextWatcher;
import com.solvifen.aflycn.listener.TextWatcherDelegate;

/**
 * 激活用户的对话框
 */
public class ActivateAccountDlg extends AbsBaseDlg implements EditTextWatcher {

    //密码错误提示
    TextView pwErrorHint;
    /**
     * Kept so the OK button can start RegisterActivity from the context the dialog was created
     * with.
     */
    Context context;

    TextView btnOk;
    TextView btnCancel;

    public ActivateAccountDlg(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.btn_cancel);
        pwErrorHint = findViewById(R.id.pw_error_hint);
        btnCancel.setOnClickListener(view -> dismiss());

        // The dialog is dismissed before the registration activity is started.
        btnOk.setOnClickListener(view -> {
            dismiss();
            //跳转到注册页
            Intent intent = new Intent(context, RegisterActivity.class);
            context.startActivity(intent);
        });

        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog backdrop.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_account_activate;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Any edit hides the error hint before the text changes, so the hint stays visible only
        // until the user types again.
        pwErrorHint.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherDelegate.delegateOnTextChanged(this, s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
