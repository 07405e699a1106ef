/*
 * Keeps at most one loading ProgressDialog at a time through a lazily created singleton. Each
 * show() dismisses the previous dialog, builds a new one for the given activity, shows it, and
 * only then swaps in the common_loading layout. Cancelling by back press or outside touch
 * dismisses the dialog and finishes the activity unless that activity is MainHomeActivity. The bk
 * view, onBkClick and dismiss() only close it.
 */
package com.solvifen.aflycn.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.MainHomeActivity;
import com.solvifen.aflycn.util.LogUtils;


/**
 * 统一管理
 */
public class LoadingDialog {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static LoadingDialog cacheInstance = null;
    /**
     * The single dialog being tracked; dismiss() always sets it to null, so isShow and later calls
     * see no dialog.
     */
    private ProgressDialog progressDialog;


    private LoadingDialog() {
    }


    public static LoadingDialog getInstance() {
        if (cacheInstance == null) {
            synchronized (LoadingDialog.class) {
                if (cacheInstance == null) {
                    cacheInstance = new LoadingDialog();
                }
            }
        }
        return cacheInstance;
    }

    public void setupProgressDialog(ProgressDialog progressDialog, String msg) {
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        // A dim amount of zero leaves the screen behind the loader undarkened; an empty msg keeps
        // the text that comes with the layout.
        lp.dimAmount = 0.0f;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().setBackgroundDrawableResource(R.color.bg_transparent);
        progressDialog.setContentView(R.layout.common_loading);
        TextView tv_loading = (TextView) progressDialog.findViewById(R.id.tv_loading);
        if (!TextUtils.isEmpty(msg)){
            tv_loading.setText(msg);
        }
        progressDialog.findViewById(R.id.bk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public ProgressDialog createProgressDialog(final Activity activity, String msg) {
        progressDialog = new ProgressDialog(activity);
        // Falls back to a default text when msg is null or empty.
        msg = TextUtils.isEmpty(msg) ? "加载中..." : msg;
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        // Compared by simple class name, so an activity whose class has any other simple name is
        // finished on cancel.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
                if (activity != null && !MainHomeActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                    activity.finish();
                }
            }
        });
        return progressDialog;
    }

    public void dismiss() {
        // Any exception from dismissing is swallowed, and the finally block clears the field even
        // then.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                LogUtils.log(getClass(),"--- dismiss inside dialog --- ");
            }
        } catch (Exception e) {
            // ignored
        }finally {
            progressDialog = null;
        }
    }

    public boolean isShow() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        } else {
            return false;
        }
    }

    public void onBkClick() {
        dismiss();
    }

    /**
     * 展示dialog
     * @param cancelable     是否可取消
     */
    public ProgressDialog show(Activity activity, String msg, boolean cancelable) {
        dismiss();
        progressDialog = createProgressDialog(activity,msg);
        // Passing false blocks both back and outside-touch cancel, and with them the
        // activity-finishing path.
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        // Runs after show() because the ProgressDialog builds its own content when it is first
        // shown, and that would overwrite a layout set earlier.
        setupProgressDialog(progressDialog,msg);

        return progressDialog;
    }

    public ProgressDialog show(Activity activity) {
        // A null msg gives the default loading text.
        return show(activity, null);
    }

    public ProgressDialog show(Activity activity, String msg) {
        dismiss();
        progressDialog = createProgressDialog(activity,msg);
        progressDialog.show();
        setupProgressDialog(progressDialog,msg);

        return progressDialog;
    }
}
