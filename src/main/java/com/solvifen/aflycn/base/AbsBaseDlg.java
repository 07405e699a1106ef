/*
 * Base for the app's dialogs. The constructor applies R.style.DialogTheme. The subclass layout is
 * inflated and set only when the dialog is first created, after which onInitViews runs so the
 * subclass can fill in contentView's views. dialog holds this same instance.
 */
package com.solvifen.aflycn.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.solvifen.aflycn.R;

/**
 * 对话框基类。布局在 onCreate（第一次 show）时加载，子类构造函数里赋的字段此时已可用。
 */
public abstract class AbsBaseDlg extends Dialog {

    protected View contentView;
    protected Dialog dialog;

    public AbsBaseDlg(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        dialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(contentView);
        onInitViews();
    }

    protected abstract int getLayoutId();

    protected void onInitViews() {
    }
}
