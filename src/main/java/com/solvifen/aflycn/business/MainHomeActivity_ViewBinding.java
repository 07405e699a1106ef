/*
 * Wires a MainHomeActivity to its layout through ButterKnife. The constructor looks up the
 * fragment container and the three navigation tabs by id and stores them in the activity's fields.
 * It sends a click on any tab to the activity's single onClick(View). It keeps its own references
 * to the three tab views, so unbind can detach their listeners after the activity fields are set
 * to null. Construction must run on the UI thread before the activity reads those fields. unbind
 * may run only once; a second call throws.
 */
package com.solvifen.aflycn.business;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.view.NavigationItem;

public class MainHomeActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private MainHomeActivity target;

    /**
     * Tab views are kept apart from the activity's fields, so their click listeners can still be
     * removed in unbind after those fields are cleared.
     */
    private View viewNavTabHome;
    private View viewNavTabMember;
    private View viewNavTabMine;

    @UiThread
    public MainHomeActivity_ViewBinding(MainHomeActivity target) {
        // Searches from the window's decor view, so every id below must be in the activity's
        // current content view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainHomeActivity_ViewBinding(final MainHomeActivity target, View source) {
        this.target = target;

        View view;
        target.container = Utils.findRequiredViewAsType(source, R.id.main_fragment_container, "field 'container'", FrameLayout.class);
        // findRequiredView throws an exception naming the field if the id is missing, rather than
        // leaving navTabHome null.
        view = Utils.findRequiredView(source, R.id.nav_tab_acc, "field 'navTabHome' and method 'onClick'");
        target.navTabHome = Utils.castView(view, R.id.nav_tab_acc, "field 'navTabHome'", NavigationItem.class);
        viewNavTabHome = view;
        // The debouncing listener ignores further clicks until the current one has been handled,
        // so a rapid double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All three tabs call the same onClick and pass the tapped view.
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_tab_member, "field 'navTabMember' and method 'onClick'");
        target.navTabMember = Utils.castView(view, R.id.nav_tab_member, "field 'navTabMember'", NavigationItem.class);
        viewNavTabMember = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_tab_mine, "field 'navTabMine' and method 'onClick'");
        target.navTabMine = Utils.castView(view, R.id.nav_tab_mine, "field 'navTabMine'", NavigationItem.class);
        viewNavTabMine = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MainHomeActivity target = this.target;
        // A second unbind throws here instead of dereferencing tab views that have already been
        // set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.navTabHome = null;
        target.navTabMember = null;
        target.navTabMine = null;

        // Removing the listeners drops their captured reference to the activity, so the views no
        // longer keep it reachable.
        viewNavTabHome.setOnClickListener(null);
        viewNavTabHome = null;
        viewNavTabMember.setOnClickListener(null);
        viewNavTabMember = null;
        viewNavTabMine.setOnClickListener(null);
        viewNavTabMine = null;
    }
}
