/*
 * A two-button dialog that logs the user out when confirmed. onInitViews fills in the message and
 * button labels and wires the buttons. The confirm button dismisses the dialog and then calls
 * logout. logout clears the app's login flag and user info, turns off the auto-login preference,
 * opens LoginActivity and finishes the remaining activities through ActivityStack.
 */
package com.solvifen.aflycn.business.dialog;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseDlg;
import com.solvifen.aflycn.business.login.LoginActivity;
import com.solvifen.aflycn.global.ActivityStack;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.PreferenceCache;

public class AggrementDlg extends AbsBaseDlg {

    public AggrementDlg(@NonNull Context context) {
        super(context);
    }

    /**
     * Login state and the auto-login flag are cleared before LoginActivity is started. Finishing
     * the other activities comes last, after the login screen has been requested, so a login
     * screen is left open.
     */
    private void logout(){
        App.getInstance().setLogined(false);
        App.getInstance().setUserInfo(null);

        //关闭首选项中的自动登录
        PreferenceCache.getInstance().putBoolean("user_auto_login", false);

        //跳转到登录页，关闭其他所有页面
        Intent intent = new Intent(getContext(), LoginActivity.class);
        getContext().startActivity(intent);

        ActivityStack.finishAllExceptLogin();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // Views are read from contentView, so this must run after the layout from getLayoutId has
        // been inflated.
        TextView tv_msg = contentView.findViewById(R.id.tv_msg);
        Button btn_cancel = contentView.findViewById(R.id.btn_cancel);
        Button btn_ok = contentView.findViewById(R.id.btn_ok);
        tv_msg.setText("尊敬的用户您好，您是否确定要退出当前账号");
        btn_cancel.setText(getContext().getString(R.string.common_cancel));
        btn_ok.setText(getContext().getString(R.string.common_sure));

        btn_cancel.setOnClickListener(view -> dialog.dismiss());
        // The dialog is dismissed before logout starts LoginActivity and finishes the activities
        // behind it.
        btn_ok.setOnClickListener(view -> {
            dialog.dismiss();
            logout();
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_msg_twobtn;
    }
}
