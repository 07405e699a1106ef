/*
 * Wires ModeSetActivity to its layout: the constructor looks up each view field by id, throwing if
 * a view is missing or of the wrong type, and sends clicks on the add button and the no-app image
 * to target.onClick. unbind clears those fields and listeners, and it can succeed only once.
 */
package com.solvifen.aflycn.business.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.view.TitleBar;

public class ModeSetActivity_ViewBinding implements Unbinder {
    private ModeSetActivity target;

    /**
     * Kept so unbind can detach the click listeners after the target's fields are cleared.
     */
    private View appAddBtnView;
    private View noAppImgView;

    @UiThread
    public ModeSetActivity_ViewBinding(ModeSetActivity target) {
        // With no root given, lookups search the activity window's whole decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ModeSetActivity_ViewBinding(final ModeSetActivity target, View source) {
        this.target = target;

        View view;
        target.ms_title_bar = Utils.findRequiredViewAsType(source, R.id.ms_title_bar, "field 'ms_title_bar'", TitleBar.class);
        target.modelist = Utils.findRequiredViewAsType(source, R.id.mode_list, "field 'modelist'", ListView.class);
        view = Utils.findRequiredView(source, R.id.app_add_btn, "field 'app_add_btn' and method 'onClick'");
        target.app_add_btn = Utils.castView(view, R.id.app_add_btn, "field 'app_add_btn'", RelativeLayout.class);
        appAddBtnView = view;
        // The debouncing listener ignores a repeat click that arrives right after another one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.acc_hint = Utils.findRequiredViewAsType(source, R.id.acc_hint, "field 'acc_hint'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.noAppImg, "field 'noAppImg' and method 'onClick'");
        target.noAppImg = Utils.castView(view, R.id.noAppImg, "field 'noAppImg'", ImageView.class);
        noAppImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.app_setting_hint = Utils.findRequiredViewAsType(source, R.id.app_setting_hint, "field 'app_setting_hint'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ModeSetActivity target = this.target;
        // Clearing target first makes any second unbind call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ms_title_bar = null;
        target.modelist = null;
        target.app_add_btn = null;
        target.acc_hint = null;
        target.noAppImg = null;
        target.app_setting_hint = null;

        // Removing the listeners stops these views from pointing back to the activity.
        appAddBtnView.setOnClickListener(null);
        appAddBtnView = null;
        noAppImgView.setOnClickListener(null);
        noAppImgView = null;
    }
}
