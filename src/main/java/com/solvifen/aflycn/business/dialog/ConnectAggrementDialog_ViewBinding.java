/*
 * Attaches a ConnectAggrementDialog's fields to its views through ButterKnife and sends taps on
 * the agree and cancel views to onBtnClick. The listeners set here replace any click listeners set
 * earlier on those views, because a view holds only one. unbind clears the fields and the
 * listeners and may run only once.
 */
package com.solvifen.aflycn.business.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvifen.aflycn.R;

/**
 * Binds aggree, cancel and privacy. Both buttons go to onBtnClick.
 */
public class ConnectAggrementDialog_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a later unbind sees null and throws.
     */
    private ConnectAggrementDialog target;

    /**
     * Separate references let unbind remove the listeners after the dialog's fields have been
     * cleared.
     */
    private View viewAggree;
    private View viewCancel;

    @UiThread
    public ConnectAggrementDialog_ViewBinding(ConnectAggrementDialog target) {
        // Searches from the dialog window's decor view, so the dialog's content view must already
        // be set or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ConnectAggrementDialog_ViewBinding(final ConnectAggrementDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.aggree, "field 'aggree' and method 'onBtnClick'");
        target.aggree = Utils.castView(view, R.id.aggree, "field 'aggree'", TextView.class);
        viewAggree = view;
        // Debouncing ignores a second tap that arrives before the first has been handled, so a
        // double tap reaches onBtnClick once and the callback fires once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onBtnClick'");
        target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", ImageView.class);
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick(v);
            }
        });
        // privacy gets no click binding here. Its link behaviour comes from the span and the
        // movement method set in the dialog's constructor.
        target.privacy = Utils.findRequiredViewAsType(source, R.id.privacy, "field 'privacy'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConnectAggrementDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.aggree = null;
        target.cancel = null;
        target.privacy = null;

        // Removing the listeners drops their captured reference to the dialog.
        viewAggree.setOnClickListener(null);
        viewAggree = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
